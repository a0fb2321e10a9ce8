/*
 * Checks the sign-up page, which sits at pager index 12. A complete form creates an account,
 * confirmed in a dialog naming the phone, and that account can then sign in. Mismatched passwords
 * stop at the confirm field, and the server holds no account for the phone afterwards.
 */
package com.albeto.easytrading;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SignUpTest extends AppTest {

    /**
     * Fills every field and uses the phone both as the phone and as the local part of the email,
     * so each newPhone value gives distinct details. The name is fixed, which lets the later menu
     * check expect it.
     */
    void fill(FragmentSignUp signUp, String phone, String password, String confirm) {
        signUp._nameText.setText("Pham Dung");
        signUp._emailText.setText(phone + "@example.com");
        signUp._phoneText.setText(phone);
        signUp._passwordText.setText(password);
        signUp._passwordConfirmText.setText(confirm);
    }

    @Test
    public void signUpThenSignInWithTheNewAccount() {
        FragmentSignIn signIn = page(0);
        signIn.root.findViewById(R.id.button_signup).performClick();
        assertEquals(12, activity.viewPager.getCurrentItem());
        FragmentSignUp signUp = page(12);
        String phone = newPhone();
        fill(signUp, phone, "secret1", "secret1");
        signUp._signupButton.performClick();
        // The success dialog has to name the new phone. Its positive button, pressed after the
        // idle below, takes the pager back to the sign-in page at index 0.
        waitFor("success dialog", () -> lastDialogMessage() != null);
        assertTrue(lastDialogMessage().contains(phone));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, activity.viewPager.getCurrentItem());

        signIn(phone, "secret1");
        assertEquals("Pham Dung", activity.menuUserName.getText().toString());
    }

    @Test
    public void mismatchedPasswordsShowTheFieldErrorAndSendNothing() {
        activity.changePage(12);
        FragmentSignUp signUp = page(12);
        String phone = newPhone();
        fill(signUp, phone, "secret1", "secret2");
        signUp._signupButton.performClick();
        // idle lets any queued work run before the server is searched, so a request sent despite
        // the field error would show up as a found account.
        idle();
        assertNotNull(signUp._passwordConfirmText.getError());
        assertNull(server().findAccount(phone));
    }
}
