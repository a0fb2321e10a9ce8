/*
 * Drives the sign-in page against the test server that AppTest sets up. One registered account
 * signs in, and the tests check the menu it fills and the page the pager moves to. Two refused
 * attempts check which field error or dialog each leaves and that no session starts.
 */
package com.albeto.easytrading;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SignInTest extends AppTest {

    @Test
    public void signInWithARegisteredAccountShowsTheUserAndMovesOn() {
        // After signIn the menu labels are read straight from the activity, and the pager is
        // expected on the activity's login_target page.
        String login = register("Nguyen An", "secret1");
        signIn(login, "secret1");
        assertEquals("Nguyen An", activity.menuUserName.getText().toString());
        assertEquals("Kh\u00e1ch v\u00e3ng lai", activity.menuUserRole.getText().toString());
        assertEquals(activity.login_target, activity.viewPager.getCurrentItem());
    }

    @Test
    public void malformedUserNameOrShortPasswordShowsTheFieldErrorAndSendsNothing() {
        FragmentSignIn signIn = page(0);
        signIn._emailText.setText("not a login");
        signIn._passwordText.setText("secret1");
        signIn._loginButton.performClick();
        assertNotNull(signIn._emailText.getError());

        // A login in address form passes the name check, so only the three-character password
        // fails here. The button stays enabled and isLogin stays false, so the attempt went no
        // further.
        signIn._emailText.setText(register("Tran Binh", "secret1") + "@example.com");
        signIn._passwordText.setText("abc");
        signIn._loginButton.performClick();
        assertNull(signIn._emailText.getError());
        assertNotNull(signIn._passwordText.getError());
        assertTrue(signIn._loginButton.isEnabled());
        assertFalse(activity.asyncT.isLogin());
    }

    @Test
    public void wrongPasswordShowsTheErrorDialog() {
        String login = register("Le Chi", "secret1");
        FragmentSignIn signIn = page(0);
        signIn._emailText.setText(login);
        signIn._passwordText.setText("wrong-password");
        signIn._loginButton.performClick();
        // A wrong password passes the form checks and is refused later, so the test waits for a
        // dialog containing 400. The pager must still be on the sign-in page, index 0.
        waitFor("the error dialog", () -> dialogShows("400"));
        assertFalse(activity.asyncT.isLogin());
        assertEquals(0, activity.viewPager.getCurrentItem());
    }
}
