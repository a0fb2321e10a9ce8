/*
 * Shows a live list of world market quotes and keeps it refreshed while the fragment is visible.
 * Becoming visible empties the list and starts two timers: a reload timer whose task calls
 * loadData, and a 500 ms highlight timer that repaints the price cells of visible rows. loadData
 * sends one request at a time through asyncT.getWorldStocks; its callback rebuilds cellItem or
 * updates it in place, orders it, then calls actionAfterLoadingData to schedule the next reload or
 * run a deferred clear-and-reload. The flags mIsLoadingData, mAllowLoadData, afterLoadingAction
 * and isVisible coordinate these steps, and onCreateView must run first because they use progress,
 * adapter and cellItem.
 */
package com.albeto.easytrading;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Depends on the static MainActivity.mainActivity for UI-thread hand-offs, theme colours, the API
 * client and the title sent to analytics.
 */
public class FragmentWorldMarkets extends ThemeFragment {

    ListView mListView;
    View progress;
    RelativeLayout relativeLayout;
    CustomAdapter adapter;
    TextWatcher textWatcher = null;
    private double density;
    private Timer mTimer = null;
    /**
     * One-shot timer that starts the next load; a new one is created after each response.
     */
    private Timer mTimerReloadData = null;
    /**
     * Repaints highlight backgrounds every 500 ms while the fragment is visible.
     */
    private Timer mTimerHighlight = null;
    /**
     * True from the moment a request is sent until its callback runs; loadData refuses a second
     * request while it is set, and onSelectMarket uses it to decide whether to defer.
     */
    private Boolean mIsLoadingData  = false;
    /**
     * Makes the next timer-driven load show the spinner; set on becoming visible and cleared once
     * that load has been started.
     */
    public Boolean mIsFirstLoad = true;
    /**
     * Set false when a load finds the user logged out while visible; later loads then only hide
     * the spinner and empty the list, and no reload is scheduled until the fragment becomes
     * visible again.
     */
    private Boolean mAllowLoadData = true;
    /**
     * 0 means schedule the next reload after a response; 1, set by onSelectMarket during a
     * request, means drop that response and clear and reload.
     */
    private int afterLoadingAction = 0;
    /**
     * Mirrors the visibility hint; with action 0 a response schedules the next reload only while
     * this is true.
     */
    private Boolean isVisible = true;

    /**
     * Backing list of rows; the adapter holds this same list, so each change must be followed by
     * notifyDataSetChanged on the UI thread.
     */
    ArrayList<WorldMarketCellItem> cellItem ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_world_markets, container, false);

        // Any exception here is swallowed, so fields assigned after the failing step stay null.
        try {
            //Set Font for active fragment
            MainActivity.setFontForContainer((ViewGroup) view, MainActivity.mainActivity);

            //Set current fragment for activity
            MainActivity.mainActivity.btnCS.setChecked(true);

            progress=view.findViewById(R.id.progressBar1);
            // Stays hidden until setUserVisibleHint or a first load shows it.
            progress.setVisibility(View.GONE);
            Resources res = getResources();

            mListView=(ListView)view.findViewById(R.id.list);
            relativeLayout = (RelativeLayout)view.findViewById(R.id.rlInvesting);

            // Created here and handed by reference to the adapter below.
            cellItem =  new ArrayList<>();

            adapter=new CustomAdapter(MainActivity.mainActivity, cellItem, res);
            mListView.setAdapter( adapter );

        } catch (Exception e) {}

        return view;
    }

    @Override
    public void loadLayoutColor() {
        // Reapplies theme colours; before onCreateView these fields are null and the exception is
        // swallowed, so nothing changes. notifyDataSetChanged makes rows redraw with the new cell
        // colours.
        try {
            relativeLayout.setBackgroundColor(MainActivity.mainActivity.colorBackgroundContent);
            progress.setBackgroundColor(MainActivity.mainActivity.colorProgress);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
        }

    }

    /**
     * Strips grouping commas before parsing, so "1,234.5" gives 1234.5; other non-numeric text
     * throws NumberFormatException, and a null string throws as well.
     */
    float floatValueOf(String s)
    {
        return Float.valueOf(s.replace(",",""));
    }

    /**
     * Formats a change value with an explicit sign and at most two decimals, using '.' and ','
     * whatever the device locale. A positive exchange_id means the value is scaled by 1000:
     * "1,234,567" with exchange_id 1 becomes 1234.567 and then "+1,234.57". Zero gives "+0.00",
     * null gives an empty string, and text Float cannot parse is returned as given.
     */
    public String stringToPriceChangeString(String s, int exchange_id)
    {
        try {
            if(s != null)
            {
                float fValue = Float.parseFloat(s.replace(",",""));

                if(fValue != 0)
                {
                    if (exchange_id > 0)
                        fValue = fValue/1000;

                    DecimalFormatSymbols symbols = new DecimalFormatSymbols();
                    symbols.setDecimalSeparator('.');
                    symbols.setGroupingSeparator(',');
                    // The negative subpattern "-#" only supplies the prefix; negatives reuse the
                    // positive pattern's grouping and decimals, so -2.5 formats as "-2.5".
                    DecimalFormat decimalFormat = new DecimalFormat("+#,###.##;-#", symbols);
                    return decimalFormat.format(fValue);
                }
                else
                    return "+0.00";
            }
            else
                return "";
        } catch (Exception e) {
            e.printStackTrace();
        }

        // unparsable input is returned unchanged
        return s;
    }

    /**
     * Posted to the UI thread because it mutates the adapter's list; loadData(false) reloads
     * without the spinner. Callers reach it only when no request is in flight, since otherwise
     * loadData would return and leave the list empty.
     */
    private void clearAndLoadData()
    {
        MainActivity.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    cellItem.clear();
                    adapter.notifyDataSetChanged();
                    loadData(false);
                } catch (Exception ex) {

                }
            }
        });
    }

    /**
     * Runs once per finished request, on success or failure, and is what keeps the refresh loop
     * going: with action 0 a visible fragment gets a new reload timer that fires at once; with
     * action 1 the flag is reset before clearing and reloading, so the next response resumes the
     * normal loop.
     */
    private void actionAfterLoadingData()
    {
        if(afterLoadingAction == 0)
        {
            //create reload timer
            //Reload if user Visibled
            if(isVisible)
                createReloadDataTimer();
        }
        else if(afterLoadingAction == 1) {
            afterLoadingAction = 0;
            clearAndLoadData();
        }
    }

    /**
     * Replaces any existing reload timer with one whose task fires immediately. The task cancels
     * its own timer on its first run, so the 2000 ms period never repeats; the next load starts
     * only when actionAfterLoadingData creates a new timer after a response, so loads follow one
     * another as fast as responses arrive.
     */
    private void createReloadDataTimer(){
        try {
            if (mTimerReloadData != null) {
                mTimerReloadData.cancel();
                mTimerReloadData = null;
            }
        } catch (Exception e) {}

        mTimerReloadData = new Timer();

        TimerTask doLoadData;

        doLoadData = new TimerTask() {
            @Override
            public void run() {
                try {
                    // Cancelling from inside the task stops later runs while letting this one
                    // finish; on any exception the field is still cleared so a new timer can be
                    // made.
                    if ( mTimerReloadData != null) {
                        mTimerReloadData.cancel();
                        mTimerReloadData = null;
                    }
                } catch (Exception e) {
                    mTimerReloadData = null;
                }

                // Hops to the UI thread because loadData touches views and the list; mIsFirstLoad
                // is cleared after the first call so only that load shows the spinner.
                MainActivity.mainActivity.runOnUiThread(new Runnable(){
                    @Override
                    public void run(){
                        loadData(mIsFirstLoad);
                        mIsFirstLoad = false;
                    }
                });
            }
        };

        mTimerReloadData.schedule(doLoadData, 0,2000);
    }

    /**
     * If a request is in flight, the reload is deferred: that request's callback drops its
     * response and reloads. Otherwise the list is cleared and reloaded at once, without the
     * spinner.
     */
    public void onSelectMarket(int status)
    {
        if(mIsLoadingData)
            afterLoadingAction = 1;
        else
            clearAndLoadData();
    }

    /**
     * On show, resets the gating flags, empties the list behind a spinner, starts both timers and
     * logs a screen view under the activity title; on hide, drops keep-screen-on and stops both
     * timers. A request already in flight still completes, but with isVisible false its callback
     * schedules no further reload.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        isVisible = isVisibleToUser;

        try
        {
            if(isVisibleToUser)
            {
                mAllowLoadData = true;
                mIsFirstLoad = true;

                SharedPreferences currentSetting = PreferenceManager.getDefaultSharedPreferences(getActivity());
                // A stored 0, or no stored value, keeps the screen on while this list is shown.
                if(currentSetting.getInt("settingKeepsScreenOni",0) == 0 && getActivity() != null)
                    MainActivity.mainActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                //show progress
                progress.setVisibility(View.VISIBLE);

                // Reached only if progress exists; before onCreateView the null progress throws
                // into the empty catch and neither timer starts.
                cellItem.clear();
                adapter.notifyDataSetChanged();
                // The reload timer fires at once, and since mIsFirstLoad was just set, that first
                // load shows the spinner.
                createReloadDataTimer();
                createHighlightTimer();

                // Get tracker.
                Tracker t = ((AnalyticsApplication) MainActivity.mainActivity.getApplication()).getDefaultTracker();

                // Set screen name.
                t.setScreenName(MainActivity.mainActivity.mTitle.getText().toString());

                // Send a screen view.
                t.send(new HitBuilders.ScreenViewBuilder().build());

            }
            else {
                // The window flag is cleared only while an activity is attached.
                if(getActivity() != null)
                    MainActivity.mainActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

                destroyReloadTimer();
                destroyHighlightTimer();

                // A reload already posted to the UI thread then runs without the spinner.
                mIsFirstLoad = false;
            }
        }
        catch (Exception ex)
        {}
    }

    /**
     * Starts one world-stocks request and applies its response. It returns without a request when
     * one is already in flight or loading is blocked, and blocks loading when the user is not
     * logged in while the fragment is visible. The status read from preferences selects both the
     * data requested and the ordering applied afterwards.
     */
    public void loadData(final boolean showProgress)
    {
        //check api call
        if(mIsLoadingData || mAllowLoadData == false)
        {
            // Blocked loads also empty the list; a duplicate call during a request just returns
            // and leaves the running request to continue the loop.
            if(mAllowLoadData == false)
            {
                MainActivity.mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progress.setVisibility(View.GONE);
                            cellItem.clear();
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                        }
                    }
                });
            }

            return;
        }

        // Shows the login message with code 511 and blocks loading; because no
        // actionAfterLoadingData follows this return, the reload loop stops here.
        if(!MainActivity.mainActivity.asyncT.isLogin() && getUserVisibleHint())
        {
            mAllowLoadData = false;
            MainActivity.mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        progress.setVisibility(View.GONE);
                        cellItem.clear();
                        adapter.notifyDataSetChanged();
                        MainActivity.mainActivity.displayAPIErrorMessage("Yêu cầu đăng nhập", 511, null);
                    } catch (Exception e) {
                    }
                }
            });
            return;
        }

        // Set before the request so timer runs or market changes arriving meanwhile see it.
        mIsLoadingData = true;

        if(showProgress)
            progress.setVisibility(View.VISIBLE);

        SharedPreferences currentSetting = PreferenceManager.getDefaultSharedPreferences(MainActivity.mainActivity);
        // Values 0 and 1 have their own orderings below; any other value keeps the server order.
        final int intCurrentStatus = currentSetting.getInt("preferedStatusWorldMarkets", 0);

        MainActivity.mainActivity.asyncT.getWorldStocks(intCurrentStatus,new EasyTradingApiCallback() {
            @Override
            public void onEasyTradingApiResult(final int httpResponseCode, final String responseText, final String errorMessage) {

                Log.d("TAG", "usermanagement: " + responseText );
                mIsLoadingData = false;

                // Views and cellItem are touched only on the main thread, so all response handling
                // is posted there.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        progress.setVisibility(View.GONE);

                        // A non-empty error or any status other than 200 keeps the current rows
                        // and goes straight to the next step, so a failed poll is retried by the
                        // next reload.
                        if ((errorMessage != null && !errorMessage.equals("")) || httpResponseCode != 200) {
                            actionAfterLoadingData();
                        } else {
                            // A market change arrived during the request, so this response belongs
                            // to the old selection and is dropped before the deferred reload.
                            if(afterLoadingAction == 1) {
                                mIsLoadingData = false;
                                actionAfterLoadingData();
                                return;
                            }

                            try {
                                if (responseText != null && !responseText.equals("")) {
                                    JSONArray jsonArray = new JSONArray(responseText);
                                    //check exist this cell item
                                    if (cellItem.size() == 0 || cellItem.size() != jsonArray.length()) {
                                        cellItem.clear();
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject json = (JSONObject) jsonArray.get(i);

                                            WorldMarketCellItem item = new WorldMarketCellItem();
                                            item.setNameLabel(json.getString("shortName"));
                                            item.setCurrentPriceLabel(json.getString("last"));

                                            // Percent is change over the previous close times 100:
                                            // change 5 with close 200 gives 2.5, shown as "+5
                                            // (+2.5%)". The change keeps up to four decimals, the
                                            // percent up to two.
                                            final double change = json.getDouble("change");
                                            final double previousClose = json.getDouble("previous_day_closing");
                                            final double percentChange = (change / previousClose) * 100.0;

                                            DecimalFormatSymbols symbols = new DecimalFormatSymbols();
                                            symbols.setDecimalSeparator('.');
                                            symbols.setGroupingSeparator(',');

                                            DecimalFormat decimalFormat = new DecimalFormat("+#,###.####;-#", symbols);
                                            DecimalFormat decimalFormatPercent = new DecimalFormat("+#,###.##;-#", symbols);

                                            item.setCurrentPriceChangeLabel(decimalFormat.format(change) + " (" + decimalFormatPercent.format(percentChange) + "%)");

                                            item.setDateLabel(json.getString("last_time") + " | " + json.getString("exchange"));

                                            // Only a case-insensitive "true" counts as real-time;
                                            // it selects the open or closed clock icon.
                                            String realTime = json.getString("realTime");
                                            Boolean isRealTime = false;
                                            if (realTime.toLowerCase().equals("true"))
                                                isRealTime = true;

                                            item.setImageStatus(isRealTime);
                                            // The raw change is stored as the colour key: the
                                            // adapter paints positive green, negative red and zero
                                            // yellow.
                                            item.setColor(change);
                                            cellItem.add(item);
                                        }
                                    } else {
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject json = (JSONObject) jsonArray.get(i);
                                            WorldMarketCellItem item = null;
                                            for (WorldMarketCellItem worldMarketItem : cellItem) {
                                                // The first row with the same shortName is used;
                                                // JSON rows with no match are skipped until the
                                                // count changes and forces a rebuild.
                                                if (worldMarketItem.nameLabel.equals(json.getString("shortName"))) {
                                                    item = worldMarketItem;
                                                    break;
                                                }
                                            }

                                            if (item != null) {
                                                item.setNameLabel(json.getString("shortName"));

                                                //check time to hightlight
                                                String newCurrentPrice = json.getString("last");
                                                // Highlights for one second when the price changed.
                                                // Double.valueOf does not accept grouping commas, so
                                                // a price like "1,234.5" throws here and the row is
                                                // left unhighlighted.
                                                try {
                                                    double updatePrice = Double.valueOf(newCurrentPrice);
                                                    double oldPrice = Double.valueOf(item.currentPriceLabel);
                                                    if (oldPrice != updatePrice) {
                                                        item.highlightTime = new Date().getTime() + 1000;
                                                    }
                                                } catch (Exception ex) {
                                                }

                                                item.setCurrentPriceLabel(newCurrentPrice);

                                                final double change = json.getDouble("change");
                                                final double previousClose = json.getDouble("previous_day_closing");
                                                final double percentChange = (change / previousClose) * 100.0;

                                                DecimalFormatSymbols symbols = new DecimalFormatSymbols();
                                                symbols.setDecimalSeparator('.');
                                                symbols.setGroupingSeparator(',');

                                                DecimalFormat decimalFormat = new DecimalFormat("+#,###.####;-#", symbols);
                                                DecimalFormat decimalFormatPercent = new DecimalFormat("+#,###.##;-#", symbols);

                                                item.setCurrentPriceChangeLabel(decimalFormat.format(change) + " (" + decimalFormatPercent.format(percentChange) + "%)");

                                                item.setDateLabel(json.getString("last_time") + " | " + json.getString("exchange"));

                                                String realTime = json.getString("realTime");
                                                Boolean isRealTime = false;
                                                if (realTime.toLowerCase().equals("true"))
                                                    isRealTime = true;

                                                item.setImageStatus(isRealTime);
                                                item.setColor(change);
                                            }
                                        }                                    
                                    }

                                    // Status 0 keeps server order but moves each name containing
                                    // "FUT" to the end, preserving relative order within both
                                    // groups.
                                    if(intCurrentStatus == 0) {
                                        ArrayList<WorldMarketCellItem> futureItems = new ArrayList<>();
                                        ArrayList<WorldMarketCellItem> otherItems = new ArrayList<>();

                                        for (WorldMarketCellItem worldMarketItem : cellItem) {
                                            if(worldMarketItem.getNameLabel().contains("FUT"))
                                                futureItems.add(worldMarketItem);
                                            else
                                                otherItems.add(worldMarketItem);
                                        }

                                        cellItem.clear();
                                        cellItem.addAll(otherItems);
                                        cellItem.addAll(futureItems);
                                    }
                                    else if(intCurrentStatus == 1)
                                    {
                                        // Status 1 orders by the commodity rank in
                                        // isHighOrderFuniture; names outside that rank compare
                                        // equal to each other and go after ranked ones, and
                                        // Collections.sort is stable, so they keep their relative
                                        // order.
                                        Collections.sort(cellItem, new Comparator<WorldMarketCellItem>() {
                                            @Override
                                            public int compare(WorldMarketCellItem o1, WorldMarketCellItem o2) {
                                                if(o1.getNameLabel().equals(o2.getNameLabel()))
                                                    return 0;
                                                if(isHighOrderFuniture(o1.getNameLabel(), o2.getNameLabel()))
                                                    return -1;
                                                else if(isHighOrderFuniture(o2.getNameLabel(), o1.getNameLabel()))
                                                    return 1;
                                                else
                                                    return 0;
                                            }
                                        });
                                    }


                                    adapter.notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Also runs after a parse failure, so a malformed response does not
                            // stop the reload loop.
                            actionAfterLoadingData();
                        }
                    }
                });
            }
        });

    }

    /**
     * Returns true when first ranks before second in the fixed order GOLD, SILVER, COPPER, .STTL,
     * OIL, BRENT, NAT GAS, RBOB GAS, WHEAT, CORN, SOYBEAN, with any other name after all of these.
     * First OIL and second GOLD gives false, first OIL and second WHEAT gives true, and an
     * unranked first gives false. Two equal ranked names also give true, so the comparator tests
     * equality first.
     */
    private Boolean isHighOrderFuniture(String first, String second)
    {
        if(first.equals("GOLD")) {
            return true;
        } else if(first.equals("SILVER")) {
            return !second.equals("GOLD");
        } else if(first.equals("COPPER")) {
            return (!second.equals("GOLD") && !second.equals("SILVER"));
        } else if(first.equals(".STTL")) {
            return (!second.equals("GOLD") && !second.equals("SILVER") && !second.equals("COPPER"));
        } else if(first.equals("OIL")) {
            return (!second.equals("GOLD") && !second.equals("SILVER") && !second.equals("COPPER") && !second.equals(".STTL"));
        } else if(first.equals("BRENT")) {
            return (!second.equals("GOLD") && !second.equals("SILVER") && !second.equals("COPPER") && !second.equals(".STTL") && !second.equals("OIL"));
        } else if(first.equals("NAT GAS")) {
            return (!second.equals("GOLD") && !second.equals("SILVER") && !second.equals("COPPER") && !second.equals(".STTL") && !second.equals("OIL") && !second.equals("BRENT"));
        } else if(first.equals("RBOB GAS")) {
            return (!second.equals("GOLD") && !second.equals("SILVER") && !second.equals("COPPER") && !second.equals(".STTL") && !second.equals("OIL") && !second.equals("BRENT") && !second.equals("NAT GAS"));
        } else if(first.equals("WHEAT")) {
            return (!second.equals("GOLD") && !second.equals("SILVER") && !second.equals("COPPER") && !second.equals(".STTL") && !second.equals("OIL") && !second.equals("BRENT") && !second.equals("NAT GAS") && !second.equals("RBOB GAS"));
        } else if(first.equals("CORN")) {
            return (!second.equals("GOLD") && !second.equals("SILVER") && !second.equals("COPPER") && !second.equals(".STTL") && !second.equals("OIL") && !second.equals("BRENT") && !second.equals("NAT GAS") && !second.equals("RBOB GAS") && !second.equals("WHEAT"));
        } else if(first.equals("SOYBEAN")) {
            return (!second.equals("GOLD") && !second.equals("SILVER") && !second.equals("COPPER") && !second.equals(".STTL") && !second.equals("OIL") && !second.equals("BRENT") && !second.equals("NAT GAS") && !second.equals("RBOB GAS") && !second.equals("WHEAT") && !second.equals("CORN"));
        } else {
            return false;
        }
    }

    /**
     * Returns the on-screen row for a visible position, otherwise a freshly built view from the
     * adapter that is not attached to the list. With first visible position 10 and 5 children,
     * positions 10 to 14 map to children 0 to 4, so position 12 gives child 2.
     */
    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition ) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    /**
     * Every 500 ms, starting at once, repaints the price label background of each visible row on
     * the UI thread: orange while the row's highlightTime is in the future, otherwise the same
     * alternating cell colour the adapter gives that row. Updates set highlightTime one second
     * ahead, so a changed price stays orange for about two ticks.
     */
    private void createHighlightTimer(){
        destroyHighlightTimer();
        mTimerHighlight = new Timer();
        TimerTask doLoadData = new TimerTask() {
            @Override
            public void run() {
                MainActivity.mainActivity.runOnUiThread(new Runnable(){
                    @Override
                    public void run(){
                        try{
                            //REFRESH VISIBLE VIEWS
                            for(int i = mListView.getFirstVisiblePosition(); i <= mListView.getLastVisiblePosition(); i++){
                                //Check view
                                View mView = (View)getViewByPosition(i,mListView);
                                // A visible row without a currentPriceLabel throws, and the rest
                                // of this pass is skipped.
                                TextView mItemView = (TextView) mView.findViewById(R.id.currentPriceLabel);

                                WorldMarketCellItem item = (WorldMarketCellItem)adapter.getItem(i);

                                long now = new Date().getTime();

                                if(item.highlightTime > now)
                                    mItemView.setBackgroundColor(ContextCompat.getColor(MainActivity.mainActivity, R.color.colorOrange));
                                else
                                    mItemView.setBackgroundColor(i % 2 == 0 ? MainActivity.mainActivity.colorCell2 : MainActivity.mainActivity.colorCell1);
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
        };
        mTimerHighlight.schedule(doLoadData, 0,500);

    }

    /**
     * Does nothing when no timer exists, so the hide and destroy paths call it unconditionally.
     */
    private void destroyReloadTimer(){
        if(mTimerReloadData != null){
            mTimerReloadData.cancel();
            mTimerReloadData = null;
        }
    }

    private void destroyHighlightTimer(){
        if(mTimerHighlight != null){
            mTimerHighlight.cancel();
            mTimerHighlight = null;
        }
    }

    @Override
    public void onDestroy() {
        // Cleared first so a response still arriving does not schedule a new reload timer after
        // the timers are cancelled.
        isVisible = false;
        destroyReloadTimer();
        destroyHighlightTimer();
        super.onDestroy();
    }

    /*****************************************************************
     * ************************* ADAPTER ******************************
     * ***************************************************************/

    public class CustomAdapter extends BaseAdapter
    {
        private Activity activity;
        private ArrayList<WorldMarketCellItem> data;
        private LayoutInflater inflater=null;
        public Resources res;
        int index=0;

        /**
         * Stores the caller's list itself, so changes made to cellItem appear here after
         * notifyDataSetChanged.
         */
        public CustomAdapter(Activity a, ArrayList<WorldMarketCellItem> d, Resources resLocal)
        {
            activity = a;
            data=d;
            res = resLocal;
            inflater = ( LayoutInflater )activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return data.size();
        }

        public Object getItem(int position) {
            return data.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses a recycled row and its ViewHolder when given one; otherwise a row is inflated and
         * its views are looked up once. Fills name, price, change and time, colours them by the
         * sign of the change, picks the open or closed icon and sets the alternating background
         * that the highlight timer also uses.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi=convertView;
            ViewHolder holder;
            if(convertView==null) {
                vi = inflater.inflate(R.layout.cell_world_markets, null);

                holder = new ViewHolder();

                holder.nameLabel = (TextView) vi.findViewById(R.id.nameLabel);
                holder.currentPriceLabel = (TextView) vi.findViewById(R.id.currentPriceLabel);
                holder.currentPriceChangeLabel = (TextView) vi.findViewById(R.id.currentPriceChangeLabel);
                holder.dateLabel = (TextView) vi.findViewById(R.id.dateLabel);

                holder.imageStatus = (ImageView) vi.findViewById(R.id.imgClock);

                vi.setTag( holder );
            } else {
                holder = (ViewHolder) vi.getTag();
            }

            if(data.size() > 0)
            {
                String shortName = data.get(position).getNameLabel();

                // Only the displayed text is renamed; sorting and in-place matching still use
                // ".STTL".
                if(shortName.equals(".STTL"))
                    shortName = "STEEL";

                holder.nameLabel.setText(shortName);
                holder.currentPriceLabel.setText(data.get(position).getCurrentPriceLabel());
                holder.currentPriceChangeLabel.setText(data.get(position).getCurrentPriceChangeLabel());
                holder.dateLabel.setText(data.get(position).getDateLabel());
                holder.dateLabel.setTextColor(getResources().getColor(R.color.colorText));

                Double color = data.get(position).getColor();
                holder.nameLabel.setTypeface(null, Typeface.BOLD);
                holder.currentPriceLabel.setTypeface(null, Typeface.BOLD);
                if(color > 0){
                    holder.nameLabel.setTextColor(Color.GREEN);
                    holder.currentPriceLabel.setTextColor(Color.GREEN);
                    holder.currentPriceChangeLabel.setTextColor(Color.GREEN);
                }else if(color < 0){
                    holder.nameLabel.setTextColor(Color.RED);
                    holder.currentPriceLabel.setTextColor(Color.RED);
                    holder.currentPriceChangeLabel.setTextColor(Color.RED);
                } else {
                    holder.nameLabel.setTextColor(Color.YELLOW);
                    holder.currentPriceLabel.setTextColor(Color.YELLOW);
                    holder.currentPriceChangeLabel.setTextColor(Color.YELLOW);
                }

                if(data.get(position).getImageStatus())
                    holder.imageStatus.setImageResource(R.drawable.icn_market_open_11x11_);
                else
                    holder.imageStatus.setImageResource(R.drawable.icn_market_closed_11x11_);

                long now = new Date().getTime();
                //check item change to highlight
                if(data.get(position).highlightTime > now)
                    holder.currentPriceLabel.setTextColor(color > 0 ? Color.GREEN : color < 0 ? Color.RED : Color.YELLOW);

                // Even positions use colorCell2 and odd ones colorCell1, the same choice the
                // highlight timer makes for the price label.
                if (position % 2 == 0) {
                    vi.setBackgroundColor(MainActivity.mainActivity.colorCell2);
                } else {
                    vi.setBackgroundColor(MainActivity.mainActivity.colorCell1);
                }

                vi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }
            return vi;
        }

        /**
         * Kept in each row's tag so recycled rows skip findViewById.
         */
        public class ViewHolder{
            public TextView nameLabel;
            public TextView currentPriceLabel;
            public TextView currentPriceChangeLabel;
            public TextView dateLabel;
            public ImageView imageStatus;
        }
    }
}
