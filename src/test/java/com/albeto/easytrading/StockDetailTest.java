/*
 * Robolectric tests of the stock detail screen and the T60 profit chart, run against the
 * in-process server. Each test signs in a new account, drives the app's own API calls and taps
 * list rows, then compares what the screen shows with the server's quotes and price history. The
 * helpers chain as signInWith, request, then openFromBoard or postT60, then t60Row and
 * profitChart. openFromBoard and postT60 each sign in afresh, so a test acts as the last account
 * signed in. Tests that move the server clock with setNow rely on the @After method to put the
 * system clock back.
 */
package com.albeto.easytrading;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import server.BackEnd;
import server.Quotes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StockDetailTest extends AppTest {
    /**
     * Password for every account these tests register; signInWith hands the same value to register
     * and to signIn.
     */
    static final String PASSWORD = "secret1";

    /**
     * Runs after every test, so a test that moved the server's time with setNow does not leave
     * later tests on that moved time.
     */
    @After
    public void realClock() {
        server().setClock(Clock.systemDefaultZone());
    }

    /** Signs in (out first) as a new account holding the roles. */
    void signInWith(String... roles) {
        // register returns the login that findAccount looks up; each role is added as a key of the
        // account's roles map with a null value.
        String login = register("Chi Tiet", PASSWORD);
        for (String role : roles) {
            server().findAccount(login).roles.put(role, null);
        }
        // An earlier helper in the same test may already be signed in (postT60 before
        // openFromBoard, for instance), so signing out first makes the new account the active one.
        if (activity.asyncT.isLogin()) {
            activity.signOut();
        }
        // the sign-in page's auto-login, due 100 ms after the start, goes first (with empty fields),
        // not later as a second sign-in that turns back to the first page
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        signIn(login, PASSWORD);
    }

    /** Runs one of the app's own requests and returns the body of its 200. */
    String request(Consumer<EasyTradingApiCallback> call) {
        // One-element arrays let the callback lambda store its results for the test thread; code
        // stays 0 until the callback runs, which is the condition waitFor polls.
        String[] body = {null};
        int[] code = {0};
        call.accept((httpCode, result, error) -> {
            body[0] = result;
            code[0] = httpCode;
        });
        waitFor("the reply", () -> code[0] != 0);
        // Any code other than 200 fails the test here, so callers can parse the body without
        // checks.
        assertEquals(200, code[0]);
        return body[0];
    }

    /** The server's price history of a stock or index, as the app gets it. */
    static JSONArray history(String symbol) throws Exception {
        // Reads the whole reply as UTF-8; the tests treat each row as a JSON array with the date
        // text at index 0 and the close at index 4.
        try (InputStream in = new URL(server().url() + "/dc/history/?s=" + symbol).openStream()) {
            return new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** A new account puts the stock in a portfolio folder and opens it from the folder's board. */
    FragmentStockDetailInfo openFromBoard(String symbol) throws Exception {
        signInWith();
        // The folder's id comes back in the create reply's JSON and is needed to add the symbol to
        // it.
        String folder = new JSONObject(request(cb -> activity.asyncT.createPortfolioFolder("Theo doi", cb))).getString("id");
        request(cb -> activity.asyncT.addStockToPortfolioFolder(folder, symbol, cb));
        openMenu(MainActivity.PAGE_INVESTING);
        FragmentInvesting folders = page(MainActivity.PAGE_INVESTING);
        // The account is new and has just this one folder, so the wait ends when the list holds
        // exactly one row.
        waitFor("the folder", () -> folders.cellItem.size() == 1);
        folders.adapter.getView(0, null, folders.mListView).performClick();
        FragmentListInvesting board = page(MainActivity.PAGE_LIST_INVESTING);
        waitFor("the stock's row", () -> board.cellItem.size() == 1);
        // The row view is built from the adapter and clicked directly; idle then lets the page
        // switch run before the asserts.
        board.adapter.getView(0, null, null).performClick();
        idle();
        assertEquals(MainActivity.PAGE_STOCK_DETAIL, activity.viewPager.getCurrentItem());
        assertEquals(symbol, activity.mTitle.getText().toString());
        return page(MainActivity.PAGE_STOCK_DETAIL);
    }

    /** An expert who also reads the lists posts a T60 signal through the app's request; its id. */
    String postT60(String symbol, float buy) throws Exception {
        signInWith("Expert2", BackEnd.VIP);
        // All three targets are 10% above the buy price: with buy 47.5 each target is 52.25.
        return new JSONObject(request(cb -> activity.asyncT.postSmartTPlus("/api/Market/postsmarttplus", symbol,
                buy, buy, buy, buy * 1.1f, buy * 1.1f, buy * 1.1f, 0, cb))).getString("id");
    }

    /** Opens the T60 list (on the real clock again) and returns the signal's row. */
    View t60Row(String id) {
        // Tests call this after setNow to a past date, so without this reset the list would be
        // requested at that moved time.
        server().setClock(Clock.systemDefaultZone());
        openMenu(MainActivity.PAGE_SMART_T60);
        FragmentSmartTPlus list = page(MainActivity.PAGE_SMART_T60);
        int[] at = {-1};
        // Each poll rescans the adapter and keeps the last row whose id matches; -1 means the
        // signal is not listed yet.
        waitFor("the signal", () -> {
            for (int i = 0; i < list.mSmartTPlusAdapter.getCount(); i++) {
                if (id.equals(list.mSmartTPlusAdapter.getItem(i).getID())) {
                    at[0] = i;
                }
            }
            return at[0] >= 0;
        });
        return list.mSmartTPlusAdapter.getView(at[0], null, list.mListView);
    }

    /** Taps the profit part of a T60 row and waits for the profit chart's lines. */
    LineData profitChart(View row) {
        // Only the profit area leads to the chart; a click on the rest of the row opens the stock
        // detail, as the last test does.
        row.findViewById(R.id.layoutProfit).performClick();
        idle();
        assertEquals(MainActivity.PAGE_PROFIT_CHART, activity.viewPager.getCurrentItem());
        FragmentStockProfitChart chart = page(MainActivity.PAGE_PROFIT_CHART);
        waitFor("both lines", () -> chart.mChart.getData() != null);
        return chart.mChart.getData();
    }

    @Test
    public void openAStockFromItsBoardAndSeeItsHeaderAndGeneralFigures() throws Exception {
        FragmentStockDetailInfo detail = openFromBoard("FPT");
        Quotes.Quote quote = server().quotes.get("FPT");
        assertEquals("Cong ty Co phan FPT | HSX", detail.textViewCompany.getText().toString());
        FragmentStockGeneralInfo info = detail.fragmentStockGeneralInfo;
        // Waits until P/E shows a figure: the pattern -? matches both an empty text and a lone
        // dash.
        waitFor("the general figures", () -> info.TvPE != null && !info.TvPE.getText().toString().matches("-?"));
        assertEquals("96", detail.textViewPrice.getText().toString());
        assertEquals("95.5", info.Tvref_price.getText().toString());
        // research.csv: 1,269,931,305 listed shares and a basic EPS of 5,305 VND
        assertEquals("1,269,931,305", info.TvKLCPDNY.getText().toString());
        assertEquals("5,305", info.TvEPSCB.getText().toString());
        // P/E is the price in thousands times 1000 over EPS: at 96 that is 96000 / 5305, shown as
        // 18.10.
        assertEquals(String.format(Locale.US, "%.2f", quote.price * 1000 / 5305), info.TvPE.getText().toString());

        double before = quote.price;
        try {
            // a new price is shown highlighted
            server().quotes.setPrice("FPT", 96.5, 100);
            waitFor("the new price", () -> "96.5".equals(detail.textViewPrice.getText().toString()));
            assertEquals(ContextCompat.getColor(activity, R.color.colorOrange), ((ColorDrawable) detail.textViewPrice.getBackground()).getColor());

            // a reload that was already due when the app paused runs, and then the page stops polling
            controller.pause();
            server().quotes.setPrice("FPT", 97, 100);
            info.loadData(false);
            waitFor("the reload's price", () -> "97".equals(detail.textViewPrice.getText().toString()));
            server().quotes.setPrice("FPT", 97.5, 100);
            // For 3.5 s the loop keeps the main looper running while the server quotes 97.5; the
            // price must stay 97, so no poll ran while paused.
            long end = System.currentTimeMillis() + 3500;
            while (System.currentTimeMillis() < end) {
                idle();
                Thread.sleep(10);
            }
            assertEquals("97", detail.textViewPrice.getText().toString());
            controller.resume();
            // After resume polling starts again and picks up 97.5.
            waitFor("the price after the resume", () -> "97.5".equals(detail.textViewPrice.getText().toString()));
        } finally {
            // Restores the quote in finally, so later tests see the original FPT price even when
            // an assert above failed.
            server().quotes.setPrice("FPT", before, 0);
        }

        // re-creating the app with the page open restores it without failing
        controller.recreate();
        // recreate builds a new activity, so the field is refreshed to point at it.
        activity = controller.get();
        idle();
    }

    @Test
    public void chartFor30DaysHoldsTheServersLast30ClosesAndFor5DaysFive() throws Exception {
        FragmentStockDetailInfo detail = openFromBoard("VNM");
        detail.buttonCharts.performClick();
        idle();
        FragmentStockDetailChart chart = detail.fragmentStockDetailChart;
        waitFor("the chart", () -> chart.mChart != null && chart.mChart.getData() != null);
        JSONArray rows = history("VNM");
        // The history's last close equals the live quote, so the chart ends on the current price.
        assertEquals(server().quotes.get("VNM").price, rows.getJSONArray(rows.length() - 1).getDouble(4), 1e-9);

        chart.getView().findViewById(R.id.month).performClick();
        ILineDataSet closes = chart.mChart.getData().getLineData().getDataSetByIndex(0);
        assertEquals(30, closes.getEntryCount());
        for (int i = 0; i < 30; i++) {
            // Entry i of the 30-day line matches row length - 30 + i, so entry 0 is the 30th row
            // from the end and entry 29 the last.
            assertEquals(rows.getJSONArray(rows.length() - 30 + i).getDouble(4), closes.getEntryForIndex(i).getY(), 1e-4);
        }
        chart.getView().findViewById(R.id.week).performClick();
        // The 5-day view holds five entries in both the close line and the bar set.
        assertEquals(5, chart.mChart.getData().getLineData().getDataSetByIndex(0).getEntryCount());
        assertEquals(5, chart.mChart.getData().getBarData().getDataSetByIndex(0).getEntryCount());
    }

    @Test
    public void newsAboutTheStockListsTheServersArticlesTaggedWithItAndOpensOne() throws Exception {
        signInWith("Expert1");
        // nanoTime makes the titles unique, so articles posted by other tests against the same
        // server cannot satisfy these checks.
        String title = "Lai quy cua Hoa Phat " + System.nanoTime(), other = "Thi truong chung " + System.nanoTime();
        request(cb -> activity.asyncT.postMarketOverview("<p>Thep tang truong</p>", "", title, "HPG", "", 0, 0, cb));
        // The second article carries VNINDEX instead of HPG and must not appear in the stock's
        // news.
        request(cb -> activity.asyncT.postMarketOverview("<p>Chi so tang</p>", "", other, "VNINDEX", "", 0, 0, cb));

        FragmentStockDetailInfo detail = openFromBoard("HPG");
        detail.buttonNews.performClick();
        idle();
        FragmentStockMarketView news = detail.fragmentStockMarketView;
        List<String> titles = new ArrayList<>();
        // titles is rebuilt on every poll, so assertFalse below checks the list as it stood when
        // the title appeared.
        waitFor("the stock's news", () -> {
            titles.clear();
            for (CellItemMarketOverView item : news.arrayList) {
                titles.add(item.getTitle());
            }
            return titles.contains(title);
        });
        assertFalse(titles.contains(other));

        news.customAdapter.getView(titles.indexOf(title), null, news.mList).performClick();
        // Opening an article loads it into the detail page's WebView through loadDataWithBaseURL,
        // which Robolectric's shadow records.
        waitFor("the article", () -> shadowOf(detail.webView).getLastLoadDataWithBaseURL() != null);
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(detail.webView).getLastLoadDataWithBaseURL();
        assertTrue(page.data.contains(title) && page.data.contains("<p>Thep tang truong</p>"));
        assertEquals(View.VISIBLE, detail.webView.getVisibility());
    }

    @Test
    public void profitChartOfASmartItemShowsTheStocksAndTheIndexsChangeFromItsDate() throws Exception {
        LocalDateTime posted = server().now().minusDays(14);
        server().setNow(posted);
        LineData data = profitChart(t60Row(postT60("MWG", 47.5f)));

        JSONArray stock = history("MWG"), index = history("VNINDEX");
        int from = 0;
        // from becomes the first history row on or after the posting date; ISO date strings sort
        // as text in date order, so compareTo works.
        while (stock.getJSONArray(from).getString(0).compareTo(posted.toLocalDate().toString()) < 0) {
            from++;
        }
        ILineDataSet stockLine = data.getDataSetByIndex(0), indexLine = data.getDataSetByIndex(1);
        // last is the final entry's index: each line holds one entry per history row from from to
        // the end.
        int last = stock.length() - from - 1;
        assertEquals(last + 1, stockLine.getEntryCount());
        assertEquals(last + 1, indexLine.getEntryCount());
        assertEquals("VN INDEX", indexLine.getLabel());
        // The stock line is percent change from the buy price and starts at 0; at a price of 50
        // its last point would be (50 - 47.5) * 100 / 47.5, about 5.26.
        assertEquals(0, stockLine.getEntryForIndex(0).getY(), 1e-4);
        double price = server().quotes.get("MWG").price, start = index.getJSONArray(from).getDouble(4);
        assertEquals((price - 47.5) * 100 / 47.5, stockLine.getEntryForIndex(last).getY(), 1e-3);
        // The index line's base is the index close on the posting day, and its last point uses the
        // live VN quote.
        assertEquals((server().quotes.get("VN").price - start) * 100 / start, indexLine.getEntryForIndex(last).getY(), 1e-3);
    }

    @Test
    public void profitChartOfAClosedSmartItemEndsOnTheDayItClosed() throws Exception {
        LocalDateTime posted = server().now().minusDays(21), closed = posted.plusDays(7);
        server().setNow(posted);
        String id = postT60("HPG", 27f);
        server().setNow(closed);
        SmartTPlusItem item = new SmartTPlusItem();
        item.setID(id);
        // The signal is updated at the closed date with status 1, which the test name treats as
        // closed, and a current price of 28.
        item.setStatus(1);
        item.setPriceCurrent(28);
        request(cb -> activity.asyncT.upDateSmartTPlus(item, cb));
        LineData data = profitChart(t60Row(id));

        JSONArray rows = history("HPG");
        int days = 0;
        // Counts the history rows from the posting date to the closing date, both ends included;
        // each line must have that many entries.
        for (int i = 0; i < rows.length(); i++) {
            String date = rows.getJSONArray(i).getString(0);
            if (date.compareTo(posted.toLocalDate().toString()) >= 0 && date.compareTo(closed.toLocalDate().toString()) <= 0) {
                days++;
            }
        }
        assertEquals(days, data.getDataSetByIndex(0).getEntryCount());
        assertEquals(days, data.getDataSetByIndex(1).getEntryCount());
    }

    @Test
    public void aStockTheServerDoesNotKnowShowsItsSymbolForAName() throws Exception {
        // The server knows no such symbol; tapping the row outside its profit area opens the
        // detail page, whose company line shows the symbol and an empty exchange.
        t60Row(postT60("VN30F2601", 1300f)).performClick();
        idle();
        assertEquals(MainActivity.PAGE_STOCK_DETAIL, activity.viewPager.getCurrentItem());
        FragmentStockDetailInfo detail = page(MainActivity.PAGE_STOCK_DETAIL);
        assertEquals("VN30F2601 | ", detail.textViewCompany.getText().toString());
    }
}
