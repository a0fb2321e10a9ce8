/*
 * Shows one stock's quote and company figures on a themed page, and keeps them current by polling.
 * onCreateView binds the views and starts two requests. loadData fetches market and stock rows
 * into the single list in arrListAll, and loadStockGeneralInfo scrapes nine figures from an HTML
 * page into cellItem. Both end in updateStockInfo, which writes the row chosen by
 * setItemDataListShow into this page and into the stock-detail fragment held by the activity's
 * adapter. Polling is a chain rather than a fixed schedule: each finished load arms a one-shot
 * 2-second timer while the page is visible and resumed. Changed values turn orange until
 * changeHighlightStop's timer runs resetColorView.
 */
package com.albeto.easytrading;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.albeto.easytrading.priceboard.MarketDataItem;
import com.albeto.easytrading.priceboard.StockDataItem;
import com.albeto.easytrading.priceboard.StockLoaderApi;
import com.albeto.easytrading.priceboard.StockLoaderApiCallback;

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

public class FragmentStockGeneralInfo extends ThemeFragment {

    /**
     * True from the moment a request is sent until its loader callback runs. loadData returns at
     * once while it is set, so polling never stacks a second request on top of one in flight. It
     * is cleared only inside that callback.
     */
    private Boolean mIsLoadingData = false;
    /**
     * The reload timer passes this to loadData as the progress-bar flag. loadData sets it to false
     * on entry, and setUserVisibleHint clears it when the page is hidden.
     */
    public Boolean mIsFirstLoad = true;
    /**
     * Cleared when loadData finds no login while this page is visible. Nothing in this class sets
     * it back to true, so from then on each loadData call only hides the progress bar and empties
     * the shown data.
     */
    private Boolean mAllowLoadData = true;
    /**
     * Sends the stock-list request in loadData. A single callback carries both the market payload
     * and the stock payload.
     */
    private StockLoaderApi loaderApi = new StockLoaderApi();

    /**
     * Sent with each request as the market selector. In the JSON branch of the callback, the value
     * 3 switches the stock list from rebuild mode to merge-by-name mode. The text branch makes the
     * same choice from the index echoed back in the response.
     */
    public int mMarketIndex = 0;
    public int mCategoryIndex = 0;

    private int mStocksTime = 0;
    private int mMarketsTime = 0;
    /**
     * Checked when a successful response arrives. With 1, the payload is not parsed;
     * actionAfterLoadingData resets this to 0 and runs clearAndLoadData. With 0, the polling timer
     * is armed again.
     */
    private int afterLoadingAction = 0; // 1: clearAndLoad
    /**
     * Progress indicator supplied by the host. It is shown for requests that ask for it and hidden
     * in every loader callback. The no-argument constructor leaves it null.
     */
    View progress;

    private View root;
    CellItem cellItem;
    /**
     * Every Nexus constructor sets this to 17, the highest column index that getTextForColumn
     * handles.
     */
    public int iColoum = 27;

    /**
     * One-element array. Index 0 holds the list of loaded rows, which the loader callback fills or
     * updates and setItemDataListShow searches for stockID.
     */
    private NexusTypes[] arrListAll;

    private Timer mTimer = null;
    /**
     * Holds the pending one-shot reload timer, or null when none is armed; createReloadDataTimer
     * and destroyReloadTimer keep it in step.
     */
    private Timer mTimerReloadData = null;
    /**
     * Holds the timer that clears orange highlights, or null when no reset is pending.
     */
    private Timer mTimerHighlight = null;
    /**
     * Mirrors the last setUserVisibleHint value. actionAfterLoadingData re-arms polling only while
     * it is true and the fragment is resumed.
     */
    public Boolean isVisible = false;

    /**
     * Stock symbol sent with both requests. setItemDataListShow shows the row whose stock_name
     * equals it.
     */
    public String stockID;
    /**
     * The row shown on screen. It is either an object taken from the row list, which the loader
     * updates in place, or a fresh empty item when no row matches stockID.
     */
    private StockDataItem dataItemShow;
    /**
     * Index summaries parsed from the market payload. The list is reused across polls, so existing
     * items are updated rather than rebuilt each time.
     */
    private ArrayList<MarketDataItem> mMarketItems = new ArrayList<MarketDataItem>();

    /**
     * Constructor with no arguments; progress stays null, and the calls on it sit inside try
     * blocks.
     */
    public FragmentStockGeneralInfo() {
        super();
    }

    /**
     * progress is the indicator that loadData shows while a request runs and hides in every
     * callback.
     */
    public FragmentStockGeneralInfo(View progress) {
        super();
        this.progress = progress;
    }

    /**
     * Binds every view field before anything reads it, because resetColorView and updateStockInfo
     * use the fields without null checks. Any exception from binding or from starting the first
     * requests is swallowed, and the inflated root is still returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.layout_stock_general_info, container, false);
        try {
            MainActivity.setFontBolForContainer((ViewGroup) root, MainActivity.mainActivity);

			/*
             * STATIC DATA
			 */
            cellItem = new CellItem();
            // Creates the single row list used by the loader callback and setItemDataListShow. It
            // must exist before loadData runs, since both paths index element 0 directly.
            arrListAll = new NexusTypes[]{
                    new NexusTypes("Mobiles")
            };

            // Row fields for resetColorView: tbr1 to tbr7 get the title background and the rows
            // with a second digit get the cell backgrounds.
            tbr1 = (TableRow) root.findViewById(R.id.tbr1);
            tbr11 = (TableRow) root.findViewById(R.id.tbr11);
            tbr12 = (TableRow) root.findViewById(R.id.tbr12);
            tbr13 = (TableRow) root.findViewById(R.id.tbr13);

            tbr2 = (TableRow) root.findViewById(R.id.tbr2);
            tbr21 = (TableRow) root.findViewById(R.id.tbr21);

            tbr3 = (TableRow) root.findViewById(R.id.tbr3);
            tbr31 = (TableRow) root.findViewById(R.id.tbr31);

            tbr4 = (TableRow) root.findViewById(R.id.tbr4);
            tbr41 = (TableRow) root.findViewById(R.id.tbr41);

            tbr5 = (TableRow) root.findViewById(R.id.tbr5);
            tbr51 = (TableRow) root.findViewById(R.id.tbr51);

            tbr6 = (TableRow) root.findViewById(R.id.tbr6);
            tbr61 = (TableRow) root.findViewById(R.id.tbr61);

            tbr7 = (TableRow) root.findViewById(R.id.tbr7);
            tbr71 = (TableRow) root.findViewById(R.id.tbr71);
            scroll = (ScrollView) root.findViewById(R.id.rlTab1);

            // Text views are bound by layout id. The b_ fields hold the three buy levels and the
            // s_ fields the three sell levels, each as a price view plus a quantity view.
            Tvb_qtty_1_qualtity = (CustomFontTextView) root.findViewById(R.id.KLM1);
            Tvb_qtty_2_qualtity = (CustomFontTextView) root.findViewById(R.id.KLM2);
            Tvb_qtty_3_qualtity = (CustomFontTextView) root.findViewById(R.id.KLM3);

            Tvb_qtty_1 = (CustomFontTextView) root.findViewById(R.id.GM1);
            Tvb_qtty_2 = (CustomFontTextView) root.findViewById(R.id.GM2);
            Tvb_qtty_3 = (CustomFontTextView) root.findViewById(R.id.GM3);

            Tvs_qtty_1 = (CustomFontTextView) root.findViewById(R.id.GB1);
            Tvs_qtty_2 = (CustomFontTextView) root.findViewById(R.id.GB2);
            Tvs_qtty_3 = (CustomFontTextView) root.findViewById(R.id.GB3);

            Tvs_qtty_1_qualtity = (CustomFontTextView) root.findViewById(R.id.KLB1);
            Tvs_qtty_2_qualtity = (CustomFontTextView) root.findViewById(R.id.KLB2);
            Tvs_qtty_3_qualtity = (CustomFontTextView) root.findViewById(R.id.KLB3);

            Tvtraded_quantity = (CustomFontTextView) root.findViewById(R.id.KLGD);
            Tvforeign_buy = (CustomFontTextView) root.findViewById(R.id.NNM);
            Tvforeign_sell = (CustomFontTextView) root.findViewById(R.id.NNB);

            Tvceil_price = (CustomFontTextView) root.findViewById(R.id.Ceil);
            Tvfloor_price = (CustomFontTextView) root.findViewById(R.id.Floor);
            Tvref_price = (CustomFontTextView) root.findViewById(R.id.TC);
            Tvmax_price = (CustomFontTextView) root.findViewById(R.id.Height);
            Tvmid_px = (CustomFontTextView) root.findViewById(R.id.TB);
            Tvmin_price = (CustomFontTextView) root.findViewById(R.id.Lown);

            TvKLCPDNY = (CustomFontTextView) root.findViewById(R.id.KLCPNY);
            TvKLCPDLH = (CustomFontTextView) root.findViewById(R.id.KLCPDLH);
            TvVHTT = (CustomFontTextView) root.findViewById(R.id.VHTT);
            TvGTCTGN = (CustomFontTextView) root.findViewById(R.id.GTCTGN);
            TvGTCN52 = (CustomFontTextView) root.findViewById(R.id.GTCN52);

            TvGTTN52 = (CustomFontTextView) root.findViewById(R.id.GTTN52);
            TvEPSCB = (CustomFontTextView) root.findViewById(R.id.EPSCB);
            TvEPSPL = (CustomFontTextView) root.findViewById(R.id.EPSPL);
            TvPE = (CustomFontTextView) root.findViewById(R.id.PE);

			/*
             * AFTER VIEW INITIALIZED
			 */
            MainActivity.mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Starts from the theme backgrounds with no highlight, and cancels any
                    // highlight timer left from an earlier view of this fragment.
                    resetColorView();
                    destroyHighlightTimer();
                }
            });

            // The first load shows the progress bar. The company-figures request runs alongside
            // it, and each one ends in updateStockInfo once its data has arrived.
            loadData(true);
            loadStockGeneralInfo();

        } catch (Exception e) {
        }
        return root;
    }

    /**
     * Applies the theme; only the progress background depends on it here. A null progress is
     * absorbed by the catch.
     */
    @Override
    public void loadLayoutColor() {
        try {
            progress.setBackgroundColor(MainActivity.mainActivity.colorProgress);
        } catch (Exception e) {
        }

    }

    /**
     * Stops the polling and highlight timers. onResume starts polling again.
     */
    @Override
    public void onPause() {
        super.onPause();
        destroyReloadTimer();
        destroyHighlightTimer();
    }

    /**
     * Same teardown as onPause. Both timer helpers do nothing when their timer is already gone.
     */
    @Override
    public void onStop() {
        super.onStop();
        destroyReloadTimer();
        destroyHighlightTimer();
    }

    /**
     * Arms a reload 2 seconds out. After that load, actionAfterLoadingData continues the chain
     * only while the page is also visible.
     */
    @Override
    public void onResume() {
        super.onResume();
        createReloadDataTimer();
    }

    /**
     * Records visibility for actionAfterLoadingData. Hiding the page stops both timers, so no
     * reload or highlight reset runs for an unseen page. Showing it does not restart polling here;
     * that happens on the next onResume, or when an in-flight load finishes while visible.
     */
    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.e("TAG", "GENERAL INFO: setUserVisibleHint: " + isVisibleToUser);
        isVisible = isVisibleToUser;
        if (!isVisibleToUser) {
            try {
                destroyReloadTimer();
                destroyHighlightTimer();
                mIsFirstLoad = false;
            } catch (Exception ex) {
            }

        }
    }

    /**
     * Copies dataItemShow and cellItem into this page's views, then pushes price, change and last
     * quantity into the stock-detail fragment. Order-book and price cells take colours from
     * dataItemShow.systemColor, while the nine company figures are set to white. It does nothing
     * until both cellItem and dataItemShow exist. It has no try block of its own, so an exception
     * ends it part-way and reaches the caller's catch.
     */
    public void updateStockInfo() {
        if (cellItem != null) {
            if (dataItemShow != null) {
                // Each order-book level shares one colour field for its price and its quantity;
                // for example, b_qtty_1_color colours both the first buy price and the first buy
                // quantity.
                Tvb_qtty_1_qualtity.setText(stringToQualtityString(dataItemShow.b_qtty_1_qualtity, MainActivity.mainActivity.asyncT.apiSource));
                Tvb_qtty_1_qualtity.setTextColor(dataItemShow.systemColor(dataItemShow.b_qtty_1_color));
                Tvb_qtty_2_qualtity.setText(stringToQualtityString(dataItemShow.b_qtty_2_qualtity, MainActivity.mainActivity.asyncT.apiSource));
                Tvb_qtty_2_qualtity.setTextColor(dataItemShow.systemColor(dataItemShow.b_qtty_2_color));
                Tvb_qtty_3_qualtity.setText(stringToQualtityString(dataItemShow.b_qtty_3_qualtity, MainActivity.mainActivity.asyncT.apiSource));
                Tvb_qtty_3_qualtity.setTextColor(dataItemShow.systemColor(dataItemShow.b_qtty_3_color));

                Tvb_qtty_1.setText(stringToPriceString(dataItemShow.b_qtty_1, MainActivity.mainActivity.asyncT.apiSource));
                Tvb_qtty_1.setTextColor(dataItemShow.systemColor(dataItemShow.b_qtty_1_color));
                Tvb_qtty_2.setText(stringToPriceString(dataItemShow.b_qtty_2, MainActivity.mainActivity.asyncT.apiSource));
                Tvb_qtty_2.setTextColor(dataItemShow.systemColor(dataItemShow.b_qtty_2_color));
                Tvb_qtty_3.setText(stringToPriceString(dataItemShow.b_qtty_3, MainActivity.mainActivity.asyncT.apiSource));
                Tvb_qtty_3.setTextColor(dataItemShow.systemColor(dataItemShow.b_qtty_3_color));

                Tvs_qtty_1.setText(stringToPriceString(dataItemShow.s_qtty_1, MainActivity.mainActivity.asyncT.apiSource));
                Tvs_qtty_1.setTextColor(dataItemShow.systemColor(dataItemShow.s_qtty_1_color));
                Tvs_qtty_2.setText(stringToPriceString(dataItemShow.s_qtty_2, MainActivity.mainActivity.asyncT.apiSource));
                Tvs_qtty_2.setTextColor(dataItemShow.systemColor(dataItemShow.s_qtty_2_color));
                Tvs_qtty_3.setText(stringToPriceString(dataItemShow.s_qtty_3, MainActivity.mainActivity.asyncT.apiSource));
                Tvs_qtty_3.setTextColor(dataItemShow.systemColor(dataItemShow.s_qtty_3_color));

                Tvs_qtty_1_qualtity.setText(stringToQualtityString(dataItemShow.s_qtty_1_qualtity, MainActivity.mainActivity.asyncT.apiSource));
                Tvs_qtty_1_qualtity.setTextColor(dataItemShow.systemColor(dataItemShow.s_qtty_1_color));
                Tvs_qtty_2_qualtity.setText(stringToQualtityString(dataItemShow.s_qtty_2_qualtity, MainActivity.mainActivity.asyncT.apiSource));
                Tvs_qtty_2_qualtity.setTextColor(dataItemShow.systemColor(dataItemShow.s_qtty_2_color));
                Tvs_qtty_3_qualtity.setText(stringToQualtityString(dataItemShow.s_qtty_3_qualtity, MainActivity.mainActivity.asyncT.apiSource));
                Tvs_qtty_3_qualtity.setTextColor(dataItemShow.systemColor(dataItemShow.s_qtty_3_color));

                // Traded quantity is coloured by total_value_traded_qtt_color, and
                // setViewHighlight also keys this view on total_value_traded_qtt.
                Tvtraded_quantity.setText(stringToQualtityString(dataItemShow.traded_quantity, MainActivity.mainActivity.asyncT.apiSource));
                Tvtraded_quantity.setTextColor(dataItemShow.systemColor(dataItemShow.total_value_traded_qtt_color));
                Tvforeign_buy.setText(stringToQualtityString(dataItemShow.foreign_buy, MainActivity.mainActivity.asyncT.apiSource));
                Tvforeign_buy.setTextColor(dataItemShow.systemColor(dataItemShow.foreign_buy_color));
                Tvforeign_sell.setText(stringToQualtityString(dataItemShow.foreign_sell, MainActivity.mainActivity.asyncT.apiSource));
                Tvforeign_sell.setTextColor(dataItemShow.systemColor(dataItemShow.foreign_sell_color));

                Tvceil_price.setText(stringToPriceString(dataItemShow.ceil_price, MainActivity.mainActivity.asyncT.apiSource));
                Tvceil_price.setTextColor(dataItemShow.systemColor(dataItemShow.ceil_price_color));
                Tvfloor_price.setText(stringToPriceString(dataItemShow.floor_price, MainActivity.mainActivity.asyncT.apiSource));
                Tvfloor_price.setTextColor(dataItemShow.systemColor(dataItemShow.floor_price_color));
                Tvref_price.setText(stringToPriceString(dataItemShow.ref_price, MainActivity.mainActivity.asyncT.apiSource));
                Tvref_price.setTextColor(dataItemShow.systemColor(dataItemShow.ref_price_color));
                Tvmax_price.setText(stringToPriceString(dataItemShow.max_price, MainActivity.mainActivity.asyncT.apiSource));
                Tvmax_price.setTextColor(dataItemShow.systemColor(dataItemShow.max_price_color));

                Tvmid_px.setText(stringToPriceString(dataItemShow.mid_px, MainActivity.mainActivity.asyncT.apiSource));
                Tvmid_px.setTextColor(dataItemShow.systemColor(dataItemShow.mid_px_color));
                Tvmin_price.setText(stringToPriceString(dataItemShow.min_price, MainActivity.mainActivity.asyncT.apiSource));
                Tvmin_price.setTextColor(dataItemShow.systemColor(dataItemShow.min_price_color));

                // Company figures come from cellItem, which holds "-" until loadStockGeneralInfo
                // parses each one.
                TvKLCPDNY.setText(cellItem.getKLCP_NY());
                TvKLCPDNY.setTextColor(Color.WHITE);
                TvKLCPDLH.setText(cellItem.getKLCP_LH());
                TvKLCPDLH.setTextColor(Color.WHITE);
                TvVHTT.setText(cellItem.getVHTT());
                TvVHTT.setTextColor(Color.WHITE);
                TvGTCTGN.setText(cellItem.getGTCTCN());
                TvGTCTGN.setTextColor(Color.WHITE);
                TvGTCN52.setText(cellItem.getGTCN52());
                TvGTCN52.setTextColor(Color.WHITE);
                TvGTTN52.setText(cellItem.getGTTN52());
                TvGTTN52.setTextColor(Color.WHITE);
                TvEPSCB.setText(cellItem.getEPSCB());
                TvEPSCB.setTextColor(Color.WHITE);
                TvEPSPL.setText(cellItem.getEPSPL());
                TvEPSPL.setTextColor(Color.WHITE);
                TvPE.setText(cellItem.getPE());
                TvPE.setTextColor(Color.WHITE);

                // Percentage change against the reference price
                String priceChange = "+0.00(+0%)";
                // value ends up as the percentage change against ref_price and later picks the
                // colour. It stays 0 when pct_change is null or empty.
                float value = 0;
                if (dataItemShow.pct_change != null && !dataItemShow.pct_change.isEmpty()) {
                    value = floatValueOf(dataItemShow.pct_change);
                    // Worked example: pct_change "500" and ref_price "25000" give 500 * 100 /
                    // 25000 = 2.0, formatted as "(+2%)". The pattern puts '+' before positives and
                    // '-' before negatives with at most two decimals, so -1.234 becomes
                    // "(-1.23%)".
                    value = value * 100 / floatValueOf(dataItemShow.ref_price);
                    DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
                    otherSymbols.setDecimalSeparator('.');
                    otherSymbols.setGroupingSeparator(',');
                    priceChange = String.format("(%s%%)", new DecimalFormat("+#,###.##;-#", otherSymbols).format(value));
                }
                // The absolute change goes first. With an API source above 0, pct_change "500"
                // becomes "+0.5", giving "+0.5(+2%)"; with source 0 it gives "+500(+2%)". When
                // pct_change is null or unparseable, the helper returns "" and the default
                // "+0.00(+0%)" stands alone.
                priceChange = stringToPriceChangeString(dataItemShow.pct_change, MainActivity.mainActivity.asyncT.apiSource) + priceChange;

                String price = dataItemShow.last_price;
                // The texts "null" and "0" count as no last price, so the reference price is shown
                // instead. This raw string is written without the price formatting used for the
                // other cells.
                if (price == null || price.equals("null") || price.equals("0") || price.isEmpty()) {
                    price = dataItemShow.ref_price;
                }

                MainActivity.ViewPagerAdapter adapter = MainActivity.mainActivity.adapter;
                // Reaches the detail page through the activity's adapter. The cast requires that
                // page to be a FragmentStockDetailInfo, and its views must already exist for the
                // setText calls below.
                FragmentStockDetailInfo fragmentStockDetailInfo = (FragmentStockDetailInfo) adapter.getItem(MainActivity.PAGE_STOCK_DETAIL);

                Log.e("tag", "fragmentStockDetailInfo.textViewPrice:" + price);
                fragmentStockDetailInfo.textViewPrice.setText(price);
                fragmentStockDetailInfo.textViewPriceChange.setText(priceChange);
                // Last traded quantity uses the same volume formatting as the order-book
                // quantities.
                String last_qtty = stringToQualtityString(dataItemShow.last_qtty, MainActivity.mainActivity.asyncT.apiSource);
                fragmentStockDetailInfo.textViewLast_qtty.setText(last_qtty);

                // Price colour by ceiling, floor and direction of change
                Double priceChange1 = Double.valueOf(dataItemShow.last_price);
                Double priceChange_ceil1 = Double.valueOf(dataItemShow.ceil_price);
                Double priceChange_floor = Double.valueOf(dataItemShow.floor_price);

                // Ceiling and floor take precedence over direction. A price equal to the ceiling
                // is magenta with an up arrow, and a price equal to the floor is cyan with a down
                // arrow, whatever the sign of value. Double.equals compares the parsed numbers, so
                // "25000" and "25000.0" match.
                if (priceChange1.equals(priceChange_ceil1)) {
                    fragmentStockDetailInfo.textViewPrice.setTextColor((Color.MAGENTA));
                    fragmentStockDetailInfo.textViewPriceChange.setTextColor((Color.MAGENTA));
                    fragmentStockDetailInfo.imgDownUp.setImageResource(R.drawable.icn_arrow_up_green_20x20_);

                } else if (priceChange1.equals(priceChange_floor)) {
                    fragmentStockDetailInfo.textViewPrice.setTextColor((Color.CYAN));
                    fragmentStockDetailInfo.textViewPriceChange.setTextColor((Color.CYAN));
                    fragmentStockDetailInfo.imgDownUp.setImageResource(R.drawable.icn_arrow_down_red_20x20_);

                } else {
                    // Otherwise the sign of the percentage decides: negative is red with a down
                    // arrow, zero is yellow with the unchanged icon, and positive is green with an
                    // up arrow.
                    if (value < 0) {
                        fragmentStockDetailInfo.textViewPrice.setTextColor((Color.RED));
                        fragmentStockDetailInfo.textViewPriceChange.setTextColor((Color.RED));
                        fragmentStockDetailInfo.imgDownUp.setImageResource(R.drawable.icn_arrow_down_red_20x20_);

                    } else if (value == 0) {
                        fragmentStockDetailInfo.textViewPrice.setTextColor((Color.YELLOW));
                        fragmentStockDetailInfo.textViewPriceChange.setTextColor((Color.YELLOW));
                        fragmentStockDetailInfo.imgDownUp.setImageResource(R.drawable.icn_arrow_unchange_yellow_20x20_);

                    } else if (value > 0) {
                        fragmentStockDetailInfo.textViewPrice.setTextColor((Color.GREEN));
                        fragmentStockDetailInfo.textViewPriceChange.setTextColor((Color.GREEN));
                        fragmentStockDetailInfo.imgDownUp.setImageResource(R.drawable.icn_arrow_up_green_20x20_);

                    }
                }
            }
        }
    }

    /**
     * Parses a number after removing commas, so "1,234.5" gives 1234.5. It throws on null and on
     * text that is not a number, leaving the caller's try block to absorb it.
     */
    float floatValueOf(String string) {
        return Float.valueOf(string.replace(",", ""));
    }

    /**
     * Formats a price. Null gives "-". A zero written with fewer than three characters ("0", "00")
     * gives "", while a longer zero such as "0.0" is returned unchanged. Other values are divided
     * by 1000 when apiSource is above 0, then printed with at most two decimals and no grouping:
     * "25500" gives "25.5" for source 1 and "25500" for source 0. Text Float cannot parse, such as
     * "1,000", comes back unchanged.
     */
    public String stringToPriceString(String s, int apiSource) {
        try {
            if (s != null) {
                float f = Float.parseFloat(s);
                if (f == 0) {
                    if (s.length() < 3) {
                        s = "";
                    }
                } else {
                    if (apiSource > 0)
                        f = f / 1000;
                    DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
                    otherSymbols.setDecimalSeparator('.');
                    otherSymbols.setGroupingSeparator(',');
                    DecimalFormat df = new DecimalFormat("###.##", otherSymbols);
                    s = df.format(f);
                }
            } else {
                s = "-";
            }
        } catch (Exception e1) {
        }
        return s;
    }

    /**
     * Formats a volume. Commas and dots are both removed before parsing, so "1.234" and "1,234"
     * both read as 1234. For source 0 the number is multiplied by 10, then printed with US
     * grouping: "1.234" gives "12,340" for source 0 and "1,234" for other sources. Zero gives ""
     * and null gives "-". Unparseable text is returned unchanged after its stack trace is printed.
     */
    public String stringToQualtityString(String s, int apiSource) {
        try {
            if (s != null) {
                String str = s;
                if (s.contains(",")) {
                    str = s.replaceAll(",", "");
                }
                if (str.contains(".")) {
                    str = str.replace(".", "");
                }
                float f = Float.parseFloat(str);
                if (f == 0) {
                    s = "";
                } else {
                    if (apiSource == 0)
                        f = f * 10;

                    // The US instance groups by thousands. The symbols must be set back on the
                    // formatter, because getDecimalFormatSymbols returns a copy.
                    DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
                    DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();

                    symbols.setGroupingSeparator(',');
                    formatter.setDecimalFormatSymbols(symbols);
                    s = formatter.format(f);
                }
            } else {
                s = "-";
            }

        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return s;
    }

    /**
     * Formats the signed absolute change. Commas are removed before parsing, and zero becomes
     * "+0.00". Other values are divided by 1000 for sources above 0 and given an explicit sign
     * with grouping: "-500" gives "-0.5" for source 1 and "-500" for source 0, and 1500 for source
     * 0 gives "+1,500". Null gives "", and unparseable text is returned unchanged.
     */
    public String stringToPriceChangeString(String str, int apiSource) {
        try {
            if (str != null) {
                float f = Float.parseFloat(str.replace(",", ""));
                if (f == 0) {
                    str = "+0.00";
                } else {
                    if (apiSource > 0)
                        f = f / 1000;

                    DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
                    otherSymbols.setDecimalSeparator('.');
                    otherSymbols.setGroupingSeparator(',');
                    DecimalFormat df = new DecimalFormat("+#,###.##;-#", otherSymbols);
                    str = df.format(f);
                }
            } else {
                str = "";
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return str;
    }

    /**
     * Named wrapper around the row list. size and get delegate to the list, and callers also use
     * the list field directly to clear it, add to it and iterate it.
     */
    private class NexusTypes {
        private final String name;
        private final List<Nexus> list;

        NexusTypes(String name) {
            this.name = name;
            this.list = new ArrayList<>();
        }

        public int size() {
            return list.size();
        }

        public Nexus get(int index) {
            return list.get(index);
        }
    }

    /**
     * One row of the loaded list, wrapping the StockDataItem that the loader callback creates or
     * updates in place. Its format helpers mirror the fragment's own, except that a null price or
     * quantity gives "" here instead of "-".
     */
    private class Nexus {

        /**
         * Updated in place by the loader. dataItemShow may point at this same object, so an update
         * here changes what the next updateStockInfo shows.
         */
        public StockDataItem stockData = null;

        Timer mTimerChangeCoundown = null;

        /**
         * Each construction also sets the outer iColoum to 17.
         */
        private Nexus(StockDataItem stockData) {
            this.stockData = stockData;
            iColoum = 17;
        }

        /**
         * Same comma-stripping parse as the fragment's floatValueOf; it throws on null or
         * non-numeric text.
         */
        float floatValueOf(String string) {
            return Float.valueOf(string.replace(",", ""));
        }

        /**
         * Builds a cell's text for a column index from 0 to 17 and, when a view is given, applies
         * the matching colour through systemColor. Order-book and last-price columns have two
         * lines, price above quantity. An unknown column keeps "..." with colour 0. Any exception,
         * including a null stock name reaching the "null" check, ends the method early: the colour
         * is skipped and whatever s held is returned.
         */
        public String getTextForColumn(int column, TextView tvTextView) {
            String s = "...";
            int color = 0;
            try {
                switch (column) {
                    case 0: // stock name
                        s = stockData.stock_name;
                        color = stockData.listing_status_color;
                        break;
                    case 1: // bid 3
                        s = stringToPriceString(stockData.b_qtty_3, MainActivity.mainActivity.asyncT.apiSource) + "\n" + stringToQualtityString(stockData.b_qtty_3_qualtity, MainActivity.mainActivity.asyncT.apiSource);
                        color = stockData.b_qtty_3_color;
                        break;
                    case 2: // bid 2
                        s = stringToPriceString(stockData.b_qtty_2, MainActivity.mainActivity.asyncT.apiSource) + "\n" + stringToQualtityString(stockData.b_qtty_2_qualtity, MainActivity.mainActivity.asyncT.apiSource);
                        color = stockData.b_qtty_2_color;
                        break;
                    case 3: // bid 1
                        s = stringToPriceString(stockData.b_qtty_1, MainActivity.mainActivity.asyncT.apiSource) + "\n" + stringToQualtityString(stockData.b_qtty_1_qualtity, MainActivity.mainActivity.asyncT.apiSource);
                        color = stockData.b_qtty_1_color;
                        break;
                    case 4: // last price
                        s = stringToPriceString(stockData.last_price, MainActivity.mainActivity.asyncT.apiSource) + "\n" + stringToQualtityString(stockData.last_qtty, MainActivity.mainActivity.asyncT.apiSource);
                        color = stockData.last_price_color;
                        break;
                    case 5: // price change
                        String strPct = "";
                        if (stockData.pct_change != null && !stockData.pct_change.isEmpty()) {
                            // Same percentage as in updateStockInfo; for example, a change of
                            // "500" on a reference of "25000" gives "(+2%)". Here it goes on a
                            // second line and stays empty when pct_change is missing.
                            float value = floatValueOf(stockData.pct_change);
                            value = value * 100;
                            float f = floatValueOf(stockData.ref_price);
                            float ptc = value / f;
                            DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
                            otherSymbols.setDecimalSeparator('.');
                            otherSymbols.setGroupingSeparator(',');
                            String pct = String.format("(%s%%)", new DecimalFormat("+#,###.##;-#", otherSymbols).format(ptc));
                            strPct = pct;
                        }
                        s = stringToPriceChangeString(stockData.pct_change, MainActivity.mainActivity.asyncT.apiSource) + "\n" + strPct;
                        color = stockData.pct_change_color;
                        break;
                    case 6: // ask 1
                        s = stringToPriceString(stockData.s_qtty_1, MainActivity.mainActivity.asyncT.apiSource) + "\n" + stringToQualtityString(stockData.s_qtty_1_qualtity, MainActivity.mainActivity.asyncT.apiSource);
                        color = stockData.s_qtty_1_color;
                        break;
                    case 7: // ask 2
                        s = stringToPriceString(stockData.s_qtty_2, MainActivity.mainActivity.asyncT.apiSource) + "\n" + stringToQualtityString(stockData.s_qtty_2_qualtity, MainActivity.mainActivity.asyncT.apiSource);
                        color = stockData.s_qtty_2_color;
                        break;
                    case 8: // ask 3
                        s = stringToPriceString(stockData.s_qtty_3, MainActivity.mainActivity.asyncT.apiSource) + "\n" + stringToQualtityString(stockData.s_qtty_3_qualtity, MainActivity.mainActivity.asyncT.apiSource);
                        color = stockData.s_qtty_3_color;
                        break;
                    case 9: // volume
                        s = stringToQualtityString(stockData.traded_quantity, MainActivity.mainActivity.asyncT.apiSource);
                        color = stockData.total_value_traded_qtt_color;
                        break;
                    case 10: // foreign buy
                        s = stringToQualtityString(stockData.foreign_buy, MainActivity.mainActivity.asyncT.apiSource);
                        color = stockData.foreign_buy_color;
                        break;
                    case 11: // foreign sell
                        s = stringToQualtityString(stockData.foreign_sell, MainActivity.mainActivity.asyncT.apiSource);
                        color = stockData.foreign_sell_color;
                        break;
                    case 12: // reference price
                        s = stringToPriceString(stockData.ref_price, MainActivity.mainActivity.asyncT.apiSource);
                        color = stockData.ref_price_color;
                        break;
                    case 13: // floor price
                        s = stringToPriceString(stockData.floor_price, MainActivity.mainActivity.asyncT.apiSource);
                        color = stockData.floor_price_color;
                        break;
                    case 14: // ceiling price
                        s = stringToPriceString(stockData.ceil_price, MainActivity.mainActivity.asyncT.apiSource);
                        color = stockData.ceil_price_color;
                        break;
                    case 15: // highest price
                        s = stringToPriceString(stockData.max_price, MainActivity.mainActivity.asyncT.apiSource);
                        color = stockData.max_price_color;
                        break;
                    case 16: // lowest price
                        s = stringToPriceString(stockData.min_price, MainActivity.mainActivity.asyncT.apiSource);
                        color = stockData.min_price_color;
                        break;
                    case 17: // average price
                        s = stringToPriceString(stockData.mid_px, MainActivity.mainActivity.asyncT.apiSource);
                        color = stockData.mid_px_color;
                        break;
                    default:
                        break;
                }
                // Blanks out the literal text "null" and the two spaced two-line forms listed
                // here.
                if (s.equals("null") || s.equals("null \n") || s.equals("\n null")) {
                    s = "";
                }

                if (tvTextView != null)
                    tvTextView.setTextColor(stockData.systemColor(color));


            } catch (Exception e) {
            }
            return s;
        }

        /**
         * Unlike the fragment's version, null gives "" rather than "-". Otherwise it behaves the
         * same: "25500" gives "25.5" for sources above 0.
         */
        public String stringToPriceString(String s, int apiSource) {
            try {
                if (s != null) {
                    float f = Float.parseFloat(s);
                    if (f == 0) {
                        if (s.length() < 3) {
                            s = "";
                        }
                    } else {
                        if (apiSource > 0)
                            f = f / 1000;
                        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
                        otherSymbols.setDecimalSeparator('.');
                        otherSymbols.setGroupingSeparator(',');
                        DecimalFormat df = new DecimalFormat("###.##", otherSymbols);
                        s = df.format(f);
                    }
                } else {
                    s = "";
                }
            } catch (Exception e1) {
            }
            return s;
        }

        /**
         * Behaves the same as the fragment's stringToPriceChangeString, including "" for null and
         * "+0.00" for zero.
         */
        public String stringToPriceChangeString(String str, int apiSource) {
            try {
                if (str != null) {
                    float f = Float.parseFloat(str.replace(",", ""));
                    if (f == 0) {
                        str = "+0.00";
                    } else {
                        if (apiSource > 0)
                            f = f / 1000;

                        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
                        otherSymbols.setDecimalSeparator('.');
                        otherSymbols.setGroupingSeparator(',');
                        DecimalFormat df = new DecimalFormat("+#,###.##;-#", otherSymbols);
                        str = df.format(f);
                    }
                } else {
                    str = "";
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return str;
        }

        /**
         * Matches the fragment's volume formatter, except that null gives "" instead of "-".
         */
        public String stringToQualtityString(String s, int apiSource) {
            try {
                if (s != null) {
                    String str = s;
                    if (s.contains(",")) {
                        str = s.replaceAll(",", "");
                    }
                    if (str.contains(".")) {
                        str = str.replace(".", "");
                    }
                    float f = Float.parseFloat(str);
                    if (f == 0) {
                        s = "";
                    } else {
                        if (apiSource == 0)
                            f = f * 10;

                        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
                        DecimalFormatSymbols symbols = formatter.getDecimalFormatSymbols();

                        symbols.setGroupingSeparator(',');
                        formatter.setDecimalFormatSymbols(symbols);
                        s = formatter.format(f);
                    }
                } else {
                    s = "";
                }

            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return s;
        }

        public void changeCountdown(int vChange, int type, View view1) {
        }
    }

    /**
     * Holds the nine company figures scraped by loadStockGeneralInfo, already converted by
     * getFormattedValue. Each starts as "-", so updateStockInfo shows a dash until its label is
     * parsed, and keeps showing one when the label is not found.
     */
    public class CellItem {
        String KLCP_NY = "-";
        String KLCP_LH = "-";
        String VHTT = "-";
        String GTCTCN = "-";
        String GTCN52 = "-";
        String GTTN52 = "-";
        String EPSCB = "-";
        String EPSPL = "-";
        String PE = "-";

        public String getKLCP_NY() {
            return KLCP_NY;
        }

        public void setKLCP_NY(String KLCP_NY) {
            this.KLCP_NY = KLCP_NY;
        }

        public String getKLCP_LH() {
            return KLCP_LH;
        }

        public void setKLCP_LH(String KLCP_LH) {
            this.KLCP_LH = KLCP_LH;
        }

        public String getVHTT() {
            return VHTT;
        }

        public void setVHTT(String VHTT) {
            this.VHTT = VHTT;
        }

        public String getGTCTCN() {
            return GTCTCN;
        }

        public void setGTCTCN(String GTCTCN) {
            this.GTCTCN = GTCTCN;
        }

        public String getGTCN52() {
            return GTCN52;
        }

        public void setGTCN52(String GTCN52) {
            this.GTCN52 = GTCN52;
        }

        public String getGTTN52() {
            return GTTN52;
        }

        public void setGTTN52(String GTTN52) {
            this.GTTN52 = GTTN52;
        }

        public String getEPSCB() {
            return EPSCB;
        }

        public void setEPSCB(String EPSCB) {
            this.EPSCB = EPSCB;
        }

        public String getEPSPL() {
            return EPSPL;
        }

        public void setEPSPL(String EPSPL) {
            this.EPSPL = EPSPL;
        }

        public String getPE() {
            return PE;
        }

        public void setPE(String PE) {
            this.PE = PE;
        }
    }

    /**
     * Background root of the page; resetColorView repaints it with the content colour.
     */
    ScrollView scroll;

    // Highlights the cells whose value differs between the new item and the one shown
    private void setViewHighlight(StockDataItem item) {
        // A field is compared only when both the new and the shown value are non-null, and each
        // differing field turns orange; nothing here clears it. dataItemShow must be set: if it is
        // null, the exception is swallowed, nothing is highlighted and no reset timer starts.
        try {
            MainActivity.ViewPagerAdapter adapter = MainActivity.mainActivity.adapter;
            FragmentStockDetailInfo fragmentStockDetailInfo = (FragmentStockDetailInfo) adapter.getItem(MainActivity.PAGE_STOCK_DETAIL);

            // The change cell lights up when either the reference price or the change differs,
            // because the percentage it shows depends on both.
            if (item.ref_price != null && dataItemShow.ref_price != null
                    && (!item.ref_price.equals(dataItemShow.ref_price)
                    || (item.pct_change != null && dataItemShow.pct_change != null && !item.pct_change.equals(dataItemShow.pct_change)))) {
                fragmentStockDetailInfo.textViewPriceChange.setBackgroundColor(ContextCompat.getColor(MainActivity.mainActivity, R.color.colorOrange));
            }
            if (item.last_price != null && dataItemShow.last_price != null && !item.last_price.equals(dataItemShow.last_price)) {
                fragmentStockDetailInfo.textViewPrice.setBackgroundColor(ContextCompat.getColor(MainActivity.mainActivity, R.color.colorOrange));
            }

            if (item.b_qtty_1 != null && dataItemShow.b_qtty_1 != null && !item.b_qtty_1.equals(dataItemShow.b_qtty_1)) {
                Tvb_qtty_1.setBackgroundColor(ContextCompat.getColor(MainActivity.mainActivity, R.color.colorOrange));
            }
            if (item.b_qtty_2 != null && dataItemShow.b_qtty_2 != null && !item.b_qtty_2.equals(dataItemShow.b_qtty_2)) {
                Tvb_qtty_2.setBackgroundColor(ContextCompat.getColor(MainActivity.mainActivity, R.color.colorOrange));
            }
            if (item.b_qtty_3 != null && dataItemShow.b_qtty_3 != null && !item.b_qtty_3.equals(dataItemShow.b_qtty_3)) {
                Tvb_qtty_3.setBackgroundColor(ContextCompat.getColor(MainActivity.mainActivity, R.color.colorOrange));
            }

            if (item.b_qtty_1_qualtity != null && dataItemShow.b_qtty_1_qualtity != null && !item.b_qtty_1_qualtity.equals(dataItemShow.b_qtty_1_qualtity)) {
                Tvb_qtty_1_qualtity.setBackgroundColor(ContextCompat.getColor(MainActivity.mainActivity, R.color.colorOrange));
            }
            if (item.b_qtty_2_qualtity != null && dataItemShow.b_qtty_2_qualtity != null && !item.b_qtty_2_qualtity.equals(dataItemShow.b_qtty_2_qualtity)) {
                Tvb_qtty_2_qualtity.setBackgroundColor(ContextCompat.getColor(MainActivity.mainActivity, R.color.colorOrange));
            }
            if (item.b_qtty_3_qualtity != null && dataItemShow.b_qtty_3_qualtity != null && !item.b_qtty_3_qualtity.equals(dataItemShow.b_qtty_3_qualtity)) {
                Tvb_qtty_3_qualtity.setBackgroundColor(ContextCompat.getColor(MainActivity.mainActivity, R.color.colorOrange));
            }

            if (item.s_qtty_1 != null && dataItemShow.s_qtty_1 != null && !item.s_qtty_1.equals(dataItemShow.s_qtty_1)) {
                Tvs_qtty_1.setBackgroundColor(ContextCompat.getColor(MainActivity.mainActivity, R.color.colorOrange));
            }
            if (item.s_qtty_2 != null && dataItemShow.s_qtty_2 != null && !item.s_qtty_2.equals(dataItemShow.s_qtty_2)) {
                Tvs_qtty_2.setBackgroundColor(ContextCompat.getColor(MainActivity.mainActivity, R.color.colorOrange));
            }
            if (item.s_qtty_3 != null && dataItemShow.s_qtty_3 != null && !item.s_qtty_3.equals(dataItemShow.s_qtty_3)) {
                Tvs_qtty_3.setBackgroundColor(ContextCompat.getColor(MainActivity.mainActivity, R.color.colorOrange));
            }

            if (item.s_qtty_1_qualtity != null && dataItemShow.s_qtty_1_qualtity != null && !item.s_qtty_1_qualtity.equals(dataItemShow.s_qtty_1_qualtity)) {
                Tvs_qtty_1_qualtity.setBackgroundColor(ContextCompat.getColor(MainActivity.mainActivity, R.color.colorOrange));
            }
            if (item.s_qtty_2_qualtity != null && dataItemShow.s_qtty_2_qualtity != null && !item.s_qtty_2_qualtity.equals(dataItemShow.s_qtty_2_qualtity)) {
                Tvs_qtty_2_qualtity.setBackgroundColor(ContextCompat.getColor(MainActivity.mainActivity, R.color.colorOrange));
            }
            if (item.s_qtty_3_qualtity != null && dataItemShow.s_qtty_3_qualtity != null && !item.s_qtty_3_qualtity.equals(dataItemShow.s_qtty_3_qualtity)) {
                Tvs_qtty_3_qualtity.setBackgroundColor(ContextCompat.getColor(MainActivity.mainActivity, R.color.colorOrange));
            }

            // Compared on total_value_traded_qtt, the same field whose colour updateStockInfo uses
            // for this view.
            if (item.total_value_traded_qtt != null && dataItemShow.total_value_traded_qtt != null && !item.total_value_traded_qtt.equals(dataItemShow.total_value_traded_qtt)) {
                Tvtraded_quantity.setBackgroundColor(ContextCompat.getColor(MainActivity.mainActivity, R.color.colorOrange));
            }
            if (item.foreign_buy != null && dataItemShow.foreign_buy != null && !item.foreign_buy.equals(dataItemShow.foreign_buy)) {
                Tvforeign_buy.setBackgroundColor(ContextCompat.getColor(MainActivity.mainActivity, R.color.colorOrange));
            }
            if (item.foreign_sell != null && dataItemShow.foreign_sell != null && !item.foreign_sell.equals(dataItemShow.foreign_sell)) {
                Tvforeign_sell.setBackgroundColor(ContextCompat.getColor(MainActivity.mainActivity, R.color.colorOrange));
            }

            if (item.max_price != null && dataItemShow.max_price != null && !item.max_price.equals(dataItemShow.max_price)) {
                Tvmax_price.setBackgroundColor(ContextCompat.getColor(MainActivity.mainActivity, R.color.colorOrange));
            }
            if (item.mid_px != null && dataItemShow.mid_px != null && !item.mid_px.equals(dataItemShow.mid_px)) {
                Tvmid_px.setBackgroundColor(ContextCompat.getColor(MainActivity.mainActivity, R.color.colorOrange));
            }
            if (item.min_price != null && dataItemShow.min_price != null && !item.min_price.equals(dataItemShow.min_price)) {
                Tvmin_price.setBackgroundColor(ContextCompat.getColor(MainActivity.mainActivity, R.color.colorOrange));
            }

            // Arms the reset so the orange fades about a second later. A further change before
            // then cancels the pending reset and starts that second again.
            changeHighlightStop();
        } catch (Exception e) {
        }
    }

    /**
     * Replaces any pending reset with a new timer whose task first cancels that timer. So despite
     * the 5000 ms period it normally runs once, 1000 ms after scheduling. The task runs on the
     * timer's thread and posts resetColorView to the UI thread, which repaints every view that can
     * be highlighted.
     */
    public void changeHighlightStop() {
        destroyHighlightTimer();

        mTimerHighlight = new Timer();
        // Schedule a repetitive task to run on an interval.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                destroyHighlightTimer();
                // UI
                MainActivity.mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resetColorView();
                    }
                });
            }
        };
        mTimerHighlight.schedule(task, 1000, 5000);
    }

    /**
     * Repaints the table rows, the scroll background and every view setViewHighlight can colour,
     * using the activity's current theme colours; onCreateView also calls it to apply the theme.
     * Rows alternate only in the first block, where tbr12 takes colorCell2 between two colorCell1
     * rows. It needs these views bound and the detail fragment's views created, and it has no try
     * block.
     */
    public void resetColorView() {
        MainActivity.ViewPagerAdapter adapter = MainActivity.mainActivity.adapter;

        FragmentStockDetailInfo fragmentStockDetailInfo = (FragmentStockDetailInfo) adapter.getItem(MainActivity.PAGE_STOCK_DETAIL);

        int color = MainActivity.mainActivity.colorBackgroundContent;

        fragmentStockDetailInfo.textViewPriceChange.setBackgroundColor(MainActivity.mainActivity.colorBackgroundContent);
        fragmentStockDetailInfo.textViewPrice.setBackgroundColor(MainActivity.mainActivity.colorBackgroundContent);
        scroll.setBackgroundColor(MainActivity.mainActivity.colorBackgroundContent);

        tbr1.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);
        tbr2.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);
        tbr3.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);
        tbr4.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);
        tbr5.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);
        tbr6.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);
        tbr7.setBackgroundColor(MainActivity.mainActivity.colorBackgroundTitle);

        tbr11.setBackgroundColor(MainActivity.mainActivity.colorCell1);
        tbr12.setBackgroundColor(MainActivity.mainActivity.colorCell2);
        tbr13.setBackgroundColor(MainActivity.mainActivity.colorCell1);
        tbr21.setBackgroundColor(MainActivity.mainActivity.colorCell1);
        tbr31.setBackgroundColor(MainActivity.mainActivity.colorCell1);
        tbr41.setBackgroundColor(MainActivity.mainActivity.colorCell1);
        tbr51.setBackgroundColor(MainActivity.mainActivity.colorCell1);
        tbr61.setBackgroundColor(MainActivity.mainActivity.colorCell1);
        tbr71.setBackgroundColor(MainActivity.mainActivity.colorCell1);



        Tvmin_price.setBackgroundColor(color);
        Tvmid_px.setBackgroundColor(color);
        Tvmax_price.setBackgroundColor(color);
        Tvref_price.setBackgroundColor(color);
        Tvfloor_price.setBackgroundColor(color);
        Tvceil_price.setBackgroundColor(color);

        Tvforeign_sell.setBackgroundColor(color);
        Tvforeign_buy.setBackgroundColor(color);
        Tvtraded_quantity.setBackgroundColor(color);

        Tvs_qtty_3_qualtity.setBackgroundColor(color);
        Tvs_qtty_2_qualtity.setBackgroundColor(color);
        Tvs_qtty_1_qualtity.setBackgroundColor(color);

        Tvs_qtty_1.setBackgroundColor(color);
        Tvs_qtty_2.setBackgroundColor(color);
        Tvs_qtty_3.setBackgroundColor(color);

        Tvb_qtty_1_qualtity.setBackgroundColor(color);
        Tvb_qtty_2_qualtity.setBackgroundColor(color);
        Tvb_qtty_3_qualtity.setBackgroundColor(color);
        Tvb_qtty_1.setBackgroundColor(color);
        Tvb_qtty_2.setBackgroundColor(color);
        Tvb_qtty_3.setBackgroundColor(color);

    }

    /**
     * Runs at the end of every loader callback. Action 1 is reset to 0 before clearAndLoadData
     * starts, so the reload it triggers returns to normal polling instead of clearing again.
     */
    private void actionAfterLoadingData() {
        if (afterLoadingAction == 0) {
            // When the page is hidden or paused, the polling chain ends here. Only onResume starts
            // it again.
            if (isVisible && isResumed()) {
                createReloadDataTimer();
            } else {
                Log.e("TAG", "NO ACTIVITY");
            }
        } else if (afterLoadingAction == 1) {
            afterLoadingAction = 0;
            clearAndLoadData();
        }
    }

    /**
     * Safe to call repeatedly: nulling the field makes later calls do nothing, and
     * createReloadDataTimer treats null as nothing pending.
     */
    private void destroyReloadTimer() {
        if (mTimerReloadData != null) {
            mTimerReloadData.cancel();
            mTimerReloadData = null;
        }
    }

    /**
     * Same pattern for the highlight timer. The highlight task also calls it first, which stops
     * that timer's periodic runs.
     */
    private void destroyHighlightTimer() {
        if (mTimerHighlight != null) {
            mTimerHighlight.cancel();
            mTimerHighlight = null;
        }
    }

    /**
     * On the UI thread, empties the row list and lets setItemDataListShow show an empty item, so
     * old figures disappear at once. It then reloads without the progress bar. Any exception stops
     * the reload silently.
     */
    private void clearAndLoadData() {
        MainActivity.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    arrListAll[0].list.clear();
                    setItemDataListShow(true);
                    loadData(false);

                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Arms one reload 2 seconds out, replacing any pending one. The reload's callback calls
     * actionAfterLoadingData, which arms the next timer only while the page is visible and
     * resumed. The effective interval is therefore 2 seconds plus the request time.
     */
    private void createReloadDataTimer() {
        try {
            if (mTimerReloadData != null) {
                mTimerReloadData.cancel();
                mTimerReloadData = null;
            }

        } catch (Exception e) {
        }

        // The local copy lets the task recognise its own timer. It clears mTimerReloadData only
        // when that field still points to this timer, so a timer armed in the meantime is not
        // dropped.
        final Timer timer = mTimerReloadData = new Timer();
        // Schedule a repetitive task to run on an interval.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                try {
                    // Cancelling at the start of the first run turns the periodic schedule into a
                    // single run.
                    timer.cancel();
                    if (mTimerReloadData == timer) {
                        mTimerReloadData = null;
                    }
                } catch (Exception ex) {
                    mTimerReloadData = null;
                }

                // UI
                MainActivity.mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // loadData clears mIsFirstLoad on entry. Unless another class sets it
                        // again, this passes false and the progress bar stays hidden during
                        // polling.
                        loadData(mIsFirstLoad);
                        mIsFirstLoad = false;
                    }
                });

            }
        };
        // 2000 ms serves as both the first delay and the period; the period is never reached
        // because the task cancels the timer on its first run.
        int timeLoad = 2 * 1000;
        timer.schedule(task, timeLoad, timeLoad); // 2s
    }


    /**
     * Sends one stock-list request and merges its answer into the row list and mMarketItems. It
     * returns at once while a request is in flight or after loading has been disabled. Without a
     * login, it disables loading only when this page is visible; otherwise the request still goes
     * out. isShowProgressBar decides only whether the indicator is shown, and every callback hides
     * it.
     */
    public void loadData(boolean isShowProgressBar) {

        try {
            mIsFirstLoad = false;
            // While loading is disabled, each call also empties the shown data on the UI thread,
            // so no old prices remain on screen.
            if (mIsLoadingData || mAllowLoadData == false) {
                if (mAllowLoadData == false) {
                    MainActivity.mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                progress.setVisibility(View.GONE);
                                arrListAll[0].list.clear();
                                setItemDataListShow(true);

                            } catch (Exception e) {
                            }
                        }
                    });

                }
                return;
            }
            // check login
            if (!MainActivity.mainActivity.asyncT.isLogin() && getUserVisibleHint()) {
                // Disabling here ends the polling chain. This call returns without a request, so
                // actionAfterLoadingData is never reached to re-arm the timer. The error message
                // is shown with code 511.
                mAllowLoadData = false;

                MainActivity.mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            progress.setVisibility(View.GONE);
                            arrListAll[0].list.clear();
                            setItemDataListShow(true);

                            MainActivity.mainActivity.displayAPIErrorMessage("Yêu cầu đăng nhập", 511, null);
                        } catch (Exception e) {
                        }

                    }
                });


                return;
            }

            // Set before the request and cleared in the callback; the early-return guard above
            // depends on this pair.
            mIsLoadingData = true;
            if (isShowProgressBar) {
                progress.setVisibility(View.VISIBLE);
            }

            // View changes in the callback go through runOnUiThread, while the row list and
            // mMarketItems are changed directly on whatever thread the callback runs on.
            loaderApi.loadDataFromStockList(mMarketIndex, stockID, MainActivity.mainActivity.asyncT.apiSource, new StockLoaderApiCallback() {
                @Override
                public void onApiResult(int statusCode, final String message, final int time_stamp, final String marketData, final int category_ID, final String errorMessage, int resMarketIndex) {
                    MainActivity.mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progress.setVisibility(View.GONE);
                        }
                    });

                    // Cleared as soon as an answer arrives, whatever its status.
                    mIsLoadingData = false;

                    // Only status 200 or 201 with no error message is parsed; any other result is
                    // just logged. Both paths end in actionAfterLoadingData, so polling continues
                    // either way.
                    if (errorMessage == null && (statusCode == 200 || statusCode == 201)) {
                        // A pending clear-and-reload discards this payload and goes straight to
                        // actionAfterLoadingData, which runs clearAndLoadData.
                        if (afterLoadingAction == 1) {
                            actionAfterLoadingData();
                            return;
                        }

                        mStocksTime = time_stamp;
                        mMarketsTime = time_stamp;
                        int market_status = 1;  // 0: opening (ATO), 2: closing (ATC), otherwise 1

                        // market_status is taken from the market payload first and passed to every
                        // stock row parsed below. In the text branch, PRE-OPEN or PRE-CLOSE in
                        // marketData overrides it.
                        if (marketData != null) {
                            if (MainActivity.mainActivity.asyncT.apiSource == 0) {
                                try {
                                    // indexMarket
                                    JSONArray ja0 = new JSONArray(marketData);
                                    int totalData = ja0.length();
                                    // At most five index entries are read; an answer with 7
                                    // entries still gives totalData 5.
                                    if (totalData > 5) {
                                        totalData = 5;
                                    }
                                    // Recreate item list
                                    if (mMarketItems.size() < totalData) {
                                        // The list is rebuilt only when it is too small. A longer
                                        // list from an earlier poll is kept, and the loop below
                                        // walks its full size.
                                        mMarketItems.clear();
                                        int newItemNum = totalData - mMarketItems.size();
                                        for (int i = 0; i < newItemNum; i++) {
                                            MarketDataItem item = new MarketDataItem(null);
                                            mMarketItems.add(item);
                                        }
                                    }

                                    for (int j = 0; j < mMarketItems.size(); j++) {
                                        JSONArray ja1 = (JSONArray) ja0.get(j);
                                        if (ja1.length() > 0) {
                                            JSONObject jsonObject = (JSONObject) ja1.get(0);
                                            if (jsonObject != null) {
                                                MarketDataItem item = mMarketItems.get(j);
                                                item.update(jsonObject);
                                                // Position decides the name given to each of the
                                                // first five entries, whatever the entry contains.
                                                if (j == 0) {
                                                    item.market_name = "VN-INDEX";
                                                } else if (j == 1) {
                                                    item.market_name = "HNX-INDEX";
                                                } else if (j == 2) {
                                                    item.market_name = "UPCOM";
                                                } else if (j == 3) {
                                                    item.market_name = "VN30-INDEX";
                                                } else if (j == 4) {
                                                    item.market_name = "HNX30-INDEX";
                                                }

                                                // Market Status
                                                if (item.market_status.toLowerCase().contains("mở") || item.market_status.toLowerCase().contains("ato")) {
                                                    market_status = 0;

                                                } else if (item.market_status.toLowerCase().contains("chốt") || item.market_status.toLowerCase().contains("atc")) {
                                                    market_status = 2;
                                                }
                                            }

                                        }
                                    }

                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            } else {
                                // Text payloads are '#'-separated commands. A payload with no '^'
                                // anywhere replaces the list; otherwise existing items are kept
                                // and only updated.
                                String[] aCmdData = marketData.split("#");
                                if (!marketData.contains("^")) {
                                    mMarketItems.clear();
                                }
                                for (String cmd : aCmdData) {
                                    // A command without '^' updates the first item that isStockOf
                                    // accepts. If none does, a new item is added only for the six
                                    // prefixes listed, and other symbols are dropped.
                                    if (!cmd.contains("^")) {
                                        Boolean isContainsMarketItem = true;
                                        for (MarketDataItem item : mMarketItems) {
                                            if (item.isStockOf(cmd)) {
                                                item.update(cmd);
                                                isContainsMarketItem = false;
                                                break;
                                            }
                                        }

                                        if (isContainsMarketItem) {
                                            if (cmd.startsWith("VNINDEX|") || cmd.startsWith("VN30INDEX|") || cmd.startsWith("VN100|") || cmd.startsWith("HNXINDEX|") || cmd.startsWith("HNX30|") || cmd.startsWith("UPCOMINDEX|")) {
                                                MarketDataItem item = new MarketDataItem(cmd);
                                                mMarketItems.add(item);
                                            }
                                        }

                                    } else {
                                        // A command with '^' updates every matching item and never
                                        // adds one.
                                        for (MarketDataItem item : mMarketItems) {
                                            if (item.isStockOf(cmd)) {
                                                item.update(cmd);
                                            }
                                        }
                                    }
                                }

                            }
                        }


                        if (message != null) {
                            if (MainActivity.mainActivity.asyncT.apiSource == 0) {
                                try {
                                    JSONArray ja = new JSONArray(message);
                                    Boolean isUpdate = false;
                                    // A non-empty answer with the same count as the current list
                                    // is applied in place by position: answer row i updates list
                                    // entry i, so both must keep the same order. Any other count
                                    // rebuilds the list, except for market index 3, where rows are
                                    // merged by name.
                                    if (ja.length() > 0 && ja.length() == arrListAll[0].list.size()) { //for update
                                        isUpdate = true;
                                    } else {
                                        if (mMarketIndex != 3) {
                                            arrListAll[0].list.clear();
                                        }
                                    }

                                    // True once the current row has matched an item in the list
                                    Boolean isContains = false;
                                    for (int i = 0; i < ja.length(); i++) {
                                        String s = ja.get(i).toString();
                                        JSONObject jsonObject = new JSONObject(s);
                                        if (jsonObject.length() > 0) {
                                            // Every row must carry an "SB" string. getString
                                            // throws otherwise, and the catch below skips the rest
                                            // of the answer, including setItemDataListShow.
                                            String stock_name = jsonObject.getString("SB");
                                            if (isUpdate) {
                                                if (dataItemShow != null) {
                                                    // A separate item built from the new row is what
                                                    // setViewHighlight compares with dataItemShow.
                                                    final StockDataItem item = new StockDataItem();
                                                    item.loadFromString(jsonObject, market_status);
                                                    MainActivity.mainActivity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            setViewHighlight(item);
                                                        }
                                                    });
                                                }
                                                // This guards against a response row beyond the
                                                // current list. The row is updated on the UI
                                                // thread, after the highlight above has compared
                                                // it with the new values.
                                                if (arrListAll[0].size() > i) {
                                                    final StockDataItem row = arrListAll[0].get(i).stockData;
                                                    final int rowStatus = market_status;
                                                    MainActivity.mainActivity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            row.update(jsonObject, rowStatus);
                                                        }
                                                    });
                                                }

                                            } else {
                                                // Reset for each row, so every row starts out as not
                                                // found.
                                                isContains = false;
                                                if (mMarketIndex == 3) {
                                                    // Merge mode walks the list until stock_name matches
                                                    // and updates that entry in place. A highlight is
                                                    // posted at every step of the walk.
                                                    for (Nexus nexus : arrListAll[0].list) {
                                                        if (dataItemShow != null) {
                                                            final StockDataItem item = new StockDataItem();
                                                            item.loadFromString(jsonObject, market_status);
                                                            MainActivity.mainActivity.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    setViewHighlight(item);
                                                                }
                                                            });
                                                        }

                                                        if (nexus.stockData.stock_name.equals(stock_name)) {
                                                            isContains = true;
                                                            nexus.stockData.update(jsonObject, market_status);
                                                            break;
                                                        }
                                                    }
                                                }

                                                // The last row's value also decides
                                                // setItemDataListShow's argument below.
                                                if (!isContains) {
                                                    StockDataItem item = new StockDataItem();
                                                    item.loadFromString(jsonObject, market_status);
                                                    // Unmatched rows, and every row outside merge mode,
                                                    // are appended as new Nexus entries.
                                                    arrListAll[0].list.add(new Nexus(item));
                                                }
                                            }
                                        }
                                    }
                                    // In update mode isContains stays false, so this passes true.
                                    // Its post runs after the row updates posted above, so the
                                    // screen shows the merged values.
                                    setItemDataListShow(!isContains);

                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                }
                            } else {
                                // PRE-CLOSE PRE-OPEN
                                if (marketData.contains("PRE-OPEN")) {
                                    market_status = 0;

                                } else if (marketData.contains("PRE-CLOSE")) {
                                    market_status = 2;
                                }

                                // Commands are '#'-separated. A message with no '^' replaces the
                                // list when the response index is below 3. Index 3, and any
                                // message containing '^', keeps the existing rows.
                                String[] aCmdData = message.split("#");
                                if (!message.contains("^")) {
                                    if (resMarketIndex < 3) {
                                        arrListAll[0].list.clear();
                                    }

                                }

                                boolean isRefresh = false;
                                for (String cmd : aCmdData) {
                                    // A '^' command updates every row that isStockOf accepts and
                                    // never adds one.
                                    if (cmd.contains("^")) {
                                        for (Nexus nexus : arrListAll[0].list) {
                                            if (dataItemShow != null) {
                                                final StockDataItem item = new StockDataItem();
                                                item.loadFromString(cmd, market_status);
                                                MainActivity.mainActivity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        setViewHighlight(item);
                                                    }
                                                });
                                            }
                                            if (nexus.stockData.isStockOf(cmd)) {
                                                nexus.stockData.update(cmd, market_status);
                                                isRefresh = true;
                                            }
                                        }

                                    } else {
                                        Boolean isContains = true;
                                        // For response index 3, the first matching row is updated.
                                        // In every other case, or when nothing matches, the
                                        // command is appended as a new row.
                                        if (resMarketIndex == 3) {
                                            for (Nexus nexus : arrListAll[0].list) {
                                                if (dataItemShow != null) {
                                                    final StockDataItem item = new StockDataItem();
                                                    item.loadFromString(cmd, market_status);
                                                    MainActivity.mainActivity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            setViewHighlight(item);
                                                        }
                                                    });
                                                }
                                                if (nexus.stockData.isStockOf(cmd)) {
                                                    isContains = false;
                                                    nexus.stockData.update(cmd, market_status);
                                                    break;
                                                }
                                            }
                                        }

                                        if (isContains) {
                                            StockDataItem item = new StockDataItem();
                                            item.loadFromString(cmd, market_status);
                                            arrListAll[0].list.add(new Nexus(item));
                                        }
                                        // Any command without '^' asks for a refresh, even when it
                                        // only appended a row.
                                        isRefresh = true;
                                    }
                                }
                                setItemDataListShow(isRefresh);
                            }
                        }

                    } else {
                        // Failures are only logged. The current rows and screen stay as they are,
                        // and the chain still continues below.
                        Log.e("Tag", "finished: error" + errorMessage + " .code:" + statusCode);
                    }

                    actionAfterLoadingData();
                }
            });

        } catch (Exception e) {
            // Exceptions raised while starting the request are discarded without logging.
            e.toString();
        }
    }


    /**
     * Fetches an HTML page for stockID and scrapes nine company figures from it into cellItem,
     * then redraws the screen. It runs once per onCreateView and is not part of the polling chain.
     * Parsing happens on the main thread through a Handler. Labels are matched as raw text with
     * some letters written as HTML numeric entities, so the page must contain them in that same
     * form.
     */
    public void loadStockGeneralInfo() {
        MainActivity.mainActivity.asyncT.loadDataGeneralInfo(stockID, new EasyTradingApiCallback() {
            @Override
            public void onEasyTradingApiResult(int statusCode, final String result, final String errorMessage) {
                // A body that is the text "null" counts as no result. Failures are only logged,
                // and the figures stay "-".
                if (errorMessage == null && result != null && !result.equals("null") && (statusCode == 200 || statusCode == 201)) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        public void run() {
                            try {
                                Log.e("loadStockGeneralInfo", "finished: KLCP đang ni&#234;m yết");
                                if (result.contains("KLCP đang ni&#234;m yết")) {
                                    int start = result.indexOf("KLCP đang ni&#234;m yết");
                                    // A label found at index 0 is not read, because of the start >
                                    // 0 test.
                                    if (start > 0) {
                                        // The offset equals the label length: 23 characters for
                                        // "KLCP đang ni&#234;m yết" with the entity counted
                                        // literally. The code then skips to the label cell's
                                        // "</td>" (+5) and takes the text between the next "<td>"
                                        // (+4) and its "</td>". For example,
                                        // "…</td><td>1.234.567</td>" yields "1.234.567", then
                                        // "1,234,567". If a tag is missing, substring throws. The
                                        // catch below then skips every later field and the final
                                        // updateStockInfo.
                                        String tmp1 = result.substring(start + 23, result.length());
                                        int startTag = tmp1.indexOf("</td>");
                                        tmp1 = tmp1.substring(startTag + 5, tmp1.length());
                                        startTag = tmp1.indexOf("<td>");
                                        int endTag = tmp1.indexOf("</td>");
                                        String result1 = tmp1.substring(startTag + 4, endTag);
                                        cellItem.setKLCP_NY(getFormattedValue(result1));
                                    }
                                }
                                if (result.contains("KLCP đang lưu h&#224;nh")) {
                                    int start = result.indexOf("KLCP đang lưu h&#224;nh");
                                    if (start > 0) {
                                        // Same walk as for the first label; 23 is again this
                                        // label's length, with each entity counted as its six
                                        // characters.
                                        String tmp1 = result.substring(start + 23, result.length());
                                        int startTag = tmp1.indexOf("</td>");
                                        tmp1 = tmp1.substring(startTag + 5, tmp1.length());
                                        startTag = tmp1.indexOf("<td>");
                                        int endTag = tmp1.indexOf("</td>");
                                        String result1 = tmp1.substring(startTag + 4, endTag);
                                        cellItem.setKLCP_LH(getFormattedValue(result1));
                                    }
                                }
                                if (result.contains("Vốn h&#243;a thị trường")) {
                                    int start = result.indexOf("Vốn h&#243;a thị trường");
                                    if (start > 0) {
                                        // Offset 23 is this label's length, with the entity
                                        // counted as six characters.
                                        String tmp1 = result.substring(start + 23, result.length());
                                        int startTag = tmp1.indexOf("</td>");
                                        tmp1 = tmp1.substring(startTag + 5, tmp1.length());
                                        startTag = tmp1.indexOf("<td>");
                                        int endTag = tmp1.indexOf("</td>");
                                        String result1 = tmp1.substring(startTag + 4, endTag);
                                        cellItem.setVHTT(getFormattedValue(result1));
                                    }
                                }
                                if (result.contains("Gi&#225; trị cổ tức gần nhất")) {
                                    int start = result.indexOf("Gi&#225; trị cổ tức gần nhất");
                                    if (start > 0) {
                                        // Offset 28 is this label's length, with the entity
                                        // counted as six characters.
                                        String tmp1 = result.substring(start + 28, result.length());
                                        int startTag = tmp1.indexOf("</td>");
                                        tmp1 = tmp1.substring(startTag + 5, tmp1.length());
                                        startTag = tmp1.indexOf("<td>");
                                        int endTag = tmp1.indexOf("</td>");
                                        String result1 = tmp1.substring(startTag + 4, endTag);
                                        cellItem.setGTCTCN(getFormattedValue(result1));
                                    }
                                }
                                if (result.contains("Gi&#225; trị cao nhất 52 tuần")) {
                                    int start = result.indexOf("Gi&#225; trị cao nhất 52 tuần");
                                    if (start > 0) {
                                        // Offset 29 is this label's length, with the entity
                                        // counted as six characters.
                                        String tmp1 = result.substring(start + 29, result.length());
                                        int startTag = tmp1.indexOf("</td>");
                                        tmp1 = tmp1.substring(startTag + 5, tmp1.length());
                                        startTag = tmp1.indexOf("<td>");
                                        int endTag = tmp1.indexOf("</td>");
                                        String result1 = tmp1.substring(startTag + 4, endTag);
                                        cellItem.setGTCN52(getFormattedValue(result1));
                                    }
                                }
                                if (result.contains("Gi&#225; trị thấp nhất 52 tuần")) {
                                    int start = result.indexOf("Gi&#225; trị thấp nhất 52 tuần");
                                    if (start > 0) {
                                        // Offset 30 is this label's length, with the entity
                                        // counted as six characters.
                                        String tmp1 = result.substring(start + 30, result.length());
                                        int startTag = tmp1.indexOf("</td>");
                                        tmp1 = tmp1.substring(startTag + 5, tmp1.length());
                                        startTag = tmp1.indexOf("<td>");
                                        int endTag = tmp1.indexOf("</td>");
                                        String result1 = tmp1.substring(startTag + 4, endTag);
                                        cellItem.setGTTN52(getFormattedValue(result1));
                                    }
                                }
                                if (result.contains("EPS cơ bản")) {
                                    int start = result.indexOf("EPS cơ bản");
                                    if (start > 0) {
                                        // Offset 10 is the length of this label, which has no
                                        // entity.
                                        String tmp1 = result.substring(start + 10, result.length());
                                        int startTag = tmp1.indexOf("</td>");
                                        tmp1 = tmp1.substring(startTag + 5, tmp1.length());
                                        startTag = tmp1.indexOf("<td>");
                                        int endTag = tmp1.indexOf("</td>");
                                        String result1 = tmp1.substring(startTag + 4, endTag);
                                        cellItem.setEPSCB(getFormattedValue(result1));
                                    }
                                }
                                if (result.contains("EPS pha lo&#227;ng")) {
                                    int start = result.indexOf("EPS pha lo&#227;ng");
                                    if (start > 0) {
                                        // Offset 18 is this label's length, with the entity
                                        // counted as six characters.
                                        String tmp1 = result.substring(start + 18, result.length());
                                        int startTag = tmp1.indexOf("</td>");
                                        tmp1 = tmp1.substring(startTag + 5, tmp1.length());
                                        startTag = tmp1.indexOf("<td>");
                                        int endTag = tmp1.indexOf("</td>");
                                        String result1 = tmp1.substring(startTag + 4, endTag);
                                        cellItem.setEPSPL(getFormattedValue(result1));
                                    }
                                }
                                // The first "P/E" anywhere in the page is used, so any earlier
                                // occurrence of that text is taken as the label.
                                if (result.contains("P/E")) {
                                    int start = result.indexOf("P/E");
                                    if (start > 0) {
                                        String tmp1 = result.substring(start + 3, result.length());
                                        int startTag = tmp1.indexOf("</td>");
                                        tmp1 = tmp1.substring(startTag + 5, tmp1.length());
                                        startTag = tmp1.indexOf("<td>");
                                        int endTag = tmp1.indexOf("</td>");
                                        String result1 = tmp1.substring(startTag + 4, endTag);
                                        cellItem.setPE(getFormattedValue(result1));
                                    }
                                }
                                // Runs only if every label step above completed without throwing.
                                updateStockInfo();

                            } catch (Exception e) {
                            }
                        }
                    });

                } else {
                    Log.e("loadStockGeneralInfo", "finished: error" + errorMessage + " .code:" + statusCode + " .result:" + result);
                }
            }
        });
    }

    /**
     * Swaps '.' and ',' using '#' as a placeholder: "1.234.567,89" becomes "1#234#567,89", then
     * "1#234#567.89", then "1,234,567.89". A '#' already in the input also ends up as ','.
     */
    private String getFormattedValue(String input) {
        return input.replace('.', '#').replace(',', '.').replace('#', ',');
    }

    /**
     * Picks the shown row on the UI thread and redraws. dataItemShow first becomes a fresh empty
     * item, then each list entry whose stock_name equals stockID replaces it. With duplicates the
     * last one wins, and with no match or a null stockID the screen shows an empty item.
     */
    public void setItemDataListShow(boolean isRefresh) {
        final String filterPriceBoard = MainActivity.mainActivity.filterPriceBoard;

        MainActivity.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    dataItemShow = new StockDataItem();
                    if (stockID != null) {
                        for (Nexus nexus : arrListAll[0].list) {
                            if (stockID.equals(nexus.stockData.stock_name)) {
                                dataItemShow = nexus.stockData;
                            }
                        }
                    }
                    updateStockInfo();

                } catch (Exception e) {
                }
            }
        });

    }

    /**
     * Table rows repainted by resetColorView: tbr1 to tbr7 take the title colour, and the rest
     * take the cell colours.
     */
    TableRow tbr11;
    TableRow tbr12;
    TableRow tbr1;
    TableRow tbr13;

    TableRow tbr2;
    TableRow tbr21;

    TableRow tbr3;
    TableRow tbr31;

    TableRow tbr4;
    TableRow tbr41;

    TableRow tbr5;
    TableRow tbr51;

    TableRow tbr6;
    TableRow tbr61;

    TableRow tbr7;
    TableRow tbr71;

    // Khối lượng mua(KLM)
    public CustomFontTextView Tvb_qtty_1_qualtity;
    public CustomFontTextView Tvb_qtty_2_qualtity;
    public CustomFontTextView Tvb_qtty_3_qualtity;

    // Giá mua(GM)
    public CustomFontTextView Tvb_qtty_1;
    public CustomFontTextView Tvb_qtty_2;
    public CustomFontTextView Tvb_qtty_3;

    // Giá bán(GB)
    public CustomFontTextView Tvs_qtty_1;
    public CustomFontTextView Tvs_qtty_2;
    public CustomFontTextView Tvs_qtty_3;

    // Khối lượng bán(KLB)
    public CustomFontTextView Tvs_qtty_1_qualtity;
    public CustomFontTextView Tvs_qtty_2_qualtity;
    public CustomFontTextView Tvs_qtty_3_qualtity;

    // Khối lượng giao dịch(KLGD)
    public CustomFontTextView Tvtraded_quantity;
    /**
     * Foreign buy and sell volumes, formatted like traded quantity and highlighted when their raw
     * strings change.
     */
    public CustomFontTextView Tvforeign_buy;
    public CustomFontTextView Tvforeign_sell;

    // Giá trần(Ceil)
    public CustomFontTextView Tvceil_price;
    // Giá sàn(Floor)
    public CustomFontTextView Tvfloor_price;
    // Giá tham chiếu(TC)
    public CustomFontTextView Tvref_price;
    // Giá cao(Height)
    public CustomFontTextView Tvmax_price;
    // Giá trung bình(TB)
    public CustomFontTextView Tvmid_px;
    // Giá thấp(Low)
    public CustomFontTextView Tvmin_price;

    // Khối lượng cổ phiếu niêm yết(KLCPDNY)
    public CustomFontTextView TvKLCPDNY;
    // Khối lượng cổ phiếu lưu hành(KLCPDLH)
    public CustomFontTextView TvKLCPDLH;
    // Vốn hóa thị trường(VHTT)
    public CustomFontTextView TvVHTT;
    // Giá trị cổ tức gần nhất(GTCTGN)
    public CustomFontTextView TvGTCTGN;
    // Giá trị cao nhất 52 tuần(GTCN52)
    public CustomFontTextView TvGTCN52;

    // Giá trị thấp nhất 52 tuần(GTTN52)
    public CustomFontTextView TvGTTN52;
    // EPS cơ bản(EPSCB)
    public CustomFontTextView TvEPSCB;
    // EPS pha loãng(EPSPL)
    public CustomFontTextView TvEPSPL;
    // P/E
    public CustomFontTextView TvPE;


}
