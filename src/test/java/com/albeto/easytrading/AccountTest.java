/*
 * Robolectric tests of the My Info page. Each test registers a fresh account, signs in, opens the
 * page through the menu and acts on its views or dialogs. It then checks the screen and the
 * account record from server(). Checks on that record poll with waitFor, while screen checks
 * follow idle. Helpers fill the change-password dialog, write one-colour PNG pictures and compare
 * colours within a tolerance.
 */
package com.albeto.easytrading;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;

import server.Account;
import server.BackEnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppTest {

    /**
     * Tests call this again after every new sign-in rather than keeping an older fragment
     * reference.
     */
    FragmentMyInfo openMyInfo() {
        openMenu(MainActivity.PAGE_MY_INFO);
        return page(MainActivity.PAGE_MY_INFO);
    }

    /** Opens the change-password dialog, fills it in and presses Change. */
    void changePassword(FragmentMyInfo myInfo, String current, String next, String confirm) {
        myInfo.tvUserChangePassword.performClick();
        // Takes whichever dialog was shown last, so the click above must be the one that opened
        // it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input_old_password)).setText(current);
        ((EditText) dialog.findViewById(R.id.input_new_password)).setText(next);
        ((EditText) dialog.findViewById(R.id.input_new_password_confirm)).setText(confirm);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Called so the work queued by the Change click has run before callers read the result
        // dialog.
        idle();
    }

    /**
     * Fills a 400 by 300 bitmap with one colour, so any pixel the crop keeps, including the centre
     * sampled later, has that colour.
     */
    static void writePicture(File file, int color) throws Exception {
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The centre pixel of the avatar the server holds for the account. */
    static int avatarCentre(Account account) {
        byte[] jpeg = Base64.getDecoder().decode(account.avatar);
        // Throws if the stored image cannot be decoded, because decodeByteArray then returns null,
        // or if it is under 51 pixels on a side, because (50, 50) must lie inside it.
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getPixel(50, 50);
    }

    /**
     * Compares red, green and blue separately and ignores alpha: a red of 240 against 255 differs
     * by 15 and passes, while 239 differs by 16 and fails.
     */
    static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) < 16 && Math.abs(Color.green(expected) - Color.green(actual)) < 16
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 16;
    }

    @Test
    public void myInfoShowsTheSignedInUser() {
        String login = register("Vo Hoa", "secret1");
        LocalDateTime end = LocalDateTime.now().plusDays(30);
        // The VIP role and its end date go on the server record before signing in, which is what
        // the label checks below expect.
        server().findAccount(login).roles.put(BackEnd.VIP, end);
        signIn(login, "secret1");
        FragmentMyInfo myInfo = openMyInfo();
        assertEquals("Vo Hoa", myInfo.tvUserName.getText().toString());
        assertEquals("Kh\u00e1ch h\u00e0ng VIP", myInfo.tvUserGuest.getText().toString());
        assertEquals(login, myInfo.tvUserSignUpName.getText().toString());
        assertEquals(login + "@example.com", myInfo.tvUserEmail.getText().toString());
        assertEquals(login, myInfo.tvUserPhone.getText().toString());
        assertEquals("VIP", myInfo.tvUsingItem.getText().toString());
        // Only the day is compared, so the time part of end does not matter.
        assertEquals(end.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")), myInfo.tvUsingItemDateEnd.getText().toString());

        activity.signOut();
        signIn(register("Khach Moi", "secret1"), "secret1");
        // A fresh account with no role on the server shows N/A.
        assertEquals("N/A", openMyInfo().tvUsingItemDateEnd.getText().toString());
    }

    @Test
    public void changedPasswordSignsInNextTime() {
        String login = register("Dang Minh", "secret1");
        signIn(login, "secret1");
        changePassword(openMyInfo(), "secret1", "secret2", "secret2");
        // The stored password is read only after the success message appears.
        waitFor("success dialog", () -> "H\u00e3y \u0111\u0103ng xu\u1ea5t r\u1ed3i \u0111\u0103ng nh\u1eadp l\u1ea1i \u0111\u1ec3 ho\u00e0n t\u1ea5t.".equals(lastDialogMessage()));
        assertEquals("secret2", server().findAccount(login).password);

        openMenu(-1);
        signIn(login, "secret2");
        assertEquals("Dang Minh", activity.menuUserName.getText().toString());
    }

    @Test
    public void wrongCurrentOrMismatchedNewPasswordIsRefused() {
        String login = register("Ho Lan", "secret1");
        signIn(login, "secret1");
        FragmentMyInfo myInfo = openMyInfo();
        changePassword(myInfo, "wrong-pass", "secret2", "secret2");
        assertEquals("M\u1eadt kh\u1ea9u hi\u1ec7n t\u1ea1i kh\u00f4ng \u0111\u00fang.", lastDialogMessage());
        // The same fragment is reused; now the current password is right but the two new ones
        // differ.
        changePassword(myInfo, "secret1", "secret2", "secret3");
        assertEquals("M\u1eadt kh\u1ea9u m\u1edbi v\u00e0 x\u00e1c minh kh\u00f4ng tr\u00f9ng nhau.", lastDialogMessage());
        // Neither refused attempt may change the stored password.
        assertEquals("secret1", server().findAccount(login).password);
    }

    @Test
    public void selfIntroductionIsSavedAndShownAfterSigningInAgain() {
        String login = register("Bui Quang", "secret1");
        signIn(login, "secret1");
        FragmentMyInfo myInfo = openMyInfo();
        // A new account without an intro shows this label; the end of the test checks that it
        // changes after saving.
        assertEquals("Th\u00eam", myInfo.txtIntro.getText().toString());
        myInfo.txtIntro.performClick();
        ((EditText) myInfo.root.findViewById(R.id.input_mess_change_intro)).setText("Nh\u00e0 \u0111\u1ea7u t\u01b0 d\u00e0i h\u1ea1n");
        myInfo.root.findViewById(R.id.txtDoneChangeIntro).performClick();
        waitFor("the intro saved", () -> "Nh\u00e0 \u0111\u1ea7u t\u01b0 d\u00e0i h\u1ea1n".equals(server().findAccount(login).selfIntro));

        openMenu(-1);
        signIn(login, "secret1");
        myInfo = openMyInfo();
        assertEquals("Nh\u00e0 \u0111\u1ea7u t\u01b0 d\u00e0i h\u1ea1n", myInfo.txtIntroMess.getText().toString());
        assertEquals("S\u1eeda", myInfo.txtIntro.getText().toString());
    }

    /**
     * Native graphics mode makes bitmaps really draw, compress and decode, which writePicture and
     * the pixel checks rely on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void avatarFromTheAlbumIsCroppedAndSent() throws Exception {
        String login = register("Trinh Son", "secret1");
        signIn(login, "secret1");
        FragmentMyInfo myInfo = openMyInfo();
        myInfo.imvAvatar.performClick();
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the choice list starts the album pick, as the intent action below confirms.
        shadowOf(choose.getListView()).performItemClick(1);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        File file = new File(activity.getCacheDir(), "album.png");
        writePicture(file, Color.RED);
        // Answers the pick with a Uri to the file just written.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
        myInfo.crop_fab.performClick();
        Account account = server().findAccount(login);
        // Relies on a new account's avatar being empty until the crop is sent.
        waitFor("the avatar sent", () -> !account.avatar.isEmpty());
        assertTrue(near(Color.RED, avatarCentre(account)));

        openMenu(-1);
        signIn(login, "secret1");
        assertTrue(near(Color.RED, ((BitmapDrawable) activity.menuAvatar.getDrawable()).getBitmap().getPixel(50, 50)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void everyCameraPictureIsCroppedOnceThePermissionIsGranted() throws Exception {
        String login = register("Mai Thu", "secret1");
        signIn(login, "secret1");
        FragmentMyInfo myInfo = openMyInfo();
        Account account = server().findAccount(login);
        // Two rounds with different colours, so round two fails if the avatar from round one was
        // kept.
        int[] colors = {Color.BLUE, Color.GREEN};
        for (int i = 0; i < colors.length; i++) {
            myInfo.imvAvatar.performClick();
            shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
            // Only the first round goes through the permission request; in round two the camera
            // starts straight away.
            if (i == 0) {
                assertEquals(1888, shadowOf(activity).getNextStartedActivityForResult().requestCode);
                shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // Reports the grant by calling the activity's callback directly, with the request
                // code asserted above.
                activity.onRequestPermissionsResult(1888, shadowOf(activity).getLastRequestedPermission().requestedPermissions,
                        new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
            }
            ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
            Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // Writes the picture at the path the app passed as EXTRA_OUTPUT, where a camera app
            // would save its shot.
            writePicture(new File(output.getPath()), colors[i]);
            // The result carries no data, so the app has to read the picture from the output file.
            shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
            idle();
            assertEquals(View.VISIBLE, myInfo.cropView.getVisibility());
            assertEquals(View.VISIBLE, myInfo.crop_fab.getVisibility());
            myInfo.crop_fab.performClick();
            // The lambda below needs an effectively final local, so the array element is copied
            // first.
            int color = colors[i];
            // Waits until the avatar centre matches this round's colour, so a blue avatar left
            // from round one cannot satisfy round two.
            waitFor("picture " + i + " sent", () -> !account.avatar.isEmpty() && near(color, avatarCentre(account)));
        }
    }
}
