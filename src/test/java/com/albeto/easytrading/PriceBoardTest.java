/*
 * Tests the price boards on a 1060dp by 900dp screen against the test server's Quotes data: the
 * market boards, the filter box, favourites, stock search, futures, world markets and the two
 * price sources. Each test signs in a new account, changes board through activity buttons or the
 * menu, and then polls with shown() until what is drawn matches the server's data. rows() rebuilds
 * a board's rows from the TableFixHeaders children. It matches each body row to the first-column
 * cell at the same top offset and keys the row by that cell's symbol. Tests that change a server
 * price or the price source put the old value back in a finally block, so later tests see the
 * default data.
 */
package com.albeto.easytrading;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.albeto.easytrading.priceboard.TableFixHeaders;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.Quotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The price boards: markets, filter, favourites, stock search, futures and world markets. */
@Config(qualifiers = "w1060dp-h900dp")
public class PriceBoardTest extends AppTest {

    /** Hides the page shown, so that it stops polling (the world markets poll back to back). */
    @After
    public void leaveThePage() {
        // Switching to the sign-in page takes the board off screen, and idle lets that switch run.
        activity.changePage(MainActivity.PAGE_SIGN_IN);
        idle();
    }

    @Test
    public void eachMarketBoardShowsTheServersStocksAndFollowsAPriceChange() {
        signInNew("Board Viewer");
        RadioButton[] markets = {activity.btnHSX, activity.btnHNX, activity.btnUPCOM};
        String[] names = {"HSX", "HNX", "UPCOM"};
        // markets and names are parallel arrays indexed by market.
        for (int i = 0; i < markets.length; i++) {
            markets[i].performClick();
            List<String> symbols = symbols(server().quotes.market(names[i]));
            // rows is a LinkedHashMap, so its key list keeps the table's order and must equal the
            // server's symbol order.
            shown(names[i] + " rows", () -> new ArrayList<>(rows(2).keySet()).equals(symbols));
        }
        Quotes.Quote vea = server().quotes.get("VEA");
        double before = vea.price;
        try {
            server().quotes.setPrice("VEA", 40.5, 1000);
            // Cell 3 holds the price and the volume on two lines. A volume of 1000 shows with a
            // grouping comma as "1,000".
            shown("VEA's new price", () -> "40.5\n1,000".equals(rows(2).get("VEA").get(3)));
        } finally {
            // The old price goes back with volume 0 even when the wait fails.
            server().quotes.setPrice("VEA", before, 0);
        }
    }

    @Test
    public void theFilterLimitsTheRows() {
        signInNew("Filter Viewer");
        EditText box = (EditText) activity.toolbar.findViewById(R.id.search);
        assertEquals(View.VISIBLE, box.getVisibility());
        // Lower-case words separated by a space pick out both symbols.
        box.setText("vnm mwg");
        shown("the filtered rows", () -> new ArrayList<>(rows(2).keySet()).equals(List.of("VNM", "MWG")));
        double before = server().quotes.get("MWG").price;
        try {
            server().quotes.setPrice("MWG", 50.1, 700);
            // The size check makes sure that the price update does not bring filtered-out rows
            // back.
            shown("MWG's new price", () -> "50.1\n700".equals(rows(2).get("MWG").get(3)) && rows(2).size() == 2);
        } finally {
            server().quotes.setPrice("MWG", before, 0);
        }
        // A word that matches nothing empties the board. Clearing the box brings back every HSX
        // row.
        box.setText("XYZ");
        shown("no rows", () -> rows(2).isEmpty());
        box.setText("");
        List<String> hsx = symbols(server().quotes.market("HSX"));
        shown("every row", () -> new ArrayList<>(rows(2).keySet()).equals(hsx));
    }

    @Test
    public void aStockAddedFromTheBoardShowsInFavouritesAndCanBeRemoved() {
        signInNew("Fav Keeper");
        shown("the HSX rows", () -> rows(2).containsKey("FPT"));
        // A tap on the symbol cell opens a dialog whose positive button adds the stock to
        // favourites. btnFr then shows the favourites board.
        symbolCell("FPT").performClick();
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        activity.btnFr.performClick();
        shown("the favourites", () -> new ArrayList<>(rows(2).keySet()).equals(List.of("FPT")));

        // On the favourites board the same tap and answer remove the stock.
        symbolCell("FPT").performClick();
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        shown("no favourites", () -> rows(2).isEmpty());
    }

    @Test
    public void searchTickTwoStocksAndAddThemToFavourites() {
        signInNew("Searcher");
        activity.btnFr.performClick();
        activity.mRightToolbarButton.performClick();
        assertEquals(MainActivity.PAGE_SEARCH, activity.viewPager.getCurrentItem());
        FragmentSearchListPriceBoard search = page(MainActivity.PAGE_SEARCH);
        ListView list = (ListView) search.root.findViewById(R.id.listView);
        int all = server().quotes.market("HSX").size() + server().quotes.market("HNX").size()
                + server().quotes.market("UPCOM").size();
        // Waits until every stock of the three markets has a child view in the list, not only an
        // adapter entry.
        shown("every market's stocks", () -> list.getChildCount() == all);

        search.editsearch.setText("ac");
        // "ac" leaves ACB alone, and a click on the row ticks it. "vn" then leaves VNM alone.
        shown("ACB alone", () -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1);
        assertEquals("ACB", text(list.getChildAt(0), R.id.txtStochName));
        list.getChildAt(0).performClick();
        search.editsearch.setText("vn");
        shown("VNM alone", () -> list.getChildCount() == 1 && "VNM".equals(text(list.getChildAt(0), R.id.txtStochName)));
        list.getChildAt(0).performClick();
        // Going back to the board shows the ticked stocks as favourites in the order they were
        // ticked. The same button then leads to search again.
        activity.mRightToolbarButton.performClick();

        assertEquals(MainActivity.PAGE_PRICE_BOARD, activity.viewPager.getCurrentItem());
        shown("the two favourites", () -> new ArrayList<>(rows(2).keySet()).equals(List.of("ACB", "VNM")));
        activity.mRightToolbarButton.performClick();
        assertEquals(MainActivity.PAGE_SEARCH, activity.viewPager.getCurrentItem());
    }

    @Test
    public void theFuturesBoardShowsTheServersContracts() {
        signInNew("Futures Viewer");
        activity.openMenuPage(MainActivity.PAGE_FUTURES);
        List<String> codes = symbols(server().quotes.futures());
        shown("the contracts", () -> new ArrayList<>(rows(MainActivity.PAGE_FUTURES).keySet()).equals(codes));
        Quotes.Quote first = server().quotes.futures().get(0);
        List<String> row = rows(MainActivity.PAGE_FUTURES).get(first.symbol);
        // The maturity's characters 0–3, 4–5 and 6 onward come out reversed and joined by slashes,
        // so YYYYMMDD is expected as DD/MM/YYYY in cell 0.
        assertEquals(first.maturity.substring(6) + "/" + first.maturity.substring(4, 6) + "/" + first.maturity.substring(0, 4),
                row.get(0));
        // The "###.##" pattern with US symbols keeps up to two decimals and drops trailing zeros,
        // so 1234.50 gives "1234.5". Cell 4 must begin with that text and a newline, and the
        // cell's text is the failure message.
        String last = new DecimalFormat("###.##", DecimalFormatSymbols.getInstance(Locale.US)).format(first.price);
        assertTrue(row.get(4), row.get(4).startsWith(last + "\n"));
    }

    @Test
    public void worldMarketsShowEachGroup() {
        signInNew("World Viewer");
        activity.openMenuPage(MainActivity.PAGE_WORLD_MARKETS);
        FragmentWorldMarkets world = page(MainActivity.PAGE_WORLD_MARKETS);
        int[] buttons = {R.id.btnCS, R.id.btnWorldFutures, R.id.btnWorldBonds, R.id.btnWorldEtfs};
        // A button's index is also the world group number given to quotes.world.
        for (int group = 0; group < buttons.length; group++) {
            activity.findViewById(buttons[group]).performClick();
            List<String> names = new ArrayList<>();
            for (Quotes.WorldQuote w : server().quotes.world(group)) {
                names.add(w.shortName);
            }
            shown("world group " + group, () -> {
                List<String> shown = listNames(world.mListView);
                // Only the size and the members are compared here. The order is checked by the two
                // waits after the loop.
                return shown.size() == names.size() && shown.containsAll(names);
            });
        }
        activity.findViewById(buttons[0]).performClick();
        // In group 0 the index futures row sits at position 5. In group 1 GOLD comes first.
        shown("indexes, futures last", () -> listNames(world.mListView).indexOf("DOW FUT") == 5);
        activity.findViewById(buttons[1]).performClick();
        shown("commodities, gold first", () -> listNames(world.mListView).indexOf("GOLD") == 0);
    }

    @Test
    public void aBoardBeforeSignInAsksForLogin() {
        activity.openMenuPage(MainActivity.PAGE_PRICE_BOARD);
        // dialogShows is given a fragment of the expected login request text.
        shown("the login request", () -> dialogShows("\u0111\u0103ng nh\u1eadp"));
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(MainActivity.PAGE_SIGN_IN, activity.viewPager.getCurrentItem());
        // login_target keeps the board to return to once the user has signed in.
        assertEquals(MainActivity.PAGE_PRICE_BOARD, activity.login_target);
    }

    @Test
    public void bothPriceSourcesGiveTheSameRows() {
        // The server's priceBoardApiSource picks which source it serves. The wait below also
        // requires the app's asyncT.apiSource to follow it.
        server().priceBoardApiSource = 1;
        try {
            signInNew("Source Viewer");
            activity.btnHNX.performClick();
            // The HNX board has three rows in this data.
            shown("the stockprice.vn rows", () -> activity.asyncT.apiSource == 1 && rows(2).size() == 3);
            Quotes.Quote shs = server().quotes.get("SHS");
            double before = shs.price;
            try {
                server().quotes.setPrice("SHS", 12.5, 2000);
                // Cell 4 holds the change on its first line.
                shown("SHS's new price", () -> "12.5\n2,000".equals(rows(2).get("SHS").get(3))
                        && rows(2).get("SHS").get(4).startsWith("+0.2\n"));
                // Rows from source 1 are kept, the server is set back to source 0, and the board
                // is left and reopened so that it loads again. The rows from source 0 must then be
                // equal cell for cell.
                Map<String, List<String>> stockPriceRows = rows(2);

                server().priceBoardApiSource = 0;
                activity.changePage(MainActivity.PAGE_SETTINGS);
                activity.changePage(MainActivity.PAGE_PRICE_BOARD);
                shown("the same rows from VCBS", () -> activity.asyncT.apiSource == 0 && rows(2).equals(stockPriceRows));
            } finally {
                server().quotes.setPrice("SHS", before, 0);
            }
        } finally {
            // The outer finally sets the source back even when sign-in or the first wait fails.
            server().priceBoardApiSource = 0;
        }
    }

    // ---------------------------------------------------------------- helpers

    /**
     * Signs a new account in. The sign-in page tries its saved login 100 ms after it shows; that is let
     * run first (it finds none), or it would sign in again later and bring the board back.
     */
    private void signInNew(String name) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        signIn(register(name, "secret1"), "secret1");
    }

    private static List<String> symbols(List<Quotes.Quote> quotes) {
        List<String> symbols = new ArrayList<>();
        for (Quotes.Quote q : quotes) {
            symbols.add(q.symbol);
        }
        return symbols;
    }

    /** Runs the main thread, its clock moving so that layouts happen, until the condition holds. */
    private void shown(String what, BooleanSupplier condition) {
        // The deadline is 15 s of wall-clock time. Each pass advances the looper clock by 20 ms
        // and then sleeps 20 ms of real time, so replies from other threads can arrive before the
        // next check.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    private TableFixHeaders table(int page) {
        // The page is cast to a support Fragment so that its view can be searched for the table.
        return (TableFixHeaders) ((android.support.v4.app.Fragment) page(page)).getView().findViewById(R.id.table);
    }

    /** The rows a board's table shows: the first column's text, then the other cells' texts left to right. */
    private Map<String, List<String>> rows(int page) {
        TableFixHeaders table = table(page);
        Map<Integer, String> firstColumn = new HashMap<>();
        for (int i = 0; i < table.getChildCount(); i++) {
            View cell = table.getChildAt(i);
            // First-column cells are those at left 0. A top of 0 excludes the header, and a zero
            // height or hidden cell is skipped. Each cell is stored by its top offset.
            if (cell.getLeft() == 0 && cell.getTop() > 0 && cell.getHeight() > 0 && cell.getVisibility() == View.VISIBLE) {
                firstColumn.put(cell.getTop(), text(cell, android.R.id.text1));
            }
        }
        Map<String, List<String>> rows = new LinkedHashMap<>();
        for (List<View> cells : table.bodyViewTable) {
            // Body rows with no first-column cell at the same top, such as rows not laid out, are
            // left out.
            if (cells.isEmpty() || !firstColumn.containsKey(cells.get(0).getTop())) {
                continue;
            }
            List<String> texts = new ArrayList<>();
            for (View cell : cells) {
                texts.add(text(cell, android.R.id.text1));
            }
            // Keyed by the symbol text, so a repeated symbol would overwrite the earlier row. The
            // map keeps bodyViewTable's order.
            rows.put(firstColumn.get(cells.get(0).getTop()), texts);
        }
        return rows;
    }

    private View symbolCell(String symbol) {
        TableFixHeaders table = table(MainActivity.PAGE_PRICE_BOARD);
        for (int i = 0; i < table.getChildCount(); i++) {
            View cell = table.getChildAt(i);
            // Uses the same left and top test as rows(), and fails the test when no such cell is
            // laid out.
            if (cell.getLeft() == 0 && cell.getTop() > 0 && symbol.equals(text(cell, android.R.id.text1))) {
                return cell;
            }
        }
        throw new AssertionError("no row for " + symbol);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static List<String> listNames(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(text(list.getChildAt(i), R.id.nameLabel));
        }
        return names;
    }

    private void answerDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }
}
