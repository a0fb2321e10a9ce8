/*
 * Shows a watch list of stocks named in a comma-separated list held on the main activity, together
 * with a strip of market index cells. loadData sends that list to StockLoaderApi. Its callback
 * parses the stock and market payloads, as JSON when apiSource is 0 and as '#'-separated text
 * otherwise, and merges them into arrListAll and mMarketItems. setItemDataListShow then filters
 * the rows into arrListShow and rebuilds cellItem for CustomAdapter, while setupMarketUI fills the
 * index cells. Page visibility drives the cycle: showing the page starts loading and the ticker
 * timer. Each finished request schedules the next poll through actionAfterLoadingData, and hiding
 * the page cancels the timers.
 */
package com.albeto.easytrading;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albeto.easytrading.priceboard.MarketDataItem;
import com.albeto.easytrading.priceboard.StockDataItem;
import com.albeto.easytrading.priceboard.StockLoaderApi;
import com.albeto.easytrading.priceboard.StockLoaderApiCallback;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State is shared between the UI thread and the loader callback. Each NexusTypes array holds a
 * single group, and all the code reads and writes index 0 only. arrListAll keeps every quote from
 * the responses, and arrListShow keeps the filtered subset whose positions line up with the rows
 * in cellItem.
 */
public class FragmentListInvesting extends ThemeFragment {
    /**
     * A named group of Nexus rows. size and get read the list directly, so an index outside the
     * list throws from the list itself.
     */
    private class NexusTypes {
        private final String name;
        private final List<Nexus> list;

        NexusTypes(String n) {
            name = n;
            list = new ArrayList<>();
        }

        public int size() {
            return this.list.size();
        }

        public Nexus get(int index) {
            return this.list.get(index);
        }
    }
    /**
     * Wraps cellItem by reference, so any row change shows only after notifyDataSetChanged is
     * called on the UI thread.
     */
    CustomAdapter adapter;

    /**
     * Sends the quote request. The callback bodies post every view change through runOnUiThread
     * instead of touching views directly.
     */
    private StockLoaderApi loaderApi = new StockLoaderApi();
    /**
     * Holds 0 for a normal cycle, which schedules the next poll after a result. A stock deletion
     * sets it to 1, so the next finished request skips parsing and calls clearAndLoadData instead.
     * actionAfterLoadingData resets it to 0.
     */
    private int afterLoadingAction = 0;
    /**
     * Set before a request and cleared in its callback. While it is true, loadData returns at
     * once, so only one request is in flight at a time.
     */
    private Boolean mIsLoadingData = false;
    /**
     * Passed by the reload timer as loadData's showProgress, so the spinner appears only on the
     * first load after the page becomes visible.
     */
    public Boolean mIsFirstLoad = true;
    /**
     * Cleared when the user is not logged in. loadData then empties the list and sends no request
     * until setUserVisibleHint(true) sets it again.
     */
    private Boolean mAllowLoadData = true;
    private NexusTypes[] arrListAll;
    private NexusTypes[] arrListShow;
    /**
     * The display rows given to the adapter. It must be cleared and refilled in place; assigning a
     * new list would detach it from the adapter.
     */
    ArrayList<WorldMarketCellItem> cellItem;
    View root;
    /**
     * The Nexus constructor sets this to 17 every time a row is created.
     */
    public int iColoum =27;
    public int iRow = 0;
    private ListView tableFixHeaders = null;
    /**
     * Sent with each request. The value 3 switches the parsers to match rows by stock name instead
     * of rebuilding the list, and it also shows the "+" toolbar button.
     */
    public int mMarketIndex = 0;
    public int mCategoryIndex = 0;
    /**
     * Receives the time value from each successful response.
     */
    private int mStocksTime = 0;
    private int mMarketsTime = 0;
    private Timer mTimer = null;
    private Timer mTimerReloadData = null;
    private Timer mTimerHighlight = null;
    /**
     * Scrolling ticker cells, one per mMarketItems entry and at the same index. setupMarketUI
     * relies on that pairing when it fills them.
     */
    private ArrayList<View> mMarketViews = new ArrayList<View>();
    /**
     * Fixed cells, one for each market item named VN-INDEX, or starting with HNX-INDEX or
     * VN30-INDEX, in the order those items appear.
     */
    private ArrayList<View> mMarketViewsStatic = new ArrayList<View>();
    private ArrayList<MarketDataItem> mMarketItems = new ArrayList<MarketDataItem>();
    RelativeLayout rlListInvesting;
    /**
     * Follows setUserVisibleHint. actionAfterLoadingData schedules another poll only while it is
     * true, so a hidden page stops polling once its current request ends.
     */
    private Boolean isVisible = true;
    ViewGroup rootContainer;
    LayoutInflater rootInflater;
    /**
     * Pixels per dp for this screen. It sets the ticker step and the sizes of the market cells.
     */
    private double density;
    View progress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the page, wires the list to a new adapter and hides the spinner until a load
        // starts. Any exception during setup is caught, so root is still returned.
        root = inflater.inflate(R.layout.layout_list_investing, container, false);
        // With setRetainInstance(true) these view lists outlive the view hierarchy. Clearing them
        // makes setupMarketUI build fresh cells inside the newly inflated layout.
        mMarketViews.clear();
        mMarketViewsStatic.clear();
        rootInflater = inflater;
        rootContainer = container;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        density = dm.density;
        try {
            setRetainInstance(true);
            MainActivity.setFontForContainer((ViewGroup) root, MainActivity.mainActivity);
            MainActivity.mainActivity.asyncT.getStockLoaderApiSource();
            rlListInvesting = (RelativeLayout) root.findViewById(R.id.rlListInvesting);
            progress = (View) root.findViewById(R.id.progressBar1);
            progress.setVisibility(View.GONE);
            MainActivity.mainActivity.btnHSX.setChecked(true);
            // Each array is built with exactly one group, which every later arrListAll[0] and
            // arrListShow[0] access depends on.
            arrListAll = new NexusTypes[]{
                    new NexusTypes("Mobiles"),
            };
            arrListShow = new NexusTypes[]{
                    new NexusTypes("Mobiles"),
            };

            tableFixHeaders = (ListView) root.findViewById(R.id.table);
            cellItem = new ArrayList<>();

            // The adapter is handed the same cellItem instance that setItemDataListShow later
            // clears and refills.
            adapter = new CustomAdapter(MainActivity.mainActivity, cellItem, getResources());
            tableFixHeaders.setAdapter(adapter);

        }catch(Exception ex){

        }


        return root;
    }

    @Override
    public void loadLayoutColor() {
        try {
            rlListInvesting.setBackgroundColor(MainActivity.mainActivity.colorBackgroundContent);
            tableFixHeaders.setBackgroundColor(MainActivity.mainActivity.colorBackgroundContent);
            progress.setBackgroundColor(MainActivity.mainActivity.colorProgress);
            adapter.notifyDataSetChanged();
        }catch (Exception ex){

        }
    }

    /**
     * Rebuilds the visible rows on the UI thread, reading the lists when the runnable runs rather
     * than when it is posted. A non-null filterPriceBoard keeps only the rows whose stock_name
     * passes its contains check, and a null filter keeps all of them. reload decides whether the
     * adapter is notified here.
     */
    public void setItemDataListShow(boolean reload){
        String oldFilter = MainActivity.mainActivity.filterPriceBoard;
        MainActivity.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    arrListShow[0].list.clear();
                    if (MainActivity.mainActivity.filterPriceBoard != null) {
                        for (Nexus a : arrListAll[0].list) {
                            if (MainActivity.mainActivity.filterPriceBoard.contains(a.stockData.stock_name)) {
                                arrListShow[0].list.add(a);
                            }
                        }
                    } else {
                        for (Nexus a : arrListAll[0].list) {
                            arrListShow[0].list.add(a);
                        }
                    }
                    cellItem.clear();
                    if (arrListShow[0].list != null) {
                        // Builds one display cell per shown Nexus, in the same order, which lets
                        // the click handlers reach arrListShow[0] by row position.
                        for (int i = 0; i < arrListShow[0].list.size(); i++) {
                            WorldMarketCellItem cell = new WorldMarketCellItem();
                            cell.setNameLabel(arrListShow[0].list.get(i).stockData.stock_name);
                            cell.setCurrentPriceLabel(arrListShow[0].list.get(i).stockData.last_price);
                            String change_ratio = "";
                            if (arrListShow[0].list.get(i).stockData.pct_change != null && arrListShow[0].list.get(i).stockData.pct_change.isEmpty() == false) {
                                // Despite its name, pct_change is treated as the price change here
                                // and turned into a percentage of ref_price after commas are
                                // stripped. For example, "1,500" over "30,000" gives
                                // 1500*100/30000 = 5, shown as "(+5%)".
                                float fChange = floatValueOf(arrListShow[0].list.get(i).stockData.pct_change) * 100;
                                fChange /= floatValueOf(arrListShow[0].list.get(i).stockData.ref_price);

                                DecimalFormatSymbols mkListDecSymbols_ = new DecimalFormatSymbols();
                                mkListDecSymbols_.setDecimalSeparator('.');
                                mkListDecSymbols_.setGroupingSeparator(',');

                                // The positive subpattern adds a leading '+' and allows up to two
                                // decimals. The "-#" negative part only supplies the '-' prefix,
                                // so 1.234 prints "+1.23" and -1.234 prints "-1.23".
                                DecimalFormat mkListFormaterr = new DecimalFormat("+#,###.##;-#", mkListDecSymbols_);

                                change_ratio = String.format("(%s%%)", mkListFormaterr.format(fChange));
                            }
                            // The change label is the formatted change followed by the ratio. With
                            // apiSource 1, "1,500" becomes "+1.5" and the row shows "+1.5(+5%)". A
                            // missing pct_change leaves only "".
                            cell.setCurrentPriceChangeLabel(stringToPriceChangeString(arrListShow[0].list.get(i).stockData.pct_change, MainActivity.mainActivity.asyncT.apiSource) + change_ratio);
                            cell.setColorInvestingList(arrListShow[0].list.get(i).stockData.systemColor(arrListShow[0].list.get(i).stockData.last_price_color));
                            // The secondary line joins the stock's description and its market,
                            // both looked up by name on asyncT.
                            cell.setDateLabel(MainActivity.mainActivity.asyncT.descriptionOfStock(arrListShow[0].list.get(i).stockData.stock_name) + " | " + MainActivity.mainActivity.asyncT.marketOfStock(arrListShow[0].list.get(i).stockData.stock_name));
                            cellItem.add(cell);
                        }
                    }
                    // The loader callback notifies the adapter again at its end, so passing false
                    // only delays the visible refresh until then.
                    if (reload) {
                        adapter.notifyDataSetChanged();
                    }
                }catch(Exception ex){

                }
            }
        });
    }

    /**
     * Strips grouping commas before parsing. A null or non-numeric string throws, and the caller's
     * try block catches it.
     */
    float floatValueOf(String number) {
        return Float.valueOf(number.replace(",", ""));
    }
    /**
     * Formats a change value for display. A zero value gives the literal "+0.00". A non-zero value
     * is divided by 1000 when apiSource is above 0, then printed with a sign. For example,
     * "-2,500" with apiSource 1 becomes "-2.5". Null gives "". If parsing fails, the input comes
     * back unchanged because value has not been reassigned yet.
     */
    public String stringToPriceChangeString(String value, int apiSource) {
        try {
            if (value != null) {
                String sss = value.replace(",", "");
                float fValue_ = Float.parseFloat(sss);
                if (fValue_ == 0) {
                    value = "+0.00";
                } else {
                    if (apiSource > 0) {
                        fValue_ = fValue_ / 1000.0f;
                    }

                    DecimalFormatSymbols mkListDecSymbols_ = new DecimalFormatSymbols();
                    mkListDecSymbols_.setDecimalSeparator('.');
                    mkListDecSymbols_.setGroupingSeparator(',');

                    DecimalFormat mkListFormaterr = new DecimalFormat("+#,###.##;-#", mkListDecSymbols_);
                    value = mkListFormaterr.format(fValue_);
                }
            } else {
                value = "";
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return value;
    }


    /**
     * Binds cellItem rows to list cells. The click and long-click handlers index both data and
     * arrListShow[0].list by row position, so both lists must come from the same
     * setItemDataListShow pass.
     */
    public class CustomAdapter extends BaseAdapter  {
        private Activity activity;
        private ArrayList<WorldMarketCellItem> data;
        private LayoutInflater inflater = null;
        public Resources res;
        int index = 0;

        public CustomAdapter(Activity a, ArrayList<WorldMarketCellItem> d, Resources resLocal)
        {
            activity = a;
            data = d;
            res = resLocal;

            inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so an id does not follow a stock once the list is
            // rebuilt.
            return position;
        }

        /**
         * Caches the child views of a row so recycled rows skip the findViewById lookups.
         */
        public class ViewHolder {
            public TextView nameLabel;
            public TextView currentPriceLabel;
            public TextView currentPriceChangeLabel;
            public TextView dateLabel;
            public ImageView imageStatus;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new cell is inflated only when no recycled view is offered; otherwise the holder
            // is read back from the view's tag.
            if(convertView == null) {
                convertView = inflater.inflate(R.layout.cell_world_markets, null);
                holder = new ViewHolder();
                holder.nameLabel = (TextView) convertView.findViewById(R.id.nameLabel);
                holder.currentPriceLabel = (TextView) convertView.findViewById(R.id.currentPriceLabel);
                holder.currentPriceChangeLabel = (TextView) convertView.findViewById(R.id.currentPriceChangeLabel);
                holder.dateLabel = (TextView) convertView.findViewById(R.id.dateLabel);
                // The secondary text color is set once at inflation, while the other colors are
                // set on every bind.
                holder.dateLabel.setTextColor(getResources().getColor(R.color.colorText));
                holder.imageStatus = (ImageView) convertView.findViewById(R.id.imgClock);
                convertView.setTag(holder);
            }
            else
                holder = (ViewHolder)convertView.getTag();

            // Binding is skipped when there is no data, and the recycled view is returned as it
            // is.
            if (data.size() > 0) {
                holder.nameLabel.setText(data.get(position).getNameLabel());
                holder.currentPriceLabel.setText(data.get(position).getCurrentPriceLabel());
                holder.currentPriceChangeLabel.setText(data.get(position).getCurrentPriceChangeLabel());
                holder.dateLabel.setText(data.get(position).getDateLabel());
                int colorNexus = data.get(position).getColorInvestingList();
                holder.nameLabel.setTextColor(colorNexus);
                holder.currentPriceLabel.setTextColor(colorNexus);
                holder.currentPriceChangeLabel.setTextColor(colorNexus);
                holder.imageStatus.setImageResource(R.drawable.icn_market_closed_11x11_);
                // The clock icon is assigned and then hidden, so it never shows in this list.
                holder.imageStatus.setVisibility(View.GONE);

                // Rows alternate backgrounds: even positions use colorCell2 and odd positions use
                // colorCell1.
                if (position%2==0)
                    convertView.setBackgroundColor(MainActivity.mainActivity.colorCell2);
                else
                    convertView.setBackgroundColor(MainActivity.mainActivity.colorCell1);

                // Listeners are reattached on every bind because recycled views change position.
                // Each one captures the position of this bind.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The lists may have been rebuilt between binding and the tap, so both
                        // sizes are checked again before the row is read.
                        if (data != null && data.size() > position && arrListShow[0].list != null && arrListShow[0].list.size()>position) {
                            changeFragmentStockDetailInfo(arrListShow[0].list.get(position).stockData, data.get(position).getNameLabel());
                        }
                    }
                });

                // A long press asks for confirmation, then removes the stock from the portfolio
                // folder identified by preferedStockID. It uses the row's name label as the stock
                // id.
                convertView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (data != null && data.size() > position && arrListShow[0].list!=null && arrListShow[0].list.size()>position) {
                            MainActivity.mainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.mainActivity);
                                    builder.setTitle(String.format("Xoá cổ phiếu \"%s\".", data.get(position).getNameLabel()));
                                    builder.setMessage(String.format("Bạn có chắc chắn muốn xoá cổ phiếu \"%s\" không?", data.get(position).getNameLabel()));
                                    builder.setNegativeButton("Huỷ", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Do nothing
                                        }
                                    });
                                    builder.setPositiveButton("Xoá", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            // The server removal comes first. The local comma list
                                            // changes only after the callback reports code 200
                                            // with an empty or null error.
                                            MainActivity.mainActivity.asyncT.removeStockFromPortfolioFolder(MainActivity.mainActivity.preferedStockID, data.get(position).getNameLabel(), new EasyTradingApiCallback() {
                                                @Override
                                                public void onEasyTradingApiResult(final int result, String s, final String error) {
                                                    MainActivity.mainActivity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if ((error == null || error.equals("")) && result == 200) {

                                                                // Removes the name as a whole entry from the
                                                                // comma-separated list and repairs the separators.
                                                                // The list is wrapped in commas so only a complete
                                                                // entry matches. For example, removing "B" from
                                                                // "A,B,C" gives ",A,C,", and the leading and
                                                                // trailing commas are stripped below. Removing the
                                                                // only entry leaves "", which makes loadData show
                                                                // an empty list without a request.
                                                                MainActivity.mainActivity.preferedStocksFormStockList = ("," + MainActivity.mainActivity.preferedStocksFormStockList + ",").replace("," + data.get(position).getNameLabel() + ",", ",");
                                                                // Collapses any double commas left after the wrapped
                                                                // replace, so ",A,,C," becomes ",A,C,".
                                                                MainActivity.mainActivity.preferedStocksFormStockList = MainActivity.mainActivity.preferedStocksFormStockList.replace(",,", ",");
                                                                if (MainActivity.mainActivity.preferedStocksFormStockList.equals(",,")) {
                                                                    MainActivity.mainActivity.preferedStocksFormStockList = "";
                                                                }

                                                                // Drops the trailing comma added by the wrapping.
                                                                // When the only entry was removed, the string is
                                                                // just "," here, and this step turns it into "".
                                                                if (MainActivity.mainActivity.preferedStocksFormStockList.endsWith(",")) {
                                                                    MainActivity.mainActivity.preferedStocksFormStockList = MainActivity.mainActivity.preferedStocksFormStockList.substring(0, MainActivity.mainActivity.preferedStocksFormStockList.length() - 1);
                                                                }

                                                                if (MainActivity.mainActivity.preferedStocksFormStockList.startsWith(",")) {
                                                                    MainActivity.mainActivity.preferedStocksFormStockList = MainActivity.mainActivity.preferedStocksFormStockList.substring(1,MainActivity.mainActivity.preferedStocksFormStockList.length());
                                                                }

                                                                // Rows merge by name (market index 3), so the list is rebuilt to drop the row.
                                                                afterLoadingAction = 1;
                                                                // This request runs with afterLoadingAction set to
                                                                // 1. Its successful result goes to clearAndLoadData
                                                                // instead of being parsed, and that fetch builds the
                                                                // list without the removed stock.
                                                                loadData(true);

                                                            } else {
                                                                // A failed removal leaves the local list unchanged
                                                                // and only shows an error dialog.
                                                                Log.e("Tag", "finished: error" + error + " .code:" + result);
                                                                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.mainActivity);
                                                                builder.setTitle(String.format("Lỗi xảy ra khi xoá cổ phiếu \"%s\". Hãy kiểm tra kết nối mạng của bạn và thử lại sau.", data.get(position).getNameLabel()));
                                                                builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                        // Do nothing
                                                                    }
                                                                });

                                                                builder.create();
                                                                AlertDialog alert = builder.show();
                                                            }
                                                        }
                                                    });
                                                }
                                            });
                                        }
                                    });
                                    builder.create();
                                    AlertDialog alert = builder.show();
                                }
                            });
                        }
                        // Returning true consumes the long press, so the normal click does not
                        // also open the detail page.
                        return true;
                    }

                });
            }

            return convertView;
        }
    }

    /**
     * One watch-list row wrapping its StockDataItem. Parsers update stockData in place, so a row
     * keeps its identity across polls.
     */
    private class Nexus {
        public StockDataItem stockData = null;
        Timer mTimerChangeCoundown = null;

        private Nexus(StockDataItem d) {
            stockData = d;
            iColoum = 17;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        try {
            if (isVisibleToUser) {
                mAllowLoadData = true;
                mIsFirstLoad = true;
                MainActivity.mainActivity.asyncT.getStockLoaderApiSource();
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());

                // A missing setting reads as 0, so by default the screen stays on while this page
                // is visible.
                int settingKeepsScreenOni = sp.getInt("settingKeepsScreenOni", 0);
                if (settingKeepsScreenOni == 0) {
                    if (getActivity() != null) {
                        MainActivity.mainActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                }

                // Emptying arrListAll means the first response cannot match the row count, so the
                // JSON path rebuilds the rows instead of updating them by position.
                arrListAll[0].list.clear();
                cellItem.clear();

                updateRighBarButton();
                loadData(true);


                // Later polls from the reload timer pass false here, so only this first load shows
                // the spinner.
                mIsFirstLoad = false;

                createAutoScrollTimer();

                // Send screen name to Google Analytics
                Tracker t = ((AnalyticsApplication) MainActivity.mainActivity.getApplication()).getDefaultTracker();
                // The screen view is reported under the current toolbar title text.
                t.setScreenName(MainActivity.mainActivity.mTitle.getText().toString());
                t.send(new HitBuilders.ScreenViewBuilder().build());
            } else {

                if (getActivity() != null)
                    MainActivity.mainActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                destroyAutoScrollTimer();
                destroyReloadTimer();
                destroyHighlightTimer();
                mIsFirstLoad = false;
            }
        }catch (Exception ex){

        }
    }
    /**
     * Only market index 3 exposes the "+" toolbar button; its background is removed so just the
     * text shows. Every other index hides the button.
     */
    public void updateRighBarButton() {
        if (mMarketIndex == 3) {
            MainActivity.mainActivity.mRightToolbarButton.setVisibility(View.VISIBLE);
            MainActivity.mainActivity.mRightToolbarButton.setText("+");
            MainActivity.mainActivity.mRightToolbarButton.setBackground(null);
        } else {
            MainActivity.mainActivity.mRightToolbarButton.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Runs on the UI thread: it empties the full list, posts an empty rebuild of the visible rows,
     * then fetches again without a spinner. The rebuild is a separate posted runnable, so it runs
     * after this one finishes.
     */
    private void clearAndLoadData() {
        MainActivity.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    arrListAll[0].list.clear();

                    setItemDataListShow(true);
                    loadData(false);
                }
                catch (Exception ignored) {}
            }
        });
    }

    /**
     * Called at the end of every callback, on success and on failure. Value 0 schedules the next
     * poll while the page is visible. Value 1 resets the flag and starts a clear-and-reload.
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
     * Replaces any pending reload with a new timer. The task cancels its own timer on the first
     * run, so despite the 2000 ms period it fires once. The next poll is scheduled only when that
     * request's callback finishes, so each cycle lasts the request time plus 2 s.
     */
    private void createReloadDataTimer() {

        try {
            if (mTimerReloadData != null) {
                mTimerReloadData.cancel();
                mTimerReloadData = null;
            }
        }
        catch (Exception ex) {
        }

        mTimerReloadData = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {

                try {
                    // Cancelling here turns the repeating schedule into a one-shot and clears the
                    // field, so destroyReloadTimer has nothing left to cancel.
                    if (mTimerReloadData != null) {
                        mTimerReloadData.cancel();
                        mTimerReloadData = null;
                    }
                }
                catch (Exception ex) {
                    mTimerReloadData = null;
                }

                MainActivity.mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // mIsFirstLoad is normally already false here, so timer reloads run
                        // without the spinner.
                        loadData(mIsFirstLoad);
                        mIsFirstLoad = false;
                    }
                });
            }
        };
        mTimerReloadData.schedule(timerTask, 2000, 2000);
    }

    /**
     * Starts the ticker animation with no initial delay. destroyAutoScrollTimer stops it when
     * the page is hidden, when the ticker is restarted, or when the fragment is destroyed.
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
                            float maxRight = 0;
                            for (View mktItemView : mMarketViews) {
                                // Each tick moves every cell left by the integer part of density
                                // in pixels. At density 2.0 that is 2 px every 40 ms, or 50 px per
                                // second.
                                mktItemView.setX(mktItemView.getX() - (int)density);
                                // The rightmost edge is measured after this tick's moves, so a
                                // cell that wraps lands just past the current last cell.
                                if (maxRight < (mktItemView.getX() + mktItemView.getWidth())) {
                                    maxRight = mktItemView.getX() + mktItemView.getWidth();
                                }
                            }

                            // Views that scrolled out on the left wrap around behind the rightmost one
                            for (View mktItemView : mMarketViews) {
                                if (mktItemView.getX() + mktItemView.getWidth() < 0) {
                                    mktItemView.setX(maxRight);
                                }
                            }
                        } catch (Exception ex) {
                        }
                    }
                });
            }
        };

        // No start delay, with a 40 ms period, which is about 25 frames per second.
        mTimer.schedule(timerTask, 0, 40);
    }

    private void destroyAutoScrollTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public void onDestroy() {
        destroyAutoScrollTimer();
        destroyReloadTimer();
        destroyHighlightTimer();
        super.onDestroy();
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
    /**
     * Guards run in this order: an empty or null stock list shows no rows; a request in flight, or
     * loading disabled, returns early; a visible page without login disables loading and reports
     * error 511. Only then does it send the request, showing the spinner when showProgress is set.
     */
    public void loadData(final boolean showProgress) {

        try {
            if (MainActivity.mainActivity.preferedStocksFormStockList == null || MainActivity.mainActivity.preferedStocksFormStockList.equals("")) {
                arrListAll[0].list.clear();
                setItemDataListShow(true);
                return;
            }

            // When loading is disabled, the rows are cleared as well. When a request is merely in
            // flight, the call is dropped and nothing changes.
            if (mIsLoadingData || mAllowLoadData == false) {
                if (mAllowLoadData == false) {
                    MainActivity.mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                progress.setVisibility(View.GONE);
                                arrListAll[0].list.clear();
                                setItemDataListShow(true);
                            }
                            catch (Exception ignored) {}
                        }
                    });
                }
                return;
            }

            // The login check applies only while the page is visible, so a hidden page can still
            // send its request.
            if (MainActivity.mainActivity.asyncT.isLogin() == false && getUserVisibleHint()) {
                mAllowLoadData = false;

                MainActivity.mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progress.setVisibility(View.GONE);
                            arrListAll[0].list.clear();
                            setItemDataListShow(true);

                            MainActivity.mainActivity.displayAPIErrorMessage("Yêu cầu đăng nhập", 511, null);
                        }
                        catch (Exception ignored) {}
                    }
                });

                return;
            }

            // Set before the request so a timer firing during the call cannot start a second one.
            mIsLoadingData = true;

            if (showProgress) {
                progress.setVisibility(View.VISIBLE);
            }
            Log.e("TAG", "loadData: "+ MainActivity.mainActivity.preferedStocksFormStockList );
            // The request sends the market index, the raw comma-separated stock list and the API
            // source. The result arrives in onApiResult.
            loaderApi.loadDataFromStockList(mMarketIndex, MainActivity.mainActivity.preferedStocksFormStockList, MainActivity.mainActivity.asyncT.apiSource, new StockLoaderApiCallback() {
                @Override
                public void onApiResult(int responseCode, final String stockString, final int time, String marketString, int apiType, final String error, final int markID) {

                    Log.e("TAG", "loadData DONE: "+ MainActivity.mainActivity.preferedStocksFormStockList );
                    MainActivity.mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The spinner is hidden on every result, whether it succeeded or
                            // failed.
                            progress.setVisibility(View.GONE);
                        }
                    });
                    // Cleared before parsing, but the next timed poll is scheduled only by
                    // actionAfterLoadingData at the end.
                    mIsLoadingData = false;

                    // A result counts as a success only with a null error and HTTP status 200 or
                    // 201.
                    if ((error == null && (responseCode == 200 || responseCode == 201))) {
                        // A result requested during a deletion is thrown away unparsed, and the
                        // list is rebuilt by a new request.
                        if (afterLoadingAction == 1) {
                            actionAfterLoadingData();
                            return;
                        }

                        mStocksTime = time;
                        mMarketsTime = time;

                        // statusCode is passed to each stock update. The market payload may change
                        // it before the stock payload is parsed, which is why markets are handled
                        // first.
                        int statusCode = 1;    // 1: normal, 0: PRE-OPEN, 2: PRE-CLOSE
                        Boolean indexNeedsUpdate_ = false;
                        if (marketString != null) {
                            // With apiSource 0, the market payload is a JSON array whose entries
                            // are arrays, and the first object of each entry describes one index.
                            if (MainActivity.mainActivity.asyncT.apiSource == 0) {
                                try {
                                    JSONArray a = null;
                                    a = new JSONArray(marketString);

                                    int count = a.length();
                                    // At most five indices are read, and they are named by
                                    // position below.
                                    if (count > 5) {
                                        count = 5;
                                    }

                                    // Placeholders are created only when there are fewer items
                                    // than entries. For example, a first response with five
                                    // entries and no items creates five empty MarketDataItem
                                    // objects to be filled next.
                                    if (mMarketItems.size() < count) {
                                        mMarketItems.clear();

                                        int left = count - mMarketItems.size();
                                        for (int i = 0; i < left; i++) {
                                            MarketDataItem item = new MarketDataItem(null);
                                            mMarketItems.add(item);
                                        }
                                    }

                                    for (int i = 0; i < mMarketItems.size(); i++) {
                                        JSONArray b = (JSONArray) a.get(i);
                                        if (b.length() > 0) {
                                            JSONObject c = (JSONObject) b.get(0);
                                            if (c != null) {
                                                MarketDataItem item = mMarketItems.get(i);
                                                item.update(c);

                                                // Names are assigned by array position and overwrite
                                                // any name set by update: position 0 becomes
                                                // VN-INDEX, through to position 4, HNX30-INDEX.
                                                if (i == 0) {
                                                    item.market_name = "VN-INDEX";
                                                } else if (i == 1) {
                                                    item.market_name = "HNX-INDEX";
                                                } else if (i == 2) {
                                                    item.market_name = "UPCOM";
                                                } else if (i == 3) {
                                                    item.market_name = "VN30-INDEX";
                                                } else if (i == 4) {
                                                    item.market_name = "HNX30-INDEX";
                                                }

                                                // A status containing "mở" or "ato" sets code 0, and
                                                // one containing "chốt" or "atc" sets 2. The loop
                                                // keeps going, so the last item that matches
                                                // decides.
                                                if (item.market_status.toLowerCase().contains("mở") || item.market_status.toLowerCase().contains("ato")) {
                                                    statusCode = 0;
                                                } else if (item.market_status.toLowerCase().contains("chốt") || item.market_status.toLowerCase().contains("atc")) {
                                                    statusCode = 2;
                                                }

                                                indexNeedsUpdate_ = true;
                                            }
                                        }
                                    }

                                    // The index cells are rebuilt only if at least one index
                                    // object was applied.
                                    if (indexNeedsUpdate_) {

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
                                // In the text format, fields are separated by '#'. Fields without
                                // '^' may create or update items, while fields containing '^' only
                                // update items that already exist.
                                String[] fields = marketString.split("#");
                                // A payload with no '^' anywhere is treated as a full set, so the
                                // items are cleared and rebuilt from it.
                                if (marketString.contains("^") == false) {
                                    mMarketItems.clear();
                                }
                                for (String field : fields) {
                                    if (field.contains("^") == false) {
                                        Boolean needNew_ = true;
                                        for (MarketDataItem mkItem: mMarketItems) {
                                            if (mkItem.isStockOf(field)) {
                                                mkItem.update(field);
                                                needNew_ = false;
                                                break;
                                            }
                                        }
                                        if (needNew_ == true) {
                                            // Only fields starting with one of these six index
                                            // prefixes create a new item; other unmatched fields
                                            // are ignored.
                                            if (field.startsWith("VNINDEX|") || field.startsWith("VN30INDEX|") || field.startsWith("VN100|") || field.startsWith("HNXINDEX|") || field.startsWith("HNX30|") || field.startsWith("UPCOMINDEX|")) {
                                                MarketDataItem item = new MarketDataItem(field);
                                                mMarketItems.add(item);
                                            }
                                        }
                                    } else {
                                        for (MarketDataItem mkItem: mMarketItems) {
                                            if (mkItem.isStockOf(field)) {
                                                mkItem.update(field);
                                            }
                                        }
                                    }
                                }

                                // Update Index
                                MainActivity.mainActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setupMarketUI();
                                    }
                                });
                            }
                        }

                        if (stockString != null) {

                            // With apiSource 0, the stock payload is a JSON array of objects, each
                            // carrying its stock symbol under the key "SB".
                            if (MainActivity.mainActivity.asyncT.apiSource == 0) {
                                try {
                                    JSONArray a = null;
                                    a = new JSONArray(stockString);

                                    int countStockNeedUpdate = 0;
                                    // When the response has as many entries as the current list
                                    // (and at least one), rows are updated by position, not by
                                    // name. Otherwise, outside market 3, the list is cleared and
                                    // rebuilt. For example, with 4 rows held, a 4-entry reply
                                    // updates in place, while a 5-entry reply rebuilds all 5.
                                    if (a.length() > 0 && a.length() == arrListAll[0].list.size()) {
                                        countStockNeedUpdate = 1;
                                    } else {
                                        if (mMarketIndex != 3) {
                                            arrListAll[0].list.clear();
                                        }
                                        countStockNeedUpdate = 0;
                                    }


                                    boolean needsUpdate = false;
                                    for (int i = 0; i < a.length(); i++) {
                                        String b = a.get(i).toString();
                                        JSONObject c = new JSONObject(b);
                                        if (c.length() > 0) {
                                            String stock_name = c.getString("SB");
                                            if (countStockNeedUpdate == 1) {
                                                // Skips entries past the end of the list if it
                                                // shrank while this response was being parsed.
                                                if (arrListAll[0].size() <= i) {
                                                    continue;
                                                }
                                                StockDataItem stock = arrListAll[0].get(i).stockData;

                                                stock.update(c, statusCode);

                                                // A missing, "null" or "0" last price is shown as
                                                // the reference price, and a missing change becomes
                                                // "0", so the list formatting always has numbers to
                                                // work with.
                                                if (stock.last_price == null || stock.last_price.equals("null") || stock.last_price.equals("0")) {
                                                    stock.last_price = stock.ref_price;
                                                }

                                                if (stock.pct_change == null) {
                                                    stock.pct_change = "0";
                                                }

                                            } else {
                                                Boolean foundStockInList_ = false;
                                                // Market 3 keeps existing rows and matches by
                                                // symbol, so a changed row count updates known
                                                // stocks and appends only new ones.
                                                if (mMarketIndex == 3) {
                                                    for (Nexus nexus: arrListAll[0].list) {
                                                        if (nexus.stockData.stock_name.equals(stock_name)) {
                                                            foundStockInList_ = true;

                                                            // update
                                                            nexus.stockData.update(c, statusCode);
                                                            if (nexus.stockData.last_price == null || nexus.stockData.last_price.equals("null") || nexus.stockData.last_price.equals("0")) {
                                                                nexus.stockData.last_price = nexus.stockData.ref_price;
                                                            }

                                                            if (nexus.stockData.pct_change == null) {
                                                                nexus.stockData.pct_change = "0";
                                                            }

                                                            break;
                                                        }
                                                    }
                                                }

                                                if (foundStockInList_ == false) {
                                                    StockDataItem newStock = new StockDataItem();
                                                    newStock.loadFromString(c, statusCode);
                                                    if (newStock.last_price == null || newStock.last_price.equals("null") || newStock.last_price.equals("0")) {
                                                        newStock.last_price = newStock.ref_price;
                                                        if (newStock.pct_change == null) {
                                                            newStock.pct_change = "0";
                                                        }
                                                    }
                                                    arrListAll[0].list.add(new Nexus(newStock));
                                                }

                                            }
                                            // Any non-empty object marks the list as changed, even
                                            // if no field value actually moved.
                                            needsUpdate = true;
                                        }
                                    }

                                    // The visible rows are rebuilt from the merged list, and the
                                    // adapter is notified only if something was parsed.
                                    setItemDataListShow(needsUpdate);


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            } else {
                                // In the text API, the session status comes from plain text in the
                                // market payload and overrides the default code 1.
                                if (marketString.contains("PRE-OPEN")) {
                                    statusCode = 0;
                                } else if (marketString.contains("PRE-CLOSE")) {
                                    statusCode = 2;
                                }

                                Boolean needsUpdate = false;
                                String[] fields = stockString.split("#");
                                // A stock payload with no '^' is a full snapshot. For markID below
                                // 3 it replaces the list; for 3 the existing rows are kept for
                                // merging.
                                if (stockString.contains("^") == false) {
                                    if (markID < 3) {
                                        arrListAll[0].list.clear();
                                    }
                                }
                                for (String field: fields) {
                                    // Partial fields update every row they match and never add
                                    // rows.
                                    if (field.contains("^")) {
                                        for (Nexus nexus: arrListAll[0].list) {
                                            if (nexus.stockData.isStockOf(field)) {
                                                nexus.stockData.update(field, statusCode);

                                                if (nexus.stockData.last_price == null || nexus.stockData.last_price.equals("null") || nexus.stockData.last_price.equals("0")) {
                                                    nexus.stockData.last_price = nexus.stockData.ref_price;
                                                }

                                                if (nexus.stockData.pct_change == null) {
                                                    nexus.stockData.pct_change = "0";
                                                }

                                                needsUpdate = true;
                                            }
                                        }
                                    } else {
                                        Boolean foundStockInList_ = false;
                                        // Only markID 3 looks for an existing row. For other IDs,
                                        // each full field is appended, which relies on the clear
                                        // above to avoid duplicates.
                                        if (markID == 3) {
                                            for (Nexus nexus: arrListAll[0].list) {
                                                if (nexus.stockData.isStockOf(field)) {
                                                    foundStockInList_ = true;

                                                    // update
                                                    nexus.stockData.update(field, statusCode);
                                                    if (nexus.stockData.last_price == null || nexus.stockData.last_price.equals("null") || nexus.stockData.last_price.equals("0")) {
                                                        nexus.stockData.last_price = nexus.stockData.ref_price;
                                                    }

                                                    if (nexus.stockData.pct_change == null) {
                                                        nexus.stockData.pct_change = "0";
                                                    }

                                                    break;
                                                }
                                            }
                                        }

                                        if (foundStockInList_ == false) {
                                            StockDataItem newStock = new StockDataItem();
                                            newStock.loadFromString(field, statusCode);
                                            if (newStock.last_price == null || newStock.last_price.equals("null") || newStock.last_price.equals("0")) {
                                                newStock.last_price = newStock.ref_price;
                                            }

                                            if (newStock.pct_change == null) {
                                                newStock.pct_change = "0";
                                            }

                                            arrListAll[0].list.add(new Nexus(newStock));
                                        }
                                        needsUpdate = true;
                                    }
                                }

                                setItemDataListShow(needsUpdate);
                            }
                        }

                        // Runs after both parsers, so the next poll is scheduled only once all
                        // rows are merged.
                        actionAfterLoadingData();
                    } else {
                        Log.e("Tag", "finished: error" + error + " .code:" + responseCode);

                        // Failures also go through actionAfterLoadingData, so polling keeps going
                        // after a network or server error.
                        actionAfterLoadingData();
                    }

                    // A final notify on the UI thread repaints the list even when
                    // setItemDataListShow was called with false.
                    MainActivity.mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            });

        }catch(Exception ex){

            ex.toString();

        }
    }


    /**
     * Builds and fills two rows of index cells from mMarketItems. The scrolling row gets one 300
     * dp cell per item, placed by left margin at index times 300 dp; at density 2, the third cell
     * starts at 1200 px. The fixed row gets a third of the screen width for each main index. Views
     * are only added, never removed, and the second pass pairs them with items in order.
     */
    private void setupMarketUI() {
        try {
            LinearLayout layout_market_info = (LinearLayout) root.findViewById(R.id.layout_market_info);
            LinearLayout layout_market_info1 = (LinearLayout) root.findViewById(R.id.layout_market_info1);
            LinearLayout llMartketView = (LinearLayout) root.findViewById(R.id.llMartketView);

            llMartketView.setVisibility(View.VISIBLE);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int screenWidth = displayMetrics.widthPixels;

            int start = 0;
            int startStatic = 0;
            // The first build creates a cell for every item; later calls go to the branch below
            // and add cells only for new items.
            if (mMarketViews.size() == 0) {
                for (int i = start; i < mMarketItems.size(); i++) {
                    if (mMarketItems.get(i).market_name.equals("VN-INDEX") || mMarketItems.get(i).market_name.startsWith("HNX-INDEX") || mMarketItems.get(i).market_name.startsWith("VN30-INDEX")) {
                        RelativeLayout.LayoutParams marketInfoItemParamsStatic = new RelativeLayout.LayoutParams(screenWidth / 3, (int) (36 * density));
                        if (startStatic > 0) {
                            marketInfoItemParamsStatic.setMargins(mMarketViewsStatic.get(startStatic - 1).getWidth(), 0, 0, 0);
                        }
                        View itemMarketStaticView = rootInflater.inflate(R.layout.cell_market_static_info, rootContainer, false);
                        itemMarketStaticView.setLayoutParams(marketInfoItemParamsStatic);
                        layout_market_info1.addView(itemMarketStaticView);
                        mMarketViewsStatic.add(itemMarketStaticView);
                        startStatic++;
                    }
                    View itemMarketView = rootInflater.inflate(R.layout.cell_market_info, rootContainer, false);
                    RelativeLayout.LayoutParams marketInfoItemParams = new RelativeLayout.LayoutParams((int)(300 * density), (int)(36 * density));
                    marketInfoItemParams.setMargins((int)(i * 300 * density), 0, 0, 0);
                    itemMarketView.setLayoutParams(marketInfoItemParams);
                    layout_market_info.addView(itemMarketView);
                    mMarketViews.add(itemMarketView);
                }
            } else {
                // Continues numbering from the existing cell count, so new scrolling cells are
                // placed after the ones already shown.
                if (mMarketViews.size() < mMarketItems.size()) {
                    start = mMarketViews.size();
                    startStatic = mMarketViewsStatic.size();
                    int left = mMarketItems.size() - mMarketViews.size();

                    for (int i = 0; i < left; i++) {
                        if (mMarketItems.get(start + i).market_name.equals("VN-INDEX") || mMarketItems.get(start + i).market_name.startsWith("HNX-INDEX") || mMarketItems.get(start + i).market_name.startsWith("VN30-INDEX")) {
                            View itemMarketStaticView = rootInflater.inflate(R.layout.cell_market_static_info, rootContainer, false);
                            RelativeLayout.LayoutParams marketInfoItemParamsStatic = new RelativeLayout.LayoutParams(screenWidth / 3, (int) (36 * density));
                            if (startStatic > 0) {
                                marketInfoItemParamsStatic.setMargins(mMarketViewsStatic.get(startStatic - 1).getWidth(), 0, 0, 0);
                            }
                            startStatic++;
                            itemMarketStaticView.setLayoutParams(marketInfoItemParamsStatic);
                            layout_market_info1.addView(itemMarketStaticView);
                            mMarketViewsStatic.add(itemMarketStaticView);
                        }
                        View itemMarketView = rootInflater.inflate(R.layout.cell_market_info, rootContainer, false);
                        RelativeLayout.LayoutParams marketInfoItemParams = new RelativeLayout.LayoutParams((int)(300 * density), (int)(36 * density));
                        marketInfoItemParams.setMargins((int)((start + i) * 300 * density), 0, 0, 0);
                        itemMarketView.setLayoutParams(marketInfoItemParams);
                        layout_market_info.addView(itemMarketView);
                        mMarketViews.add(itemMarketView);
                    }
                }
            }

            // The fill pass walks items in the same order and applies the same name test as the
            // creation pass, so static cell k belongs to the k-th main index.
            startStatic = 0;
            start = 0;
            for (MarketDataItem item : mMarketItems) {

                if (item.market_name.equals("VN-INDEX") || item.market_name.startsWith("HNX-INDEX") || item.market_name.startsWith("VN30-INDEX")) {
                    View itemMarketStaticView = mMarketViewsStatic.get(startStatic);
                    TextView marketID = (TextView) itemMarketStaticView.findViewById(R.id.marketID);
                    TextView marketValue = (TextView) itemMarketStaticView.findViewById(R.id.marketValue);
                    TextView marketValueChange = (TextView) itemMarketStaticView.findViewById(R.id.marketValueChange);
                    TextView marketValueIndicator = (TextView) itemMarketStaticView.findViewById(R.id.marketValueIndicator);
                    TextView marketStatus = (TextView) itemMarketStaticView.findViewById(R.id.marketStatus);
                    marketID.setTextSize(getResources().getDimension(R.dimen.table_cell_text_size_markets_static));
                    marketValue.setTextSize(getResources().getDimension(R.dimen.table_cell_text_size_markets_static));
                    marketValueChange.setTextSize(getResources().getDimension(R.dimen.table_cell_text_size_markets_static));
                    marketValueIndicator.setTextSize(getResources().getDimension(R.dimen.table_cell_text_size_markets_static));
                    marketStatus.setTextSize(getResources().getDimension(R.dimen.table_cell_text_size_markets_static));
                    setMarketCell(item, marketID, marketValue, marketValueChange, marketValueIndicator, marketStatus);
                    startStatic++;
                }

                View itemMarketView = mMarketViews.get(start);
                TextView marketID = (TextView) itemMarketView.findViewById(R.id.marketID);
                TextView marketValue = (TextView) itemMarketView.findViewById(R.id.marketValue);
                TextView marketValueIndicator = (TextView) itemMarketView.findViewById(R.id.marketValueIndicator);
                TextView marketValueChange = (TextView) itemMarketView.findViewById(R.id.marketValueChange);
                TextView totalTradedQualtity = (TextView) itemMarketView.findViewById(R.id.totalTradedQualtity);
                TextView totalTradedValue = (TextView) itemMarketView.findViewById(R.id.totalTradedValue);
                TextView marketUpCount = (TextView) itemMarketView.findViewById(R.id.marketUpCount);
                TextView marketCeilCount = (TextView) itemMarketView.findViewById(R.id.marketCeilCount);
                TextView marketUnchangeCount = (TextView) itemMarketView.findViewById(R.id.marketUnchangeCount);
                TextView marketNACount = (TextView) itemMarketView.findViewById(R.id.marketNACount);
                TextView marketDownCount = (TextView) itemMarketView.findViewById(R.id.marketDownCount);
                TextView marketFloorCount = (TextView) itemMarketView.findViewById(R.id.marketFloorCount);
                TextView marketStatus = (TextView) itemMarketView.findViewById(R.id.marketStatus);
                TextView marketUpSeparator = (TextView) itemMarketView.findViewById(R.id.marketUpSeparator);
                TextView marketRefSeparator = (TextView) itemMarketView.findViewById(R.id.marketRefSeparator);
                TextView marketDownSeparator = (TextView) itemMarketView.findViewById(R.id.marketDownSeparator);

                // apiSource 0 hides the ceiling, no-trade and floor counts and their separators.
                if (MainActivity.mainActivity.asyncT.apiSource == 0) {
                    marketUpSeparator.setVisibility(View.GONE);
                    marketRefSeparator.setVisibility(View.GONE);
                    marketDownSeparator.setVisibility(View.GONE);
                    marketCeilCount.setVisibility(View.GONE);
                    marketNACount.setVisibility(View.GONE);
                    marketFloorCount.setVisibility(View.GONE);
                } else {
                    marketUpSeparator.setVisibility(View.VISIBLE);
                    marketRefSeparator.setVisibility(View.VISIBLE);
                    marketDownSeparator.setVisibility(View.VISIBLE);
                    marketCeilCount.setVisibility(View.VISIBLE);
                    marketNACount.setVisibility(View.VISIBLE);
                    marketFloorCount.setVisibility(View.VISIBLE);
                }

                setMarketCell(item, marketID, marketValue, marketValueChange, marketValueIndicator, marketStatus);

                // Total
                double totalStocks_ = 0;
                // For apiSource 0, the traded quantity is divided by one million before the unit
                // suffix is added. For example, "12345678" shows as "12.35".
                if (item.total_stocks != null && item.total_stocks.equals("null") == false) {
                    totalStocks_ = Double.valueOf(item.total_stocks);
                    if (MainActivity.mainActivity.asyncT.apiSource == 0) {
                        totalStocks_ = totalStocks_ / 1000000;
                    }
                }

                double totalValue_ = 0;
                // The traded value is shown without scaling, with grouping commas and up to two
                // decimals.
                if (item.total_value != null && item.total_value.equals("null") == false) {
                    totalValue_ = Double.valueOf(item.total_value);
                }
                DecimalFormatSymbols upcomDecSymbols = new DecimalFormatSymbols();
                upcomDecSymbols.setDecimalSeparator('.');
                upcomDecSymbols.setGroupingSeparator(',');

                DecimalFormat upcomFormaterr = new DecimalFormat("#,###.##", upcomDecSymbols);
                String totalStocks = upcomFormaterr.format(totalStocks_) + " Triệu";
                String totalValue = upcomFormaterr.format(totalValue_) + " Tỷ";

                totalTradedQualtity.setText(totalStocks);
                totalTradedValue.setText(totalValue);

                marketUpCount.setText(item.up_stocks_count);
                marketCeilCount.setText(item.ceil_stocks_count);
                marketUnchangeCount.setText(item.ref_stocks_count);
                marketNACount.setText(item.inactive_stocks_count);
                marketDownCount.setText(item.down_stocks_count);
                marketFloorCount.setText(item.floor_stocks_count);

                start++;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Fills one index cell from a MarketDataItem. Raw values are divided by 100 except when
     * apiSource is 0. The reference is value minus change, and the percentage is change over
     * reference. For example, with apiSource 1, "123456" and "-1234" give 1234.56 and -12.34, a
     * reference of 1246.90, and "-12.34 (-0.99%)".
     */
    public void setMarketCell(MarketDataItem item, TextView marketID, TextView marketValue, TextView marketValueChange, TextView marketValueIndicator, TextView marketStatus) {
        marketID.setText(item.market_name);

        double change_ = 0;
        if (item.change_value != null && item.change_value.equals("null") == false) {
            change_ = (double)Double.valueOf(item.change_value) / 100.0;
        }

        double value_ = 0;
        if (item.index_value != null && item.index_value.equals("null") == false) {
            value_ = (double)Double.valueOf(item.index_value) / 100.0;
        }

        if (MainActivity.mainActivity.asyncT.apiSource == 0) {
            if (item.change_value != null && item.change_value.equals("null") == false) {
                change_ = Double.valueOf(item.change_value);
            }

            if (item.index_value != null && item.index_value.equals("null") == false) {
                value_ = Double.valueOf(item.index_value);
            }
        }

        double refVal_ = value_ - change_;
        // A zero reference gives 0% instead of dividing by zero.
        double indexChangePct_ = refVal_ != 0 ? change_ / refVal_ * 100.0 : 0.0;

        DecimalFormatSymbols mkDecSymbols = new DecimalFormatSymbols();
        mkDecSymbols.setDecimalSeparator('.');
        mkDecSymbols.setGroupingSeparator(',');

        DecimalFormat decimal_f = new DecimalFormat("+#,###.##;-#", mkDecSymbols);
        DecimalFormat decimal_f1 = new DecimalFormat("#,###.##", mkDecSymbols);

        String chartVal = decimal_f1.format(value_);
        String statusChange = decimal_f1.format(change_);
        String statusChangePct = decimal_f.format(indexChangePct_);
        marketValue.setText(chartVal);
        marketValueChange.setText(statusChange + String.format(" (%s%%)", statusChangePct));
        // Known session codes are shown as localized labels, and any other status text is shown as
        // it is.
        if (item.market_status.equals("OPEN")) {
            marketStatus.setText("Mở cửa");
        } else if (item.market_status.equals("PRE-OPEN")) {
            marketStatus.setText("Mở phiên");
        } else if (item.market_status.equals("CONT")) {
            marketStatus.setText("Liên tục");
        } else if (item.market_status.equals("BREAK")) {
            marketStatus.setText("Dừng");
        } else if (item.market_status.equals("PRE-CLOSE")) {
            marketStatus.setText("Chốt phiên");
        } else if (item.market_status.equals("CLOSED")) {
            marketStatus.setText("Đóng cửa");
        } else if (item.market_status.equals("CLOSE")) {
            marketStatus.setText("Đóng cửa");
        } else if (item.market_status.equals("RUN-OFF")) {
            marketStatus.setText("Thoả thuận");
        } else {
            marketStatus.setText(item.market_status);
        }

        // The sign of the change picks the arrow and color: red below zero, yellow at zero, green
        // above.
        if (change_ < 0) {
            marketValueIndicator.setText("▼");
            marketValueIndicator.setTextColor(ContextCompat.getColor(MainActivity.mainActivity,R.color.colorRed));
            marketValueChange.setTextColor(ContextCompat.getColor(MainActivity.mainActivity,R.color.colorRed));
        } else if (change_ == 0) {
            marketValueIndicator.setText("■");
            marketValueIndicator.setTextColor(ContextCompat.getColor(MainActivity.mainActivity,R.color.colorYellow));
            marketValueChange.setTextColor(ContextCompat.getColor(MainActivity.mainActivity,R.color.colorYellow));
        } else {
            marketValueIndicator.setText("▲");
            marketValueIndicator.setTextColor(ContextCompat.getColor(MainActivity.mainActivity,R.color.colorGreen));
            marketValueChange.setTextColor(ContextCompat.getColor(MainActivity.mainActivity,R.color.colorGreen));
        }

        // The index name and value take the indicator's colors, so the whole cell follows the
        // direction of the change.
        marketID.setTextColor(marketValueIndicator.getTextColors());
        marketValue.setTextColor(marketValueIndicator.getTextColors());
    }
    public void changeFragmentStockDetailInfo(StockDataItem stock, String stock_id) {
        // The detail page is fetched from the pager adapter at index 23 and filled in directly
        // before switching to it with changePage(PAGE_STOCK_DETAIL).
        FragmentStockDetailInfo fragmentStockDetailInfo = (FragmentStockDetailInfo) MainActivity.mainActivity.adapter.getItem(MainActivity.PAGE_STOCK_DETAIL);
        // Marks the detail page with connection type 5 before its views are filled.
        fragmentStockDetailInfo.typePageConnect = 5;

        String change_ratio = "";
        float fChange=0;
        // The same change ratio as in the list. When pct_change is empty, fChange stays 0, so the
        // price shows as unchanged unless it sits at the ceiling or floor.
        if (stock.pct_change != null && stock.pct_change.isEmpty() == false) {
            fChange = floatValueOf(stock.pct_change) * 100;
            fChange /= floatValueOf(stock.ref_price);

            DecimalFormatSymbols mkListDecSymbols_ = new DecimalFormatSymbols();
            mkListDecSymbols_.setDecimalSeparator('.');
            mkListDecSymbols_.setGroupingSeparator(',');

            DecimalFormat mkListFormaterr = new DecimalFormat("+#,###.##;-#", mkListDecSymbols_);
            change_ratio = String.format("(%s%%)", mkListFormaterr.format(fChange));
        }
        String change_values = stringToPriceChangeString(stock.pct_change, MainActivity.mainActivity.asyncT.apiSource) + change_ratio;
        String last_qtty = stringToQualtityString(stock.last_qtty, MainActivity.mainActivity.asyncT.apiSource);

        fragmentStockDetailInfo.textViewLast_qtty.setText(last_qtty);
        fragmentStockDetailInfo.textViewPrice.setText(stock.last_price);
        fragmentStockDetailInfo.textViewPriceChange.setText(change_values);
        fragmentStockDetailInfo.textViewCompany.setText(MainActivity.mainActivity.asyncT.descriptionOfStock(stock_id) + " | " + MainActivity.mainActivity.asyncT.marketOfStock(stock_id));


        // A price exactly at the ceiling (magenta) or the floor (cyan) overrides the color from
        // the sign of the change.
        if (Double.parseDouble(stock.last_price) == Double.parseDouble(stock.ceil_price)) {
            fragmentStockDetailInfo.textViewPrice.setTextColor(Color.MAGENTA);
            fragmentStockDetailInfo.textViewPriceChange.setTextColor(Color.MAGENTA);
            fragmentStockDetailInfo.imgDownUp.setImageResource(R.drawable.icn_arrow_up_green_20x20_);

        } else if (Double.parseDouble(stock.last_price) == Double.parseDouble(stock.floor_price)) {
            fragmentStockDetailInfo.textViewPrice.setTextColor(Color.CYAN);
            fragmentStockDetailInfo.textViewPriceChange.setTextColor(Color.CYAN);
            fragmentStockDetailInfo.imgDownUp.setImageResource(R.drawable.icn_arrow_down_red_20x20_);

        } else {
            if (fChange < 0) {
                fragmentStockDetailInfo.textViewPrice.setTextColor(Color.RED);
                fragmentStockDetailInfo.textViewPriceChange.setTextColor(Color.RED);
                fragmentStockDetailInfo.imgDownUp.setImageResource(R.drawable.icn_arrow_down_red_20x20_);

            } else if (fChange == 0) {
                fragmentStockDetailInfo.textViewPrice.setTextColor(Color.YELLOW);
                fragmentStockDetailInfo.textViewPriceChange.setTextColor(Color.YELLOW);
                fragmentStockDetailInfo.imgDownUp.setImageResource(R.drawable.icn_arrow_unchange_yellow_20x20_);

            } else if (fChange > 0) {
                fragmentStockDetailInfo.textViewPrice.setTextColor(Color.GREEN);
                fragmentStockDetailInfo.textViewPriceChange.setTextColor(Color.GREEN);
                fragmentStockDetailInfo.imgDownUp.setImageResource(R.drawable.icn_arrow_up_green_20x20_);

            }
        }

        // The stock id is stored and the page switched before the general info tab is given the id
        // and asked to load.
        MainActivity.mainActivity.stock_detail_info_id = stock_id;
        MainActivity.mainActivity.changePage(MainActivity.PAGE_STOCK_DETAIL);
        fragmentStockDetailInfo.fragmentStockGeneralInfo.stockID = stock_id;
        MainActivity.mainActivity.mTitle.setText(MainActivity.mainActivity.stock_detail_info_id);
        fragmentStockDetailInfo.fragmentStockGeneralInfo.loadData(true);
    }
    /**
     * Formats a price for display. A zero value shorter than three characters, such as "0",
     * becomes "", while longer forms like "0.00" are kept. Other values are divided by 1000 when
     * apiSource is above 0 and printed without grouping, so "25300" with apiSource 1 gives "25.3".
     * A string that does not parse is returned unchanged.
     */
    public String stringToPriceString(String value, int apiSource) {
        try {
            if (value != null) {
                float fValue_ = Float.parseFloat(value);
                if (fValue_ == 0) {
                    if(value.length() < 3){
                        value = "";
                    }
                } else {
                    if (apiSource > 0) {
                        fValue_ = fValue_ / 1000.0f;
                    }

                    DecimalFormatSymbols mkListDecSymbols_ = new DecimalFormatSymbols();
                    mkListDecSymbols_.setDecimalSeparator('.');
                    mkListDecSymbols_.setGroupingSeparator(',');

                    DecimalFormat mkListFormaterr = new DecimalFormat("###.##", mkListDecSymbols_);
                    value = mkListFormaterr.format(fValue_);
                }
            } else {
                value = "";
            }
        } catch (Exception ignored) {
        }
        return value;
    }

    /**
     * Formats a quantity. Commas and periods are both stripped as separators, so "1.234" counts as
     * 1234. Zero gives "". For apiSource 0 the value is multiplied by 10, so "12,340" becomes
     * "123,400", while other sources print "12,340". Null gives "".
     */
    public String stringToQualtityString(String value, int apiSource) {
        try {
            if (value != null) {
                String digits = value;
                if (digits.contains(",")) {
                    digits = digits.replaceAll(",", "");
                }

                if (digits.contains(".")) {
                    digits = digits.replace(".", "");
                }

                float fValue_ = Float.parseFloat(digits);
                if (fValue_ == 0) {
                    value = "";
                } else {
                    if (apiSource == 0) {
                        fValue_ = fValue_ * 10;
                    }
                    // Uses the US number format with grouping forced to ',', so the output does
                    // not depend on the device locale.
                    DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
                    DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();
                    symbols.setGroupingSeparator(',');
                    formatter.setDecimalFormatSymbols(symbols);
                    value = formatter.format(fValue_);
                }
            } else {
                value = "";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return value;
    }

}
