/*
 * Shows the login form and fills it from stored credentials, according to the "settingUserInfoi"
 * preference. Value 1 restores both the username and the decrypted password, and auto-submits
 * once. Value 0 restores only the username, and any other value clears both fields. login
 * validates the input, then calls MainActivity's asyncT.login. Its callback is moved onto the main
 * thread, where it updates the UI, saves credentials as the same preference allows, and navigates.
 * Passwords are stored as Base64 text of AES output made with a key fixed in the code, and the
 * same key is used to read them back.
 */
package com.albeto.easytrading;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class FragmentSignIn extends ThemeFragment {

    View root;
    /**
     * Loading indicator, hidden until a login request is in flight.
     */
    View progress;
    RelativeLayout rlSignIn;
    Button  _loginButton;
    EditText _emailText,_passwordText;
    TextView _signupLink;

    private static final String TAG = "LoginActivity";
    /**
     * One-shot flag: the first restore in mode 1 triggers an automatic login, then clears this
     * flag so later restores do not log in again.
     */
    public Boolean mAutoLogin = true;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        root = inflater.inflate(R.layout.layout_sign_in, container, false);

        // Injection targets the activity, not this fragment. Every view used here is found with
        // findViewById instead.
        ButterKnife.inject(MainActivity.mainActivity);
        progress =  root.findViewById(R.id.progressBar1);
        progress.setVisibility(View.GONE);

        rlSignIn =  (RelativeLayout) root.findViewById(R.id.rlSignIn);
        _loginButton =  (Button) root.findViewById(R.id.btn_login);
        _emailText = (EditText) root.findViewById(R.id.input_email);
        _passwordText = (EditText) root.findViewById(R.id.input_password);
        _signupLink = (TextView) root.findViewById(R.id.link_signup);

        rlSignIn.setBackgroundColor(MainActivity.mainActivity.colorBackgroundContent);
        _loginButton.setBackground(MainActivity.mainActivity.colorButton);
        progress.setBackgroundColor(MainActivity.mainActivity.colorProgress);

        _loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        Button signupLink = (Button) root.findViewById(R.id.button_signup);
        signupLink.setOnClickListener(new View.OnClickListener() {

            // Open the sign-up page
            @Override
            public void onClick(View v) {
                MainActivity.mainActivity.changePage(MainActivity.PAGE_SIGN_UP);

            }
        });

        signupLink.setPaintFlags(signupLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Restoring credentials during creation is what can start the first automatic login.
        loadSavedCredentials();
        return root;
    }

    public void loadLayoutColor()
    {
        try {
            rlSignIn.setBackgroundColor(MainActivity.mainActivity.colorBackgroundContent);
            _loginButton.setBackground(MainActivity.mainActivity.colorButton);
            progress.setBackgroundColor(MainActivity.mainActivity.colorProgress);
        }catch (Exception e){}
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Before onCreateView the fields do not exist, so restoring is skipped. After it, each
            // time the page becomes visible the form is filled again.
            if(root != null) {
                loadSavedCredentials();
            }
            try {
                // Get tracker.
                Tracker t = ((AnalyticsApplication) MainActivity.mainActivity.getApplication()).getDefaultTracker();

                // Set screen name.
                String screenName = MainActivity.mainActivity.mTitle.getText().toString();
                t.setScreenName(screenName);

                // Send a screen view.
                t.send(new HitBuilders.ScreenViewBuilder().build());
            }
            catch (Exception e)
            {
            }

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        View v = root.findViewById(R.id.icon_avatar);
        // The avatar icon is hidden in landscape to save vertical space and shown again in
        // portrait.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            v.setVisibility(View.GONE);
        } else {
            v.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the form according to the stored "settingUserInfoi", which defaults to 1. It must run
     * after the EditText fields are bound.
     */
    public void loadSavedCredentials() {
        SharedPreferences pref =  PreferenceManager.getDefaultSharedPreferences(MainActivity.mainActivity);
        int nUserInfo = pref.getInt("settingUserInfoi", 1);
        String password;
        String username;
        if(nUserInfo == 1){
            String stringSavedPass = pref.getString("password",null);
            if (stringSavedPass != null) {
                // decryptPassword returns null on any failure, such as data saved with a different
                // key, and the field is then left empty.
                password = decryptPassword(stringSavedPass);
                if(password!= null) {
                    _passwordText.setText(password);
                }
                else
                {
                    _passwordText.setText("");
                }
            }
            else
            {
                _passwordText.setText("");
            }
            username = pref.getString("username",null);
            _emailText.setText(username);
            // The Handler is tied to the calling thread's looper. The login is posted 100 ms later
            // instead of being called directly, so it runs after the current call returns. It
            // still goes through validate, so blank fields show errors instead of sending a
            // request.
            if(mAutoLogin) {
                mAutoLogin = false;
                Handler handler = new Handler();
                Runnable r = new Runnable() {
                    public void run() {
                        login();
                    }
                };
                handler.postDelayed(r, 100);
            }
        }
        else if(nUserInfo == 0){
            username = pref.getString("username",null);
            _emailText.setText(username);
            _passwordText.setText("");
        }
        else
        {
            _emailText.setText("");
            _passwordText.setText("");
        }
    }

    /**
     * Flow: validate, then lock the button and show progress, then make the asynchronous request.
     * The result is handled in a runnable posted to the main looper, because it changes views.
     */
    public void login() {
        Log.d(TAG, "Login");
        if (!validate()) {
            return;
        }
        // The button stays disabled until the callback runs, which prevents a second submit while
        // a request is pending.
        _loginButton.setEnabled(false);
        progress.setVisibility(View.VISIBLE);

        final String email = _emailText.getText().toString();
        final String password = _passwordText.getText().toString();
        MainActivity.mainActivity.asyncT.login(email, password, new EasyTradingApiCallback() {

            @Override
            public void onEasyTradingApiResult(final int httpCode, final String result, final String error) {

                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progress.setVisibility(View.GONE);
                        _loginButton.setEnabled(true);

                        // Success requires both an empty or null error and HTTP 200. Every other
                        // combination shows the message and re-enables the button through
                        // onLoginFailed.
                        if (error == null || error.equals("")) {
                            if (httpCode == 200) {
                                MainActivity.mainActivity.setupUserInfo();
                                MainActivity.mainActivity.asyncT.loginName = _emailText.getText().toString();
                                MainActivity.mainActivity.asyncT.userpassword = _passwordText.getText().toString();
                                SharedPreferences pref =  PreferenceManager.getDefaultSharedPreferences(MainActivity.mainActivity);
                                // The credentials saved follow the same setting that
                                // loadSavedCredentials uses. Value 1 saves the password and
                                // username, 0 saves only the username, and 2 saves neither.
                                int nUserInfo = pref.getInt("settingUserInfoi", 1);
                                if(nUserInfo == 1){
                                    savePassword();
                                }
                                if(nUserInfo !=2){
                                    SharedPreferences settings = pref;
                                    SharedPreferences.Editor editor = settings.edit();
                                    editor.putString("username", email);
                                    editor.commit();                            }
                                // Navigation is posted again, so it runs after the current
                                // runnable has finished. It only proceeds if asyncT reports a
                                // logged-in state. A pending notification result is shown and
                                // cleared in place of the menu page.
                                Handler mainHandler = new Handler(Looper.getMainLooper());
                                mainHandler.post(new Runnable() {
                                    public void run() {
                                        if (MainActivity.mainActivity.asyncT.isLogin()) {
                                            if (MainActivity.mainActivity.strResultNotification == null) {
                                                MainActivity.mainActivity.openMenuPage(MainActivity.mainActivity.login_target);
                                                MainActivity.mainActivity.registerWithNotificationHubs();
                                            }
                                            else
                                            {
                                                MainActivity.mainActivity.showPagerFormNotification(MainActivity.mainActivity.strResultNotification);
                                                MainActivity.mainActivity.strResultNotification = null;
                                            }
                                        }
                                    }
                                });
                            } else {
                                MainActivity.mainActivity.displayAPIErrorMessage("Lỗi đăng nhập", httpCode, error);
                                onLoginFailed();
                            }

                        } else {
                            MainActivity.mainActivity.displayAPIErrorMessage("Lỗi đăng nhập", httpCode, error);
                            onLoginFailed();
                        }
                    }

                });

            }
        });

    }

    /**
     * Encrypts the current text of the password field. If encryption fails the value is null, and
     * putString with null is the same as removing "password".
     */
    public void savePassword() {
        String strEncrypted  =encryptPassword(_passwordText.getText().toString());
        SharedPreferences pref =  PreferenceManager.getDefaultSharedPreferences(MainActivity.mainActivity);
        SharedPreferences.Editor editor = pref.edit();

        // save stuff
        editor.putString("password", strEncrypted);
        editor.commit();
    }


    public void onLoginFailed() {
        _loginButton.setEnabled(true);
    }

    /**
     * Turns the password into UTF-8 bytes, encrypts them with encrypt, and returns Base64 text
     * with no line breaks. It returns null on any exception.
     */
    private static String encryptPassword(String strPassword)
    {
        try {
            String strKey = "21312 sxz c sdfv";
            // getBytes() with no charset uses the platform default. The same string and call
            // appear in decryptPassword, so both methods derive identical key bytes.
            byte[] kb = strKey.getBytes();

            byte[] clear = strPassword.getBytes("UTF-8");


            byte[] encodedBytes = encrypt(kb, clear);
            String strEncrypted = Base64.encodeToString(encodedBytes, Base64.NO_WRAP);
            return strEncrypted;
        } catch (Exception e) {
            Log.e("TAG", e.toString());
            return null;
        }
    }

    /**
     * Reverses encryptPassword: Base64-decode, decrypt with the same key bytes, then read the
     * result as UTF-8. It returns null if any step throws, including bad padding from a mismatched
     * key.
     */
    private static String decryptPassword(String strPassword)
    {
        try {
            String strKey = "21312 sxz c sdfv";
            byte[] kb = strKey.getBytes();


            byte[] encrypted = Base64.decode(strPassword, Base64.NO_WRAP);

            byte[] decrypted = decrypt(kb, encrypted);

            String strOrigin = new String (decrypted, "UTF-8");

            return strOrigin;
        } catch (Exception e) {
            Log.e("TAG", e.toString());
            return null;
        }
    }


    private static byte[] encrypt (byte[] raw, byte[] clear)
            throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        // The bare "AES" transformation leaves mode and padding to the provider's default. encrypt
        // and decrypt request the same name, so the data round-trips on the same provider.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] encrypted = cipher.doFinal(clear);
        return encrypted;
    }
    private static byte[] decrypt (byte[] raw, byte[] encrypted)
            throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        byte[] decrypted = cipher.doFinal(encrypted);
        return decrypted;
    }


    /**
     * Marks each failing field with an error message and returns false if either field fails. A
     * field that passes has its error cleared.
     */
    public boolean validate() {
        boolean valid = true;

        String email = _emailText.getText().toString();
        String password = _passwordText.getText().toString();

        // Input is accepted if it is a non-empty e-mail address. Otherwise a phone-number match
        // also passes, but leaves any earlier error on the field untouched.
        if (!email.isEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            _emailText.setError(null);
        } else if (!Patterns.PHONE.matcher(email).matches()) {
            valid = false;
            _emailText.setError(MainActivity.mainActivity.getResources().getString(R.string.validate_use_name));
        }

        // The password must be 4 to 32 characters long, inclusive. For example, "abc" (3) fails
        // and "abcd" (4) passes.
        if (password.isEmpty() || password.length() < 4 || password.length() > 32) {
            valid = false;
            _passwordText.setError(MainActivity.mainActivity.getResources().getString(R.string.validate_use_pass));
        } else {
            _passwordText.setError(null);
        }

        return valid;
    }
}
