/*
 * Shows a live price board for futures contracts in a scrolling table, with a strip of
 * market-index cells above it, and refreshes both by polling. When the fragment becomes visible it
 * starts three timers: a reload timer that calls loadData, a 40 ms timer that slides the index
 * cells left, and a 500 ms timer that recolours recently changed table cells. loadData fetches
 * futures rows through MainActivity's asyncT and index data through a StockLoaderApi, merges the
 * results into arrListAll[0].list and mMarketItems, then redraws on the UI thread. The reload
 * timer stops itself after one tick, so the next refresh is scheduled only when
 * actionAfterLoadingData runs after a load finishes.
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
import com.albeto.easytrading.priceboard.FutureStockDataItem;
import com.albeto.easytrading.priceboard.MarketDataItem;
import com.albeto.easytrading.priceboard.StockLoaderApi;
import com.albeto.easytrading.priceboard.StockLoaderApiCallback;
import com.albeto.easytrading.priceboard.TableFixHeaders;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends ThemeFragment and overrides its loadLayoutColor hook, so theme changes reach the table,
 * progress bar and background without rebuilding the view.
 */
public class FragmentPriceBoardFuture extends ThemeFragment {
    /**
     * Used only for the market-index strip; futures rows come from
     * MainActivity.mainActivity.asyncT instead.
     */
    private StockLoaderApi loaderApi = new StockLoaderApi();
    /**
     * Read by actionAfterLoadingData, which puts a value of 1 back to 0 before reloading, so a
     * clear-and-reload happens once per request and does not repeat.
     */
    private int afterLoadingAction = 0; // 0: reload on timer, 1: clear and reload
    /**
     * Guards against overlapping refreshes: set just before the two requests start and cleared
     * only in the futures callback, so while a futures request is pending loadData returns at
     * once.
     */
    private Boolean mIsLoadingFutureStocksData = false;
    /**
     * Separate guard for the market request; it is cleared only inside the StockLoaderApi
     * callback, so later market loads are skipped until that callback arrives.
     */
    private Boolean mIsLoadingMarketsData = false;
    /**
     * Passed to loadData as showLoading on the next reload tick and then cleared, so the progress
     * bar shows only on the first refresh after the fragment becomes visible.
     */
    public Boolean mIsFirstLoad = true;
    /**
     * Turned off when the user is not logged in; while false, loadData empties the table instead
     * of fetching. setUserVisibleHint(true) turns it back on.
     */
    private Boolean mAllowLoadData = true;
    /**
     * Column count reported to the table, not counting the fixed column at index -1. Body columns
     * 0..22 map to getTextForColumn(1..23), and column -1 maps to column 0, the contract name.
     */
    public int iColoum = 23;
    /**
     * Total row count, rebuilt by the adapter: one row per group plus one per contract.
     */
    public int iRow;
    private BaseTableAdapter baseTableAdapter = null;
    private TableFixHeaders tableFixHeaders = null;
    public int mMarketIndex = 0;
    public int mCategoryIndex = 0;
    private int mStocksTime = 0;
    private int mMarketsTime = 0;
    private Timer mTimer = null;
    private Timer mTimerReloadData = null;
    private Timer mTimerHighlight = null;
    /**
     * Display density in pixels per dp, used to size market cells and as the per-tick scroll step.
     */
    private double density;
    /**
     * Scrolling index cells, one per entry of mMarketItems and in the same order; setupMarketUI
     * binds them by position.
     */
    private ArrayList<View> mMarketViews = new ArrayList<View>();
    /**
     * Fixed index cells, created only for items named VN-INDEX or starting with HNX-INDEX or
     * VN30-INDEX, kept in the order those items appear in mMarketItems.
     */
    private ArrayList<View> mMarketViewsStatic = new ArrayList<View>();
    /**
     * Index data shared by both strips; loadMarketsData fills it and setupMarketUI reads it.
     */
    private ArrayList<MarketDataItem> mMarketItems = new ArrayList<MarketDataItem>();
    /**
     * Mirrors the last visibility hint; actionAfterLoadingData re-arms the reload timer only while
     * this is true.
     */
    private Boolean isVisible = true;

    /**
     * Row groups for the table; only one group exists, and every contract row lives in
     * arrListAll[0].list.
     */
    private NexusTypes[] arrListAll;

    View root, progress;
    ViewGroup rootContainer;
    LayoutInflater rootInflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setupMarketUI creates cells only when mMarketViews is empty, so both view lists are
        // emptied here. Otherwise, when this view is created again, it would go on binding cells
        // that belong to the previous layout.
        root = inflater.inflate(R.layout.layout_price_board, container, false);
        rootInflater = inflater;
        rootContainer = container;
        mMarketViews.clear();
        mMarketViewsStatic.clear();

        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        // Cached once per view creation; later used as a pixel size for cell layout params and for
        // the scroll step.
        density = dm.density;

        // Any exception during setup is swallowed, and root is still returned to the framework.
        try {
            // With the instance retained across configuration changes, fields such as mMarketItems
            // and the contract list keep their data while onCreateView runs again.
            setRetainInstance(true);

            MainActivity.setFontForContainer((ViewGroup) root, MainActivity.mainActivity);
            MainActivity.mainActivity.asyncT.getStockLoaderApiSource();

            progress = (View) root.findViewById(R.id.progressBar1);
            // Kept hidden until loadData is called with showLoading true; the futures callback
            // hides it again.
            progress.setVisibility(View.GONE);

            // A single group holds every contract; its header row is drawn collapsed by the
            // adapter.
            arrListAll = (new NexusTypes[]{
                    new NexusTypes("Mobiles")
            });

            tableFixHeaders = (TableFixHeaders) root.findViewById(R.id.table);
            // The adapter holds the same array, so changes to arrListAll[0].list appear once
            // notifyDataSetChanged runs.
            baseTableAdapter = new FamilyNexusAdapter(MainActivity.mainActivity, arrListAll);
            tableFixHeaders.setAdapter(baseTableAdapter);
        } catch (Exception ex) {

        }

        return root;
    }

    /**
     * Reapplies the colour fields of MainActivity. notifyDataSetChanged is needed because the
     * header and body cells read those colours each time they are bound.
     */
    @Override
    public void loadLayoutColor()
    {
         try
        {
            //Linear price
            RelativeLayout rlPriceBoard = (RelativeLayout) root.findViewById(R.id.rlPriceBoard);
            rlPriceBoard.setBackgroundColor(MainActivity.mainActivity.colorBackgroundContent);
            tableFixHeaders.setBackgroundColor(MainActivity.mainActivity.colorBackgroundContent);

            progress.setBackgroundColor(MainActivity.mainActivity.colorProgress);

            baseTableAdapter.notifyDataSetChanged();
        }
        catch (Exception ex)
        {

        }
    }

    /**
     * Drives the polling life cycle. Becoming visible resets the load flags and starts all three
     * timers; becoming hidden stops them and releases the keep-screen-on flag.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;

        try {
            if (isVisibleToUser) {
                // Lets loading resume after a login prompt, and makes the next reload tick show
                // the progress bar.
                mAllowLoadData = true;
                mIsFirstLoad = true;

                MainActivity.mainActivity.asyncT.getStockLoaderApiSource();

                // The preference defaults to 0 when the key is absent, so the screen is kept on
                // unless a non-zero value has been stored.
                if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("settingKeepsScreenOni", 0) == 0) {
                    //keep screen always on
                    if (this.getActivity() != null)
                        MainActivity.mainActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                // Each create method cancels its own previous timer first, so repeated visible
                // hints replace timers instead of stacking them.
                createAutoScrollTimer();
                createReloadDataTimer();
                createHighlightTimer();

                // Records a screen view named after the current title text in MainActivity.
                Tracker t = ((AnalyticsApplication) MainActivity.mainActivity.getApplication()).getDefaultTracker();
                t.setScreenName(MainActivity.mainActivity.mTitle.getText().toString());
                t.send(new HitBuilders.ScreenViewBuilder().build());
            } else{
                if (this.getActivity() != null)
                    MainActivity.mainActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                // Stopping the reload timer here does not cancel a request already in flight; its
                // callback will find isVisible false and will not re-arm polling.
                destroyAutoScrollTimer();
                destroyReloadTimer();
                destroyHighlightTimer();

                mIsFirstLoad = false;
            }
        }catch (Exception ex){

        }
    }

    @Override
    public void onDestroy() {
        // isVisible is cleared before the timers stop, so a load that completes after destruction
        // does not create a new reload timer through actionAfterLoadingData.
        isVisible = false;
        destroyAutoScrollTimer();
        destroyReloadTimer();
        destroyHighlightTimer();
        super.onDestroy();
    }

    /**
     * Runs on the UI thread because it touches the adapter. The list is emptied first so every row
     * is rebuilt from the next response, and loadData(false) skips the progress bar.
     */
    private void clearAndLoadData() {
        // Clear data and reload
         MainActivity.mainActivity.runOnUiThread(new Runnable() {
             @Override
             public void run() {
                 arrListAll[0].list.clear();
                 baseTableAdapter.notifyDataSetChanged();
                 loadData(false);
             }
        });

    }

    /**
     * Called after every futures load, whether it succeeds or fails, and after a failed market
     * load. Mode 0 schedules the next refresh only while visible; mode 1 performs one
     * clear-and-reload instead.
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
     * Schedules a 2 s repeating task, but the task cancels its own Timer on its first run, so in
     * practice this is a single refresh 2 s later. Polling continues only because each finished
     * load calls this method again.
     */
    private void createReloadDataTimer() {
        destroyReloadTimer();
        mTimerReloadData = new Timer();

        TimerTask TimerTaskProcess = new TimerTask() {
            @Override
            public void run() {
                try {
                    // The cancel runs on the Timer's background thread; the task already running
                    // still completes, and the actual load is posted to the UI thread.
                    if (mTimerReloadData != null) {
                        mTimerReloadData.cancel();
                        mTimerReloadData = null;
                    }

                    MainActivity.mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // mIsFirstLoad is read and cleared on the UI thread, so only this tick
                            // shows the progress bar.
                            loadData(mIsFirstLoad);
                            mIsFirstLoad = false;
                        }
                    });
                } catch (Exception ex) {
                }
            }
        };
        // The 2000 ms period never fires twice, because the task cancels the timer on its first
        // run.
        mTimerReloadData.schedule(TimerTaskProcess, 2000, 2000);
    }

    /**
     * Every 40 ms, about 25 times a second, moves each scrolling index cell left by (int) density
     * pixels; for example density 2.0 gives 2 px per tick, 50 px per second. A fractional density
     * such as 1.5 is truncated to 1 px.
     */
    private void createAutoScrollTimer() {
        destroyAutoScrollTimer();
        mTimer = new Timer();

        TimerTask TimerTaskProcess = new TimerTask() {
            @Override
            public void run() {
                MainActivity.mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            //move one by one
                            float max = 0f;
                            // First shifts every cell, tracking the largest right edge after the
                            // move. That edge becomes the spot where a cell leaving the screen is
                            // placed.
                            for (View v : mMarketViews) {
                                v.setX(v.getX() - (int) density);
                                if (max < v.getX() + v.getWidth()) {
                                    max = v.getX() + v.getWidth();
                                }
                            }

                            // A cell whose right edge has passed x = 0 is moved to the end of the
                            // row. For example, with 600 px cells, a cell at x = -601 has its
                            // right edge at -1 and jumps to the rightmost edge found above.
                            for (View v : mMarketViews) {
                                if (v.getX() + v.getWidth()  < 0) {
                                    v.setX(max);
                                }
                            }
                        }catch (Exception ex){

                        }
                    }
                });
            }
        };

        // First run is immediate; after that the step repeats every 40 ms until
        // destroyAutoScrollTimer cancels the Timer.
        mTimer.schedule(TimerTaskProcess, 0, 40); // 40ms
    }

    /**
     * Every 500 ms, on the UI thread, walks the body views held in tableFixHeaders.bodyViewTable
     * and repaints their backgrounds. A cell turns orange while its change timestamp lies in the
     * future, and otherwise goes back to the normal striped colour.
     */
    private void createHighlightTimer() {
        destroyHighlightTimer();
        mTimerHighlight = new Timer();

        TimerTask TimerTaskProcess = new TimerTask() {
            @Override
            public void run() {
                MainActivity.mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Only views with a tag are touched; getBody tags every body cell,
                            // while the fixed first column and the headers have no tag and are
                            // skipped.
                            Iterator<List<View>> it = tableFixHeaders.bodyViewTable.iterator();
                            while (it.hasNext()) {
                                for (View view : it.next()) {
                                    Object tag = view.getTag();
                                    if (tag != null) {
                                        long t = (Long) tag;
                                        // Decodes the tag written in getBody. For example row 3,
                                        // column 5 is stored as (3 << 32) | 5; masking the high
                                        // half and shifting right by 32 gives 3, and masking the
                                        // low half gives 5.
                                        long row = (t & 0xFFFFFFFF00000000l) >> 32;
                                        long column = t & 0x00000000FFFFFFFFl;

                                        // Table row 0 is the collapsed group row, so body row r
                                        // shows list item r - 1, the same index that getDevice
                                        // returns.
                                        Nexus device = arrListAll[0].list.get((int) row - 1);
                                        long time_ms = new Date().getTime();

                                        // Index column + 1 matches the column number used by
                                        // getTextForColumn. The stored value is compared with the
                                        // current epoch time in milliseconds, so the cell stays
                                        // orange until that moment passes.
                                        if (device.stockData.change_countdown[(int) column + 1] > time_ms) {
                                            view.setBackgroundColor(ContextCompat.getColor(MainActivity.mainActivity,R.color.colorOrange));

                                        } else {
                                            // Columns 4 and 5 use the highlight pair of colours,
                                            // and the parity of the row picks the stripe. This
                                            // matches getBody, so a cell reset here looks the same
                                            // as a freshly bound one.
                                            if (column == 4 || column == 5) {
                                                view.setBackgroundColor((row % 2 == 0)?MainActivity.mainActivity.colorHighCell1 :MainActivity.mainActivity.colorHighCell2);
                                            } else {
                                                view.setBackgroundColor((row % 2 == 0) ?MainActivity.mainActivity.colorCell1 :MainActivity.mainActivity.colorCell2);
                                            }

                                        }
                                    }
                                }
                            }
                        } catch (Exception ex) {
                        }
                    }
                });


            }
        };
        // Starts at once, then repeats every 500 ms.
        mTimerHighlight.schedule(TimerTaskProcess, 0, 500);
    }

    private void destroyAutoScrollTimer() {
        // Cancels the Timer and drops the reference, so a second destroy call does nothing and the
        // next create starts a new Timer.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    private void destroyReloadTimer() {
        if (mTimerReloadData != null) {
            mTimerReloadData.cancel();
            mTimerReloadData = null;
        }
    }

    private void destroyHighlightTimer() {
        if (mTimerHighlight != null) {
            mTimerHighlight.cancel();
            mTimerHighlight = null;
        }
    }

    float floatValueOf(String value) {
        return Float.valueOf(value.replace(",", ""));
    }

    public String stringToPriceChangeString(String str, int api_source)  {
        try {
            if (str != null) {
                float tmp = Float.parseFloat(str.replace(",", ""));
                if (tmp == 0) {
                    return "+0.00";
                } else {
                    if(api_source > 0) {
                        tmp = tmp/1000;
                    }
                    DecimalFormatSymbols custom = new DecimalFormatSymbols();
                    custom.setDecimalSeparator('.');
                    custom.setGroupingSeparator(',');
                    String market_format = "+#,###.##;-#";
                    DecimalFormat format = new DecimalFormat(market_format, custom);
                    str = format.format(tmp);
                }

            } else {
                str = "";
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return str;
    }

    /**
     * Starts one refresh cycle. It returns early while a futures load is pending or loading is
     * disabled, and a disabled state also empties the table. If the user is not logged in and the
     * fragment is visible, it disables loading, empties the table and shows the login-required
     * message.
     */
    public void loadData(boolean showLoading)
    {
        //check loading and token
        if(mIsLoadingFutureStocksData || !mAllowLoadData){
            // Emptying the table runs on the UI thread because loadData can be called from timer
            // paths as well as from the UI.
            if(!mAllowLoadData){
                MainActivity.mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.setVisibility(View.GONE);
                        arrListAll[0].list.clear();
                        baseTableAdapter.notifyDataSetChanged();
                    }
                });
            }
            return;
        }
        // Once mAllowLoadData is false, later calls take the early return above, so the message
        // appears only once. Because no load runs, actionAfterLoadingData is never reached and
        // polling stops until the fragment becomes visible again.
        if(!MainActivity.mainActivity.asyncT.isLogin() && this.getUserVisibleHint())
        {
            mAllowLoadData = false;
            MainActivity.mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progress.setVisibility(View.GONE);
                    arrListAll[0].list.clear();
                    baseTableAdapter.notifyDataSetChanged();
                    MainActivity.mainActivity.displayAPIErrorMessage("Yêu cầu đăng nhập", 511, null);
                }
            });
            return;
        }

        // Set before either request starts. Only the futures callback clears it, so the market
        // request does not hold back the next refresh.
        mIsLoadingFutureStocksData = true;

        if(showLoading) {
            progress.setVisibility(View.VISIBLE);
        }

        //load data for FutureStock
        loadFutureStockData();
        //load data for Markets
        loadMarketsData();
    }

    /**
     * Requests the futures list. The callback moves progress-bar and adapter work to the UI
     * thread, but parses the JSON and changes arrListAll[0].list in the callback itself.
     */
    private void loadFutureStockData() {
        MainActivity.mainActivity.asyncT.getFutureStocks(new EasyTradingApiCallback() {
            @Override
            public void onEasyTradingApiResult(int code, String data, String error) {
                MainActivity.mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.setVisibility(View.GONE);
                    }
                });
                // Cleared before parsing, so a reload timer created below can start the next load
                // even if parsing fails.
                mIsLoadingFutureStocksData = false;
                // Only a response with no error and code 200 or 201 is parsed; any other result is
                // logged, and polling is still re-armed.
                if (error == null && (code == 200 || code == 201)) {
                    try {
                        JSONArray array = new JSONArray(data);
                        int action = 0;
                        // When the response has the same length as the current list, each position
                        // is checked with isStockOf. If any check returns true, the whole list is
                        // emptied and rebuilt from this response.
                        if(array.length() == arrListAll[0].list.size()){
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                Nexus device = arrListAll[0].list.get(i);
                                if(device.stockData.isStockOf(obj.toString())){
                                    action = 1;
                                    break;
                                }
                            }
                        }
                        if(action==1){
                            arrListAll[0].list.clear();
                        }

                        for (int i = 0; i < array.length(); i++) {
                            String item = array.get(i).toString();

                            if (array.length() > 0) {
                                if (i < array.length() / 2) {
                                } else {
                                }
                            } else {
                                if (i < arrListAll[0].list.size() / 2) {
                                } else {
                                }
                            }

                            // Each element is converted back to text and parsed again as its own
                            // JSONObject.
                            JSONObject obj = new JSONObject(item);

                            //update data
                            String stockName = obj.getString("stockName");
                            // Rows are matched by stockName. A matching row is updated in place
                            // and keeps its position; an unknown name is appended. For example,
                            // list [A, B] and response [B, C, D] become [A, B, C, D], with B
                            // updated. Names missing from the response stay in the list, and a
                            // name repeated in one response updates the same row twice.
                            boolean needAddNew = true;
                            for (Nexus stockData : arrListAll[0].list) {
                                if (stockData.stockData.stock_name.equals(stockName)) {
                                    //update
                                    stockData.stockData.update(obj, 0);
                                    //update done
                                    needAddNew = false;
                                    break;
                                }
                            }
                            //if is new stock then insert new to list
                            if (needAddNew) {
                                FutureStockDataItem stock = new FutureStockDataItem();
                                stock.loadFromDict(obj, 0);
                                arrListAll[0].list.add(new Nexus(stock));
                            }

                        }

                        // The table redraw is posted to the UI thread after the list is final, so
                        // the adapter sees the full merge.
                        MainActivity.mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    baseTableAdapter.notifyDataSetChanged();
                                } catch (Exception ex) {
                                }
                            }
                        });
                    } catch (JSONException e) {
                        // A malformed response is only printed; actionAfterLoadingData below still
                        // runs, so polling goes on.
                        e.printStackTrace();
                    }

                    actionAfterLoadingData();
                } else {
                    Log.e("Tag", "finished: " + "error" + error + " .code:" + code);
                    actionAfterLoadingData();
                }
            }
        });
    }

    /**
     * Loads index data into mMarketItems. When asyncT.apiSource is 0 the payload is a JSON array
     * of arrays; for any other source it is '#'-separated text. Either way the strip is redrawn on
     * the UI thread.
     */
    private void loadMarketsData() {
        try {
            // A market request still pending causes this call to be skipped; the futures load
            // still went ahead.
            if(mIsLoadingMarketsData){
                return; // already loading
            }

            mIsLoadingMarketsData = true;
            loaderApi.loadData(-1, 0, 0, 0, MainActivity.mainActivity.asyncT.apiSource,
                    new StockLoaderApiCallback() {
                        @Override
                        public void onApiResult(int b, String internalErrorMsg, int nodeReload, String data, int downloadTime, String extraData, int extraFlag)
                        {
                            // Cleared as soon as the callback arrives, before parsing, whatever
                            // the outcome.
                            mIsLoadingMarketsData = false;
                            // Here extraData carries the error text, so success means no extraData
                            // and code 200 or 201. Success with null data does nothing and does
                            // not reschedule.
                            if (extraData == null && (b == 200 || b == 201)) {

                                //handle data
                                if (data != null) {
                                    if(MainActivity.mainActivity.asyncT.apiSource == 0) {
                                        try {
                                            JSONArray array = new JSONArray(data);
                                            boolean isUpdate = false;

                                            // At most the first five entries are used, because
                                            // names are given by position below. For example, a
                                            // response of 7 entries gives numberItem 5.
                                            int numberItem = array.length();
                                            if(numberItem > 5) {
                                                numberItem = 5;
                                            }

                                            // If the list holds fewer items than needed, it is
                                            // emptied and refilled with numberItem blank items.
                                            // For example, 0 items and numberItem 5 give 5 new
                                            // MarketDataItem objects.
                                            if(mMarketItems.size() < numberItem) {
                                                mMarketItems.clear();
                                                int dif = numberItem - mMarketItems.size();
                                                for (int i = 0; i < dif; i++) {
                                                    MarketDataItem market = new MarketDataItem((String) null);
                                                    mMarketItems.add(market);
                                                }
                                            }

                                            // The loop runs over the items in mMarketItems and
                                            // reads array element i for each one; each element is
                                            // itself an array, and only its first object is used.
                                            for(int i = 0; i<mMarketItems.size(); i++) {
                                                JSONArray array1 = (JSONArray)array.get(i);
                                                if(array1.length() > 0){
                                                    JSONObject item = (JSONObject) array1.get(0);
                                                    if(item != null) {
                                                        MarketDataItem marketDataItem = mMarketItems.get(i);
                                                        marketDataItem.update(item);
                                                        // Names are set by position, not taken from the
                                                        // payload, so index 0 always shows as VN-INDEX and
                                                        // so on up to HNX30-INDEX at index 4.
                                                        if(i == 0) {
                                                            marketDataItem.market_name = "VN-INDEX";
                                                        } else if(i == 1) {
                                                            marketDataItem.market_name = "HNX-INDEX";
                                                        } else if(i == 2) {
                                                            marketDataItem.market_name = "UPCOM";
                                                        } else if(i == 3) {
                                                            marketDataItem.market_name = "VN30-INDEX";
                                                        } else if(i == 4) {
                                                            marketDataItem.market_name = "HNX30-INDEX";
                                                        }
                                                        isUpdate = true;
                                                    }
                                                }
                                            }
                                            // The strip is redrawn only if at least one item was
                                            // updated.
                                            if(isUpdate) {
                                                MainActivity.mainActivity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        setupMarketUI();
                                                    }
                                                });
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        // A payload with no '^' anywhere is taken as a full
                                        // snapshot, so the list is cleared first. A component
                                        // without '^' updates the item that isStockOf matches, or
                                        // is appended if it starts with one of the listed index
                                        // prefixes; other new components are ignored. A component
                                        // containing '^' only updates matching items and never
                                        // adds one.
                                        String[] components = data.split("#");
                                        if(!data.contains("^")) {
                                            mMarketItems.clear();
                                        }
                                        for (String component: components) {
                                            if(!component.contains("^")) {
                                                Boolean shouldAddNew = true;
                                                for (MarketDataItem item: mMarketItems) {
                                                    if(item.isStockOf(component)){
                                                        item.update(component);
                                                        shouldAddNew = false;
                                                        break;
                                                    }
                                                }
                                                if (shouldAddNew && (component.startsWith("VNINDEX|") || component.startsWith("VN30INDEX|") || component.startsWith("VN100|") || component.startsWith("HNXINDEX|") || component.startsWith("HNX30|") || component.startsWith("UPCOMINDEX|"))) {
                                                    MarketDataItem item = new MarketDataItem(component);
                                                    mMarketItems.add(item);
                                                }
                                            } else {
                                                for (MarketDataItem item: mMarketItems) {
                                                    if (item.isStockOf(component)) {
                                                        item.update(component);
                                                    }
                                                }
                                            }
                                        }
                                        // For the text format the strip is redrawn after every
                                        // successful response, even when nothing matched.
                                        MainActivity.mainActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                setupMarketUI();
                                            }
                                        });
                                    }
                                }
                            } else {
                                // A failed market load also schedules the next refresh, in the
                                // same way as a finished futures load.
                                Log.e("Tag", "finished: " + "error" + extraData + " .code:" + b);
                                actionAfterLoadingData();
                            }
                        }
                    });
        } catch (Exception ex) {
        }
    }

    /**
     * Runs on the UI thread. It lazily creates cells in two strips, a scrolling strip with one
     * cell per index and a fixed strip for three main indices, then binds every item to its cells.
     * Cells are only ever added; when mMarketItems shrinks, the extra cells stay in place
     * unchanged.
     */
    private void setupMarketUI() {

        try {
            LinearLayout llMartketView = (LinearLayout) root.findViewById(R.id.layout_market_info);
            LinearLayout llMartketView_Static = (LinearLayout) root.findViewById(R.id.layout_market_info1);
            LinearLayout llMarketsInfo = (LinearLayout) root.findViewById(R.id.llMartketView);
            llMarketsInfo.setVisibility(View.VISIBLE);

            //get screen size
            DisplayMetrics displaymetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            // Screen width in pixels; each fixed cell takes a third of it.
            int screen_with = displaymetrics.widthPixels;

            // add more items
            if(mMarketViews.size() == 0){
                // First build: one scrolling cell for every item, plus a fixed cell for each item
                // that passes the name test.
                int static_index = 0;
                for (int i = 0; i < mMarketItems.size(); i++) {
                    if (mMarketItems.get(i).market_name.equals("VN-INDEX") ||
                            mMarketItems.get(i).market_name.startsWith("HNX-INDEX") ||
                            mMarketItems.get(i).market_name.startsWith("VN30-INDEX")) {

                        // Fixed cells are one third of the screen wide and 36 dp tall. Each one
                        // after the first gets a left margin equal to the current width of the
                        // previous fixed cell plus 10 dp.
                        RelativeLayout.LayoutParams lparam = new RelativeLayout.LayoutParams((int) screen_with / 3, (int) (36 * density));
                        if (static_index > 0)
                            lparam.setMargins((int) mMarketViewsStatic.get(static_index - 1).getWidth() + (int) (10 * density), 0, 0, 0);
                        View view = rootInflater.inflate(R.layout.cell_market_static_info, rootContainer, false);
                        view.setLayoutParams(lparam);
                        llMartketView_Static.addView(view);
                        mMarketViewsStatic.add(view);
                        static_index++;
                    }

                    // Scrolling cells are 300 dp wide and laid end to end with a left margin of i
                    // × 300 dp. For example, at density 2 the cell at i = 2 starts at 1200 px.
                    // After that the auto-scroll timer moves them with setX.
                    RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams((int) (300 * density), (int) (36 * density));
                    if (i > 0) {
                        param.setMargins((int) (i * 300 * density), 0, 0, 0);

                    }
                    View view = rootInflater.inflate(R.layout.cell_market_info, rootContainer, false);
                    view.setLayoutParams(param);
                    llMartketView.addView(view);

                    mMarketViews.add(view);
                }
            } else if(mMarketViews.size() < mMarketItems.size()) {
                // Later calls add cells only for items past the current cell count, starting at
                // index count so that new cells continue the same 300 dp row.
                int count = mMarketViews.size();
                int n = mMarketItems.size() - mMarketViews.size();
                int static_index = mMarketViewsStatic.size();
                for (int i = 0; i < n; i++) {
                    if(mMarketItems.get(count + i).market_name.equals("VN-INDEX") ||
                            mMarketItems.get(count + i).market_name.startsWith("HNX-INDEX") ||
                            mMarketItems.get(count + i).market_name.startsWith("VN30-INDEX")) {
                        RelativeLayout.LayoutParams lparam = new RelativeLayout.LayoutParams((int) screen_with / 3, (int) (36 * density));
                        if (static_index > 0)
                            lparam.setMargins((int) mMarketViewsStatic.get(static_index - 1).getWidth() + (int) (10 * density), 0, 0, 0);
                        View view = rootInflater.inflate(R.layout.cell_market_static_info, rootContainer, false);
                        view.setLayoutParams(lparam);
                        llMartketView_Static.addView(view);
                        mMarketViewsStatic.add(view);
                        static_index++;
                    }
                    RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams((int) (300 * density), (int) (36 * density));
                        param.setMargins((int) ((count + i) * 300 * density), 0, 0, 0);

                    View view = rootInflater.inflate(R.layout.cell_market_info, rootContainer, false);
                    view.setLayoutParams(param);
                    llMartketView.addView(view);

                    mMarketViews.add(view);
                }
            }

            // update Market data
            int count_static = 0;
            int count = 0;
            Iterator<MarketDataItem> it = mMarketItems.iterator();
            while (it.hasNext()) {
                MarketDataItem item = it.next();
                if(item.market_name.equals("VN-INDEX") ||
                        item.market_name.startsWith("HNX-INDEX") ||
                        item.market_name.startsWith("VN30-INDEX")) {

                    View view = mMarketViewsStatic.get(count_static);
                    TextView txtMarket = (TextView) view.findViewById(R.id.marketID);
                    TextView txtIndex = (TextView) view.findViewById(R.id.marketValue);
                    TextView txtIndexChange = (TextView) view.findViewById(R.id.marketValueChange);
                    TextView txtIndexSymbol = (TextView) view.findViewById(R.id.marketValueIndicator);
                    TextView txtMarketStatus = (TextView) view.findViewById(R.id.marketStatus);
                    txtMarket.setTextSize(this.getResources().getDimension(R.dimen.table_cell_text_size_markets_static));
                    txtIndex.setTextSize(this.getResources().getDimension(R.dimen.table_cell_text_size_markets_static));
                    txtIndexChange.setTextSize(this.getResources().getDimension(R.dimen.table_cell_text_size_markets_static));
                    txtIndexSymbol.setTextSize(this.getResources().getDimension(R.dimen.table_cell_text_size_markets_static));
                    txtMarketStatus.setTextSize(this.getResources().getDimension(R.dimen.table_cell_text_size_markets_static));

                    setMarketCell(item, txtMarket, txtIndex, txtIndexChange, txtIndexSymbol, txtMarketStatus);
                    count_static++;
                }

                View view = mMarketViews.get(count);

                TextView txtMarket = (TextView) view.findViewById(R.id.marketID);
                TextView txtIndex = (TextView) view.findViewById(R.id.marketValue);
                TextView txtIndexSymbol = (TextView) view.findViewById(R.id.marketValueIndicator);
                TextView txtIndexChange = (TextView) view.findViewById(R.id.marketValueChange);
                TextView txtTotalStockTradedQualtity = (TextView) view.findViewById(R.id.totalTradedQualtity);
                TextView txtTotalStockTradedValue = (TextView) view.findViewById(R.id.totalTradedValue);
                TextView txtMarketUpCount = (TextView) view.findViewById(R.id.marketUpCount);
                TextView txtMarketCeilCount = (TextView) view.findViewById(R.id.marketCeilCount);
                TextView txtMarketUnchangeCount = (TextView) view.findViewById(R.id.marketUnchangeCount);
                TextView txtMarketNACount = (TextView) view.findViewById(R.id.marketNACount);
                TextView txtMarketDownCount = (TextView) view.findViewById(R.id.marketDownCount);
                TextView txtMarketFloorCount = (TextView) view.findViewById(R.id.marketFloorCount);
                TextView txtMarketTradingStatus = (TextView) view.findViewById(R.id.marketStatus);
                TextView txtMarketUpSeparator = (TextView) view.findViewById(R.id.marketUpSeparator);
                TextView txtMarketRefSeparator = (TextView) view.findViewById(R.id.marketRefSeparator);
                TextView txtMarketDownSeparator = (TextView) view.findViewById(R.id.marketDownSeparator);

                // Ceiling, N/A and floor counts and their separators are hidden for source 0 and
                // shown for other sources. Visibility is set on every bind, so a change of source
                // takes effect at the next refresh.
                if(MainActivity.mainActivity.asyncT.apiSource == 0) {
                    txtMarketUpSeparator.setVisibility(View.GONE);
                    txtMarketRefSeparator.setVisibility(View.GONE);
                    txtMarketDownSeparator.setVisibility(View.GONE);
                    txtMarketCeilCount.setVisibility(View.GONE);
                    txtMarketNACount.setVisibility(View.GONE);
                    txtMarketFloorCount.setVisibility(View.GONE);
                } else {
                    txtMarketUpSeparator.setVisibility(View.VISIBLE);
                    txtMarketRefSeparator.setVisibility(View.VISIBLE);
                    txtMarketDownSeparator.setVisibility(View.VISIBLE);
                    txtMarketCeilCount.setVisibility(View.VISIBLE);
                    txtMarketNACount.setVisibility(View.VISIBLE);
                    txtMarketFloorCount.setVisibility(View.VISIBLE);
                }

                setMarketCell(item, txtMarket, txtIndex, txtIndexChange, txtIndexSymbol, txtMarketTradingStatus);

                // A missing field or the text "null" counts as 0. For source 0 the volume is
                // divided by one million before the "Triệu" suffix; for example 12,345,678 becomes
                // 12.35. A non-numeric value throws, which is caught and printed below and stops
                // binding the rest of the items.
                double totalTradedQualtity = 0;
                if(item.total_stocks != null && !item.total_stocks.equals("null")) {
                    totalTradedQualtity = Double.valueOf(item.total_stocks);
                    if(MainActivity.mainActivity.asyncT.apiSource == 0) {
                        totalTradedQualtity = totalTradedQualtity / 1000000;
                    }
                }

                double totalTradedValue = 0;
                if(item.total_value != null && !item.total_value.equals("null")) {
                    // The traded value is shown as received, with no scaling, before the "Tỷ"
                    // suffix.
                    totalTradedValue = Double.valueOf(item.total_value);
                }

                DecimalFormatSymbols custom = new DecimalFormatSymbols();
                custom.setDecimalSeparator('.');
                custom.setGroupingSeparator(',');
                // Groups by thousands with ',' and rounds to at most two decimals, with '.' as the
                // decimal separator whatever the device locale.
                String market_format = "#,###.##";
                DecimalFormat format = new DecimalFormat(market_format, custom);
                String totalTradedQualtityString = format.format(totalTradedQualtity) + " Triệu";
                String totalTradedValueString = format.format(totalTradedValue) + " Tỷ";
                txtTotalStockTradedQualtity.setText(totalTradedQualtityString);
                txtTotalStockTradedValue.setText(totalTradedValueString);

                // The up, ceiling, unchanged, N/A, down and floor counts are set as raw strings
                // with no formatting.
                txtMarketUpCount.setText(item.up_stocks_count);

                txtMarketCeilCount.setText(item.ceil_stocks_count);

                txtMarketUnchangeCount.setText(item.ref_stocks_count);

                txtMarketNACount.setText(item.inactive_stocks_count);

                txtMarketDownCount.setText(item.down_stocks_count);
                txtMarketFloorCount.setText(item.floor_stocks_count);

                count++;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fills the name, index, change and status texts, then colours the texts by the sign of the
     * change. For sources other than 0 the index and change are divided by 100; for source 0 the
     * raw values overwrite those results.
     */
    public void setMarketCell(MarketDataItem item, TextView txtMarket, TextView txtIndex, TextView txtIndexChange, TextView txtIndexSymbol, TextView txtMarketTradingStatus) {
        txtMarket.setText(item.market_name);

        //up or down
        double change_value = 0, index_value = 0, percent = 0;
        if(item.change_value != null && !item.change_value.equals("null")) {
            change_value = Double.valueOf(item.change_value) / 100;
        }

        if (item.index_value != null && !item.index_value.equals("null")) {
            index_value = Double.valueOf(item.index_value) / 100;
        }

        if(MainActivity.mainActivity.asyncT.apiSource == 0) {
            if(item.change_value != null && !item.change_value.equals("null")) {
                change_value = Double.valueOf(item.change_value);
            }

            if(item.index_value != null && !item.index_value.equals("null")) {
                index_value = Double.valueOf(item.index_value);
            }
        }

        // The percent is taken against the previous level, index minus change. For example index
        // 1050 and change 10 give 10 / 1040 × 100 ≈ 0.96, shown as "10 (+0.96%)". When the
        // previous level is 0 the percent stays 0.
        double diffValue = index_value - change_value;
        if(diffValue != 0) {
            percent = change_value / diffValue * 100;
        }

        DecimalFormatSymbols custom = new DecimalFormatSymbols();
        custom.setDecimalSeparator('.');
        custom.setGroupingSeparator(',');
        // The positive pattern adds an explicit '+'. The negative pattern "-#" takes only its '-'
        // prefix and reuses the positive pattern's number format, so -0.5 prints as "-0.5".
        String market_format = "+#,###.##;-#";
        DecimalFormat format = new DecimalFormat(market_format, custom);

        String market_format1 = "#,###.##";
        DecimalFormat format1 = new DecimalFormat(market_format1, custom);

        txtIndex.setText(format1.format(index_value));
        String textChangeString = format1.format(change_value) +  String.format(" (%s%%)", format.format(percent));
        txtIndexChange.setText(textChangeString);

        // Known status codes are replaced with Vietnamese labels; both CLOSED and CLOSE map to the
        // same label, and any other code is shown unchanged.
        if(item.market_status.equals("OPEN")) {
            txtMarketTradingStatus.setText("Mở cửa");
        } else if(item.market_status.equals("PRE-OPEN")) {
            txtMarketTradingStatus.setText("Mở phiên");
        } else if(item.market_status.equals("CONT")) {
            txtMarketTradingStatus.setText("Liên tục");
        } else if(item.market_status.equals("BREAK")) {
            txtMarketTradingStatus.setText("Dừng");
        } else if(item.market_status.equals("PRE-CLOSE")) {
            txtMarketTradingStatus.setText("Chốt phiên");
        } else if(item.market_status.equals("CLOSED")) {
            txtMarketTradingStatus.setText("Đóng cửa");
        } else if(item.market_status.equals("CLOSE")) {
            txtMarketTradingStatus.setText("Đóng cửa");
        }  else if(item.market_status.equals("RUN-OFF")) {
            txtMarketTradingStatus.setText("Thoả thuận");
        } else {
            txtMarketTradingStatus.setText(item.market_status);
        }

        // A negative change gets a red down triangle, zero a yellow square, and a positive change
        // a green up triangle; the change text takes the same colour.
        if (change_value < 0) {
            txtIndexSymbol.setText("\u25bc");
            txtIndexSymbol.setTextColor(ContextCompat.getColor(MainActivity.mainActivity, R.color.colorRed));
            txtIndexChange.setTextColor(ContextCompat.getColor(MainActivity.mainActivity, R.color.colorRed));
        } else if (change_value == 0) {
            txtIndexSymbol.setText("\u25a0");
            txtIndexSymbol.setTextColor(ContextCompat.getColor(MainActivity.mainActivity, R.color.colorYellow));
            txtIndexChange.setTextColor(ContextCompat.getColor(MainActivity.mainActivity, R.color.colorYellow));
        } else {
            txtIndexSymbol.setText("\u25b2");
            txtIndexSymbol.setTextColor(ContextCompat.getColor(MainActivity.mainActivity, R.color.colorGreen));
            txtIndexChange.setTextColor(ContextCompat.getColor(MainActivity.mainActivity, R.color.colorGreen));
        }

        // The name and index copy the symbol's colour list, so all of them share the direction
        // colour.
        txtMarket.setTextColor(txtIndexSymbol.getTextColors());
        txtIndex.setTextColor(txtIndexSymbol.getTextColors());
    }

    //view adapter
    public class FamilyNexusAdapter extends BaseTableAdapter{

        /**
         * Holds 24 titles. Index 0 is the corner cell, and headers[column + 1] serves columns
         * 0..22, so indices 1..23 line up with getTextForColumn.
         */
        private final String[] headers = {"Mã CK", "Đáo Hạn", "D.Mua 3","D.Mua 2","D.Mua 1","Kh.Lệnh","T.Đổi","D.Bán 1","D.Bán 2","D.Bán 3","Tổng GD","T.Thuận","NN Mua", "NN Bán", "TC", "Sàn", "Trần", "Mở Cửa","Giá Cao","Giá Thấp", "Đóng Cửa", "KL Mở(OI)","T.Đổi(OI)","T.Thái HĐ"};
        /**
         * Widths in dp, indexed by column + 1. Columns -1..22 reach only indices 0..23, and index
         * 0, 75 dp, is the fixed first column.
         */
        private final int[] widths = {75, 75,60,60,60,60,60,60,60,60,60,60, 60, 60, 60, 70,  60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, 60, };
        private NexusTypes[] familys = null;
        private final float density;

        /**
         * Computes the outer iRow from the groups: one row per group plus one per contract. For
         * example, one group with 20 contracts gives 21 rows, with row 0 as the collapsed group
         * row.
         */
        public FamilyNexusAdapter(Context context, NexusTypes[] familys) {
            this.familys = familys;
            this.density = context.getResources().getDisplayMetrics().density;

            iRow = 0;
            iRow += this.familys.length;

            for(NexusTypes f:this.familys){
                iRow += f.size();
            }
        }


        /**
         * iRow is recomputed before the base class notifies, so the table reads the new row count.
         * Changes to the list must be followed by this call.
         */
        @Override
        public void notifyDataSetChanged(){
            iRow = 0;
            iRow += this.familys.length;

            for(NexusTypes f:this.familys){
                iRow += f.size();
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
         * Chooses a builder by view type, 0 to 4 from getItemViewType; any other type throws.
         */
        @Override
        public View getView(int row, int column, View convertView, ViewGroup parent) {
            final View view;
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

        /**
         * Corner cell above the fixed column, showing the first header title.
         */
        private View getFirstHeader(int row, int column, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = MainActivity.mainActivity.getLayoutInflater().inflate(R.layout.item_table_header_first, parent, false);
            }

            view.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);
            ((TextView) view.findViewById(android.R.id.text1)).setText(headers[0]);
            ((TextView) view.findViewById(android.R.id.text1)).setTextColor(ContextCompat.getColor(MainActivity.mainActivity, R.color.colorText));
            return view;
        }

        /**
         * Columns 4 and 5, last match and change, get the highlight title colour and default text
         * colour; the other headers use the normal title colour with grey text.
         */
        private View getHeader(int row, int column, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = MainActivity.mainActivity.getLayoutInflater().inflate(R.layout.item_table_header, parent, false);
            }
            ((TextView) view.findViewById(android.R.id.text1)).setText(headers[column + 1]);

            if (column == 4||column == 5 ) {
                view.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitleHigh);
                ((TextView) view.findViewById(android.R.id.text1)).setTextColor(ContextCompat.getColor(MainActivity.mainActivity, R.color.colorText));
            } else {
                view.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);
                ((TextView) view.findViewById(android.R.id.text1)).setTextColor(Color.GRAY);
            }
            return view;
        }

        /**
         * Fixed left column, column -1, showing contract names from getTextForColumn(0), striped
         * by row parity. It gets no tag, so the highlight timer leaves it alone.
         */
        private View getFirstBody(int row, int column, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = MainActivity.mainActivity.getLayoutInflater().inflate(R.layout.item_table_first, parent, false);
            }
            view.setBackgroundColor((row % 2 == 0) ? MainActivity.mainActivity.colorCell1 : MainActivity.mainActivity.colorCell2);
            ((TextView) view.findViewById(android.R.id.text1)).setText(getDevice(row).getTextForColumn(column + 1, (TextView) view.findViewById(android.R.id.text1)));
            return view;
        }

        /**
         * Binds a body cell with text and colour from getTextForColumn(column + 1) and a striped
         * background. The row and column tag is rewritten on every bind, so a recycled view always
         * carries the position the highlight timer should decode.
         */
        private View getBody(int row, int column, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = MainActivity.mainActivity.getLayoutInflater().inflate(R.layout.item_table, parent, false);
            }
            ((TextView) view.findViewById(android.R.id.text1)).setText(getDevice(row).getTextForColumn(column + 1, (TextView) view.findViewById(android.R.id.text1)));

            if (column == 4 || column == 5) {
                view.setBackgroundColor((row % 2 == 0) ? MainActivity.mainActivity.colorHighCell1 : MainActivity.mainActivity.colorHighCell2);

            } else {
                view.setBackgroundColor((row % 2 == 0) ? MainActivity.mainActivity.colorCell1 : MainActivity.mainActivity.colorCell2);
            }

            // row in the high 32 bits, column in the low 32 bits
            view.setTag(column | (((long)row) << 32));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

            return view;
        }

        /**
         * The group row is made GONE and getHeight gives it height 0, so the single group never
         * shows a header; its name is set only for column -1.
         */
        private View getFamilyView(int row, int column, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = MainActivity.mainActivity.getLayoutInflater().inflate(R.layout.item_table_family, parent, false);
            }

            String text = "";
            if (column == -1)
                text = getFamily(row).name;

            ((TextView) view.findViewById(android.R.id.text1)).setText(text);

            //hide this view
            view.setVisibility(View.GONE);
            return view;
        }

        /**
         * Converts dp to pixels and rounds; for example column -1 at density 2 is 75 × 2 = 150 px.
         */
        @Override
        public int getWidth(int column) {
            return Math.round(widths[column + 1] * density);
        }

        /**
         * The header row is 35 dp, group rows 0, and contract rows 40 dp, all scaled by density.
         */
        @Override
        public int getHeight(int row) {
            int defaultHeight = (row == -1) ? 35 : (isFamily(row)) ? 0 : 40;
            return Math.round(defaultHeight * density);
        }

        @Override
        public int getItemViewType(int row, int column) {
            // The corner (-1, -1) is type 0, other cells of row -1 type 1, any group row type 4,
            // column -1 type 2, and every other cell type 3.
            return (row == -1 && column == -1) ? 0 : (row == -1) ? 1 : isFamily(row) ? 4 : (column == -1) ? 2 : 3;
        }

        @Override
        public int getViewTypeCount() {
            return 5;
        }

        /**
         * Subtracts each group's size plus one until row is no longer positive; it reaches exactly
         * 0 only on a group row. For example, with one group of 20, row 0 gives true, and row 5
         * becomes 5 - 21 = -16, giving false. Callers pass rows below iRow.
         */
        private boolean isFamily(int row) {
            int i = 0;
            while (row > 0) {
                if (i < familys.length)
                    row -= familys[i].size() + 1;
                i++;
            }
            return row == 0;
        }

        private NexusTypes getFamily(int row) {
            int i = 0;
            // Uses >= so row 0 is also subtracted; the loop stops in the group whose block holds
            // the row. For example, row 0 becomes -21 with i = 1, which returns familys[0].
            while (row >= 0) {
                if (i < familys.length)
                    row -= familys[i].size() + 1;
                i++;
            }
            return familys[i - 1];
        }

        private Nexus getDevice(int row) {
            int i = 0;
            // After the loop, row is a negative offset from the end of its group's block, and
            // adding the size gives the index inside the group. For example, with a group of 20,
            // row 5 becomes -16, then -16 + 20 = 4, which is item r - 1.
            while (row >= 0) {
                if (i < familys.length) {
                    row -= familys[i].size() + 1;
                }
                i++;
            }
            return familys[i - 1].get(row + familys[i - 1].size());
        }
    }

    //model
    private class NexusTypes {
        private final String name;
        private final List<Nexus> list;

        /**
         * The list starts empty and is filled by loadFutureStockData.
         */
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
     * One table row: wraps a single FutureStockDataItem and formats its fields per column.
     */
    private class Nexus
    {
        public FutureStockDataItem stockData = null;
        Timer mTimerChangeCoundown = null;

        private Nexus(FutureStockDataItem stock)
        {
            this.stockData = stock;
            // Each new row sets the outer column count back to 23.
            iColoum = 23;
        }

        /**
         * Strips ',' grouping before parsing; used to read the last and reference prices for the
         * percent column.
         */
        float floatValueOf(String value) {
            return Float.valueOf(value.replace(",", ""));
        }

        /**
         * Column numbers 0..23 follow the headers array. The method also sets tv's text colour
         * from the item's colour code, or code 0 for columns without one. If any step throws, the
         * error is logged, the colour is left unchanged, and the text built so far is returned,
         * "..." if nothing was built yet.
         */
        public String getTextForColumn(int column, TextView tv) {
            String str = "...";

            try {
                int color_code = 0;
                switch (column) {
                    case 0:
                        str = stockData.stock_name;
                        color_code = stockData.listing_status_color;
                        break;
                    case 1:
                        // The expiry date arrives as yyyyMMdd and is shown as dd/MM/yyyy; text
                        // that does not parse falls to the catch below.
                        Date date1 = new SimpleDateFormat("yyyyMMdd").parse(stockData.done_date);
                        SimpleDateFormat formatter1 = new SimpleDateFormat("dd/MM/yyyy");
                        str = formatter1.format(date1);
                        break;
                    case 2:
                        str = stringToPriceString(stockData.b_qtty_3) + "\n" + stringToQualtityString(stockData.b_qtty_3_qualtity);
                        color_code = stockData.b_qtty_3_color;
                        break;
                    case 3:
                        str = stringToPriceString(stockData.b_qtty_2) + "\n" + stringToQualtityString(stockData.b_qtty_2_qualtity);
                        color_code = stockData.b_qtty_2_color;
                        break;
                    case 4:
                        str = stringToPriceString(stockData.b_qtty_1) + "\n" + stringToQualtityString(stockData.b_qtty_1_qualtity);
                        color_code = stockData.b_qtty_1_color;
                        break;
                    case 5:
                        str = stringToPriceString(stockData.last_price) + "\n" + stringToQualtityString(stockData.last_qtty);
                        color_code = stockData.last_price_color;
                        break;
                    case 6:
                        // The percent line is recomputed from the last and reference prices rather
                        // than read from a field, and only when pct_change is non-empty. For
                        // example, last 1050 and reference 1000 give (1050 - 1000) × 100 / 1000 =
                        // 5, shown as "(+5%)".
                        String pct_change_modifiled = "";
                        if (stockData.pct_change != null && !stockData.pct_change.isEmpty()) {
                            float last_price = floatValueOf(stockData.last_price);
                            float ref_price = floatValueOf(stockData.ref_price);
                            float change_value = last_price - ref_price;
                            float pct_change = change_value*100/ref_price;

                            DecimalFormatSymbols custom = new DecimalFormatSymbols();
                            custom.setDecimalSeparator('.');
                            custom.setGroupingSeparator(',');
                            String market_format = "+#,###.##;-#";

                            DecimalFormat format = new DecimalFormat(market_format, custom);
                            String value = format.format(pct_change);
                            pct_change_modifiled = String.format("(%s%%)", value);
                        }

                        // The first line divides the raw change by 100 and keeps its sign; for
                        // example "50" becomes "+0.5".
                        str = stringToPriceChangeString(stockData.pct_change) + "\n" + pct_change_modifiled;
                        color_code = stockData.pct_change_color;

                        break;
                    case 7:
                        str = stringToPriceString(stockData.s_qtty_1) + "\n" + stringToQualtityString(stockData.s_qtty_1_qualtity);
                        color_code = stockData.s_qtty_1_color;
                        break;
                    case 8:
                        str = stringToPriceString(stockData.s_qtty_2) + "\n" + stringToQualtityString(stockData.s_qtty_2_qualtity);
                        color_code = stockData.s_qtty_2_color;
                        break;
                    case 9:
                        str = stringToPriceString(stockData.s_qtty_3) + "\n" + stringToQualtityString(stockData.s_qtty_3_qualtity);
                        color_code = stockData.s_qtty_3_color;
                        break;
                    case 10:
                        str = stringToQualtityString(stockData.traded_quantity);
                        break;
                    case 11:
                        str = stringToQualtityString(stockData.agreed_quantity);
                        break;
                    case 12:
                        str = stringToQualtityString(stockData.foreign_buy );
                        break;
                    case 13:
                        str = stringToQualtityString(stockData.foreign_sell);
                        break;
                    case 14:
                        str = stringToPriceString(stockData.ref_price);
                        color_code = stockData.ref_price_color;
                        break;
                    case 15:
                        str = stringToPriceString(stockData.floor_price);
                        color_code = stockData.floor_price_color;
                        break;
                    case 16:
                        str = stringToPriceString(stockData.ceil_price);
                        color_code = stockData.ceil_price_color;
                        break;
                    case 17:
                        str = stringToPriceString(stockData.open_price);
                        break;
                    case 18:
                        str = stringToPriceString(stockData.max_price );
                        color_code = stockData.max_price_color;
                        break;
                    case 19:
                        str = stringToPriceString(stockData.min_price);
                        color_code = stockData.min_price_color;
                        break;
                    case 20:
                        str = stringToPriceString(stockData.close_price);
                        break;
                    case 21:
                        str = stringToQualtityString(stockData.oi_qualtity);
                        break;
                    case 22:
                        str = stringToPriceString(stockData.oi_change);
                        break;
                    case 23:
                        str = stockData.contract_status;
                        break;
                    default:
                        break;
                }

                // Only these exact texts, a bare "null" or "null" joined to a newline, are
                // blanked.
                if(str.equals("null")||str.equals("null \n")||str.equals("\n null")){
                    str = "";
                }
                if (tv != null)
                    tv.setTextColor(stockData.systemColor(color_code));
            }
            catch (Exception ex)
            {
                Log.e("future", ex.toString());
            }
            return str;
        }

        /**
         * Parses without stripping commas. A zero is blanked only when the text is shorter than 3
         * characters, so "0" becomes empty but "0.00" stays as it is. Other values are divided by
         * 100 and printed without grouping; for example "123456" becomes "1234.56". Text that does
         * not parse is returned unchanged.
         */
        public String stringToPriceString(String str) {
            try {
                if (str != null) {
                    float tmp = Float.parseFloat(str);
                    if (tmp == 0) {
                        if (str.length() < 3) {
                            str = "";
                        }
                    } else {
                        DecimalFormatSymbols custom = new DecimalFormatSymbols();
                        custom.setDecimalSeparator('.');
                        custom.setGroupingSeparator(',');
                        String market_format = "###.##";
                        DecimalFormat format = new DecimalFormat(market_format, custom);
                        str = format.format(tmp/100);
                    }

                } else {
                    str = "";
                }
            } catch (Exception ex) {
            }
            return str;
        }

        /**
         * A zero always shows as "+0.00". Other values are divided by 100 with an explicit sign;
         * for example "-250" becomes "-2.5". Null becomes empty, and unparsable text is returned
         * unchanged after its stack trace is printed.
         */
        public String stringToPriceChangeString(String str)  {
            try {
                if (str != null) {
                    float tmp = Float.parseFloat(str.replace(",", ""));
                    if (tmp == 0) {
                        return "+0.00";
                    } else {
                        DecimalFormatSymbols custom = new DecimalFormatSymbols();
                        custom.setDecimalSeparator('.');
                        custom.setGroupingSeparator(',');
                        String market_format = "+#,###.##;-#";
                        DecimalFormat format = new DecimalFormat(market_format, custom);
                        str = format.format(tmp/100);
                    }
                } else {
                    str = "";
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            return str;
        }

        /**
         * Strips both ',' and '.' before parsing, treating each as a thousands mark, so "1.234" is
         * read as 1234. A zero is blanked. Other values are printed with US grouping; for example
         * "1234567" becomes "1,234,567". Unparsable text is returned unchanged.
         */
        public String stringToQualtityString(String str) {
            try {
                if (str != null) {
                    String plain = str;
                    if(plain.contains(","))
                        plain = plain.replaceAll(",", "");
                    if(plain.contains("."))
                        plain = plain.replace(".", "");
                    float tmp = Float.parseFloat(plain);
                    if (tmp == 0) {
                        str= "";
                    } else {
                        DecimalFormat format = (DecimalFormat) NumberFormat.getInstance(Locale.US);
                        DecimalFormatSymbols symbols = format.getDecimalFormatSymbols();
                        symbols.setGroupingSeparator(',');
                        format.setDecimalFormatSymbols(symbols);
                        str = format.format(tmp);
                    }

                } else {
                    str = "";
                }
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
            return str;
        }
        public String stringToMoneyString(String str){
            if(str!=null)
            {
                Float f = Float.valueOf(str);
                if (f == 0)
                    str = "";
                else{
                    DecimalFormatSymbols custom = new DecimalFormatSymbols();
                    custom.setDecimalSeparator('.');
                    custom.setGroupingSeparator(',');
                    String market_format = "+#,###.##;-#";
                    DecimalFormat format = new DecimalFormat(market_format, custom);
                    str = format.format(f);
                }
            }
            return str;
        }
    }
}
