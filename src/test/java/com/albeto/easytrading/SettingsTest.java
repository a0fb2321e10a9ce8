/*
 * Tests the settings page and what its choices change: the dark theme's colors, which sign-in
 * fields are filled in later, the notification topics registered with the hub, and the help, about
 * and payment web pages. openSettingsRow opens settings from the menu, taps a row, checks that the
 * pager moved to the given sub-page and returns that sub-page's list. choose then clicks an item
 * and advances the looper 300 ms for the return to settings. Colors are read from each view's
 * ColorDrawable background, so the cast fails on any other kind of background.
 */
package com.albeto.easytrading;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTest {

    void idleFor(long millis) {
        // Advances the main looper's clock by millis, running the tasks that fall due within that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The list of a settings sub-page (41 or 43) after a row of the settings page opened it. */
    ListView openSettingsRow(int row, int listPage) {
        openMenu(MainActivity.PAGE_SETTINGS);
        FragmentSettings settings = page(MainActivity.PAGE_SETTINGS);
        settings.root.findViewById(row).performClick();
        idle();
        assertEquals(listPage, activity.viewPager.getCurrentItem());
        // Both sub-pages are searched by the same list id.
        return (ListView) activity.adapter.getItem(listPage).getView().findViewById(R.id.listviewSettingsDelayTime);
    }

    /** Picks an item of a settings row; the app goes back to the settings page 300 ms later. */
    void choose(int row, int item) {
        shadowOf(openSettingsRow(row, MainActivity.PAGE_SETTING_ITEMS)).performItemClick(item);
        idleFor(300);
        assertEquals(MainActivity.PAGE_SETTINGS, activity.viewPager.getCurrentItem());
    }

    static int color(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void darkThemeRepaintsThePages() {
        // Item 1 of the preview row is the dark theme, which paints the settings, sign-in, pager
        // and toolbar backgrounds and sets the row's label.
        choose(R.id.rlPreview, 1);
        FragmentSettings settings = page(MainActivity.PAGE_SETTINGS);
        FragmentSignIn signIn = page(MainActivity.PAGE_SIGN_IN);
        assertEquals(Color.BLACK, color(settings.rlSetting));
        assertEquals(Color.parseColor("#101010"), color(settings.rlLanguage));
        assertEquals(Color.BLACK, color(signIn.rlSignIn));
        assertEquals(Color.BLACK, color(activity.viewPager));
        assertEquals(Color.parseColor("#303030"), color(activity.toolbar));
        assertEquals("\u0110en", ((TextView) settings.root.findViewById(R.id.txtSettingPreviewChosse)).getText().toString());
    }

    void assertSignInShows(String login, String password) {
        openMenu(MainActivity.PAGE_SIGN_IN);
        FragmentSignIn signIn = page(MainActivity.PAGE_SIGN_IN);
        assertEquals(login, signIn._emailText.getText().toString());
        assertEquals(password, signIn._passwordText.getText().toString());
    }

    @Test
    public void rememberedLoginChoiceGovernsWhatTheSignInPageFillsIn() {
        String login = register("Cao Nam", "secret1");
        signIn(login, "secret1");
        openMenu(-1);
        // Right after sign-in both fields are filled. Item 0 keeps only the login, and items 2 and
        // 1 both leave the fields empty.
        assertSignInShows(login, "secret1");
        choose(R.id.rlUserInfo, 0);
        assertSignInShows(login, "");
        choose(R.id.rlUserInfo, 2);
        assertSignInShows("", "");
        choose(R.id.rlUserInfo, 1);
        assertSignInShows("", "");
    }

    @Test
    public void topicSwitchChangesTheRegisteredTags() {
        String login = register("Ly Phuong", "secret1");
        signIn(login, "secret1");
        // After sign-in the hub's tags include "analysis". Switching the second topic off drops
        // it, and the list must then end with "guest" and the login, with the login as the
        // registered handle.
        assertTrue(Arrays.asList(activity.hub.registeredTags).contains("analysis"));
        ListView topics = openSettingsRow(R.id.rlNotification, MainActivity.PAGE_SETTING_NOTIFICATION);
        topics.getChildAt(1).findViewById(R.id.queues_item_switch).performClick();
        assertEquals(List.of("marketoverview", "discuss", "system", "vipcorner", "smartt30", "smartt365", "SmartFTPlus",
                "smartvn30", "guest", login), Arrays.asList(activity.hub.registeredTags));
        assertEquals(login, activity.hub.registeredHandle);
    }

    @Test
    public void signedOutUserCanSwitchOnlyTheFirstThreeTopics() {
        ListView topics = openSettingsRow(R.id.rlNotification, MainActivity.PAGE_SETTING_NOTIFICATION);
        // With no one signed in, the switch in row 2 is clickable and the one in row 4 is not.
        assertTrue(topics.getChildAt(2).findViewById(R.id.queues_item_switch).isClickable());
        Switch vipCorner = (Switch) topics.getChildAt(4).findViewById(R.id.queues_item_switch);
        assertFalse(vipCorner.isClickable());
    }

    @Test
    public void helpAboutAndPaymentLoadTheirPages() throws Exception {
        int[] pages = {MainActivity.PAGE_HELP, MainActivity.PAGE_ABOUT, MainActivity.PAGE_PAYMENT};
        String[] files = {"help/howtouse.html", "help/info.html", "help/payment.html"};
        for (int i = 0; i < pages.length; i++) {
            openMenu(pages[i]);
            assertEquals(pages[i], activity.viewPager.getCurrentItem());
            WebView web = (WebView) activity.adapter.getItem(pages[i]).getView().findViewById(R.id.webView);
            String url = shadowOf(web).getLastLoadedUrl();
            // Each page loads its asset file URL. The path after the asset prefix is then opened
            // from the app's assets to check that the file exists and contains an h1 heading.
            assertEquals("file:///android_asset/" + files[i], url);
            try (InputStream page = activity.getAssets().open(url.substring("file:///android_asset/".length()))) {
                assertTrue(url, new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>"));
            }
        }
    }
}
