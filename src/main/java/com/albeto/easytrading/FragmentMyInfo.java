/*
 * Shows the signed-in user's profile and lets the user change the avatar, self-introduction and
 * password. Profile values are read from the shared asyncT object on MainActivity.mainActivity,
 * and each successful server call writes the new value back into that object and the matching
 * view. onCreateView finds the views, and loadDataView fills them and attaches every click
 * handler, so the fields must be set before any handler runs. Each server callback posts its UI
 * work to the main looper and hides the shared progress view before checking the result. Crop jobs
 * are held in one subscription container that is emptied when the view is destroyed.
 */
package com.albeto.easytrading;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lyft.android.scissors2.CropView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class FragmentMyInfo extends ThemeFragment {
    TextView tvUserName,tvUserChangePassword,txtIntro,tvUserPhone,tvUserEmail,
            tvUserGuest,tvUserPassword,tvUserSignUpName,tvUsingItem,tvUsingItemDateEnd,txtIntroMess;
    ImageView imvAvatar;
    RelativeLayout rlMyInfo;
    /**
     * Holds the running crop jobs so onDestroyView can cancel them together; it is replaced after
     * each unsubscribe because it is reused across view recreations.
     */
    CompositeSubscription subscriptions = new CompositeSubscription();
    CropView cropView;
    FloatingActionButton crop_fab;
    FloatingActionButton pick_mini_fab;
    /**
     * One progress view shared by the avatar, intro and password requests: each request shows it,
     * and its main-thread callback hides it again whether the call worked or failed.
     */
    View progress;
    /**
     * Kept so showDialogChangeIntro can find the inline intro panel, which lives in this
     * fragment's layout and not in a separate dialog.
     */
    View root;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // All lookups and loadDataView sit in one try block, so a failure in any step returns the
        // view with the later fields unset or without listeners, and nothing is reported.
        final View view = inflater.inflate(R.layout.layout_my_info, container, false);
        try {
            root = view;
            // Fonts are applied to the whole inflated tree before the lookups, so every child text
            // view gets the activity's typeface.
            MainActivity.setFontForContainer((ViewGroup) view, MainActivity.mainActivity);
            rlMyInfo = (RelativeLayout) view.findViewById(R.id.rlMyInfo);
            cropView = (CropView) view.findViewById(R.id.crop_view);
            crop_fab = (FloatingActionButton) view.findViewById(R.id.crop_fab);
            pick_mini_fab = (FloatingActionButton) view.findViewById(R.id.pick_mini_fab);
            progress = (View) view.findViewById(R.id.progressBar1);
            progress.setVisibility(View.GONE);
            imvAvatar = (ImageView) view.findViewById(R.id.imvAvatar);
            tvUserName = (TextView) view.findViewById(R.id.txtUserName);
            tvUserGuest = (TextView) view.findViewById(R.id.txtUserGuest);
            tvUserEmail = (TextView) view.findViewById(R.id.txtUserEmail1);

            tvUserPhone = (TextView) view.findViewById(R.id.txtUserPhone1);

            tvUserSignUpName = (TextView) view.findViewById(R.id.txtUserSignUpName1);

            tvUserPassword = (TextView) view.findViewById(R.id.txtUserPassword1);
            // Masks the stored password that loadDataView puts in this field, so it shows as dots
            // and not as plain text.
            tvUserPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());

            tvUserChangePassword = (TextView) view.findViewById(R.id.txtUserChangePassword);

            tvUsingItem = (TextView) view.findViewById(R.id.txtUsingItem1);

            tvUsingItemDateEnd = (TextView) view.findViewById(R.id.txtUsingItemDateEnd1);

            txtIntro = (TextView) view.findViewById(R.id.txtIntro1);

            txtIntroMess = (TextView) view.findViewById(R.id.txtIntroMess);
            // Must run after every lookup above, because it writes into and attaches listeners to
            // all of these fields.
            loadDataView();
        }catch (Exception e){
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // A CompositeSubscription that has been unsubscribed cancels at once any subscription
        // added to it later, so a fresh one is needed or crops started after the view is recreated
        // would never finish.
        subscriptions.unsubscribe();
        subscriptions = new CompositeSubscription();
        super.onDestroyView();
    }

    @Override
    public void loadLayoutColor() {
        // Called by the theme logic and may run before onCreateView has set these fields; the
        // catch then turns the null access into a no-op.
        try {
            rlMyInfo.setBackgroundColor(MainActivity.mainActivity.colorBackgroundContent);
            progress.setBackgroundColor(MainActivity.mainActivity.colorProgress);
        }catch (Exception e){
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // The avatar is kept visible in either orientation.
            if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
                imvAvatar.setVisibility(View.VISIBLE);
            }else {
                imvAvatar.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
        }
    }

    /**
     * Copies the cached profile from asyncT into the views and wires every click handler. Only
     * ParseException from the expiry date is caught here; other failures, such as a null field on
     * asyncT, leave the method and are swallowed by the caller's catch.
     */
    public void loadDataView(){
        try {
            tvUserName.setText(MainActivity.mainActivity.asyncT.username);
            tvUserGuest.setText(MainActivity.mainActivity.asyncT.getRoles());
            tvUserSignUpName.setText(MainActivity.mainActivity.asyncT.loginName);
            tvUserPassword.setText(MainActivity.mainActivity.asyncT.userpassword);
            tvUserEmail.setText(MainActivity.mainActivity.asyncT.email);
            tvUserPhone.setText(MainActivity.mainActivity.asyncT.phone);
            // A cached avatar bitmap goes through getBitmapAvatar before display; with no avatar a
            // bundled placeholder drawable is used.
            if(MainActivity.mainActivity.asyncT.avatar != null){
                imvAvatar.setImageBitmap(MainActivity.mainActivity.asyncT.getBitmapAvatar(MainActivity.mainActivity.asyncT.avatar));
            }else {
                imvAvatar.setImageResource(R.drawable.icn_name_avatar);
            }

            // The link text has two labels: one when the intro is empty and one when an intro
            // exists, so it matches whether the panel will add or edit. selfIntro must not be null
            // here, or isEmpty throws.
            if(MainActivity.mainActivity.asyncT.selfIntro.isEmpty()){
                txtIntro.setText("Thêm");
            }else {
                txtIntro.setText("Sửa");
            }
            txtIntro.setMovementMethod(LinkMovementMethod.getInstance());
            txtIntro.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialogChangeIntro();
                }
            });
            txtIntroMess.setText(MainActivity.mainActivity.asyncT.selfIntro);
            tvUserChangePassword.setMovementMethod(LinkMovementMethod.getInstance());
            tvUserChangePassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialogChangePassword();
                }
            });
            crop_fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each crop overwrites the same file in the app cache directory, so only the
                    // latest crop is kept.
                    final File resultFile = new File(MainActivity.mainActivity.getCacheDir(), "cropped.jpg");
                    // into() returns a Future; wrapping it in an Observable lets the blocking wait
                    // and the JPEG write at full quality run on the io scheduler, while the result
                    // is handled on the main thread.
                    final Observable<Void> resultObservable = Observable.from(cropView.extensions()
                            .crop()
                            .quality(100)
                            .format(Bitmap.CompressFormat.JPEG)
                            .into(resultFile));
                    subscriptions.add(resultObservable
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<Void>() {
                                @Override
                                public void call(Void v) {
                                    // Runs once, after the crop file has been fully written, and
                                    // starts the resize, encode and upload chain.
                                    insertImageDevice(resultFile);
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    throwable.printStackTrace();
                                }
                            }));
                }
            });
            pick_mini_fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cropView.setVisibility(View.VISIBLE);
                    // Opens the image picker through the activity with request code 2, so the
                    // picked image comes back to the activity's result handling and not to this
                    // fragment.
                    cropView.extensions().pickUsing(MainActivity.mainActivity, 2);
                }
            });

            imvAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click handler below matches on these exact strings, so changing a label
                    // here without changing its comparison makes that option do nothing.
                    final CharSequence[] options = new CharSequence[]{"Chụp ảnh", "Chọn ảnh từ Album", "Huỷ"};
                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.mainActivity);
                    builder.setTitle("Ảnh đại diện");
                    builder.setItems(options, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int item) {
                            if (options[item].equals("Chụp ảnh")){
                                // The camera path goes through the activity's permission check and
                                // does not open the camera here; the album path shows the crop
                                // view and starts the same picker as the small pick button.
                                MainActivity.mainActivity.checkCameraPermission();
                            }else if (options[item].equals("Chọn ảnh từ Album")){
                                cropView.setVisibility(View.VISIBLE);
                                cropView.extensions().pickUsing(MainActivity.mainActivity, 2);
                            }else if (options[item].equals("Huỷ")) {
                                dialog.dismiss();
                            }
                        }
                    });
                    builder.show();
                }
            });
            // The item label is computed by paidUserItem; the end date below is reformatted from
            // year-month-day to day/month/year for display.
            tvUsingItem.setText(MainActivity.mainActivity.asyncT.paidUserItem());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // Parsing gives midnight at the start of the stored day. The current time is past that
            // on the expiry day itself, so the check below already shows N/A on that day. If
            // parsing fails, the end-date field keeps its old text, but every listener above is
            // already attached.
            Date date = sdf.parse(MainActivity.mainActivity.asyncT.expiredDate);
            String DATE_FORMAT_NOW = "dd/MM/yyyy";
            SimpleDateFormat sdfNow = new SimpleDateFormat(DATE_FORMAT_NOW);
            String finalDate = sdfNow.format(date);
            Calendar cDefault = Calendar.getInstance();
            Date curDate = cDefault.getTime();
            // Already expired: no end date to show
            if(!curDate.before(date)){
                finalDate = "N/A";
            }
            tvUsingItemDateEnd.setText(finalDate);
        }catch (ParseException e) {
            e.printStackTrace();
        }
    }
    public void showCamera(){
        try {
            Intent photoCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes its full-size photo to a fixed file on external storage, and
            // request code 1888 marks the result for the activity's handler.
            File photo = new File(Environment.getExternalStorageDirectory(), "avatareasytrading.jpg");
            photoCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(photo));
            MainActivity.mainActivity.startActivityForResult(photoCaptureIntent,1888);
        }catch (Exception e){

        }
    }
    /**
     * Hides the crop view and both buttons first, so the crop UI closes even when decoding fails.
     * A file that cannot be decoded gives a null bitmap, createScaledBitmap then throws, and the
     * error is only printed.
     */
    public void insertImageDevice(File filePath){
        try {
            cropView.setVisibility(View.GONE);
            crop_fab.setVisibility(View.GONE);
            pick_mini_fab.setVisibility(View.GONE);
            BitmapFactory.Options options = new BitmapFactory.Options();
            Bitmap bitmap = BitmapFactory.decodeFile(filePath.getAbsolutePath(), options);
            // Scales to a fixed 100 by 100 with no filtering, which ignores the aspect ratio. A
            // 400 by 300 crop is squeezed to a square.
            Bitmap bm = Bitmap.createScaledBitmap(bitmap,100,100,false);
            // The resized bitmap is passed through getBitmapAvatar before encoding, so whatever
            // that method returns is what gets uploaded.
            convertBase64(MainActivity.mainActivity.asyncT.getBitmapAvatar(bm));
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Encodes the bitmap for upload and, once the server accepts it, updates the cached avatar and
     * the view. Any exception before the request is sent is swallowed, and the progress view is
     * not shown in that case.
     */
    public void convertBase64(Bitmap bm){
        try {
            Bitmap bitmap = null;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap  = Bitmap.createScaledBitmap(bm,100,100,false);
            // JPEG at quality 90 with NO_WRAP gives one Base64 line without line breaks, and that
            // string is sent as the avatar.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
            byte[] data = baos.toByteArray();
            final String encoded = Base64.encodeToString(data, Base64.NO_WRAP);
            progress.setVisibility(View.VISIBLE);
            // The callback may arrive off the main thread, so all view changes are posted to the
            // main looper.
            MainActivity.mainActivity.asyncT.setAvatar(encoded, new EasyTradingApiCallback() {
                @Override
                public void onEasyTradingApiResult(final int httpCode, final String result, final String errorMessage) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            progress.setVisibility(View.GONE);
                            try {
                                // Success needs both an empty or null error message and HTTP 200.
                                // A 200 that carries any message, or an empty message with another
                                // code, goes to the shared error display.
                                if ((errorMessage == null || errorMessage.equals("")) && httpCode == 200) {
                                    // The cached avatar is rebuilt from the same string that was
                                    // uploaded, so it holds the compressed image the server
                                    // received and not the local bitmap.
                                    byte[] decodedString = Base64.decode(encoded, Base64.DEFAULT);
                                    Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                                    //Cập nhật ảnh
                                    MainActivity.mainActivity.asyncT.avatar = decodedByte;
                                    imvAvatar.setImageBitmap(MainActivity.mainActivity.asyncT.getBitmapAvatar(decodedByte));
                                }else {
                                    MainActivity.mainActivity.displayAPIErrorMessage("Lỗi đăng nhập", httpCode, errorMessage);
                                }
                            }catch (Exception e){}
                        }
                    });
                }
            });
        }catch (Exception e){
        }
    }
    /**
     * Shows an inline panel and not a dialog. It re-finds the panel's views from root and sets
     * their listeners again on each call, which replaces the previous handlers.
     */
    public void showDialogChangeIntro(){
        try {
            final LinearLayout ll = (LinearLayout) root.findViewById(R.id.llChangeIntro);
            final EditText inputMess = (EditText) root.findViewById(R.id.input_mess_change_intro);
            TextView txtDelete = (TextView) root.findViewById(R.id.txtDeleteChangeIntro);
            TextView txtDone = (TextView) root.findViewById(R.id.txtDoneChangeIntro);
            TextView txtCancel = (TextView) root.findViewById(R.id.txtCancelChangeIntro);
            ll.setVisibility(View.VISIBLE);
            // Swallow clicks so they don't reach views behind the panel
            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            // The field starts with the cached intro, so opening the panel edits the current text.
            // The soft keyboard is only requested, and the system may not show it.
            inputMess.setText(MainActivity.mainActivity.asyncT.selfIntro);
            InputMethodManager inputMethodManager = (InputMethodManager) MainActivity.mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(inputMess, InputMethodManager.SHOW_IMPLICIT);

            txtDelete.setMovementMethod(LinkMovementMethod.getInstance());
            // Clearing only empties the input. The server and the cache are unchanged until the
            // done action succeeds.
            txtDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    inputMess.setText("");
                }
            });
            txtDone.setMovementMethod(LinkMovementMethod.getInstance());
            txtDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.mainActivity.hideKeyBoard(v);
                    progress.setVisibility(View.VISIBLE);
                    // The text is read once before the request, so edits made while the call is in
                    // flight are not the value saved into the cache on success.
                    final String introMess = inputMess.getText().toString();
                    MainActivity.mainActivity.asyncT.setSelfIntro(introMess, new EasyTradingApiCallback() {
                        @Override
                        public void onEasyTradingApiResult(final int httpCode, final String result, final String errorMessage) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    progress.setVisibility(View.GONE);
                                    if ((errorMessage == null || errorMessage.equals("")) && httpCode == 200) {
                                        // The panel closes and the cache is updated only on
                                        // success. On failure the panel stays open with the typed
                                        // text, so the user can retry.
                                        ll.setVisibility(View.GONE);
                                        MainActivity.mainActivity.asyncT.selfIntro = introMess;
                                        txtIntroMess.setText(MainActivity.mainActivity.asyncT.selfIntro);
                                    }else {
                                        MainActivity.mainActivity.displayAPIErrorMessage("Lỗi đăng nhập", httpCode, errorMessage);
                                    }
                                }
                            });
                        }
                    });
                }
            });
            txtCancel.setMovementMethod(LinkMovementMethod.getInstance());
            txtCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainActivity.mainActivity.hideKeyBoard(v);
                    // Cancel discards the typed text without touching selfIntro; the next open
                    // reloads the cached value.
                    ll.setVisibility(View.GONE);
                }
            });
        }catch (Exception e){
        }
    }
    /**
     * Builds a three-field password dialog. The checks run locally before any request, and the
     * cached password is updated only after the server accepts the change.
     */
    public void showDialogChangePassword(){
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.mainActivity);
            // Get the layout inflater
            LayoutInflater inflater = MainActivity.mainActivity.getLayoutInflater();
            final View layoutView = inflater.inflate(R.layout.dialog_change_password, null);
            builder.setView(layoutView);
            final EditText passwordNewConfirmInput = (EditText) layoutView.findViewById(R.id.input_new_password_confirm);
            final EditText passwordNewInput = (EditText) layoutView.findViewById(R.id.input_new_password);
            final EditText passwordInput = (EditText) layoutView.findViewById(R.id.input_old_password);
            builder.setTitle(getResources().getString(R.string.login_pass_change))
                    // Add action buttons
                    .setPositiveButton(R.string.change, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            String validationError = null;
                            final String passwordOld = passwordInput.getText().toString();
                            final String passwordNew = passwordNewInput.getText().toString();
                            String passwordNewConfirm = passwordNewConfirmInput.getText().toString();

                            // The old password is checked against the cached value first, so a
                            // wrong old password is reported even if the new fields also differ.
                            // Only one error is shown.
                            if (!passwordOld.equals(MainActivity.mainActivity.asyncT.userpassword)) {
                                validationError = "Mật khẩu hiện tại không đúng.";
                            }
                            else if (!passwordNew.equals(passwordNewConfirm)){
                                validationError = "Mật khẩu mới và xác minh không trùng nhau.";
                            }
                            // An AlertDialog button click dismisses the dialog, so after a
                            // validation error the user must reopen it and type all three fields
                            // again.
                            if (validationError != null){
                                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.mainActivity);
                                builder.setTitle("Lỗi").setMessage(validationError)
                                        .setPositiveButton(R.string.dismiss,
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                    }
                                                });
                                builder.create();
                                builder.show();
                                // Returning here skips the request and the progress view entirely.
                                return;
                            }
                            progress.setVisibility(View.VISIBLE);
                            MainActivity.mainActivity.asyncT.changePassWord(passwordOld, passwordNew,new EasyTradingApiCallback() {
                                @Override
                                public void onEasyTradingApiResult(final int httpCode, final String result, final String errorMessage) {

                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            progress.setVisibility(View.GONE);
                                            if ((errorMessage == null || errorMessage.equals("")) && httpCode == 200) {
                                                // The masked profile field is refreshed with the new
                                                // password, and the message that follows asks the
                                                // user to log out and back in to finish the change.
                                                MainActivity.mainActivity.asyncT.userpassword = passwordNew;
                                                tvUserPassword.setText(MainActivity.mainActivity.asyncT.userpassword);
                                                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.mainActivity);
                                                builder.setTitle("Đổi mật khẩu thành công")
                                                        .setMessage("Hãy đăng xuất rồi đăng nhập lại để hoàn tất.")
                                                        .setPositiveButton(R.string.dismiss,
                                                        new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which) {
                                                            }
                                                        });
                                                builder.create();
                                                builder.show();
                                            }else {
                                                MainActivity.mainActivity.displayAPIErrorMessage("Lỗi đăng nhập", httpCode, errorMessage);
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            builder.create();
            // Typefaces are set on the inflated inputs before show, so the fields appear in the
            // app font from the first frame.
            passwordNewConfirmInput.setTypeface(MainActivity.mtypeFace);
            passwordNewInput.setTypeface(MainActivity.mtypeFace);
            passwordInput.setTypeface(MainActivity.mtypeFace);
            builder.show();
        }catch (Exception e){

        }
    }
    @Override
    public void setUserVisibleHint(boolean isFragmentVisible_) {
        super.setUserVisibleHint(isFragmentVisible_);

        // we check that the fragment is becoming visible
        if (isFragmentVisible_) {
            try {
                Tracker mTracker = ((AnalyticsApplication) MainActivity.mainActivity.getApplication()).getDefaultTracker();
                mTracker.setScreenName(MainActivity.mainActivity.mTitle.getText().toString());
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            }catch (Exception e){}
        }
    }
}
