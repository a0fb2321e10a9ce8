/*
 * Builds the sign-up screen, checks the form locally, and sends name, email, phone and password
 * through the activity's shared asyncT client. onCreateView inflates the layout, finds the views,
 * wires the button to signup and applies the activity's theme colours; loadLayoutColor reapplies
 * them later. signup runs validate first, then disables the button and shows the progress view
 * while the request runs. On the main thread it either reports the API error or shows a success
 * dialog whose button moves to the sign-in page. Becoming visible sends a screen-view hit to
 * analytics.
 */
package com.albeto.easytrading;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

@SuppressWarnings("ConstantConditions")
public class FragmentSignUp extends ThemeFragment {
    private static final String TAG = "SignupActivity";
    EditText _nameText;
    EditText _emailText;
    EditText _phoneText;
    EditText _passwordText;
    EditText _passwordConfirmText;
    Button _signupButton;

    RelativeLayout rlSignUp;
    View root;
    View progress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         root = inflater.inflate(R.layout.layout_sign_up, container, false);

        ButterKnife.inject(MainActivity.mainActivity);
        progress = root.findViewById(R.id.progressBar1);
        // The progress view stays hidden until signup starts a request, and the callback hides it
        // again.
        progress.setVisibility(View.GONE);

        rlSignUp = (RelativeLayout) root.findViewById(R.id.rlSignUp);
        _signupButton = (Button) root.findViewById(R.id.btn_signup);
        _nameText = (EditText) root.findViewById(R.id.input_name);
        _emailText = (EditText) root.findViewById(R.id.input_email);
        _phoneText = (EditText) root.findViewById(R.id.input_phone);
        _passwordText = (EditText) root.findViewById(R.id.input_password);
        _passwordConfirmText = (EditText) root.findViewById(R.id.input_password_confirm);

        _signupButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                signup();
            }
        });

        // Colours come from fields on MainActivity.mainActivity; loadLayoutColor applies the same
        // three values when the theme changes.
        rlSignUp.setBackgroundColor(MainActivity.mainActivity.colorBackgroundContent);
        _signupButton.setBackground(MainActivity.mainActivity.colorButton);
        progress.setBackgroundColor(MainActivity.mainActivity.colorProgress);
        return root;
    }

    @Override
    public void loadLayoutColor(){
        // If the views have not been inflated yet the fields are null, and the exception is caught
        // so the method returns without applying any colour.
        try {
            rlSignUp.setBackgroundColor(MainActivity.mainActivity.colorBackgroundContent);
            _signupButton.setBackground(MainActivity.mainActivity.colorButton);
            progress.setBackgroundColor(MainActivity.mainActivity.colorProgress);
        }catch (Exception e){
            return;
        }
    }

    public void signup() {

        // validate runs every check before returning, so all invalid fields show their errors at
        // once.
        if (!validate()) {
            onSignupFailed();
            return;
        }
        progress.setVisibility(View.VISIBLE);
        // Disabling the button stops a second tap from starting another request; the result
        // callback enables it again on success and on failure.
        _signupButton.setEnabled(false);
        final String name = _nameText.getText().toString();
        final String email = _emailText.getText().toString();
        final String phone = _phoneText.getText().toString();
        String password = _passwordText.getText().toString();

        MainActivity.mainActivity.asyncT.postSigUp(name, email,phone, password, new EasyTradingApiCallback() {
            @Override
            public void onEasyTradingApiResult(final int httpCode, String result, final String exception) {

                // The result is posted to the main looper, so view updates and the dialog run on
                // the UI thread whichever thread invokes the callback.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        progress.setVisibility(View.GONE);
                        _signupButton.setEnabled(true);
                        // Because && binds tighter than ||, this fails on a non-empty exception
                        // string or on any status other than 200; for example, 201 with no
                        // exception still counts as a failure.
                        if (exception != null && !exception.equals("") || httpCode != 200) {
                            MainActivity.mainActivity.displayAPIErrorMessage("Lỗi đăng ký người dùng", httpCode, exception);
                            onSignupFailed();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.mainActivity);
                            String loginName;
                            // The name shown in the dialog is the phone number, or the email when
                            // the phone field is empty.
                            if (phone.isEmpty())
                                loginName = email;
                            else
                                loginName = phone;
                            builder.setTitle("Đăng ký thành công")
                                    .setMessage("Bạn đã đăng ký thành công tài khoản với tên đăng nhập " + loginName + ".")
                                    .setPositiveButton(R.string.dismiss, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Dismissing the dialog switches the activity to the
                                            // sign-in page.
                                            MainActivity.mainActivity.changePage(MainActivity.PAGE_SIGN_IN);
                                        }
                                    });
                            builder.create();
                            builder.show();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser){
            // Any analytics error is swallowed, so tracking can never break the visibility change.
            try {
                Tracker mTracker = ((AnalyticsApplication)MainActivity.mainActivity.getApplication()).getDefaultTracker();
                // The screen name is whatever the activity title shows at this moment.
                mTracker.setScreenName(MainActivity.mainActivity.mTitle.getText().toString());
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            }
            catch (Exception e){
                return;
            }
        }
    }

    public void onSignupFailed() {
        // Only the button is restored; validate has already set the field errors.
        _signupButton.setEnabled(true);
    }

    public boolean validate() {
        // valid starts true, and each failing check sets it to false without stopping, so every
        // field gets its error set or cleared.
        boolean valid = true;

        String name = _nameText.getText().toString();
        String phone = _phoneText.getText().toString();
        String email = _emailText.getText().toString();
        String password = _passwordText.getText().toString();
        String passwordConfirm = _passwordConfirmText.getText().toString();

        // Names shorter than 3 characters fail; for example, "Al" is rejected and "Ann" passes.
        if (name.isEmpty() || name.length() < 3) {
            _nameText.setError(MainActivity.mainActivity.getResources().getString(R.string.validate_use));
            valid = false;
        } else {
            _nameText.setError(null);
        }

        // The email must match Android's Patterns.EMAIL_ADDRESS; the phone check below uses
        // Patterns.PHONE in the same way.
        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            _emailText.setError(MainActivity.mainActivity.getResources().getString(R.string.validate_email_sig_up));
            valid = false;
        } else {
            _emailText.setError(null);
        }

        if (phone.isEmpty() || !Patterns.PHONE.matcher(phone).matches()) {
            _phoneText.setError(MainActivity.mainActivity.getResources().getString(R.string.validate_phone_sig_up));
            valid = false;
        } else {
            _phoneText.setError(null);
        }

        // The confirmation must be 4 to 32 characters and equal the password exactly; it uses the
        // same error text as the password field.
        if (passwordConfirm.isEmpty() || passwordConfirm.length() < 4 || passwordConfirm.length() > 32 || !passwordConfirm.equals(password)) {
            _passwordConfirmText.setError(MainActivity.mainActivity.getResources().getString(R.string.validate_use_pass));
            valid = false;
        } else {
            _passwordConfirmText.setError(null);
        }

        // Length bounds are inclusive: "abcd" passes, and a 33-character password fails.
        if (password.isEmpty() || password.length() < 4 || password.length() > 32) {
            _passwordText.setError(MainActivity.mainActivity.getResources().getString(R.string.validate_use_pass));
            valid = false;
        } else {
            _passwordText.setError(null);
        }

        return valid;
    }
}
