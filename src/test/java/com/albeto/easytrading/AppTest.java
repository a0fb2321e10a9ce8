package com.albeto.easytrading;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.UUID;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import server.BackEnd;
import server.PushHub;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app against the back end's stand-in, started in-process once for the run (the app's
 * price-server addresses are fixed when their class loads). Each test makes its own accounts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String ADMIN = "admin@example.com", ADMIN_PASSWORD = "admin-secret";
    static BackEnd server;
    /** The push service's hub, over HTTPS with its own certificate, which the app is made to trust. */
    static PushHub hub;
    ActivityController<MainActivity> controller;
    MainActivity activity;

    static synchronized BackEnd server() {
        if (server == null) {
            server = BackEnd.start(0, ADMIN, ADMIN_PASSWORD);
            for (String key : new String[]{"easytrading.urlHome", "easytrading.urlVcbsResearch", "easytrading.urlFptsPrice",
                    "easytrading.urlFptsHistory"}) {
                System.setProperty(key, server.url());
            }
            System.setProperty("easytrading.urlVCBS", server.url() + "/PriceBoard/Acc/amw");
            System.setProperty("easytrading.urlStockPrice", server.url() + "/v5.0.0/f/df.asmx/dom");
            hub = PushHub.start("easytrading");
            System.setProperty("easytrading.hubName", hub.name);
            System.setProperty("easytrading.hubFullAccess", hub.connectionString());
            HttpsURLConnection.setDefaultSSLSocketFactory(hub.clientContext().getSocketFactory());
        }
        return server;
    }

    @Before
    public void startApp() {
        server();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // the sign-in page's automatic sign-in runs 100 ms after the start, with nothing typed yet
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
    }

    /** Shows the sign-in page, so that the page on screen stops polling for the tests that follow. */
    @After
    public void leavePage() {
        activity.changePage(0);
        idle();
    }

    /** Runs what is due on the main thread. */
    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread until the condition holds (the app's requests run on other threads). */
    void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    static String newPhone() {
        return "09" + String.format("%08d", Math.abs(UUID.randomUUID().getMostSignificantBits() % 100000000L));
    }

    /** Registers an account on the server and returns its login (the phone number). */
    static String register(String name, String password) {
        String phone = newPhone();
        server().addAccount(phone, name, phone + "@example.com", phone, password);
        return phone;
    }

    /** Opens a page through its side-menu entry, as a user would. */
    void openMenu(int page) {
        int position = activity.menuPages.indexOf(page);
        assertTrue("menu entry " + page, position >= 0);
        activity.menuList.performItemClick(null, position, position);
        idle();
    }

    <T> T page(int index) {
        @SuppressWarnings("unchecked")
        T page = (T) activity.adapter.getItem(index);
        return page;
    }

    /** Signs in through the sign-in page, as a user would, and waits for the app to move on. */
    void signIn(String login, String password) {
        activity.changePage(0);
        FragmentSignIn signIn = page(0);
        signIn._emailText.setText(login);
        signIn._passwordText.setText(password);
        signIn._loginButton.performClick();
        waitFor("sign-in", () -> activity.asyncT.isLogin() && activity.viewPager.getCurrentItem() != 0);
    }

    /** Whether a dialog on screen says the text. */
    static boolean dialogShows(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.isShowing() ? (TextView) dialog.findViewById(android.R.id.message) : null;
            if (message != null && message.getText().toString().contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** The message of the dialog shown last, or null. */
    static String lastDialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}
