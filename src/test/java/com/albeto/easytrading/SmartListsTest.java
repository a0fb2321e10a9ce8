/*
 * Exercises the expert-posted signal lists end to end: T60, T365, FT+ and VN30. An expert account
 * posts, edits or closes signals from its form page. Another account, given a VIP role, then opens
 * the matching list page, and the test reads the rows that the list adapters build. Roles and
 * their end dates are written straight into the server's account records, and setNow moves the
 * server clock to date postings and closings or to reach the next session. Rows are found by id or
 * symbol through find, not by fixed positions.
 */
package com.albeto.easytrading;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.Clock;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.function.IntPredicate;

import server.BackEnd;
import server.Quotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SmartListsTest extends AppTest {
    /**
     * Every account that signInWith creates shares this password, which lets switchTo sign back in
     * knowing only the login.
     */
    static final String PASSWORD = "secret1";

    @After
    public void realClock() {
        // Several tests pin the server clock with setNow. Resetting it here keeps a shifted date
        // out of later tests, even when a test fails before its own reset.
        server().setClock(Clock.systemDefaultZone());
    }

    /** Signs in (out first) as a new account holding the role until the end date (null: no end). */
    String signInWith(String role, LocalDateTime end) {
        String login = register("Smart " + role, PASSWORD);
        // The map value is the role's end date. Null means no end, and a past date, as in the
        // expired-package test, makes the list request come back with 403.
        server().findAccount(login).roles.put(role, end);
        // Signs out only when a session exists, so signIn always starts from a signed-out
        // activity.
        if (activity.asyncT.isLogin()) {
            activity.signOut();
        }
        signIn(login, PASSWORD);
        return login;
    }

    /**
     * Changes account without touching roles. Unlike signInWith it signs out unconditionally, so a
     * session is expected to exist.
     */
    void switchTo(String login) {
        activity.signOut();
        signIn(login, PASSWORD);
    }

    /**
     * Pairs fields[i] with values[i]. Extra values are ignored, and fewer values than fields
     * throws ArrayIndexOutOfBoundsException.
     */
    static void type(TextView[] fields, String... values) {
        for (int i = 0; i < fields.length; i++) {
            fields[i].setText(values[i]);
        }
    }

    /**
     * Linear scan that returns the first index in [0, count) whose test passes, or -1 when none
     * does. Callers therefore compare with >= 0 or < 0.
     */
    static int find(int count, IntPredicate test) {
        for (int i = 0; i < count; i++) {
            if (test.test(i)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A missing id gives a NullPointerException, and a view that is not a TextView gives a
     * ClassCastException.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Picks an entry of the list dialog shown last. */
    void choose(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
        // Runs whatever the item click queued, so the caller can read the outcome or the next
        // dialog at once.
        idle();
    }

    /** Picks the price edit, the last entry of a status dialog. */
    void chooseEdit() {
        // The last entry is taken whatever the dialog's length, so the same call serves the status
        // dialogs of every signal type. An empty list would give choose(-1).
        choose(((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount() - 1);
    }

    /** A price as the lists show it, e.g. 95.5 as "95.5". */
    static String price(double value) {
        // The pattern drops trailing zeros and keeps at most two decimals, so 95.0 gives "95" and
        // 95.456 gives "95.46" under DecimalFormat's default HALF_EVEN rounding.
        return format("###.##", value);
    }

    /** A profit percent as the lists show it, e.g. 1.5 as "(+1.5%)". */
    static String percent(double value) {
        // The negative subpattern adds only its '-' prefix, and the digits still follow the
        // positive part. So -2.25 becomes "(-2.25%)" and 1234.5 becomes "(+1,234.5%)".
        return "(" + format("+#,###.##;-#", value) + "%)";
    }

    static String format(String pattern, double value) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        // Fixed separators keep the text independent of the JVM's default locale, which could
        // otherwise put a comma before the decimals.
        symbols.setDecimalSeparator('.');
        symbols.setGroupingSeparator(',');
        return new DecimalFormat(pattern, symbols).format(value);
    }

    /** Posts a T60 signal from the expert's form and returns its id from the expert's list. */
    String postT60(String symbol, String buy, String sell) {
        openMenu(MainActivity.PAGE_ADD_T60);
        FragmentAddSmartTPlus form = page(MainActivity.PAGE_ADD_T60);
        // The three buy fields all take buy and the three sell fields all take sell, so one number
        // per side is enough.
        type(new TextView[]{form.edMaketID, form.edBuyLown, form.edBuy, form.edBuyHight, form.edSellLown, form.edSell,
                form.edSellHight}, symbol, buy, buy, buy, sell, sell, sell);
        form.btnPost.performClick();
        waitFor("the new signal", () -> find(form.mSmartTPlusAdapter.getCount(),
                i -> symbol.equals(form.mSmartTPlusAdapter.getItem(i).getStockID())) >= 0);
        // The row is picked by symbol and find returns the first match, so a test should not post
        // one symbol twice on this form before reading its id.
        return form.mSmartTPlusAdapter.getItem(find(form.mSmartTPlusAdapter.getCount(),
                i -> symbol.equals(form.mSmartTPlusAdapter.getItem(i).getStockID()))).getID();
    }

    static int t60At(FragmentSmartTPlus list, String id) {
        return find(list.mSmartTPlusAdapter.getCount(), i -> id.equals(list.mSmartTPlusAdapter.getItem(i).getID()));
    }

    /** Opens the T60 list and waits for the signal; its position there. */
    int t60Row(String id) {
        openMenu(MainActivity.PAGE_SMART_T60);
        FragmentSmartTPlus list = page(MainActivity.PAGE_SMART_T60);
        // The position is searched again after the wait, which assumes the list does not reload
        // between the two calls.
        waitFor("the signal in the list", () -> t60At(list, id) >= 0);
        return t60At(list, id);
    }

    @Test
    public void expert2PostsAT60SignalAndAVipCustomerSeesItWithTheLivePrice() {
        signInWith("Expert2", null);
        String id = postT60("FPT", "95", "105");

        // signed out, the list asks for sign-in, and the list returned to after it loads
        activity.signOut();
        openMenu(MainActivity.PAGE_SMART_T60);
        // Without a session the list page asks for sign-in in a dialog. Its positive button,
        // pressed next, leads into sign-in, after which the pager has to be back on
        // PAGE_SMART_T60.
        waitFor("the sign-in request", () -> dialogShows("\u0111\u0103ng nh\u1eadp"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String vip = register("Smart VIP", PASSWORD);
        // The end date is measured from the server's own now(), so the role is judged against the
        // clock that the server uses.
        server().findAccount(vip).roles.put(BackEnd.VIP, server().now().plusDays(30));
        signIn(vip, PASSWORD);
        FragmentSmartTPlus list = page(MainActivity.PAGE_SMART_T60);
        waitFor("the signal in the list", () -> t60At(list, id) >= 0);
        assertEquals(MainActivity.PAGE_SMART_T60, activity.viewPager.getCurrentItem());
        int at = t60At(list, id);
        View row = list.mSmartTPlusAdapter.getView(at, null, list.mListView);
        // 'a' is the header id for open signals, and later tests expect 'z' once a signal is
        // closed.
        assertEquals('a', list.mSmartTPlusAdapter.getHeaderId(at));
        assertEquals("FPT", text(row, R.id.stockID));
        // The buy price appears as typed, while currentPrice must equal the server quote run
        // through the same format as the list, e.g. 95.5 shows as "95.5".
        assertEquals("95", text(row, R.id.price));
        assertEquals(price(server().quotes.get("FPT").price), text(row, R.id.currentPrice));
        assertEquals("HSX", text(row, R.id.marketID));

        // the page shown reloads by itself and follows the price
        double before = server().quotes.get("FPT").price;
        // Moving the quote by 0.5 changes the formatted text, e.g. a quote of 95 would show as
        // "95.5", so a reload is visible in the row.
        server().quotes.setPrice("FPT", before + 0.5, 0);
        try {
            // Advancing the main looper by one SMART_LIST_POLL_MS period runs the page's own
            // reload without a real wait.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MainActivity.SMART_LIST_POLL_MS));
            waitFor("the new price", () -> price(before + 0.5).equals(
                    text(list.mSmartTPlusAdapter.getView(t60At(list, id), null, list.mListView), R.id.currentPrice)));
        } finally {
            // Runs even when the wait fails, so the FPT quote is put back for whatever reads it
            // next.
            server().quotes.setPrice("FPT", before, 0);
        }
    }

    @Test
    public void expiredVipPackageGetsTheListErrorAndNoRows() {
        signInWith("Expert2", null);
        postT60("VNM", "70", "80");

        // A VIP role that ended a day before the server's now is expected to make the list answer
        // with a 403 dialog.
        signInWith(BackEnd.VIP, server().now().minusDays(1));
        openMenu(MainActivity.PAGE_SMART_T60);
        waitFor("the error", () -> dialogShows("403"));
        FragmentSmartTPlus list = page(MainActivity.PAGE_SMART_T60);
        // Rows with market id "NONE" are tolerated. -1 means no other row is present, so the
        // posted VNM signal is not shown.
        assertEquals(-1, find(list.mSmartTPlusAdapter.getCount(),
                i -> !"NONE".equals(list.mSmartTPlusAdapter.getItem(i).getMarketID())));
    }

    @Test
    public void nonNumericPriceIsRefusedWithTheFormsMessage() {
        signInWith("Expert2", null);
        openMenu(MainActivity.PAGE_ADD_T60);
        FragmentAddSmartTPlus form = page(MainActivity.PAGE_ADD_T60);
        // Only the buy value "9x5" is malformed and every other field is a number, so the refusal
        // comes from that field alone.
        type(new TextView[]{form.edMaketID, form.edBuyLown, form.edBuy, form.edBuyHight, form.edSellLown, form.edSell,
                form.edSellHight}, "FPT", "94", "9x5", "96", "104", "105", "106");
        form.btnPost.performClick();
        // The message is read before idle, so the refusal must appear within the click itself. The
        // search after idle confirms that no FPT row was added.
        assertEquals("D\u1eef li\u1ec7u nh\u1eadp v\u00e0o kh\u00f4ng h\u1ee3p l\u1ec7.", lastDialogMessage());
        idle();
        assertEquals(-1, find(form.mSmartTPlusAdapter.getCount(),
                i -> "FPT".equals(form.mSmartTPlusAdapter.getItem(i).getStockID())));
    }

    @Test
    public void expert1TappingAT60RowGetsNoStatusDialog() {
        signInWith("Expert2", null);
        String id = postT60("HPG", "26", "30");

        signInWith("Expert1", null);
        int at = t60Row(id);
        FragmentSmartTPlus list = page(MainActivity.PAGE_SMART_T60);
        // Counting dialogs before the tap proves that none was added, whatever earlier steps
        // showed.
        int dialogs = ShadowDialog.getShownDialogs().size();
        list.mSmartTPlusAdapter.getView(at, null, list.mListView).performClick();
        idle();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        // For Expert1, the tap opens the stock detail page instead of a status dialog.
        assertEquals(MainActivity.PAGE_STOCK_DETAIL, activity.viewPager.getCurrentItem());
    }

    @Test
    public void historyFilterFromADateKeepsOnlyLaterRows() {
        signInWith("Expert2", null);
        // Taken once from the device clock. Every server date below is an offset from it, so the
        // filter day can fall between the two closings.
        LocalDateTime now = LocalDateTime.now();
        server().setNow(now.minusDays(6));
        String older = postT60("FPT", "95", "105");
        String newer = postT60("VNM", "70", "80");
        FragmentAddSmartTPlus form = page(MainActivity.PAGE_ADD_T60);
        // Both signals are posted six days back. The older one is closed at that moment and the
        // newer one after setNow moves to two days back, so the closings fall at now minus 6 and
        // now minus 2.
        for (String id : new String[]{older, newer}) {
            if (id.equals(newer)) {
                server().setNow(now.minusDays(2));
            }
            int at = find(form.mSmartTPlusAdapter.getCount(), i -> id.equals(form.mSmartTPlusAdapter.getItem(i).getID()));
            form.mSmartTPlusAdapter.getView(at, null, form.mListView).performClick();
            idle();
            // choose(0) on the row's dialog closes the signal, which must then leave the expert's
            // form list.
            choose(0);
            waitFor("the closed signal to leave the expert's list", () -> find(form.mSmartTPlusAdapter.getCount(),
                    i -> id.equals(form.mSmartTPlusAdapter.getItem(i).getID())) < 0);
        }
        // The clock is reset before the customer list is read, not only in realClock after the
        // test.
        server().setClock(Clock.systemDefaultZone());

        int at = t60Row(newer);
        FragmentSmartTPlus list = page(MainActivity.PAGE_SMART_T60);
        SmartTPlusAdapter adapter = list.mSmartTPlusAdapter;
        // Closed this way, the signal sits under the 'z' header with status 1, and before
        // filtering both closed signals are listed.
        assertEquals('z', adapter.getHeaderId(at));
        assertEquals(1, adapter.getItem(at).getStatus());
        assertTrue(find(adapter.getCount(), i -> older.equals(adapter.getItem(i).getID())) >= 0);

        adapter.getHeaderView(at, null, list.mListView).findViewById(R.id.txtTitleHistoryFrom).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDateTime from = now.minusDays(4);
        // DatePicker months count from zero, hence getMonthValue() - 1.
        picker.updateDate(from.getYear(), from.getMonthValue() - 1, from.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The chosen day is now minus 4. The newer signal, closed at now minus 2, stays, and the
        // older one, closed at now minus 6, is filtered out.
        assertTrue(find(adapter.getCount(), i -> newer.equals(adapter.getItem(i).getID())) >= 0);
        assertEquals(-1, find(adapter.getCount(), i -> older.equals(adapter.getItem(i).getID())));
    }

    /** Posts a T365 signal from the expert's form and returns its id from the expert's list. */
    String postT365(String symbol, String... prices) {
        openMenu(MainActivity.PAGE_ADD_T365);
        FragmentAddSmartT365 form = page(MainActivity.PAGE_ADD_T365);
        // prices are buy low, buy, buy high, then targets 1 to 3. Fewer than six values throws
        // ArrayIndexOutOfBoundsException while the arguments are built.
        type(new TextView[]{form.edMaketID, form.edBuyLown, form.edBuy, form.edBuyHight, form.edTaget1, form.edTaget2,
                form.edTaget3}, symbol, prices[0], prices[1], prices[2], prices[3], prices[4], prices[5]);
        form.btnPost.performClick();
        // One predicate serves both the wait and the final lookup, matching by symbol as postT60
        // does.
        IntPredicate isIt = i -> symbol.equals(form.mSmartT365Adapter.getItem(i).getStockID());
        waitFor("the new signal", () -> find(form.mSmartT365Adapter.getCount(), isIt) >= 0);
        return form.mSmartT365Adapter.getItem(find(form.mSmartT365Adapter.getCount(), isIt)).getID();
    }

    @Test
    public void expert3PostsAT365SignalAndAVipCustomerSeesItWithTheLivePrice() {
        signInWith("Expert3", null);
        String id = postT365("VCB", "86", "87", "88", "92", "96", "100");

        // The customer for the T365 list holds SUPER_VIP rather than VIP, valid for 30 days by the
        // server's clock.
        signInWith(BackEnd.SUPER_VIP, server().now().plusDays(30));
        openMenu(MainActivity.PAGE_SMART_T365);
        FragmentSmartT365 list = page(MainActivity.PAGE_SMART_T365);
        IntPredicate isIt = i -> id.equals(list.mSmartT365Adapter.getItem(i).getID());
        waitFor("the signal in the list", () -> find(list.mSmartT365Adapter.getCount(), isIt) >= 0);
        int at = find(list.mSmartT365Adapter.getCount(), isIt);
        View row = list.mSmartT365Adapter.getView(at, null, list.mListView);
        assertEquals('a', list.mSmartT365Adapter.getHeaderId(at));
        assertEquals("VCB", text(row, R.id.stockID));
        // price shows the middle buy value "87" rather than the low "86", and taget3 shows the
        // last target as typed.
        assertEquals("87", text(row, R.id.price));
        assertEquals("100", text(row, R.id.taget3));
        assertEquals(price(server().quotes.get("VCB").price), text(row, R.id.currentPrice));
    }

    @Test
    public void expertMarksATargetThenClosesAndTheSignalMovesToHistory() {
        signInWith("Expert3", null);
        LocalDateTime now = LocalDateTime.now();
        // The signal is posted and its first target marked three days back, then it is closed
        // after the clock moves to two days back.
        server().setNow(now.minusDays(3));
        String id = postT365("MWG", "47", "48", "49", "52", "55", "58");
        FragmentAddSmartT365 form = page(MainActivity.PAGE_ADD_T365);
        IntPredicate isIt = i -> id.equals(form.mSmartT365Adapter.getItem(i).getID());
        form.mSmartT365Adapter.getView(find(form.mSmartT365Adapter.getCount(), isIt), null, form.mListView).performClick();
        idle();
        // By the waits below, choose(0) leaves tagetDone at 1 and choose(2) on the next dialog
        // leaves it at 9.
        choose(0);
        waitFor("target 1 reached", () -> form.mSmartT365Adapter.getItem(find(form.mSmartT365Adapter.getCount(), isIt)).getTagetDone() == 1);

        server().setNow(now.minusDays(2));
        form.mSmartT365Adapter.getView(find(form.mSmartT365Adapter.getCount(), isIt), null, form.mListView).performClick();
        idle();
        choose(2);
        waitFor("the signal closed", () -> form.mSmartT365Adapter.getItem(find(form.mSmartT365Adapter.getCount(), isIt)).getTagetDone() == 9);
        server().setClock(Clock.systemDefaultZone());

        openMenu(MainActivity.PAGE_SMART_T365);
        FragmentSmartT365 list = page(MainActivity.PAGE_SMART_T365);
        IntPredicate listed = i -> id.equals(list.mSmartT365Adapter.getItem(i).getID());
        waitFor("the signal in the list", () -> find(list.mSmartT365Adapter.getCount(), listed) >= 0);
        int at = find(list.mSmartT365Adapter.getCount(), listed);
        assertEquals('z', list.mSmartT365Adapter.getHeaderId(at));
        View row = list.mSmartT365Adapter.getView(at, null, list.mListView);
        assertEquals(View.VISIBLE, row.findViewById(R.id.tagetStage1).getVisibility());
        // The message argument prints the actual close text when it does not start with the
        // expected phrase.
        assertTrue(text(row, R.id.closeText111), text(row, R.id.closeText111).startsWith("Lo\u1ea1i kh\u1ecfi danh m\u1ee5c v\u00e0o"));
    }

    @Test
    public void ftPlusLongAndShortShowTheirProfitPercentOnTheBuyPrice() {
        String expert = signInWith("Expert3", null);
        Quotes.Quote q = server().quotes.get("VN30"); // the form's contracts (2018) have no quote of their own
        // Buys sit 13 points on either side of the floored VN30 quote, so both the Long (type 0)
        // and the Short (type 1) are in profit. For example, a quote of 1000.4 gives buys 987 and
        // 1013.
        double longBuy = Math.floor(q.price) - 13, shortBuy = Math.floor(q.price) + 13;
        openMenu(MainActivity.PAGE_ADD_FTPLUS);
        FragmentAddSmartFTPlus form = page(MainActivity.PAGE_ADD_FTPLUS);
        SmartFTPlusAdapter mine = form.mSmartFTPlusAdapter;
        for (int type = 0; type < 2; type++) {
            // Each pass resets the contract to the first entry and picks the type. The waits key
            // on type, so each type is posted once.
            form.edMaketName.setSelection(0);
            form.spinType.setSelection(type);
            // String.valueOf turns a double into text such as "987.0", and the three targets are
            // left blank.
            type(new TextView[]{form.edBuy, form.edTaget1, form.edTaget2, form.edTaget3},
                    String.valueOf(type == 0 ? longBuy : shortBuy), "", "", "");
            form.btnPost.performClick();
            int wanted = type;
            waitFor("the new signal", () -> find(mine.getCount(), i -> mine.getItem(i).getType() == wanted) >= 0);
        }
        String longId = mine.getItem(find(mine.getCount(), i -> mine.getItem(i).getType() == 0)).getID();
        String shortId = mine.getItem(find(mine.getCount(), i -> mine.getItem(i).getType() == 1)).getID();
        IntPredicate isShort = i -> shortId.equals(mine.getItem(i).getID());

        String vip = signInWith(BackEnd.VIP, server().now().plusDays(30));
        openMenu(MainActivity.PAGE_SMART_FTPLUS);
        FragmentSmartFTPlus list = page(MainActivity.PAGE_SMART_FTPLUS);
        SmartFTPlusAdapter adapter = list.mSmartFTPlusAdapter;
        IntPredicate listedShort = i -> shortId.equals(adapter.getItem(i).getID());
        waitFor("the signals", () -> find(adapter.getCount(), listedShort) >= 0);
        View longRow = adapter.getView(find(adapter.getCount(), i -> longId.equals(adapter.getItem(i).getID())), null, list.mListView);
        // Long profit is (quote - buy) / buy * 100 and Short profit is (buy - quote) / buy * 100.
        // With quote 1000.4 and buys 987 and 1013, these show as "(+1.36%)" and "(+1.24%)".
        assertEquals(percent((q.price - longBuy) / longBuy * 100), text(longRow, R.id.changeProfit));
        View shortRow = adapter.getView(find(adapter.getCount(), listedShort), null, list.mListView);
        assertEquals(price(q.price), text(shortRow, R.id.currentPrice));
        assertEquals(percent((shortBuy - q.price) / shortBuy * 100), text(shortRow, R.id.changeProfit));

        // closed two days ahead, the Short signal is history, counted at the price it closed at
        server().setNow(LocalDateTime.now().plusDays(2));
        // With the server two days ahead, the expert closes the Short with choose(3), which the
        // wait below reads as tagetDone 8.
        switchTo(expert);
        openMenu(MainActivity.PAGE_ADD_FTPLUS);
        waitFor("the expert's list", () -> find(mine.getCount(), isShort) >= 0);
        mine.getView(find(mine.getCount(), isShort), null, form.mListView).performClick();
        idle();
        choose(3);
        waitFor("the signal closed", () -> find(mine.getCount(), isShort) >= 0 && mine.getItem(find(mine.getCount(), isShort)).getTagetDone() == 8);
        switchTo(vip);
        openMenu(MainActivity.PAGE_SMART_FTPLUS);
        waitFor("the signal in history", () -> find(adapter.getCount(), listedShort) >= 0 && adapter.getHeaderId(find(adapter.getCount(), listedShort)) == 'z');
        View history = adapter.getView(find(adapter.getCount(), listedShort), null, list.mListView);
        // The expected figure reuses q.price read at the start, so the quote is taken as unchanged
        // up to the close.
        assertEquals(percent((shortBuy - q.price) / shortBuy * 100), text(history, R.id.changeProfit));
    }

    /** The signed-in account's notifications, as its notifications page lists them. */
    int notifications() {
        openMenu(MainActivity.PAGE_NOTIFICATIONS);
        FragmentNotificationInfo page = page(MainActivity.PAGE_NOTIFICATIONS);
        // A GONE progress view is taken as the end of loading, and the count is the size of
        // notificationItem.
        waitFor("the notifications", () -> page.progress.getVisibility() == View.GONE);
        return page.notificationItem.size();
    }

    @Test
    public void expertsCorrectThePricesOfPostedT60T365AndFtPlusSignals() {
        signInWith("Expert2", null);
        String fpt = postT60("FPT", "95", "105");
        String vnm = postT60("VNM", "70", "80");
        // Counted before the edits and compared after them, so price corrections must not add
        // notifications.
        int notes = notifications();
        openMenu(MainActivity.PAGE_ADD_T60);
        FragmentAddSmartTPlus form = page(MainActivity.PAGE_ADD_T60);
        SmartTPlusAdapter mine = form.mSmartTPlusAdapter;
        IntPredicate isFpt = i -> fpt.equals(mine.getItem(i).getID()), isVnm = i -> vnm.equals(mine.getItem(i).getID());
        waitFor("the expert's list", () -> find(mine.getCount(), isVnm) >= 0 && find(mine.getCount(), isFpt) >= 0);
        // Two passes on the FPT row. "9x" is refused and the form stays in edit mode, then "94" is
        // accepted.
        for (String buy : new String[]{"9x", "94"}) {
            mine.getView(find(mine.getCount(), isFpt), null, form.mListView).performClick();
            idle();
            chooseEdit();
            // In edit mode the symbol field is disabled and the list is hidden. The fields come
            // from the signal, with sell shown as "105.0".
            assertFalse(form.edMaketID.isEnabled());
            assertEquals(View.GONE, form.mListView.getVisibility());
            assertEquals("105.0", form.edSell.getText().toString());
            type(new TextView[]{form.edBuyLown, form.edBuy, form.edBuyHight}, buy, buy, buy);
            form.btnPost.performClick();
            if (buy.equals("9x")) {
                assertEquals("D\u1eef li\u1ec7u nh\u1eadp v\u00e0o kh\u00f4ng h\u1ee3p l\u1ec7.", lastDialogMessage());
                // the form stays on the signal being edited
                assertFalse(form.edMaketID.isEnabled());
            }
        }
        // A count of 2 shows the edit replaced the signal rather than adding one. Only FPT's buy
        // zone moves to 94, while VNM's buy high stays at 70 and FPT's sell stays at 105.
        waitFor("the new buy zone", () -> mine.getCount() == 2 && mine.getItem(find(mine.getCount(), isFpt)).getPriceBuyHigh() == 94);
        assertEquals(70, mine.getItem(find(mine.getCount(), isVnm)).getPriceBuyHigh(), 0);
        assertEquals(105, mine.getItem(find(mine.getCount(), isFpt)).getPriceSell(), 0);
        assertEquals(notes, notifications());

        signInWith("Expert3", null);
        String vcb = postT365("VCB", "86", "87", "88", "92", "96", "100");
        FragmentAddSmartT365 t365 = page(MainActivity.PAGE_ADD_T365);
        IntPredicate isVcb = i -> vcb.equals(t365.mSmartT365Adapter.getItem(i).getID());
        t365.mSmartT365Adapter.getView(find(t365.mSmartT365Adapter.getCount(), isVcb), null, t365.mListView).performClick();
        idle();
        chooseEdit();
        // Only targets 1 and 2 are retyped, and the buy price of 87 must survive the edit.
        type(new TextView[]{t365.edTaget1, t365.edTaget2}, "93", "97");
        t365.btnPost.performClick();
        waitFor("the new T365 targets", () -> t365.mSmartT365Adapter.getItem(find(t365.mSmartT365Adapter.getCount(), isVcb)).getTaget2() == 97);
        assertEquals(87, t365.mSmartT365Adapter.getItem(find(t365.mSmartT365Adapter.getCount(), isVcb)).getPriceBuy(), 0);

        openMenu(MainActivity.PAGE_ADD_FTPLUS);
        FragmentAddSmartFTPlus ft = page(MainActivity.PAGE_ADD_FTPLUS);
        ft.edMaketName.setSelection(0);
        // Type 1 with targets below the buy of 1300. After chooseEdit the type spinner is
        // disabled, so the type cannot be changed.
        ft.spinType.setSelection(1);
        type(new TextView[]{ft.edBuy, ft.edTaget1, ft.edTaget2, ft.edTaget3}, "1300", "1290", "1280", "1270");
        ft.btnPost.performClick();
        SmartFTPlusAdapter ftList = ft.mSmartFTPlusAdapter;
        // The wait also needs a non-null id before the row is opened for editing.
        waitFor("the FT+ signal", () -> ftList.getCount() == 1 && ftList.getItem(0).getID() != null);
        ftList.getView(0, null, ft.mListView).performClick();
        idle();
        chooseEdit();
        assertFalse(ft.spinType.isEnabled());
        ft.edTaget3.setText("1260");
        ft.btnPost.performClick();
        // Only target 3 was retyped, so type 1 and target 1 of 1290 must be kept.
        waitFor("the new FT+ target", () -> ftList.getCount() == 1 && ftList.getItem(0).getTaget3() == 1260);
        assertEquals(1, ftList.getItem(0).getType());
        assertEquals(1290, ftList.getItem(0).getTaget1(), 0);
    }

    /** Queues a VN30 signal from the form's candidate row of the symbol. */
    void queueVn30(FragmentAddSmartVN30 form, String symbol, String... prices) {
        SmartVN30EditAdapter edit = form.mSmartVN30EditAdapter;
        // Candidate rows sit under header 'z' and queued entries under 'a'. prices fill the row's
        // buy low, buy high, T15, T30 and T60 fields in that order.
        View row = edit.getView(find(edit.getCount(), i -> edit.getHeaderId(i) == 'z' && symbol.equals(edit.getItem(i).getStockID())),
                null, form.mListViewEdit);
        type(new TextView[]{row.findViewById(R.id.zoneBuyLHistory), row.findViewById(R.id.zoneBuyHHistory),
                row.findViewById(R.id.editT15History), row.findViewById(R.id.editT30History), row.findViewById(R.id.editT60History)}, prices);
        // btnAddHistory sends the entry to the queue, and queued then finds it under 'a'.
        row.findViewById(R.id.btnAddHistory).performClick();
        waitFor("the queued signal", () -> queued(form, symbol) >= 0);
    }

    /** The position of the symbol in the expert's queue, or -1. */
    static int queued(FragmentAddSmartVN30 form, String symbol) {
        SmartVN30EditAdapter edit = form.mSmartVN30EditAdapter;
        return find(edit.getCount(), i -> edit.getHeaderId(i) == 'a' && symbol.equals(edit.getItem(i).getStockID()));
    }

    /** Moves the server's clock past the next session open, when the queue is published. */
    static void nextSession() {
        // Three days ahead, at 10 o'clock on that day, while the minutes and seconds stay as they
        // are now.
        server().setNow(LocalDateTime.now().plusDays(3).withHour(10));
    }

    @Test
    public void vn30QueueIsEditedAndTrimmedThenPublishedAtTheNextSessionOpenAndRepriced() {
        signInWith("Expert3", null);
        openMenu(MainActivity.PAGE_ADD_VN30);
        FragmentAddSmartVN30 form = page(MainActivity.PAGE_ADD_VN30);
        queueVn30(form, "FPT", "94", "96", "100", "104", "108");
        queueVn30(form, "VNM", "69", "71", "75", "78", "81");

        // The queued row's own fields edit the entry. "94,5" is refused, and then "95" is
        // accepted.
        View fpt = form.mSmartVN30EditAdapter.getView(queued(form, "FPT"), null, form.mListViewEdit);
        // a comma decimal is refused with the form's message
        ((EditText) fpt.findViewById(R.id.zoneBuyL)).setText("94,5");
        fpt.findViewById(R.id.btnAdd).performClick();
        assertEquals("D\u1eef li\u1ec7u nh\u1eadp v\u00e0o kh\u00f4ng h\u1ee3p l\u1ec7.", lastDialogMessage());
        ((EditText) fpt.findViewById(R.id.zoneBuyL)).setText("95");
        fpt.findViewById(R.id.btnAdd).performClick();
        waitFor("the edited entry", () -> form.mSmartVN30EditAdapter.getItem(queued(form, "FPT")).getPriceBuyLow() == 95);
        // Deleting VNM leaves FPT alone in the queue. Until the session opens, FPT's id is absent
        // from the published adapter.
        form.mSmartVN30EditAdapter.getView(queued(form, "VNM"), null, form.mListViewEdit).findViewById(R.id.btnDelete).performClick();
        waitFor("the deleted entry to go", () -> queued(form, "VNM") < 0);
        String id = form.mSmartVN30EditAdapter.getItem(queued(form, "FPT")).getID();
        assertEquals(-1, find(form.mSmartVN30Adapter.getCount(), i -> id.equals(form.mSmartVN30Adapter.getItem(i).getID())));

        nextSession();
        openMenu(MainActivity.PAGE_ADD_VN30);
        IntPredicate mine = i -> id.equals(form.mSmartVN30Adapter.getItem(i).getID());
        waitFor("the published signal", () -> find(form.mSmartVN30Adapter.getCount(), mine) >= 0);
        assertEquals(-1, queued(form, "FPT"));
        // Once published, FPT has left the queue, and its buy price is 95.5, which equals (95 +
        // 96) / 2 for the edited zone.
        assertEquals(95.5, form.mSmartVN30Adapter.getItem(find(form.mSmartVN30Adapter.getCount(), mine)).getPriceBuy(), 0);

        form.mSmartVN30Adapter.getView(find(form.mSmartVN30Adapter.getCount(), mine), null, form.mListView).performClick();
        idle();
        // choose(4) shows the rlPreSmartVN30 panel, whose edBuy and btnPost are found through the
        // form's root.
        choose(4);
        assertEquals(View.VISIBLE, form.rlPreSmartVN30.getVisibility());
        ((EditText) form.root.findViewById(R.id.edBuy)).setText("95.8");
        form.root.findViewById(R.id.btnPost).performClick();
        waitFor("the new buy price", () -> form.mSmartVN30Adapter.getItem(find(form.mSmartVN30Adapter.getCount(), mine)).getPriceBuy() == 95.8);

        signInWith(BackEnd.VIP, server().now().plusDays(30));
        openMenu(MainActivity.PAGE_SMART_VN30);
        FragmentSmartVN30 list = page(MainActivity.PAGE_SMART_VN30);
        IntPredicate isIt = i -> id.equals(list.mSmartVN30Adapter.getItem(i).getID());
        waitFor("the signal in the list", () -> find(list.mSmartVN30Adapter.getCount(), isIt) >= 0);
        int at = find(list.mSmartVN30Adapter.getCount(), isIt);
        assertEquals('a', list.mSmartVN30Adapter.getHeaderId(at));
        View row = list.mSmartVN30Adapter.getView(at, null, list.mListView);
        // The VIP's list shows the corrected 95.8 under the open header 'a'.
        assertEquals("95.8", text(row, R.id.price));
        assertEquals(price(server().quotes.get("FPT").price), text(row, R.id.currentPrice));
    }

    @Test
    public void aClosedVn30SignalMovesToHistory() {
        signInWith("Expert3", null);
        openMenu(MainActivity.PAGE_ADD_VN30);
        FragmentAddSmartVN30 form = page(MainActivity.PAGE_ADD_VN30);
        queueVn30(form, "HPG", "26", "27", "29", "31", "33");
        String id = form.mSmartVN30EditAdapter.getItem(queued(form, "HPG")).getID();
        // The server stays three days ahead for the rest of the test, and realClock resets it
        // afterwards.
        nextSession();
        openMenu(MainActivity.PAGE_SMART_VN30);
        FragmentSmartVN30 list = page(MainActivity.PAGE_SMART_VN30);
        IntPredicate listed = i -> id.equals(list.mSmartVN30Adapter.getItem(i).getID());
        // The signal must first be listed under 'a', so the later move to 'z' is observed as a
        // change.
        waitFor("the signal in the list", () -> find(list.mSmartVN30Adapter.getCount(), listed) >= 0
                && list.mSmartVN30Adapter.getHeaderId(find(list.mSmartVN30Adapter.getCount(), listed)) == 'a');

        // closed three days ahead of the device's clock, it is history there
        openMenu(MainActivity.PAGE_ADD_VN30);
        IntPredicate isIt = i -> id.equals(form.mSmartVN30Adapter.getItem(i).getID());
        waitFor("the expert's list", () -> find(form.mSmartVN30Adapter.getCount(), isIt) >= 0);
        form.mSmartVN30Adapter.getView(find(form.mSmartVN30Adapter.getCount(), isIt), null, form.mListView).performClick();
        idle();
        // choose(3) closes the signal, which the wait reads as tagetDone 8. The customer's list
        // must then regroup it under 'z'.
        choose(3);
        waitFor("the signal closed", () -> find(form.mSmartVN30Adapter.getCount(), isIt) >= 0
                && form.mSmartVN30Adapter.getItem(find(form.mSmartVN30Adapter.getCount(), isIt)).getTagetDone() == 8);
        openMenu(MainActivity.PAGE_SMART_VN30);
        waitFor("the signal in history", () -> find(list.mSmartVN30Adapter.getCount(), listed) >= 0
                && list.mSmartVN30Adapter.getHeaderId(find(list.mSmartVN30Adapter.getCount(), listed)) == 'z');
    }
}
