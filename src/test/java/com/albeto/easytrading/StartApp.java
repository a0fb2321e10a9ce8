package com.albeto.easytrading;

import org.junit.Test;

/**
 * The README's start of the app: the server in-process, the app pointed at it, MainActivity built
 * in Robolectric, and what its first page shows.
 */
public class StartApp extends AppTest {

    @Test
    public void start() {
        FragmentSignIn signIn = page(activity.viewPager.getCurrentItem());
        System.out.println("Server: " + server().url());
        System.out.println("Page " + activity.viewPager.getCurrentItem() + ": " + activity.mTitle.getText());
        System.out.println("  [" + signIn._emailText.getHint() + "] [" + signIn._passwordText.getHint() + "] ["
                + signIn._loginButton.getText() + "] [" + signIn._signupLink.getText() + "]");
    }
}
