/*
 * Tests the investment folders against the test server that AppTest provides, driving the real
 * activity. Each test signs in a new account, opens the folders page and then creates, renames,
 * deletes or fills folders through the toolbar button, the row buttons and the newest AlertDialog.
 * Checks read the folder fragment's cellItem list and the folder page's stock rows. A change is
 * awaited with waitFor on what the list shows. Many tests then reopen the folders page so that the
 * list is loaded again and the change is confirmed. The folder helpers find a folder by its
 * position in cellItem, so openFolders has to run before them.
 */
package com.albeto.easytrading;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PortfolioTest extends AppTest {

    /**
     * Looked up on every call, including inside waitFor conditions, so each poll reads the
     * fragment's current cellItem and progress state.
     */
    FragmentInvesting folders() {
        return page(MainActivity.PAGE_INVESTING);
    }

    FragmentListInvesting stocks() {
        return page(MainActivity.PAGE_LIST_INVESTING);
    }

    /** Signs in as a new account and opens the folders page from the side menu. */
    void openFolders(String name) {
        // The sign-in page tries a saved login 100 ms after it first shows; let that pass first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // register returns the login that signIn then uses, with the same password.
        String login = register(name, "secret1");
        signIn(login, "secret1");
        openFoldersPage();
    }

    /** Opens the folders page from the menu (by way of the settings when it is showing, so that it loads again). */
    void openFoldersPage() {
        // Going through settings first makes the later switch to PAGE_INVESTING a real page
        // change, even when the folders page is already current.
        if (activity.viewPager.getCurrentItem() == MainActivity.PAGE_INVESTING) {
            openMenu(MainActivity.PAGE_SETTINGS);
        }
        openMenu(MainActivity.PAGE_INVESTING);
        // The progress check keeps callers from reading cellItem while a load is still running.
        waitFor("the folders", () -> folders().getUserVisibleHint() && folders().progress.getVisibility() == View.GONE);
    }

    List<String> folderNames() {
        List<String> names = new ArrayList<>();
        // The names keep cellItem's order, so comparisons with List.of check the order as well as
        // the contents.
        for (InvestingCellItem item : folders().cellItem) {
            names.add(item.getName());
        }
        return names;
    }

    List<String> stockRows() {
        List<String> rows = new ArrayList<>();
        for (WorldMarketCellItem item : stocks().cellItem) {
            // Each entry is the name label, a space and the current price label, for example "VNM
            // 71.2".
            rows.add(item.getNameLabel() + " " + item.getCurrentPriceLabel());
        }
        return rows;
    }

    View folderRow(String name) {
        int position = folderNames().indexOf(name);
        // The row view is built fresh from the adapter without a convertView. Clicks on it or on
        // its buttons run the listeners the adapter set on that view.
        return folders().adapter.getView(position, null, folders().mListView);
    }

    static AlertDialog dialog() {
        // The helpers below assume that the dialog they need is the one shown most recently.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Depth-first search in child order. It returns the first EditText it finds, or null when the
     * tree has none.
     */
    static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Types into the dialog's text box (if it has one) and presses its positive button. */
    void confirm(String text) {
        AlertDialog dialog = dialog();
        // Null means the dialog has no text box, as with the delete and remove-stock
        // confirmations.
        if (text != null) {
            editText(dialog.getWindow().getDecorView()).setText(text);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work that follows the click run before the caller checks its result.
        idle();
    }

    void createFolder(String name) {
        // On the folders page the right toolbar button opens the new-folder dialog.
        activity.mRightToolbarButton.performClick();
        confirm(name);
        waitFor("folder " + name, () -> folderNames().contains(name));
    }

    /** Opens the folder as a tap on its row does. */
    void openFolder(String name) {
        folderRow(name).performClick();
        idle();
        // A tap on a row must switch the pager to the folder's stock list and set the toolbar
        // title to the folder's name.
        assertEquals(MainActivity.PAGE_LIST_INVESTING, activity.viewPager.getCurrentItem());
        assertEquals(name, activity.mTitle.getText().toString());
    }

    /** Puts stocks in a folder through the app's own request, then reloads the folders page. */
    void addStocks(String folder, String... symbols) {
        // The folder's server id is read from the same cellItem index that folderNames gives for
        // its name.
        String id = folders().cellItem.get(folderNames().indexOf(folder)).getId();
        for (String symbol : symbols) {
            // A one-element array lets the callback set the code from inside the lambda. It stays
            // 0 until the reply arrives, so any code other than 200 leaves the wait to run out.
            int[] code = {0};
            activity.asyncT.addStockToPortfolioFolder(id, symbol, (httpCode, result, error) -> code[0] = httpCode);
            waitFor("adding " + symbol, () -> code[0] == 200);
        }
        // Reloads the page so that cellItem carries the stocks just added.
        openFoldersPage();
    }

    @Test
    public void createTwoFoldersAndSeeThemListed() {
        openFolders("Nguyen An");
        assertEquals(View.VISIBLE, activity.mRightToolbarButton.getVisibility());
        createFolder("Ngan hang");
        createFolder("Thep");
        assertEquals(List.of("Ngan hang", "Thep"), folderNames());
        // Reloading must give the same names in the same order.
        openFoldersPage();
        assertEquals(List.of("Ngan hang", "Thep"), folderNames());
    }

    @Test
    public void duplicateNameIsRefusedAndEmptyNameSendsNothing() {
        openFolders("Tran Binh");
        createFolder("Ngan hang");
        // A second folder with an existing name must show this exact error message.
        activity.mRightToolbarButton.performClick();
        confirm("Ngan hang");
        assertEquals("Danh m\u1ee5c \"Ngan hang\" \u0111\u00e3 t\u1ed3n t\u1ea1i. H\u00e3y nh\u1eadp t\u00ean kh\u00e1c.", lastDialogMessage());
        // Dismissed so that the next dialog() call returns the dialog opened next.
        dialog().dismiss();

        activity.mRightToolbarButton.performClick();
        // An empty name is confirmed and then another folder is made. The loop checks that no
        // dialog shown so far has a message starting with the error prefix, and the list shows
        // that no folder was added.
        confirm("");
        createFolder("Thep");
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            // Dialogs without a message view give null here, which the assertion allows.
            TextView message = (TextView) shown.findViewById(android.R.id.message);
            assertTrue(message == null || !message.getText().toString().startsWith("L\u1ed7i"));
        }
        assertEquals(List.of("Ngan hang", "Thep"), folderNames());
    }

    @Test
    public void renameAFolder() {
        openFolders("Le Chi");
        createFolder("Ngan hang");
        folderRow("Ngan hang").findViewById(R.id.btnEdit).performClick();
        confirm("Ngan hang 2024");
        // The rename replaces the name in place, so the list must hold only the new name.
        waitFor("the new name", () -> folderNames().equals(List.of("Ngan hang 2024")));
        openFoldersPage();
        assertEquals(List.of("Ngan hang 2024"), folderNames());
    }

    @Test
    public void renameToAnotherFoldersNameShowsTheErrorAndKeepsBoth() {
        openFolders("Le Chau");
        createFolder("Ngan hang");
        createFolder("Thep");
        folderRow("Thep").findViewById(R.id.btnEdit).performClick();
        confirm("Ngan hang");
        // The rename error text starts with the same prefix the empty-name test looks for,
        // followed by the old folder name.
        waitFor("the error", () -> lastDialogMessage() != null);
        assertTrue(lastDialogMessage().startsWith("L\u1ed7i x\u1ea3y ra khi \u0111\u1ed5i t\u00ean danh m\u1ee5c \"Thep\""));
        assertEquals(List.of("Ngan hang", "Thep"), folderNames());
    }

    @Test
    public void deleteAFolder() {
        openFolders("Pham Dung");
        createFolder("Ngan hang");
        createFolder("Thep");
        folderRow("Ngan hang").findViewById(R.id.btnRemove).performClick();
        // The delete confirmation has no text box, so null only presses its positive button.
        confirm(null);
        waitFor("the folder to go", () -> folderNames().equals(List.of("Thep")));
        openFoldersPage();
        assertEquals(List.of("Thep"), folderNames());
    }

    @Test
    public void openAFolderAndSeeItsStocksLivePricesThenAStocksDetail() {
        openFolders("Hoang Giang");
        createFolder("Sua va cong nghe");
        addStocks("Sua va cong nghe", "VNM", "FPT");
        openFolder("Sua va cong nghe");
        // The prices come from the test server's quotes. FPT shows as "96", without a trailing
        // ".0".
        waitFor("the prices", () -> stockRows().equals(List.of("VNM 71.2", "FPT 96")));
        assertTrue(stocks().cellItem.get(0).getDateLabel().startsWith("Cong ty Co phan Sua Viet Nam"));

        // The row picks up the server's new price without the page being reopened.
        server().quotes.setPrice("VNM", 72.5, 1000);
        waitFor("the new price", () -> stockRows().get(0).equals("VNM 72.5"));

        // Row 1 is FPT, and a tap on it opens the detail page titled with its symbol.
        stocks().adapter.getView(1, null, null).performClick();
        idle();
        assertEquals(MainActivity.PAGE_STOCK_DETAIL, activity.viewPager.getCurrentItem());
        assertEquals("FPT", activity.mTitle.getText().toString());
    }

    @Test
    public void addTwoStocksThroughTheSearchPage() {
        openFolders("Vu Hanh");
        createFolder("Ngan hang");
        openFolder("Ngan hang");
        assertEquals(View.VISIBLE, activity.mRightToolbarButton.getVisibility());
        activity.mRightToolbarButton.performClick();
        idle();
        assertEquals(MainActivity.PAGE_SEARCH, activity.viewPager.getCurrentItem());
        FragmentSearchListPriceBoard search = page(MainActivity.PAGE_SEARCH);
        ListView list = (ListView) search.root.findViewById(R.id.listView);
        // The search page must first list every stock of the three markets before any filtering.
        int listed = server().quotes.market("HSX").size() + server().quotes.market("HNX").size()
                + server().quotes.market("UPCOM").size();
        waitFor("the stocks of the three markets", () -> list.getAdapter().getCount() == listed);
        for (String symbol : new String[]{"VCB", "HPG"}) {
            // Typing a symbol narrows the list to one row, and a click on that row ticks the
            // stock.
            search.editsearch.setText(symbol);
            waitFor("the search row " + symbol, () -> list.getAdapter().getCount() == 1);
            list.getAdapter().getView(0, null, list).performClick();
        }
        // The right toolbar button on the search page returns to the folder's page with the ticked
        // stocks added.
        activity.mRightToolbarButton.performClick();
        idle();
        assertEquals(MainActivity.PAGE_LIST_INVESTING, activity.viewPager.getCurrentItem());
        waitFor("both stocks on the folder's page", () -> stockRows().size() == 2);
        // Compared as sets because the order of the added rows is not checked.
        assertEquals(Set.of("VCB 88", "HPG 26.9"), new HashSet<>(stockRows()));

        openFoldersPage();
        // getStocks holds the folder's symbols separated by commas.
        assertEquals(Set.of("VCB", "HPG"), Set.of(folders().cellItem.get(0).getStocks().split(",")));
    }

    @Test
    public void removeAStockWithALongPress() {
        openFolders("Dang Khoa");
        createFolder("Sua va cong nghe");
        addStocks("Sua va cong nghe", "VNM", "FPT");
        openFolder("Sua va cong nghe");
        waitFor("the rows", () -> stockRows().size() == 2);
        // A long press on row 0 (VNM) asks for confirmation before removing it.
        stocks().adapter.getView(0, null, null).performLongClick();
        idle();
        confirm(null);
        waitFor("the row to go", () -> stockRows().size() == 1 && stockRows().get(0).startsWith("FPT "));
        // The activity's preferedStocksFormStockList keeps the symbols left in the folder.
        assertEquals("FPT", activity.preferedStocksFormStockList);

        openFoldersPage();
        assertEquals("FPT", folders().cellItem.get(0).getStocks());
    }

    @Test
    public void anotherAccountSeesNoneOfTheFirstAccountsFolders() {
        openFolders("Bui Lan");
        createFolder("Ngan hang");

        // A second openFolders registers and signs in another account on the same activity.
        openFolders("Do Minh");
        assertEquals(List.of(), folderNames());
    }

    @Test
    public void foldersBeforeSignInAskForLogin() {
        // Without a sign-in, opening the folders page shows the login request, and the list stays
        // empty.
        openMenu(MainActivity.PAGE_INVESTING);
        waitFor("the login dialog", () -> lastDialogMessage() != null);
        assertEquals("B\u1ea1n c\u1ea7n \u0111\u0103ng nh\u1eadp \u0111\u1ec3 s\u1eed d\u1ee5ng ch\u1ee9c n\u0103ng n\u00e0y.", lastDialogMessage());
        assertEquals(List.of(), folderNames());
    }
}
