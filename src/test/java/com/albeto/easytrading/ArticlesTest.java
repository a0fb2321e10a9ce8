/*
 * Drives the article pages (lists, the editor and the article view shown in a list page's WebView)
 * as experts, readers and the administrator. write opens an editor page from the menu, fills its
 * fields, feeds in the body through the rich editor's callback URL and hands over to send, which
 * posts and waits for the list page that editor returns to. openList reopens a list and waits for
 * a fresh reply holding a given title, open then clicks that row and waits until the HTML read by
 * shown contains a text, and link and clickDialogButton imitate taps inside that page and on
 * dialog buttons found by label. The tests cover posting and reading, search, likes, comment
 * approval, editing and moderation of discussion posts. Titles carry a suffix from unique() so
 * rows from other tests on the shared server are never matched.
 */
package com.albeto.easytrading;

import android.app.Dialog;
import android.database.DataSetObserver;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import jp.wasabeef.richeditor.RichEditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ArticlesTest extends AppTest {

    /** Opens a page through its side-menu entry, as a user would. */
    void openMenu(int page) {
        // Unlike the inherited version this does not idle the main looper; each caller then waits
        // on a condition, which idles it.
        int position = activity.menuPages.indexOf(page);
        assertTrue("menu entry " + page, position >= 0);
        activity.menuList.performItemClick(null, position, position);
    }

    void signInAs(String name, String role) {
        String login = register(name, "secret1");
        if (role != null) {
            // The role is stored with a null value, meaning no end date; AdminTest shows a dated
            // grant storing its end there.
            server().findAccount(login).roles.put(role, null);
        }
        // A previous signInAs in the same test leaves someone signed in, so the app is signed out
        // before the new account signs in.
        if (activity.asyncT.isLogin()) {
            activity.signOut();
        }
        signIn(login, "secret1");
    }

    /** Types the body as the editor's page reports typing, then fills the fields and sends; back on the list. */
    FragmentMarketOverview write(int editorPage, String title, String tags, String html) {
        openMenu(editorPage);
        FragmentAddMarketOverview editor = page(editorPage);
        editor.edTitle.setText(title);
        editor.edTag.setText(tags);
        editor.edSource.setText("Easy Trading");
        // The body reaches the editor only through the callback below, not through the WebView's
        // own script.
        type(editor.mEditor, html);
        return send(editor);
    }

    FragmentMarketOverview send(FragmentAddMarketOverview editor) {
        // The editor's type picks the list page it returns to; that list is fetched before the
        // click so the wait can watch it.
        int listPage = MainActivity.PAGES_MARKET_OVERVIEW[editor.typeMarketOverView];
        FragmentMarketOverview list = page(listPage);
        editor.btnPost.performClick();
        // Waits until that list is on screen, visible and no longer loading.
        waitFor("the list after sending", () -> activity.viewPager.getCurrentItem() == listPage
                && list.list.getVisibility() == View.VISIBLE && list.progress.getVisibility() == View.GONE);
        return list;
    }

    static void type(RichEditor editor, String html) {
        shadowOf(editor).getWebViewClient().shouldOverrideUrlLoading(editor,
                "re-callback://" + URLEncoder.encode(html, StandardCharsets.UTF_8).replace("+", "%20"));
    }

    /** The list's row showing this title, or null. */
    static View row(FragmentMarketOverview list, String title) {
        // Builds each row afresh and compares the title view's text exactly, returning the first
        // match.
        ListAdapter adapter = list.list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list.list);
            if (title.equals(((TextView) row.findViewById(R.id.textView)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    /** Opens the list from the menu and waits for its reply (not only for the rows shown before). */
    FragmentMarketOverview openList(int page, String title) {
        openMenu(page);
        FragmentMarketOverview list = page(page);
        // A one-element array lets the observer set a flag that the lambda below can read.
        boolean[] loaded = {false};
        list.list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                loaded[0] = true;
            }
        });
        // Both conditions are needed: a row already shown from an earlier load does not count
        // until the adapter reports a change after this opening.
        waitFor("the row " + title, () -> loaded[0] && row(list, title) != null);
        return list;
    }

    static String shown(FragmentMarketOverview list) {
        // The last HTML given to loadDataWithBaseURL, or an empty string before any load, so
        // contains() checks never meet null.
        ShadowWebView.LoadDataWithBaseURL data = shadowOf(list.webView).getLastLoadDataWithBaseURL();
        return data == null ? "" : data.data;
    }

    /** Opens the article from its list page and waits for its page to show the text. */
    FragmentMarketOverview open(int page, String title, String text) {
        FragmentMarketOverview list = openList(page, title);
        // openList has already waited for this row, so it is not null here.
        row(list, title).performClick();
        waitFor("the article", () -> shown(list).contains(text));
        return list;
    }

    static void link(FragmentMarketOverview list, String url) {
        // Imitates a tap on a link inside the article page by calling its WebViewClient directly.
        shadowOf(list.webView).getWebViewClient().shouldOverrideUrlLoading(list.webView, url);
    }

    static void clickDialogButton(String text) {
        // Finds a button anywhere in the latest dialog's view tree by its label rather than by an
        // AlertDialog button slot; fails the test if none matches.
        Dialog dialog = ShadowDialog.getLatestDialog();
        Button button = findButton(dialog.getWindow().getDecorView(), text);
        assertNotNull(text, button);
        button.performClick();
    }

    /**
     * Searches depth-first in child order and returns the first button whose text matches exactly.
     */
    static Button findButton(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button b = findButton(((ViewGroup) view).getChildAt(i), text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    static String unique() {
        // newPhone gives "09" plus eight digits, so dropping four characters leaves six digits:
        // "0912345678" gives "345678".
        return newPhone().substring(4);
    }

    @Test
    public void expertPostsAnArticleAndAReaderSeesItAndOpensIt() {
        String u = unique();
        signInAs("Chuyen Gia", "Expert1");
        // Page 9 is the editor and the row is looked for in the list that send returns.
        assertNotNull(row(write(9, "VN-Index " + u, "VNM", "<p>Thanh kho\u1ea3n t\u0103ng " + u + "</p>"), "VN-Index " + u));

        signInAs("Doc Gia", null);
        FragmentMarketOverview list = openList(1, "VN-Index " + u);
        open(1, "VN-Index " + u, "Thanh kho\u1ea3n t\u0103ng " + u);
        // The article page shows the title as an h2 heading, and this kind of article shows no
        // comment section.
        assertTrue(shown(list).contains("<h2>VN-Index " + u + "</h2>"));
        assertFalse(shown(list).contains("B\u00ecnh lu\u1eadn:"));
    }

    @Test
    public void searchFindsAnArticleByAWordAndCancelRestoresTheList() {
        String u = unique();
        signInAs("Chuyen Gia", "Expert1");
        write(22, "Ng\u00e2n h\u00e0ng " + u, "VCB", "<p>L\u1ee3i nhu\u1eadn qu\u00fd " + u + "</p>");
        write(22, "Th\u00e9p " + u, "HPG", "<p>Gi\u00e1 th\u00e9p</p>");
        FragmentMarketOverview list = openList(21, "Th\u00e9p " + u);

        // The toolbar's right button shows the search box on this page.
        activity.mRightToolbarButton.performClick();
        assertEquals(View.VISIBLE, list.editsearch.getVisibility());
        // The search text differs in letter case from the body and starts partway into it, so the
        // match is expected to ignore case and find words inside the text.
        list.editsearch.setText("nhu\u1eadn QU\u00dd " + u);
        // Enter submits the search; the result arrives from a request, hence the wait.
        list.editsearch.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor("the search result", () -> list.list.getAdapter().getCount() == 1);
        assertNotNull(row(list, "Ng\u00e2n h\u00e0ng " + u));

        // Cancel hides the box at once, and the full list comes back with a later reply.
        list.btnCancel.performClick();
        assertEquals(View.GONE, list.editsearch.getVisibility());
        waitFor("the whole list", () -> row(list, "Th\u00e9p " + u) != null);
        assertNotNull(row(list, "Ng\u00e2n h\u00e0ng " + u));
    }

    @Test
    public void readerLikesADiscussionOnce() {
        String u = unique();
        signInAs("Chuyen Gia", "Expert1");
        write(37, "T\u1ea3n m\u1ea1n " + u, "", "<p>C\u00e2u chuy\u1ec7n " + u + "</p>");

        signInAs("Doc Gia", null);
        FragmentMarketOverview list = open(36, "T\u1ea3n m\u1ea1n " + u, "C\u00e2u chuy\u1ec7n " + u);
        // Before any like the count element is empty.
        assertTrue(shown(list).contains("<div id='likecount'></div>"));
        link(list, "file:///.like");
        // The like updates the count in place through script, ending in a count of 1.
        assertTrue(shadowOf(list.webView).getLastEvaluatedJavascript().endsWith("|&emsp;1'"));
        // A second tap in the same visit must not add a like, as the count after reopening shows.
        link(list, "file:///.like");

        open(36, "T\u1ea3n m\u1ea1n " + u, "C\u00e2u chuy\u1ec7n " + u);
        assertTrue(shown(list).contains("<div id='likecount'>&emsp;|&emsp;1</div>"));
        // Liking again after reopening still leaves the count at 1, so each reader counts once.
        link(list, "file:///.like");
        open(36, "T\u1ea3n m\u1ea1n " + u, "C\u00e2u chuy\u1ec7n " + u);
        assertTrue(shown(list).contains("<div id='likecount'>&emsp;|&emsp;1</div>"));

        // a reader whose login is the start of the first reader's likes it too
        String prefix = activity.asyncT.loginName.substring(0, 9);
        server().addAccount(prefix, "Doc Gia Hai", prefix + "@example.com", prefix, "secret1");
        activity.signOut();
        signIn(prefix, "secret1");
        open(36, "T\u1ea3n m\u1ea1n " + u, "C\u00e2u chuy\u1ec7n " + u);
        link(list, "file:///.like");
        open(36, "T\u1ea3n m\u1ea1n " + u, "C\u00e2u chuy\u1ec7n " + u);
        assertTrue(shown(list).contains("<div id='likecount'>&emsp;|&emsp;2</div>"));
    }

    @Test
    public void commentShowsOnlyAfterAnAdminApprovesIt() {
        String u = unique();
        signInAs("Chuyen Gia", "Expert1");
        write(37, "B\u00e0n lu\u1eadn " + u, "", "<p>Th\u1ecb tr\u01b0\u1eddng " + u + "</p>");

        signInAs("Doc Gia", null);
        FragmentMarketOverview list = open(36, "B\u00e0n lu\u1eadn " + u, "Th\u1ecb tr\u01b0\u1eddng " + u);
        // This link makes the page ask the WebView for the comment text; the callback below
        // supplies it as a quoted JSON string.
        link(list, "file:///sendConfirmation.php");
        shadowOf(list.webView).getLastEvaluatedJavascriptCallback().onReceiveValue("\"\u0110\u1ed3ng \u00fd " + u + "\"");
        // The dialog's text is the one expected after sending, before any approval.
        waitFor("the sent message", () -> lastDialogMessage() != null
                && lastDialogMessage().contains("s\u1ebd \u0111\u01b0\u1ee3c hi\u1ec3n th\u1ecb sau khi \u0111\u01b0\u1ee3c x\u00e9t duy\u1ec7t"));
        open(36, "B\u00e0n lu\u1eadn " + u, "Th\u1ecb tr\u01b0\u1eddng " + u);
        // The comment is not shown while it waits for approval.
        assertFalse(shown(list).contains("\u0110\u1ed3ng \u00fd " + u));

        activity.signOut();
        signIn(ADMIN, ADMIN_PASSWORD);
        // Page 39 lists the comments waiting for approval; clicking one opens the dialog with the
        // approve button.
        FragmentMarketOverview comments = openList(39, "\u0110\u1ed3ng \u00fd " + u);
        row(comments, "\u0110\u1ed3ng \u00fd " + u).performClick();
        clickDialogButton("Cho ph\u00e9p \u0111\u0103ng b\u00ecnh lu\u1eadn");
        waitFor("the comment to leave the queue", () -> row(comments, "\u0110\u1ed3ng \u00fd " + u) == null);

        open(36, "B\u00e0n lu\u1eadn " + u, "Th\u1ecb tr\u01b0\u1eddng " + u);
        // Once approved, the comment shows followed by "<br/>" and the author's name.
        assertTrue(shown(list).contains("\u0110\u1ed3ng \u00fd " + u + "<br/>Doc Gia - "));
    }

    @Test
    public void expertEditsAnArticleAndTheChangeShows() {
        String u = unique();
        signInAs("Chuyen Gia", "Expert1");
        write(25, "VIP " + u, "FPT", "<p>Khuy\u1ebfn ngh\u1ecb mua " + u + "</p>");
        open(24, "VIP " + u, "Khuy\u1ebfn ngh\u1ecb mua " + u);

        // On an opened article the toolbar button opens its editor (page 25), filled with the
        // article's title and tags.
        activity.mRightToolbarButton.performClick();
        assertEquals(25, activity.viewPager.getCurrentItem());
        FragmentAddMarketOverview editor = page(25);
        assertEquals("VIP " + u, editor.edTitle.getText().toString());
        assertEquals("FPT", editor.edTag.getText().toString());
        editor.edTitle.setText("VIP s\u1eeda " + u);
        type(editor.mEditor, "<p>Khuy\u1ebfn ngh\u1ecb b\u00e1n " + u + "</p>");
        FragmentMarketOverview list = send(editor);
        assertNotNull(row(list, "VIP s\u1eeda " + u));
        // The old title being gone shows the article was changed rather than posted again.
        assertNull(row(list, "VIP " + u));
        open(24, "VIP s\u1eeda " + u, "Khuy\u1ebfn ngh\u1ecb b\u00e1n " + u);
    }

    @Test
    public void discussionPostIsApprovedAndAnotherRejectedWithAReason() {
        String u = unique();
        signInAs("Doc Gia", null);
        write(37, "Hay " + u, "", "<p>B\u00e0i hay " + u + "</p>");
        // A reader's discussion post does not show in the list until it is approved.
        assertNull(row(write(37, "D\u1edf " + u, "", "<p>B\u00e0i d\u1edf " + u + "</p>"), "D\u1edf " + u));

        signInAs("Chuyen Gia", "Expert1");
        // Page 38 is the queue of posts waiting for approval; the toolbar button on an opened post
        // offers the approve and reject choices.
        FragmentMarketOverview pending = open(38, "Hay " + u, "B\u00e0i hay " + u);
        activity.mRightToolbarButton.performClick();
        clickDialogButton("Cho ph\u00e9p \u0111\u0103ng b\u00e0i");
        waitFor("the approved post to leave the queue", () -> row(pending, "Hay " + u) == null);

        row(pending, "D\u1edf " + u).performClick();
        waitFor("the post", () -> shown(pending).contains("B\u00e0i d\u1edf " + u));
        activity.mRightToolbarButton.performClick();
        // Rejecting asks for a reason in a second dialog, so the two buttons are pressed in this
        // order.
        clickDialogButton("T\u1eeb ch\u1ed1i");
        clickDialogButton("N\u1ed9i dung kh\u00f4ng ph\u00f9 h\u1ee3p");
        waitFor("the rejected post to leave the queue", () -> row(pending, "D\u1edf " + u) == null);

        FragmentMarketOverview discussions = openList(36, "Hay " + u);
        // Only the approved post reaches the discussion list; the rejected one never does.
        assertNull(row(discussions, "D\u1edf " + u));
    }
}
