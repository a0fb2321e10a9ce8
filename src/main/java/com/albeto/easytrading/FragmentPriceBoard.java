/*
 * Shows a live stock price board: a fixed-header quote table fed by FamilyNexusAdapter and a strip
 * of market index cells, some fixed and some scrolling. loadData sends one request through
 * StockLoaderApi. Its callback parses JSON or '#'-separated text into arrListAll and mMarketItems,
 * and setItemDataListShow copies the filtered rows into arrListShow. actionAfterLoadingData then
 * either schedules the next load two seconds later or runs a queued market switch. While the page
 * is visible, timers also slide the scrolling cells and repaint cells whose change countdown is
 * running. mIsLoadingData keeps requests from overlapping, and afterLoadingAction holds a switch
 * made mid-request.
 */
package com.albeto.easytrading;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albeto.easytrading.priceboard.BaseTableAdapter;
import com.albeto.easytrading.priceboard.MarketDataItem;
import com.albeto.easytrading.priceboard.StockDataItem;
import com.albeto.easytrading.priceboard.StockLoaderApi;
import com.albeto.easytrading.priceboard.StockLoaderApiCallback;
import com.albeto.easytrading.priceboard.TableFixHeaders;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most shared state (lists of views, toolbar, theme colors, api source, login check) is read from
 * the static MainActivity.mainActivity rather than from getActivity(), and loadLayoutColor is the
 * ThemeFragment hook that reapplies those colors.
 */
public class FragmentPriceBoard extends ThemeFragment {

    /**
     * Pending step for actionAfterLoadingData. 0 means schedule the next periodic reload. 1 means
     * a market switch arrived while a request was running, so the finished response is dropped and
     * the list is cleared and loaded again.
     */
    private int afterLoadingAction = 0;
    /**
     * True from the moment a request is sent until its callback finishes; loadData returns at once
     * while it is set, so a timer tick and a market switch cannot send two requests together.
     */
    private Boolean mIsLoadingData = false;
    /**
     * Passed as forceReloadFromBeginning to the first timer-driven load after the page becomes
     * visible, which shows the progress bar; the timer task sets it to false right after that
     * call.
     */
    public Boolean mIsFirstLoad = true;
    /**
     * Cleared when a load finds the user logged out while visible; every later loadData call then
     * only empties the table, until setUserVisibleHint(true) sets it again.
     */
    private Boolean mAllowLoadData = true;
    /**
     * Row count reported to the table: one hidden group row per NexusTypes plus one row per shown
     * stock, recomputed by FamilyNexusAdapter before each refresh.
     */
    public int iRow;
    /**
     * Starts at 17, the value every Nexus constructor sets. Those 17 scrolling columns plus the
     * fixed first column match the 18 entries in the adapter's headers.
     */
    public int iColoum = 17;

    //Views in list
    private BaseTableAdapter baseTableAdapter = null;
    /**
     * The highlight timer reads its bodyViewTable to reach the body cell views and recolor them in
     * place.
     */
    private TableFixHeaders tableFixHeaders = null;

    /**
     * Values 0 to 3 pick the board. Index 3 is the preferred-stock list: it merges rows across
     * responses instead of replacing them, shows the '+' toolbar button and turns a row click into
     * a removal prompt.
     */
    public int mMarketIndex = 0;
    /**
     * Sent with mMarketIndex to the loader and passed on to the removal prompt.
     */
    public int mCategoryIndex = 0;
    /**
     * Both are sent with each request and replaced by the values every successful response
     * returns; switching to another market resets both to 0.
     */
    private int mStocksTime = 0;
    private int mMarketsTime = 0;

    /**
     * Each is a java.util.Timer whose task runs on its own thread, so every view change they cause
     * is posted back through runOnUiThread.
     */
    private Timer mTimer = null;
    private Timer mTimerReloadData = null;
    private Timer mTimerHighlight = null;

    //Market info
    private ArrayList<View> mMarketViews = new ArrayList<>();
    /**
     * Fixed cells, one per VN-INDEX, HNX-INDEX or VN30-INDEX item, placed in layout_market_info1;
     * mMarketViews above holds one scrolling cell for every market item.
     */
    private ArrayList<View> mMarketViewsStatic = new ArrayList<>();
    /**
     * Parsed index data; setupMarketUI keeps both cell lists in step with it by appending views
     * when it grows and by writing item i into the cells created for it.
     */
    private ArrayList<MarketDataItem> mMarketItems = new ArrayList<>();
    /**
     * Mirrors the user-visible hint; actionAfterLoadingData schedules another reload only while it
     * is true, and onDestroy clears it.
     */
    private Boolean isVisible = true;
    /**
     * Display density, used as the pixel step of the ticker animation and to turn the dp sizes of
     * market cells into pixels.
     */
    private double density;

    private StockLoaderApi loaderApi = new StockLoaderApi();

    /**
     * arrListAll holds every parsed stock and arrListShow the filtered stocks the table shows;
     * each array holds a single group, and setItemDataListShow rebuilds the second from the first.
     */
    private NexusTypes[] arrListAll;
    private NexusTypes[] arrListShow;

    /**
     * rootInflater and rootContainer are kept so setupMarketUI can inflate market cells long after
     * onCreateView has returned.
     */
    View root;
    View progress;
    LayoutInflater rootInflater;
    ViewGroup rootContainer;

    public FragmentPriceBoard() {

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        root = inflater.inflate(R.layout.layout_price_board, container, false);
        rootInflater = inflater;
        rootContainer = container;
        // The freshly inflated layout has empty market containers, so old cell references are
        // dropped; setupMarketUI rebuilds both lists when the next market data arrives.
        mMarketViews.clear();
        mMarketViewsStatic.clear();

        density = getResources().getDisplayMetrics().density;
        try {
            // Keeps this instance, with its lists, timers and loader, across configuration
            // changes. Any exception below is swallowed and the partly set up root is still
            // returned.
            setRetainInstance(true);
            MainActivity.setFontForContainer((ViewGroup) root, MainActivity.mainActivity);

            MainActivity.mainActivity.asyncT.getStockLoaderApiSource();
            progress = root.findViewById(R.id.progressBar1);
            progress.setVisibility(View.GONE);
            MainActivity.mainActivity.btnHSX.setChecked(true);

            //load data model
            arrListAll = new NexusTypes[]{
                    new NexusTypes("Mobiles"),
            };
            // A separate group object from arrListAll, so clearing or refilling the shown list
            // never touches the full list.
            arrListShow = new NexusTypes[]{
                    new NexusTypes("Mobiles"),
            };
            tableFixHeaders = (TableFixHeaders) root.findViewById(R.id.table);
            // The adapter only sees the shown list; each change to it needs notifyDataSetChanged
            // so the adapter recounts iRow before the table redraws.
            baseTableAdapter = new FamilyNexusAdapter(MainActivity.mainActivity, arrListShow);
            tableFixHeaders.setAdapter(baseTableAdapter);
        } catch (Exception ignored){}

        return root;
    }

    /**
     * Applies the current theme colors to the board. notifyDataSetChanged makes the adapter bind
     * every cell again, and cells read their colors from MainActivity while being bound, so the
     * table picks up the new theme too.
     */
    @Override
    public void loadLayoutColor() {
        try {
            RelativeLayout rlPriceBoard = (RelativeLayout) root.findViewById(R.id.rlPriceBoard);
            rlPriceBoard.setBackgroundColor(MainActivity.mainActivity.colorBackgroundContent);
            tableFixHeaders.setBackgroundColor(MainActivity.mainActivity.colorBackgroundContent);
            progress.setBackgroundColor(MainActivity.mainActivity.colorProgress);
            baseTableAdapter.notifyDataSetChanged();
        }catch (Exception ignored){}
    }

    /**
     * Rebuilds arrListShow from arrListAll inside one task posted to the UI thread. With
     * filterPriceBoard set, only stocks whose name it contains are kept, in list order; with it
     * null every stock is copied. With isRefresh false the list is rebuilt but the adapter is not
     * told, as the JSON price path does when no row changed.
     */
    public void setItemDataListShow(boolean isRefresh) {
        String connectCode = MainActivity.mainActivity.filterPriceBoard;
        MainActivity.mainActivity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    arrListShow[0].list.clear();

                    if (MainActivity.mainActivity.filterPriceBoard != null) {
                        for (Nexus nexus : arrListAll[0].list) {
                            if (MainActivity.mainActivity.filterPriceBoard.contains(nexus.stockData.stock_name)) {
                                arrListShow[0].list.add(nexus);
                            }
                        }
                    } else {
                        for (Nexus nexus : arrListAll[0].list) {
                            arrListShow[0].list.add(nexus);
                        }
                    }
                    if (isRefresh) {
                        baseTableAdapter.notifyDataSetChanged();
                    }
                } catch (Exception ignored){}
            }
        });
    }

    /**
     * Starts and stops the page with its visibility. On show it re-enables loading, arms the first
     * load with progress, keeps the screen awake when the preference allows, starts all three
     * timers and reports a screen view. On hide it stops scrolling and highlighting; the reload
     * timer is left to fire its pending load, after which no new one is scheduled because
     * isVisible is false.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        try {
            if (isVisibleToUser) {
                mAllowLoadData = true;
                mIsFirstLoad = true;
                MainActivity.mainActivity.asyncT.getStockLoaderApiSource();
                // A stored value of 0, which is also the default when the key is unset, means keep
                // the screen awake while the board is shown.
                if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("settingKeepsScreenOni", 0) == 0) {
                    if (getActivity() != null) {
                        MainActivity.mainActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                }
                updateRighBarButton();
                createAutoScrollTimer();
                createReloadDataTimer();
                createHighlightTimer();

                // Report the screen view.
                Tracker t = ((AnalyticsApplication)MainActivity.mainActivity.getApplication()).getDefaultTracker();
                t.setScreenName(MainActivity.mainActivity.mTitle.getText().toString());
                t.send(new HitBuilders.ScreenViewBuilder().build());
            }else {
                if (getActivity() != null) {
                    MainActivity.mainActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                destroyAutoScrollTimer();
                destroyHighlightTimer();
                // The reload still pending after hiding then passes false and does not show the
                // progress bar.
                mIsFirstLoad = false;
            }
        } catch (Exception ignored){}
    }

    /**
     * Shows the toolbar button as a plain '+' with no background only on the preferred-stock list
     * (index 3); on other boards it is made invisible but keeps its space.
     */
    public void updateRighBarButton() {
        if (mMarketIndex == 3){
            MainActivity.mainActivity.mRightToolbarButton.setVisibility(View.VISIBLE);
            MainActivity.mainActivity.mRightToolbarButton.setText("+");
            MainActivity.mainActivity.mRightToolbarButton.setBackground(null);
        }else {
            MainActivity.mainActivity.mRightToolbarButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Runs a queued market switch: empties the full list, refreshes the table and starts a fresh
     * load without the progress bar. Its only caller is actionAfterLoadingData, which runs after
     * the callback has cleared mIsLoadingData, so this loadData call is not turned away.
     */
    private void clearAndLoadData() {
        MainActivity.mainActivity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    arrListAll[0].list.clear();
                    setItemDataListShow(true);
                    loadData(false);
                } catch (Exception ignored) { }
            }
        });
    }

    /**
     * Called at the end of every callback path. With no pending action it keeps the two-second
     * reload chain going while visible. With action 1 it resets the flag before reloading, so the
     * next completion goes back to the periodic path.
     */
    private void actionAfterLoadingData() {
        if (afterLoadingAction == 0) {
            if (isVisible) {
                createReloadDataTimer();
            }
        } else if (afterLoadingAction == 1) {
            afterLoadingAction = 0;
            clearAndLoadData();
        }
    }

    /**
     * Schedules the next load two seconds from now. The task is given a 2000 ms period, but its
     * first run cancels the timer held in mTimerReloadData, so each timer fires once and the next
     * is only made when the load it started has finished. An earlier timer is cancelled first, so
     * calls from both setUserVisibleHint and the callback leave one pending reload.
     */
    private void createReloadDataTimer() {
        try {
            if (mTimerReloadData != null) {
                mTimerReloadData.cancel();
                mTimerReloadData = null;
            }
        } catch (Exception ignored) {
        }

        mTimerReloadData = new Timer();
        TimerTask hourlyTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    if (mTimerReloadData != null) {
                        mTimerReloadData.cancel();
                        mTimerReloadData = null;
                    }
                } catch (Exception ignored) {
                    mTimerReloadData = null;
                }

                MainActivity.mainActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        // The first call after the page becomes visible passes true and shows
                        // progress; later calls refresh without it.
                        loadData(mIsFirstLoad);
                        mIsFirstLoad = false;
                    }
                });
            }
        };
        mTimerReloadData.schedule(hourlyTask, 2000, 2000); /* Reload data after 2 seconds */
    }

    /**
     * Animates the ticker every 40 ms by moving each scrolling market cell left by the density
     * truncated to whole pixels; at density 2.0 that is 2 px per tick, 50 px per second. A cell
     * whose right edge passes x = 0 is moved to the right end of the farthest cell, so the strip
     * wraps round without end. Any running ticker timer is stopped first.
     */
    private void createAutoScrollTimer() {
        destroyAutoScrollTimer();
        mTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                MainActivity.mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // maxX is measured after this tick's move, so a wrapped cell lands
                            // directly after the farthest cell and the 300 dp spacing set by
                            // setupMarketUI is kept.
                            float maxX = 0;
                            for (View vView : mMarketViews) {
                                vView.setX(vView.getX() - (int) density);
                                if (maxX < (vView.getX() + vView.getWidth())) {
                                    maxX = vView.getX() + vView.getWidth();
                                }
                            }

                            for (View vView : mMarketViews) {
                                if ((vView.getX() + vView.getWidth()) < 0) {
                                    vView.setX(maxX);
                                }
                            }
                        } catch (Exception ignored) {
                        }
                    }
                });
            }
        };
        mTimer.schedule(timerTask, 0, 40);
    }

    /**
     * Every 500 ms repaints each tagged body cell: orange while the stock's change_countdown entry
     * for that cell is later than the current time, otherwise back to its striped color. Any
     * exception ends that pass and the next tick starts again from the first cell.
     */
    private void createHighlightTimer(){
        destroyHighlightTimer();
        mTimerHighlight = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                MainActivity.mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            for (List<View> aBodyViewTable : tableFixHeaders.bodyViewTable) {
                                for (View vView : aBodyViewTable) {
                                    Object objTag = vView.getTag();
                                    if (objTag != null) {
                                        long localTag = (Long) objTag;
                                        // Tags hold the table row in the upper 32 bits and the
                                        // column in the lower 32, as written by
                                        // setupClickEventForView; row 5, column 2 gives the tag
                                        // 0x0000000500000002.
                                        long row = (localTag & 0xFFFFFFFF00000000L) >> 32;
                                        long column = localTag & 0xFFFFFFFFL;
                                        // Table row 0 is the hidden group row, so stock rows start
                                        // at 1 and map to list index row - 1, the same mapping
                                        // getDevice uses.
                                        Nexus nexus = arrListShow[0].list.get((int) row - 1);

                                        long currentTime = new Date().getTime();
                                        // The countdown array is read at column + 1, the same
                                        // shift getTextForColumn uses, because body column -1 is
                                        // the fixed name column.
                                        if (nexus.stockData.change_countdown[(int) column + 1] > (currentTime)) {
                                            vView.setBackgroundColor(ContextCompat.getColor(MainActivity.mainActivity, R.color.colorOrange));
                                        } else {
                                            // Body columns 3 and 4 show the last price and the
                                            // change, which getBody and getHeader also paint with
                                            // the highlight colors.
                                            if (column == 3 || column == 4){
                                                // Same even/odd striping as getBody, so a cell whose
                                                // countdown has ended goes back to the color it was
                                                // bound with.
                                                vView.setBackgroundColor(row % 2 == 0 ? MainActivity.mainActivity.colorHighCell1 : MainActivity.mainActivity.colorHighCell2);
                                            }else {
                                                vView.setBackgroundColor(row % 2 == 0 ? MainActivity.mainActivity.colorCell1 : MainActivity.mainActivity.colorCell2);
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception ignored) {
                        }
                    }
                });
            }
        };
        mTimerHighlight.schedule(timerTask, 0, 500);
    }

    /**
     * Stops all three timers. Clearing isVisible also stops a callback still in flight from
     * scheduling a new reload through actionAfterLoadingData.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        isVisible = false;
        destroyAutoScrollTimer();
        destroyReloadTimer();
        destroyHighlightTimer();
    }

    /**
     * Timer.cancel drops runs not yet started but does not stop one already executing, nor a
     * Runnable it has already posted to the UI thread.
     */
    private void destroyAutoScrollTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Only onDestroy calls this; hiding the page lets the pending reload run out instead.
     */
    private void destroyReloadTimer() {
        if (mTimerReloadData != null) {
            mTimerReloadData.cancel();
            mTimerReloadData = null;
        }
    }

    private void destroyHighlightTimer(){
        if (mTimerHighlight != null) {
            mTimerHighlight.cancel();
            mTimerHighlight = null;
        }
    }

    /**
     * Switches the board. A new market index resets both request times and clears the rows.
     * Reselecting the preferred list (3) also clears them, while reselecting another market just
     * reloads, keeping rows and times. Indices 0 to 3 check their matching toolbar toggle.
     * mMarketIndex is stored at once, so even a queued reload already asks for the new market.
     */
    public void onSelectMarket(int marketIndex, int categoryIndex) {
        Boolean isNeedClearData = false;

        if (marketIndex != mMarketIndex) {
            mMarketsTime = 0;
            mStocksTime = 0;
            isNeedClearData = true;
        }else if (marketIndex == 3){
            isNeedClearData = true;
        }
        mMarketIndex = marketIndex;
        mCategoryIndex = categoryIndex;

        switch (mMarketIndex) {
            case 0:
                MainActivity.mainActivity.btnHSX.setChecked(true);
                break;
            case 1:
                //Hanoi Stock Exchange
                MainActivity.mainActivity.btnHNX.setChecked(true);
                break;
            case 2:
                //Unlisted Public Company Market
                MainActivity.mainActivity.btnUPCOM.setChecked(true);
                break;
            case 3:
                //Prefered Stock Category
                MainActivity.mainActivity.btnFr.setChecked(true);
                break;
            default:
                break;
        }

        // Same visibility rule as updateRighBarButton, but the button's text and background are
        // left as they are.
        if (mMarketIndex == 3){
            MainActivity.mainActivity.mRightToolbarButton.setVisibility(View.VISIBLE);
        }else {
            MainActivity.mainActivity.mRightToolbarButton.setVisibility(View.INVISIBLE);
        }

        // A request is running: going from 0 to 1 mid-request sets the action to 1, the callback
        // then skips parsing, and actionAfterLoadingData calls clearAndLoadData for the new
        // market.
        if (mIsLoadingData) {
            afterLoadingAction = 1;
        }else {
            if (isNeedClearData) {
                // Progress is shown only when the rows were cleared, and loadData receives the
                // same flag.
                progress.setVisibility(View.VISIBLE);
                arrListAll[0].list.clear();
                setItemDataListShow(true);
            }
            loadData(isNeedClearData);
        }
    }

    /**
     * Sends one request for the current market and category, unless a request is running or
     * loading is blocked. Logged out and visible, it blocks loading, empties the table and shows
     * the login error with code 511. The callback hides progress, then on error or a queued switch
     * goes straight to actionAfterLoadingData. Otherwise it stores the returned times, parses
     * market info, which sets marketState, then prices, and finally clears mIsLoadingData and
     * continues the chain.
     */
    public void loadData(final boolean forceReloadFromBeginning) {
        try {
            // A blocked page empties its table on every attempt rather than keeping stale rows on
            // screen.
            if (mIsLoadingData || !mAllowLoadData) {
                if (!mAllowLoadData){
                    MainActivity.mainActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                progress.setVisibility(View.GONE);
                                arrListAll[0].list.clear();
                                setItemDataListShow(true);
                            } catch (Exception ignored) {
                            }
                        }
                    });
                }
                return;
            }

            // Only a visible page blocks itself; a hidden page still sends its request.
            if (!MainActivity.mainActivity.asyncT.isLogin() && getUserVisibleHint()){
                mAllowLoadData = false;
                MainActivity.mainActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            progress.setVisibility(View.GONE);
                            arrListAll[0].list.clear();
                            setItemDataListShow(true);
                            MainActivity.mainActivity.displayAPIErrorMessage("Yêu cầu đăng nhập", 511,null);
                        } catch (Exception ignored) {
                        }
                    }
                });
                return;
            }

            // Set before sending, so a timer tick or a market switch arriving meanwhile returns
            // early or is queued.
            mIsLoadingData = true;
            if (forceReloadFromBeginning) {
                progress.setVisibility(View.VISIBLE);
            }

            loaderApi.loadData(mMarketIndex, mCategoryIndex, mStocksTime, mMarketsTime, MainActivity.mainActivity.asyncT.apiSource, new StockLoaderApiCallback() {
                @Override
                public void onApiResult(int statusCode, String jsonPrices, int stocksTime, String jsonMarketsInfo, int marketsTime, String errorMessage, int mCurrentMarketIndex) {

                    MainActivity.mainActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            progress.setVisibility(View.GONE);
                        }
                    });

                    // On failure the stored times and rows are kept; actionAfterLoadingData then
                    // tries again two seconds later while visible, or runs a queued switch.
                    if (errorMessage != null || (statusCode != 200 && statusCode != 201)) {
                        mIsLoadingData = false;
                        Log.e("Tag", "finished: error" + errorMessage + " .code:" + statusCode);
                        actionAfterLoadingData();
                        return;
                    }

                    // A market switch arrived during this request, so the response is dropped
                    // before it changes any list or time.
                    if (afterLoadingAction == 1) {
                        mIsLoadingData = false;
                        actionAfterLoadingData();
                        return;
                    }

                    // Saved only from successful, non-discarded responses, and sent back with the
                    // next request.
                    mStocksTime = stocksTime;
                    mMarketsTime = marketsTime;

                    // 0 while opening, 2 while closing, 1 otherwise
                    int marketState = 1;

                    // marketState goes with each stock update below. The JSON path takes it from
                    // the market statuses, while the text path sets 1 here and the price parsing
                    // reads PRE-OPEN or PRE-CLOSE from the raw market string.
                    if (jsonMarketsInfo != null) {
                        if (MainActivity.mainActivity.asyncT.apiSource == 0) {
                            marketState = 1;
                            try {
                                JSONArray jsonMarketsInfoArray = new JSONArray(jsonMarketsInfo);

                                int marketCount = jsonMarketsInfoArray.length();
                                if (marketCount > 5) {
                                    marketCount = 5; // only update the first five market infos
                                }

                                // Grows the list by rebuilding it with blank items, one per
                                // market, after which position fixes each name; index 3, for
                                // example, becomes VN30-INDEX. A shorter response never shrinks
                                // the list.
                                if (mMarketItems.size() < marketCount) {
                                    mMarketItems.clear();
                                    int missingItems = marketCount - mMarketItems.size();
                                    for (int i = 0; i < missingItems; i++) {
                                        MarketDataItem aItemData = new MarketDataItem(null);
                                        mMarketItems.add(aItemData);
                                    }
                                }

                                boolean marketInfoUpdated = false;
                                for (int i = 0; i < mMarketItems.size(); i++) {

                                    // Each market entry is itself an array; only its first object
                                    // is used, and an empty array leaves that item unchanged.
                                    JSONArray jsonMarketArray = (JSONArray) jsonMarketsInfoArray.get(i);

                                    if (jsonMarketArray.length() > 0) {
                                        JSONObject jsonMarketObject = (JSONObject) jsonMarketArray.get(0);

                                        if (jsonMarketObject != null) {

                                            marketInfoUpdated = true;

                                            MarketDataItem aItemData = mMarketItems.get(i);
                                            aItemData.update(jsonMarketObject);

                                            if (i == 0) {
                                                aItemData.market_name = "VN-INDEX";
                                            } else if (i == 1) {
                                                aItemData.market_name = "HNX-INDEX";
                                            } else if (i == 2) {
                                                aItemData.market_name = "UPCOM";
                                            } else if (i == 3) {
                                                aItemData.market_name = "VN30-INDEX";
                                            } else if (i == 4) {
                                                aItemData.market_name = "HNX30-INDEX";
                                            }

                                            // Status text is compared in lower case. The last item
                                            // whose status matches decides marketState, so a later
                                            // closing market overrides an earlier opening one, and
                                            // items matching neither leave it as it was.
                                            if (aItemData.market_status.toLowerCase().contains("mở") || aItemData.market_status.toLowerCase().contains("ato")) {
                                                marketState = 0;
                                            } else if (aItemData.market_status.toLowerCase().contains("chốt") || aItemData.market_status.toLowerCase().contains("atc")) {
                                                marketState = 2;
                                            }
                                        }
                                    }
                                }

                                // The ticker is only rebuilt when at least one item was updated.
                                if (marketInfoUpdated) {
                                    MainActivity.mainActivity.runOnUiThread(new Runnable() {
                                        public void run() {
                                            setupMarketUI();
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            String[] stringSeparators = new String[]{"#"};
                            // Entries are split on '#'. An entry containing '^' only updates the
                            // items it matches. An entry without it updates a match or, for the
                            // six listed index codes, adds a new item. A payload with no '^' at
                            // all first empties the list, so its entries rebuild it.
                            String[] stocks = jsonMarketsInfo.split(stringSeparators[0]);

                            if (!jsonMarketsInfo.contains("^") ) {
                                mMarketItems.clear();
                            }

                            Boolean marketInfoUpdated = false;
                            for (String line : stocks) {
                                if (!line.contains("^")) {
                                    Boolean isNewItem = true;
                                    for (MarketDataItem aItemData : mMarketItems) {
                                        if (aItemData.isStockOf(line)) {
                                            aItemData.update(line);
                                            isNewItem = false;
                                            break;
                                        }
                                    }
                                    // Unmatched full entries with other codes are ignored, which
                                    // limits the ticker to these indices.
                                    if (isNewItem && (line.startsWith("VNINDEX|") || line.startsWith("VN30INDEX|") || line.startsWith("VN100|") || line.startsWith("HNXINDEX|") || line.startsWith("HNX30|") || line.startsWith("UPCOMINDEX|"))) {
                                        MarketDataItem aItemData = new MarketDataItem(line);
                                        mMarketItems.add(aItemData);
                                    }
                                } else {
                                    for (MarketDataItem aItemData : mMarketItems) {
                                        if (aItemData.isStockOf(line)) {
                                            aItemData.update(line);
                                        }
                                    }
                                }
                            }

                            // Unlike the JSON path, the text path rebuilds the ticker after every
                            // response.
                            MainActivity.mainActivity.runOnUiThread(new Runnable() {
                                public void run() {
                                    setupMarketUI();
                                }
                            });

                            marketState = 1;
                        }
                    }

                    if (jsonPrices != null) {
                        if (MainActivity.mainActivity.asyncT.apiSource == 0) {
                            try {
                                JSONArray jsonStocksArray = new JSONArray(jsonPrices);
                                boolean isUpdated = false;

                                // firstPage means the response holds as many stocks as the list
                                // does, and rows are then updated in place by position. For
                                // example, 300 in with 300 held updates row i from element i,
                                // while 299 in rebuilds the list, or on the preferred list merges
                                // by name.
                                Boolean firstPage = false;

                                //if previous list has all data so just update
                                if (jsonStocksArray.length() > 0 && jsonStocksArray.length() == arrListAll[0].list.size())
                                    firstPage = true;

                                // Outside the preferred list a changed size means a new snapshot,
                                // so the old rows are dropped and every element is appended.
                                if (firstPage == false) {
                                    //clear data
                                    if (mMarketIndex != 3) {
                                        arrListAll[0].list.clear();
                                        isUpdated = true;
                                    }
                                }

                                for (int i = 0; i < jsonStocksArray.length(); i++) {
                                    final String jsonItem = jsonStocksArray.get(i).toString();
                                    final JSONObject jsonObject = new JSONObject(jsonItem);

                                    if (jsonObject.length() > 0) {
                                        String stockName = jsonObject.getString("SB");
                                        if (firstPage) {
                                            // Skips any element beyond the rows held, so a
                                            // position with no row is never updated.
                                            if (arrListAll[0].size() <= i) {
                                                continue;
                                            }
                                            arrListAll[0].list.get(i).stockData.update(jsonObject, marketState);
                                        } else {
                                            Boolean needCreate = true;
                                            // The preferred list is merged by the SB stock code:
                                            // known codes are updated, new ones appended, and
                                            // codes absent from the response keep their rows.
                                            if (mMarketIndex == 3) {
                                                for (Nexus existingDevice : arrListAll[0].list) {
                                                    if (existingDevice.stockData.stock_name.equals(stockName)) {
                                                        existingDevice.stockData.update(jsonObject, marketState);
                                                        needCreate = false;
                                                        break;
                                                    }
                                                }
                                            }

                                            if (needCreate) {
                                                StockDataItem stockDataItem = new StockDataItem();
                                                stockDataItem.loadFromString(jsonObject, marketState);
                                                arrListAll[0].list.add(new Nexus(stockDataItem));
                                            }
                                        }
                                        isUpdated = true;
                                    }
                                }
                                // The shown list is rebuilt either way, but the table is refreshed
                                // only when a row changed or the list was cleared.
                                setItemDataListShow(isUpdated);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // PRE-OPEN wins over PRE-CLOSE when both appear; with neither,
                            // marketState stays 1.
                            if (jsonMarketsInfo != null && jsonMarketsInfo.contains("PRE-OPEN")){
                                marketState = 0;
                            }else {
                                if (jsonMarketsInfo != null && jsonMarketsInfo.contains("PRE-CLOSE")){
                                    marketState = 2;
                                }
                            }
                            String[] stringSeparators = new String[]{"#"};
                            String[] stocks = jsonPrices.split(stringSeparators[0]);

                            boolean isUpdated = false;
                            // A payload without any '^' is a full snapshot that replaces the rows,
                            // except on the preferred list, where it is merged. The market index
                            // handed to the callback decides this, not mMarketIndex.
                            if (!jsonPrices.contains("^") && mCurrentMarketIndex < 3) {
                                arrListAll[0].list.clear();
                            }
                            for (String line : stocks) {
                                // Delta entries update every row they match and never add a row.
                                if (line.contains("^")) {
                                    for (Nexus existingDevice : arrListAll[0].list) {
                                        if (existingDevice.stockData.isStockOf(line)) {
                                            isUpdated = true;
                                            existingDevice.stockData.update(line, marketState);
                                        }
                                    }
                                    continue;
                                } else {
                                    isUpdated = true;
                                    Boolean needCreate = true;
                                    // On the preferred list a full entry updates a matching row
                                    // instead of adding a duplicate; elsewhere the list was just
                                    // cleared, so each entry is appended.
                                    if (mCurrentMarketIndex == 3) {
                                        for (Nexus existingDevice : arrListAll[0].list) {
                                            if (existingDevice.stockData.isStockOf(line)) {
                                                existingDevice.stockData.update(line, marketState);
                                                needCreate = false;
                                                break;
                                            }
                                        }
                                    }
                                    if (needCreate) {
                                        StockDataItem stockDataItem = new StockDataItem();
                                        stockDataItem.loadFromString(line, marketState);
                                        arrListAll[0].list.add(new Nexus(stockDataItem));
                                    }
                                }
                            }
                            setItemDataListShow(isUpdated);
                        }
                    }
                    // Cleared only after all parsing, so no new request starts while the lists are
                    // being filled.
                    mIsLoadingData = false;
                    actionAfterLoadingData();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds and fills the market strips. With no scrolling cells yet, it makes one 300 dp cell
     * per market item and a static cell, a third of the screen wide, for each VN-INDEX, HNX-INDEX
     * or VN30-INDEX item. If items were added since, only the new items get cells. It then writes
     * every item into its cells. Any exception is printed and the rest of the pass is skipped.
     */
    private void setupMarketUI() {
        try {
            LinearLayout llStock = (LinearLayout) root.findViewById(R.id.layout_market_info);
            LinearLayout llStock1 = (LinearLayout) root.findViewById(R.id.layout_market_info1);
            LinearLayout llMarketView = (LinearLayout) root.findViewById(R.id.llMartketView);
            llMarketView.setVisibility(View.VISIBLE);
            // Initialize
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int displayWidth = metrics.widthPixels;

            if (mMarketViews.size() == 0) {
                int idx1 = 0;
                for (int i = 0; i < mMarketItems.size(); i++) {
                    if ((mMarketItems.get(i).market_name.equals("VN-INDEX")) || (mMarketItems.get(i).market_name.startsWith("HNX-INDEX")) || (mMarketItems.get(i).market_name.startsWith("VN30-INDEX"))) {
                        // Each static cell after the first is offset by the previous static cell's
                        // measured width plus 10 dp; a cell not yet laid out measures 0, leaving
                        // just the 10 dp.
                        RelativeLayout.LayoutParams cellLayoutParams1 = new RelativeLayout.LayoutParams(displayWidth / 3, (int) (36 * density));
                        if(idx1 > 0 ) cellLayoutParams1.setMargins(mMarketViewsStatic.get(idx1-1).getWidth()+ (int) (10 * density), 0, 0, 0);
                        View cell1 = rootInflater.inflate(R.layout.cell_market_static_info, rootContainer, false);
                        cell1.setLayoutParams(cellLayoutParams1);
                        llStock1.addView(cell1);
                        mMarketViewsStatic.add(cell1);
                        idx1++;
                    }

                    View cell = rootInflater.inflate(R.layout.cell_market_info, rootContainer, false);
                    RelativeLayout.LayoutParams cellLayoutParams = new RelativeLayout.LayoutParams((int) (300 * density), (int) (36 * density));
                    // Scrolling cells start 300 dp apart, the same as their width, and the ticker
                    // moves them from there; at density 2.0 the third cell (i = 2) gets a 1200 px
                    // left margin.
                    cellLayoutParams.setMargins((int) (300 * i * density), 0, 0, 0);
                    cell.setLayoutParams(cellLayoutParams);
                    llStock.addView(cell);
                    mMarketViews.add(cell);
                }
            } else if (mMarketViews.size() < mMarketItems.size()) {
                // Only items beyond the existing views get cells, continuing the 300 dp spacing
                // from the current count; cells already created are left where the ticker has
                // moved them.
                int mMarketViewLastIndex = mMarketViews.size();
                int addItemNum = mMarketItems.size() - mMarketViews.size();
                int idx = mMarketViews.size();
                int idx1 = mMarketViewsStatic.size();
                for (int i = 0; i < addItemNum; i++) {
                    if ((mMarketItems.get(mMarketViewLastIndex + i).market_name.equals("VN-INDEX")) || (mMarketItems.get(mMarketViewLastIndex + i).market_name.startsWith("HNX-INDEX")) || (mMarketItems.get(mMarketViewLastIndex + i).market_name.startsWith("VN30-INDEX"))) {
                        RelativeLayout.LayoutParams cellLayoutParams1 = new RelativeLayout.LayoutParams(displayWidth / 3, (int) (36 * density));
                        if(idx1 > 0 ) cellLayoutParams1.setMargins(mMarketViewsStatic.get(idx1-1).getWidth()+ (int) (10 * density), 0, 0, 0);
                        View cell1 = rootInflater.inflate(R.layout.cell_market_static_info, rootContainer, false);
                        cell1.setLayoutParams(cellLayoutParams1);
                        llStock1.addView(cell1);
                        mMarketViewsStatic.add(cell1);
                        idx1++;
                    }
                    View cell = rootInflater.inflate(R.layout.cell_market_info, rootContainer, false);
                    RelativeLayout.LayoutParams cellLayoutParams = new RelativeLayout.LayoutParams((int) (300 * density), (int) (36 * density));
                    cellLayoutParams.setMargins((int) (300 * idx * density), 0, 0, 0);
                    cell.setLayoutParams(cellLayoutParams);
                    llStock.addView(cell);
                    mMarketViews.add(cell);
                    idx++;
                }
            }

            // Here idx counts static cells and idx1 scrolling cells, the reverse of the names used
            // in the creation loops.
            int idx = 0;
            int idx1 = 0;
            for (MarketDataItem aItemData : mMarketItems) {
                if ((aItemData.market_name.equals("VN-INDEX")) || (aItemData.market_name.startsWith("HNX-INDEX")) || (aItemData.market_name.startsWith("VN30-INDEX"))) {
                    View view1 = mMarketViewsStatic.get(idx);
                    TextView tvName1 = (TextView) view1.findViewById(R.id.marketID);
                    TextView tvValue = (TextView) view1.findViewById(R.id.marketValue);
                    TextView tvValueChange = (TextView) view1.findViewById(R.id.marketValueChange);
                    TextView tvIndicator= (TextView) view1.findViewById(R.id.marketValueIndicator);
                    TextView tvStatus1 = (TextView) view1.findViewById(R.id.marketStatus);
                    tvName1.setTextSize(getResources().getDimension(R.dimen.table_cell_text_size_markets_static));
                    tvValue.setTextSize(getResources().getDimension(R.dimen.table_cell_text_size_markets_static));
                    tvValueChange.setTextSize(getResources().getDimension(R.dimen.table_cell_text_size_markets_static));
                    tvIndicator.setTextSize(getResources().getDimension(R.dimen.table_cell_text_size_markets_static));
                    tvStatus1.setTextSize(getResources().getDimension(R.dimen.table_cell_text_size_markets_static));
                    setMarketCell(aItemData, tvName1, tvValue, tvValueChange,tvIndicator, tvStatus1);
                    idx++;
                }

                View view = mMarketViews.get(idx1);
                TextView tvName = (TextView) view.findViewById(R.id.marketID);

                TextView tvValue = (TextView) view.findViewById(R.id.marketValue);
                TextView tvValueIndicator = (TextView) view.findViewById(R.id.marketValueIndicator);
                TextView tvValueChange = (TextView) view.findViewById(R.id.marketValueChange);
                TextView tvTotalTradedQuanQuality = (TextView) view.findViewById(R.id.totalTradedQualtity);

                TextView tvTotalTradedValue = (TextView) view.findViewById(R.id.totalTradedValue);
                TextView tvMarketUpCount = (TextView) view.findViewById(R.id.marketUpCount);
                TextView tvMarketCeilCount = (TextView) view.findViewById(R.id.marketCeilCount);
                TextView tvMarketUnchangeCount = (TextView) view.findViewById(R.id.marketUnchangeCount);
                TextView tvMarketNACount = (TextView) view.findViewById(R.id.marketNACount);
                TextView tvMarketDownCount = (TextView) view.findViewById(R.id.marketDownCount);
                TextView tvMarketFloorCount = (TextView) view.findViewById(R.id.marketFloorCount);
                TextView tvStatus = (TextView) view.findViewById(R.id.marketStatus);
                TextView tvMarketUpSeparator = (TextView) view.findViewById(R.id.marketUpSeparator);
                TextView tvMarketRefSeparator = (TextView) view.findViewById(R.id.marketRefSeparator);
                TextView tvMarketDownSeparator = (TextView) view.findViewById(R.id.marketDownSeparator);

                // For apiSource 0 the ceiling, inactive and floor counts and their separators are
                // hidden; other sources show all six counts.
                if (MainActivity.mainActivity.asyncT.apiSource == 0) {
                    tvMarketUpSeparator.setVisibility(View.GONE);
                    tvMarketRefSeparator.setVisibility(View.GONE);
                    tvMarketDownSeparator.setVisibility(View.GONE);
                    tvMarketCeilCount.setVisibility(View.GONE);
                    tvMarketNACount.setVisibility(View.GONE);
                    tvMarketFloorCount.setVisibility(View.GONE);
                } else {
                    tvMarketUpSeparator.setVisibility(View.VISIBLE);
                    tvMarketRefSeparator.setVisibility(View.VISIBLE);
                    tvMarketDownSeparator.setVisibility(View.VISIBLE);
                    tvMarketCeilCount.setVisibility(View.VISIBLE);
                    tvMarketNACount.setVisibility(View.VISIBLE);
                    tvMarketFloorCount.setVisibility(View.VISIBLE);
                }

                setMarketCell(aItemData, tvName, tvValue, tvValueChange, tvValueIndicator,tvStatus);

                double totalQuantity = 0.0;
                double totalValue = 0.0;
                if (aItemData.total_stocks != null && !aItemData.total_stocks.equals("null")) {
                    // JSON volumes are divided by one million before the unit suffix, so 123456789
                    // shows as 123.46; text-source volumes are shown as received.
                    totalQuantity = Double.valueOf(aItemData.total_stocks);
                    if (MainActivity.mainActivity.asyncT.apiSource == 0) {
                        totalQuantity /= 1000000.0;
                    }
                }
                if (aItemData.total_value != null && !aItemData.total_value.equals("null")) {
                    totalValue = Double.valueOf(aItemData.total_value);
                }

                // Dot as decimal separator, comma as grouping separator
                DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
                otherSymbols.setDecimalSeparator('.');
                otherSymbols.setGroupingSeparator(',');
                // The pattern keeps at most two decimals and drops trailing zeros, so 1234.5
                // formats as 1,234.5 and 12.0 as 12.
                DecimalFormat decim = new DecimalFormat("#,###.##", otherSymbols);

                String avgQuantity = decim.format(totalQuantity) + " Triệu";
                String avgValue = decim.format(totalValue) + " Tỷ";
                tvTotalTradedQuanQuality.setText(avgQuantity);
                tvTotalTradedValue.setText(avgValue);
                tvMarketUpCount.setText(aItemData.up_stocks_count);
                tvMarketCeilCount.setText(aItemData.ceil_stocks_count);
                tvMarketUnchangeCount.setText(aItemData.ref_stocks_count);
                tvMarketNACount.setText(aItemData.inactive_stocks_count);
                tvMarketDownCount.setText(aItemData.down_stocks_count);
                tvMarketFloorCount.setText(aItemData.floor_stocks_count);

                idx1++;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Fills the name, index level, change with percent, status and arrow of one market cell.
     * Text-source values are divided by 100; JSON values are used as they are. The percent is the
     * change over index minus change: index 1,010 and change 10 give 10 / 1,000 * 100 = 1, shown
     * as '10 (+1%)'. When index minus change is 0, 0% is shown.
     */
    public void setMarketCell(MarketDataItem aItemData, TextView tvName, TextView tvValue, TextView tvValueChange, TextView tvValueIndicator, TextView tvStatus){

        tvName.setText(aItemData.market_name);

        double marketIndexValue = 0.0;
        if (aItemData.change_value != null && !aItemData.change_value.equals("null")) {
            marketIndexValue = Double.valueOf(aItemData.change_value) / 100;
        }

        double marketIndexStatus = 0.0;
        if (aItemData.index_value != null && !aItemData.index_value.equals("null")) {
            marketIndexStatus = Double.valueOf(aItemData.index_value) / 100;
        }

        // Replaces the values scaled above with the raw ones for apiSource 0.
        if (MainActivity.mainActivity.asyncT.apiSource == 0) {
            if (aItemData.change_value != null && !aItemData.change_value.equals("null")) {
                marketIndexValue = Double.valueOf(aItemData.change_value);
            }
            if (aItemData.index_value != null && !aItemData.index_value.equals("null")) {
                marketIndexStatus = Double.valueOf(aItemData.index_value);
            }
        }

        double percentMarketIndexValue = marketIndexValue;
        double marketIndexChangeValue = (marketIndexStatus - marketIndexValue);

        if (marketIndexChangeValue != 0) {
            percentMarketIndexValue = (percentMarketIndexValue / marketIndexChangeValue) * 100;
        }else {
            percentMarketIndexValue = 0;
        }

        DecimalFormatSymbols otherSymbols2 = new DecimalFormatSymbols();
        otherSymbols2.setDecimalSeparator('.');
        otherSymbols2.setGroupingSeparator(',');
        // Positive numbers get a '+' prefix; the '-#' part only supplies the '-' prefix and reuses
        // the positive pattern's digits, so -1.234 formats as -1.23.
        DecimalFormat formatter = new DecimalFormat("+#,###.##;-#", otherSymbols2);
        DecimalFormat formatter2 = new DecimalFormat("#,###.##", otherSymbols2);
        String key=formatter2.format(marketIndexStatus);
        tvValue.setText(key);
        key=formatter2.format(marketIndexValue) + String.format(" (%s%%)", formatter.format(percentMarketIndexValue));
        tvValueChange.setText(key);

        // Known status codes map to display labels, and any other status text is shown unchanged;
        // CLOSED and CLOSE share one label.
        if (aItemData.market_status.equals("OPEN")) {
            tvStatus.setText("Mở cửa");
        }else if (aItemData.market_status.equals("PRE-OPEN")) {
            tvStatus.setText("Mở phiên");
        }else if (aItemData.market_status.equals("CONT")) {
            tvStatus.setText("Liên tục");
        }else if (aItemData.market_status.equals("BREAK")) {
            tvStatus.setText("Dừng");
        }else if (aItemData.market_status.equals("PRE-CLOSE")) {
            tvStatus.setText("Chốt phiên");
        }else if (aItemData.market_status.equals("CLOSED")) {
            tvStatus.setText("Đóng cửa");
        }else if (aItemData.market_status.equals("CLOSE")) {
            tvStatus.setText("Đóng cửa");
        }else if (aItemData.market_status.equals("RUN-OFF")) {
            tvStatus.setText("Thoả thuận");
        } else {
            tvStatus.setText(aItemData.market_status);
        }

        // Direction follows the sign of the change: a red down arrow below 0, a yellow square at
        // exactly 0, a green up arrow above.
        if (marketIndexValue < 0) {
            tvValueIndicator.setText("▼");
            tvValueIndicator.setTextColor(ContextCompat.getColor(MainActivity.mainActivity, R.color.colorRed));
            tvValueChange.setTextColor(ContextCompat.getColor(MainActivity.mainActivity, R.color.colorRed));
        } else if (marketIndexValue == 0) {
            tvValueIndicator.setText("■");
            tvValueIndicator.setTextColor(ContextCompat.getColor(MainActivity.mainActivity, R.color.colorYellow));
            tvValueChange.setTextColor(ContextCompat.getColor(MainActivity.mainActivity, R.color.colorYellow));
        } else {
            tvValueIndicator.setText("▲");
            tvValueIndicator.setTextColor(ContextCompat.getColor(MainActivity.mainActivity, R.color.colorGreen));
            tvValueChange.setTextColor(ContextCompat.getColor(MainActivity.mainActivity, R.color.colorGreen));
        }

        // Name and index level take the indicator's color as well.
        tvName.setTextColor(tvValueIndicator.getTextColors());
        tvValue.setTextColor(tvValueIndicator.getTextColors());
    }

    /**
     * Strips grouping commas before parsing, so '1,234.5' gives 1234.5; a null or non-numeric
     * string throws.
     */
    public static float floatValueOf(String number){
        return Float.valueOf(number.replace(",", ""));
    }

    /**
     * Formats a price for a cell. Null gives an empty string. Zero is blanked only when written
     * with fewer than three characters, so '0' becomes empty while '0.00' stays. Non-zero prices
     * from any source but 0 are divided by 1000 and shown with up to two decimals and no grouping:
     * '23450' becomes 23.45. Input that does not parse, such as '1,234', is returned unchanged,
     * since the exception comes before any reassignment.
     */
    public String stringToPriceString(String mPrice, int apiSource) {
        try {
            if (mPrice != null) {
                float value = Float.parseFloat(mPrice);
                if (value == 0) {
                    if (mPrice.length() < 3) {
                        mPrice = "";
                    }
                } else {
                    float k = value;
                    if (apiSource > 0) {
                        k = k / 1000.f;
                    }
                    DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
                    otherSymbols.setDecimalSeparator('.');
                    otherSymbols.setGroupingSeparator(',');
                    DecimalFormat decim = new DecimalFormat("###.##", otherSymbols);
                    mPrice = decim.format(k);
                }
            } else {
                mPrice = "";
            }
        } catch (Exception ignored) {
        }

        return mPrice;
    }

    /**
     * Formats a signed price change. Commas are stripped before parsing, and zero becomes the
     * fixed text '+0.00'. Non-zero values from any source but 0 are divided by 1000, so '-500'
     * gives -0.5 and '250' gives +0.25. Input that does not parse is returned as given.
     */
    public static String stringToPriceChangeString(String mPrice, int apiSource) {
        try {
            if (mPrice != null) {
                float value = Float.parseFloat(mPrice.replace(",",""));
                if (value == 0) {
                    mPrice = "+0.00";
                } else {
                    float k = value;
                    if (apiSource > 0) {
                        k = value / 1000;
                    }
                    DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
                    otherSymbols.setDecimalSeparator('.');
                    otherSymbols.setGroupingSeparator(',');
                    DecimalFormat decim = new DecimalFormat("+#,###.##;-#", otherSymbols);
                    mPrice = decim.format(k);
                }
            } else {
                mPrice = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mPrice;
    }

    /**
     * Formats a quantity with comma grouping. Commas and dots are both removed before parsing, so
     * '1.234' and '1,234' both read as 1234. Zero becomes empty. For apiSource 0 the value is
     * multiplied by 10, so '1,234' shows as 12,340; other sources show the parsed value. Input
     * that does not parse is returned unchanged.
     */
    public String stringToQualtityString(String mPrice, int apiSource) {
        try {
            if (mPrice != null) {

                String plainNumber = mPrice;
                if (plainNumber.contains(",")){
                    plainNumber = plainNumber.replaceAll(",", "");
                }
                if (plainNumber.contains(".")){
                    plainNumber = plainNumber.replace(".", "");
                }
                float value = Float.parseFloat(plainNumber);
                if (value == 0) {
                    mPrice = "";
                } else {
                    float k = value;
                    if (apiSource == 0) {
                        k = value * 10f;
                    }

                    DecimalFormat formatter =(DecimalFormat) NumberFormat.getInstance(Locale.US);
                    DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
                    symbols.setGroupingSeparator(',');
                    formatter.setDecimalFormatSymbols(symbols);
                    mPrice = formatter.format(k);
                }
            } else {
                mPrice = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mPrice;
    }

    /**
     * A named group of rows; the adapter puts one hidden row for each group before its stocks.
     */
    private class NexusTypes {
        private final String name;
        private final List<Nexus> list;

        NexusTypes(String name) {
            this.name = name;
            this.list = new ArrayList<Nexus>();
        }

        public int size() {
            return list.size();
        }

        public Nexus get(int position) {
            return list.get(position);
        }
    }

    /**
     * One table row wrapping a StockDataItem, turning its fields into cell text and colors.
     */
    private class Nexus {
        public StockDataItem stockData = null;
        Timer mTimerChangeCoundown = null;

        private Nexus(StockDataItem stockDataItem) {
            this.stockData = stockDataItem;
            // Each new row sets the shared column count back to 17.
            iColoum = 17;
        }

        /**
         * Maps data column 0 to 17 to cell text and colors textView with the field's color index
         * through systemColor. Columns 1 to 8 show price over quantity on two lines: buy levels 3
         * down to 1, last trade, change with percent, then sell levels 1 to 3. Columns 9 to 17
         * show one value each. Text that is exactly 'null' on one or both lines is blanked. On any
         * exception the last text assigned is returned, '...' if none was.
         */
        public String getTextForColumn(int column, TextView textView) {
            String result = "...";
            int index = 0;
            try {
                switch (column) {
                    case 0:
                        result = stockData.stock_name;;
                        index =  stockData.listing_status_color;
                        break;
                    case 1:
                        result = stringToPriceString(stockData.b_qtty_3, MainActivity.mainActivity.asyncT.apiSource) + "\n" + stringToQualtityString(stockData.b_qtty_3_qualtity, MainActivity.mainActivity.asyncT.apiSource);
                        index =  stockData.b_qtty_3_color;
                        break;
                    case 2:
                        result = stringToPriceString(stockData.b_qtty_2, MainActivity.mainActivity.asyncT.apiSource) + "\n" + stringToQualtityString(stockData.b_qtty_2_qualtity, MainActivity.mainActivity.asyncT.apiSource);
                        index = stockData.b_qtty_2_color;
                        break;
                    case 3:
                        result = stringToPriceString(stockData.b_qtty_1, MainActivity.mainActivity.asyncT.apiSource) + "\n" + stringToQualtityString(stockData.b_qtty_1_qualtity, MainActivity.mainActivity.asyncT.apiSource);
                        index = stockData.b_qtty_1_color;
                        break;
                    case 4:
                        result = stringToPriceString(stockData.last_price, MainActivity.mainActivity.asyncT.apiSource) + "\n" + stringToQualtityString(stockData.last_qtty, MainActivity.mainActivity.asyncT.apiSource);
                        index =  stockData.last_price_color;
                        break;
                    case 5:
                        float fPercentValue = 0;
                        String strPercentChange = "";
                        if (stockData.pct_change != null && !stockData.pct_change.isEmpty()) {
                            // Percent of the reference price: change 500 with reference 25000
                            // gives 2, shown as (+2%). Both are read before any source scaling, so
                            // the ratio comes out the same for every source.
                            fPercentValue = floatValueOf(stockData.pct_change) * 100f / floatValueOf(stockData.ref_price);
                            DecimalFormatSymbols otherSymbols2 = new DecimalFormatSymbols();
                            otherSymbols2.setDecimalSeparator('.');
                            otherSymbols2.setGroupingSeparator(',');
                            DecimalFormat formatter = new DecimalFormat("+#,###.##;-#", otherSymbols2);
                            strPercentChange = String.format("(%s%%)", formatter.format(fPercentValue));
                        }
                        result = stringToPriceChangeString(stockData.pct_change,MainActivity.mainActivity.asyncT.apiSource) + "\n" + strPercentChange;
                        index = stockData.pct_change_color;
                        break;
                    case 6:
                        result = stringToPriceString(stockData.s_qtty_1, MainActivity.mainActivity.asyncT.apiSource) + "\n" + stringToQualtityString(stockData.s_qtty_1_qualtity, MainActivity.mainActivity.asyncT.apiSource);
                        index = stockData.s_qtty_1_color;
                        break;
                    case 7:
                        result = stringToPriceString(stockData.s_qtty_2, MainActivity.mainActivity.asyncT.apiSource) + "\n" + stringToQualtityString(stockData.s_qtty_2_qualtity, MainActivity.mainActivity.asyncT.apiSource);
                        index = stockData.s_qtty_2_color;
                        break;
                    case 8:
                        result = stringToPriceString(stockData.s_qtty_3, MainActivity.mainActivity.asyncT.apiSource) + "\n" + stringToQualtityString(stockData.s_qtty_3_qualtity, MainActivity.mainActivity.asyncT.apiSource);
                        index =  stockData.s_qtty_3_color;
                        break;
                    case 9:
                        result = stringToQualtityString(stockData.traded_quantity, MainActivity.mainActivity.asyncT.apiSource);
                        index =  stockData.total_value_traded_qtt_color;
                        break;
                    case 10:
                        result = stringToQualtityString(stockData.foreign_buy, MainActivity.mainActivity.asyncT.apiSource);
                        index =  stockData.foreign_buy_color;
                        break;
                    case 11:
                        result = stringToQualtityString(stockData.foreign_sell, MainActivity.mainActivity.asyncT.apiSource);
                        index =  stockData.foreign_sell_color;
                        break;
                    case 12:
                        result = stringToPriceString(stockData.ref_price, MainActivity.mainActivity.asyncT.apiSource);
                        index =  stockData.ref_price_color;
                        break;
                    case 13:
                        result = stringToPriceString(stockData.floor_price, MainActivity.mainActivity.asyncT.apiSource);
                        index =  stockData.floor_price_color;
                        break;
                    case 14:
                        result = stringToPriceString(stockData.ceil_price, MainActivity.mainActivity.asyncT.apiSource);
                        index =  stockData.ceil_price_color;
                        break;
                    case 15:
                        result = stringToPriceString(stockData.max_price, MainActivity.mainActivity.asyncT.apiSource);
                        index =  stockData.max_price_color;
                        break;
                    case 16:
                        result = stringToPriceString(stockData.min_price, MainActivity.mainActivity.asyncT.apiSource);
                        index =  stockData.min_price_color;
                        break;
                    case 17:
                        result = stringToPriceString(stockData.mid_px, MainActivity.mainActivity.asyncT.apiSource);
                        index =  stockData.mid_px_color;
                        break;
                    default:
                        break;
                }
                if (result.equals("null") || result.equals("null\n") || result.equals("\nnull") || result.equals("null\nnull")){
                    result = "";
                }

                if (textView != null) {
                    textView.setTextColor(stockData.systemColor(index));
                }
            } catch (Exception e) {
            }
            return result;
        }

        public void changeCountdown(final int row, int column, View cell){

        }
    }

    /**
     * Feeds TableFixHeaders from the shown groups. The table uses row and column -1 for its fixed
     * header row and first column. Row 0 is the group row and stock rows follow, so 10 stocks give
     * 11 rows. Columns -1 to 16 show data columns 0 to 17 through the +1 shift that headers,
     * widths and getTextForColumn share.
     */
    public class FamilyNexusAdapter extends BaseTableAdapter {

        /**
         * headers[0] titles the fixed name column and headers[c + 1] body column c, 18 titles for
         * the 17 scrolling columns plus the fixed one.
         */
        private final String[] headers = {"Mã CK", "D.Mua 3", "D.Mua 2", "D.Mua 1", "Kh.Lệnh", "T.Đổi", "D.Bán 1", "D.Bán 2", "D.Bán 3", "Tổng GD", "NN Mua", "NN Bán", "TC", "Sàn", "Trần", "Giá Cao", "Giá Thấp" ,"Giá TB"};
        /**
         * Widths in dp, read at column + 1; the tenth entry, for the total traded column, is wider
         * than the others.
         */
        private final int[] widths = {60, 60, 60, 60, 60, 60, 60, 60, 60, 70, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60};
        private NexusTypes[] familys = null;
        private final float density;

        /**
         * Counts one row per group plus one per stock already in the groups.
         */
        public FamilyNexusAdapter(Context context, NexusTypes[] familys) {
            this.familys = familys;
            density = context.getResources().getDisplayMetrics().density;
            iRow = this.familys.length;
            for (NexusTypes family : this.familys) {
                iRow += family.size();
            }
        }

        /**
         * Recounts rows before notifying, so the table sees the new size when it rebuilds.
         */
        @Override
        public void notifyDataSetChanged() {
            iRow = familys.length;
            for (NexusTypes family : familys) {
                iRow += family.size();
            }
            super.notifyDataSetChanged();
        }

        @Override
        public int getRowCount() {
            return iRow;
        }

        @Override
        public int getColumnCount() {
            return iColoum;
        }

        /**
         * Picks the view builder from getItemViewType; any other type throws.
         */
        @Override
        public View getView(int row, int column, View convertView, final ViewGroup parent) {
            View view;
            switch (getItemViewType(row, column)) {
                case 0:
                    view = getFirstHeader(row, column, convertView, parent);
                    break;
                case 1:
                    view = getHeader(row, column, convertView, parent);
                    break;
                case 2:
                    view = getFirstBody(row, column, convertView, parent);
                    break;
                case 3:
                    view = getBody(row, column, convertView, parent);
                    break;
                case 4:
                    view = getFamilyView(row, column, convertView, parent);
                    break;
                default:
                    throw new RuntimeException("wtf?");
            }
            return view;
        }

        private View getFirstHeader(int row, int column, View convertView, ViewGroup parent) {
            View view;
            if (convertView == null) {
                view = MainActivity.mainActivity.getLayoutInflater().inflate(R.layout.item_table_header_first, parent, false);
            } else {
                view = convertView;
            }
            // The corner cell always uses the title background and the fixed text color, whatever
            // the column.
            view.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);

            ((TextView) view.findViewById(android.R.id.text1)).setText(headers[0]);
            ((TextView) view.findViewById(android.R.id.text1)).setTextColor(ContextCompat.getColor(MainActivity.mainActivity,R.color.colorText));
            return view;
        }

        private View getHeader(int row, int column, View convertView, ViewGroup parent) {
            View view;
            if (convertView == null) {
                view = MainActivity.mainActivity.getLayoutInflater().inflate(R.layout.item_table_header, parent, false);
            } else {
                view = convertView;
            }

            ((TextView) view.findViewById(android.R.id.text1)).setText(headers[column + 1]);
            // Header columns 3 and 4 sit over the last price and change and get the highlight
            // title color; other titles are gray.
            if (column == 3 || column == 4){
                view.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitleHigh);
                ((TextView) view.findViewById(android.R.id.text1)).setTextColor(ContextCompat.getColor(MainActivity.mainActivity,R.color.colorText));
            }else {
                view.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);
                ((TextView) view.findViewById(android.R.id.text1)).setTextColor(Color.GRAY);
            }
            return view;
        }

        private View getFirstBody(int row, int column, View convertView, ViewGroup parent) {
            View view;
            if (convertView == null) {
                view = MainActivity.mainActivity.getLayoutInflater().inflate(R.layout.item_table_first, parent, false);
            } else {
                view = convertView;
            }
            // Striped by row parity, the same colors the highlight timer restores.
            view.setBackgroundColor(row % 2 == 0 ? MainActivity.mainActivity.colorCell1 : MainActivity.mainActivity.colorCell2);
            ((TextView) view.findViewById(android.R.id.text1)).setText(getDevice(row).getTextForColumn(column + 1, (TextView) view.findViewById(android.R.id.text1)));
            setupClickEventForView(row, column, view);

            return view;
        }

        private View getBody(int row, int column, View convertView, ViewGroup parent) {
            View view;
            if (convertView == null) {
                view = MainActivity.mainActivity.getLayoutInflater().inflate(R.layout.item_table, parent, false);
            } else {
                view = convertView;
            }

            ((TextView) view.findViewById(android.R.id.text1)).setText(getDevice(row).getTextForColumn(column + 1, (TextView) view.findViewById(android.R.id.text1)));
            if (column == 3 || column == 4){
                view.setBackgroundColor(row % 2 == 0 ? MainActivity.mainActivity.colorHighCell1 : MainActivity.mainActivity.colorHighCell2);
            }else {
                view.setBackgroundColor(row % 2 == 0 ? MainActivity.mainActivity.colorCell1 : MainActivity.mainActivity.colorCell2);
            }
            setupClickEventForView(row, column, view);

            return view;
        }

        /**
         * Stores row and column in the cell tag for the highlight timer and attaches a click
         * handler that looks up the stock when clicked. On the preferred list it offers to remove
         * that stock, labelled with its name; on other boards it offers to add it.
         */
        private void setupClickEventForView(final int row, final int column, View cell){
            // Row in the upper 32 bits, column in the lower 32; the highlight timer splits them
            // with the matching masks.
            cell.setTag((((long) row) << 32) | (long) column);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    Nexus existingDevice = getDevice(row);
                    final StockDataItem stockDataItem = existingDevice.stockData;
                    if (mMarketIndex == 3){
                        String message = String.format("%s", stockDataItem.stock_name);
                        MainActivity.mainActivity.displayRemovePreferedStocks(message, stockDataItem, mMarketIndex, mCategoryIndex, "Xoá");
                    }else {
                        MainActivity.mainActivity.displayAddPreferedStocks(stockDataItem);
                    }
                }
            });

        }

        /**
         * Group rows are hidden here and getHeight gives them 0 height, so only stock rows show.
         */
        private View getFamilyView(int row, int column, View convertView, ViewGroup parent) {
            View view;
            if (convertView == null) {
                view = MainActivity.mainActivity.getLayoutInflater().inflate(R.layout.item_table_family, parent, false);
            } else {
                view = convertView;
            }
            String data = column == -1 ? getFamily(row).name : "";
            ((TextView) view.findViewById(android.R.id.text1)).setText(data);
            view.setVisibility(View.GONE);
            return view;
        }

        /**
         * Converts dp to pixels: 60 dp at density 2.0 is 120 px.
         */
        @Override
        public int getWidth(int column) {
            return Math.round(widths[column + 1] * density);
        }
        @Override
        public int getHeight(int row) {
            // 35 dp for the header row, 0 for group rows, 40 dp for stock rows.
            return Math.round((row == -1 ? 35 : isFamily(row) ? 0 : 40) * density);
        }

        /**
         * 0 corner, 1 header row, 4 group row, 2 first column, 3 body. The group test comes before
         * the first-column test, so a group row's fixed cell is hidden as well.
         */
        @Override
        public int getItemViewType(int row, int column) {
            final int itemViewType;
            if (row == -1 && column == -1) {
                itemViewType = 0;
            } else if (row == -1) {
                itemViewType = 1;
            } else if (isFamily(row)) {
                itemViewType = 4;
            } else if (column == -1) {
                itemViewType = 2;
            } else {
                itemViewType = 3;
            }
            return itemViewType;
        }

        @Override
        public int getViewTypeCount() {
            return 5;
        }

        /**
         * Subtracts each group's size plus its own row until the counter reaches 0 or below;
         * landing on exactly 0 marks a group row. With one group of 10 stocks, row 0 is a group
         * row and row 4 gives 4 - 11 = -7, a stock row.
         */
        private boolean isFamily(int row) {
            int itemCounter = row;
            for (int i = 0; itemCounter > 0; i++) {
                if (i < familys.length) {
                    itemCounter -= (familys[i].size() + 1);
                }
            }
            return itemCounter == 0;
        }

        /**
         * Same walk as getDevice, stopping once the counter goes negative; the last group
         * subtracted is the one containing the row.
         */
        private NexusTypes getFamily(int row) {
            int itemCounter = row;
            int i = 0;
            while (itemCounter >= 0) {
                if (i < familys.length) {
                    itemCounter -= (familys[i].size() + 1);
                }
                i++;
            }
            return familys[i - 1];
        }

        /**
         * Walks the groups until the counter goes negative, then adds that group's size back to
         * get the position inside it. With one group of 10 stocks, row 3 gives 3 - 11 = -8 and
         * position -8 + 10 = 2, so table row r is list index r - 1.
         */
        private Nexus getDevice(int row) {
            int itemCounter = row;
            int i = 0;
            while (itemCounter >= 0) {
                if (i < familys.length) {
                    itemCounter -= (familys[i].size() + 1);
                }
                i++;
            }
            return familys[i - 1].get(itemCounter + familys[i - 1].size());
        }
    }
}
