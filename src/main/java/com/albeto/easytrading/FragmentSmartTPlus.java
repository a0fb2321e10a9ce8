/*
 * Shows a list of SmartTPlus orders fetched from the trading API, split into a current list and a
 * history list that both feed one sticky-header adapter. loadData asks asyncT for the orders,
 * parses the JSON reply, sorts each order into one list and keeps mapStatus in step with the
 * current list. The adapter holds the very list and map objects created in onCreateView, so they
 * are refilled in place, never replaced. setUserVisibleHint reopens loading, sets the
 * keep-screen-on flag, sends an analytics screen view and starts or stops the adapter timer;
 * AnimationExecutor animates rows expanding and collapsing.
 */
package com.albeto.easytrading;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentSmartTPlus extends ThemeFragment {

    View root;
    ViewGroup rootContainer;
    LayoutInflater rootInflater;
    /**
     * Current orders: status 0, or any status whose done date printDifference puts at 0 from now.
     * The adapter holds this same object, so it is only cleared and refilled on the UI thread.
     */
    ArrayList<SmartTPlusItem> mSmartTPlusItem;
    ArrayList<SmartTPlusItem> mSmartTPlusItemNew;
    /**
     * Older finished orders, shared with the adapter the same way as the current list.
     */
    ArrayList<SmartTPlusItem> mSmartTPlusItemHistory;
    SmartTPlusAdapter mSmartTPlusAdapter;

    ExpandableStickyListHeadersListView mListView;
    RelativeLayout rlSmartTPlus;
    View progress;

    /**
     * Height of each animated view as first seen by AnimationExecutor; weak keys let a discarded
     * row view drop out of the map.
     */
    WeakHashMap<View, Integer> mOriginalViewHeightPool = new WeakHashMap<View, Integer>();
    /**
     * Set for the whole time an API request is in flight, so overlapping loadData calls return at
     * once.
     */
    private Boolean mIsLoadingData = false;
    /**
     * Order ID to status for the current list only; a value is either the status or the status
     * plus 200, and the adapter receives this same map.
     */
    HashMap<String,Integer> mapStatus = new HashMap<String,Integer>();

    /**
     * Changes how orders not yet in mapStatus are entered; cleared after the first reply that
     * parses.
     */
    public Boolean mIsFirstLoad = true;

    /**
     * Cleared after a login prompt or a 401/403 reply so that loadData stops calling the API; set
     * again each time the fragment becomes visible.
     */
    private Boolean mAllowLoadData = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater rootInflater, ViewGroup root, Bundle args) {
        // The layout is inflated even if the setup below fails, so a view is always returned; the
        // exception is swallowed, and other methods catch errors or null-check the adapter.
        this.root = rootInflater.inflate(R.layout.layout_smat_t, root, false);
        this.rootInflater = rootInflater;
        rootContainer = root;
        try {
            MainActivity.setFontForContainer((ViewGroup) this.root, MainActivity.mainActivity);
            progress = this.root.findViewById(R.id.progressBar1);
            progress.setVisibility(View.GONE);
            rlSmartTPlus = (RelativeLayout)this.root.findViewById(R.id.rlSmartTPlus);

            mListView = (ExpandableStickyListHeadersListView)this.root.findViewById(R.id.list);
            mListView.setAnimExecutor(new AnimationExecutor());

            // The three lists and mapStatus are handed to the adapter here, which is why loadData
            // never reassigns them.
            mSmartTPlusItem = new ArrayList<SmartTPlusItem>();
            mSmartTPlusItemNew = new ArrayList<SmartTPlusItem>();
            mSmartTPlusItemHistory = new ArrayList<SmartTPlusItem>();
            mSmartTPlusAdapter = new SmartTPlusAdapter(getContext(), mListView, mSmartTPlusItem, mSmartTPlusItemHistory, mapStatus, false);
            mListView.setAdapter(mSmartTPlusAdapter);
        } catch (Exception ex) {

        }
        return this.root;
    }

    @Override
    public void loadLayoutColor() {
        try {
            // Colors come from MainActivity at call time; failures, for example before
            // onCreateView has set the views, are ignored.
            rlSmartTPlus.setBackgroundColor(MainActivity.mainActivity.colorBackgroundContent);
            mListView.setBackgroundColor(MainActivity.mainActivity.colorBackgroundContent);
            progress.setBackgroundColor(MainActivity.mainActivity.colorProgress);
            mSmartTPlusAdapter.notifyDataSetChanged();
        } catch (Exception ex) {

        }
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible clears any earlier block on loading, so a fresh loadData can reach the
        // API again.
        if(isVisibleToUser){
            mAllowLoadData = true;
            if (getActivity() != null) {
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
                // A missing setting reads as 0, so the screen is kept on unless the setting holds
                // a non-zero value.
                if(settings.getInt("settingKeepsScreenOni",0) == 0)
                    MainActivity.mainActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }

            try {
                // Get tracker.
                Tracker t = ((AnalyticsApplication) MainActivity.mainActivity.getApplication()).getDefaultTracker();
                // Set screen name.
                t.setScreenName(MainActivity.mainActivity.mTitle.getText().toString());
                // Send a screen view.
                t.send(new HitBuilders.ScreenViewBuilder().build());
            } catch (Exception ex) {

            }
        }else {
            // Hiding the fragment clears the keep-screen-on flag whatever the setting holds.
            if(getActivity()!= null)
            MainActivity.mainActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // This can run before onCreateView, when the adapter is still null.
        if(mSmartTPlusAdapter != null)
            mSmartTPlusAdapter.startStopTimer(isVisibleToUser);
    }
    /**
     * Animates a header section's content by changing its layout height instead of toggling
     * visibility at once.
     */
    class AnimationExecutor implements ExpandableStickyListHeadersListView.IAnimationExecutor {

        @Override
        public void executeAnim(final View target, final int animType) {
            // An expand on a view that is already visible, or a collapse on one already hidden,
            // does nothing.
            if(ExpandableStickyListHeadersListView.ANIMATION_EXPAND==animType && target.getVisibility() == View.VISIBLE) {
                return;
            }
            if(ExpandableStickyListHeadersListView.ANIMATION_COLLAPSE==animType && target.getVisibility() != View.VISIBLE) {
                return;
            }
            // The height is recorded once, at the first animation, and reused, because a collapse
            // ends with the height reset and the view gone.
            if(mOriginalViewHeightPool.get(target) == null) {
                mOriginalViewHeightPool.put(target, target.getHeight());
            }
            final int viewHeight = mOriginalViewHeightPool.get(target);
            // Example: a 120 px view expands from 0 to 120 and collapses from 120 to 0, over 200
            // ms.
            float animStartY = animType == ExpandableStickyListHeadersListView.ANIMATION_EXPAND ? 0f : viewHeight;
            float animEndY = animType == ExpandableStickyListHeadersListView.ANIMATION_EXPAND? viewHeight : 0f;
            final ViewGroup.LayoutParams lp = target.getLayoutParams();
            ValueAnimator animator = ValueAnimator.ofFloat(animStartY, animEndY);
            animator.setDuration(200);
            // The view must be visible during the animation for a collapse to be drawn shrinking
            // or an expand to grow from 0.
            target.setVisibility(View.VISIBLE);
            animator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                    // do noting
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    // do noting
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // After a collapse the view is GONE and its height goes back to the stored
                    // value, so the next expand again animates to full size.
                    if(animType == ExpandableStickyListHeadersListView.ANIMATION_EXPAND) {
                        target.setVisibility(View.VISIBLE);
                    } else {
                        target.setVisibility(View.GONE);
                    }
                    target.getLayoutParams().height = viewHeight;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // do noting
                }
            });
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // Each frame writes the animated value, cut to an int, into the shared layout
                    // params and requests a new layout.
                    lp.height = ((Float) valueAnimator.getAnimatedValue()).intValue();
                    target.setLayoutParams(lp);
                    target.requestLayout();
                }
            });

            animator.start();
        }
    }
    /**
     * Ends a load whose reply had no data or could not be parsed: the flag is cleared and the
     * spinner hidden, but the lists stay as they were.
     */
    private void finishFailedLoad() {
        mIsLoadingData = false;
        MainActivity.mainActivity.runOnUiThread(new Runnable() {
            @Override public void run() {
                progress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * isShowingDialog only decides whether the progress bar shows; the request, parsing and list
     * update run either way.
     */
    public void loadData(final boolean isShowingDialog) {
        if(mIsLoadingData){
            return;
        }

        if(!mAllowLoadData)
            return;

        // The login check applies only while the fragment is visible; a hidden fragment goes on to
        // call the API even when not logged in.
        if(!MainActivity.mainActivity.asyncT.isLogin() && getUserVisibleHint()) {
            // Blocks further loads until the fragment becomes visible again, so the login message
            // is not shown on every call.
            mAllowLoadData = false;
            MainActivity.mainActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    progress.setVisibility(View.GONE);
                    mSmartTPlusItem.clear();
                    mSmartTPlusItemHistory.clear();
                    mSmartTPlusAdapter.notifyDataSetChanged();
                    MainActivity.mainActivity.displayAPIErrorMessage("Yêu cầu đăng nhập", 511, null);
                }
            });
            return;
        }
        // Set before the request and cleared in every callback branch, before any UI work is
        // posted.
        mIsLoadingData = true;
        if(isShowingDialog) progress.setVisibility(View.VISIBLE);
        MainActivity.mainActivity.asyncT.getSmartTPlus(new EasyTradingApiCallback() {
            @Override
            public void onEasyTradingApiResult(final int httpCode, final String responseString, final String error_message) {
                // Any error text or any code other than 200 counts as failure; both lists are
                // emptied on the UI thread and the error is shown with the HTTP code.
                if((error_message != null && !error_message.equals("")) || !(httpCode == 200)) {
                    mIsLoadingData = false;
                    // Only 401 and 403 also stop later loads; other failures can be retried on the
                    // next loadData.
                    if (httpCode == 401 || httpCode == 403) {
                        mAllowLoadData = false;
                    }
                    MainActivity.mainActivity.runOnUiThread(new Runnable() {
                        @Override public void run() {
                            progress.setVisibility(View.GONE);
                            mSmartTPlusItem.clear();
                            mSmartTPlusItemHistory.clear();
                            mSmartTPlusAdapter.notifyDataSetChanged();
                            MainActivity.mainActivity.displayAPIErrorMessage("Lỗi lấy thông tin Smart T60", httpCode, error_message);
                        }
                    });
                } else {
                    try {
                        // An empty or null body goes to finishFailedLoad and keeps the old lists
                        // on screen.
                        if(responseString != null && !responseString.equals("")) {
                            JSONArray jSmartT = new JSONArray(responseString);
                            // The adapter was given the member list objects, so they are cleared
                            // and refilled in place on the UI thread from these local lists.
                            final ArrayList<SmartTPlusItem> newItems = new ArrayList<SmartTPlusItem>();
                            final ArrayList<SmartTPlusItem> newHistory = new ArrayList<SmartTPlusItem>();
                            // A missing field or a date in another format throws, and the whole
                            // reply is dropped through finishFailedLoad.
                            for (int i = 0; i < jSmartT.length(); i++) {
                                JSONObject item = (JSONObject) jSmartT.get(i);
                                SmartTPlusItem itemSmartT = new SmartTPlusItem();
                                itemSmartT.setStockID(item.getString("stockName"));
                                itemSmartT.setMarketID(item.getString("market"));
                                itemSmartT.setPriceBuy(item.getDouble("price"));
                                itemSmartT.setPriceBuyLow(item.getDouble("priceLow"));
                                itemSmartT.setPriceBuyHigh(item.getDouble("priceHigh"));
                                itemSmartT.setPriceCurrent(item.getDouble("priceCurrent"));
                                itemSmartT.setPriceSell(item.getDouble("salePrice"));
                                itemSmartT.setPriceSellLow(item.getDouble("salePriceLow"));
                                itemSmartT.setPriceSellHigh(item.getDouble("salePriceHigh"));
                                itemSmartT.setPriceCurrentCeil(item.getDouble("priceCurrentCeil"));
                                itemSmartT.setPriceCurrentFloor(item.getDouble("priceCurrentFloor"));
                                itemSmartT.setID(item.getString("id"));
                                itemSmartT.setPriceCurrentReference(item.getDouble("priceCurrentReference"));
                                itemSmartT.setStatus(item.getInt("status"));
                                itemSmartT.setbFragmentAd(false);
                                String doneDate = item.getString("doneDate");
                                // The pattern has no zone, so dates are read in the device's
                                // default time zone.
                                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                                itemSmartT.setDoneDate(f.parse(doneDate));
                                itemSmartT.setStartDate(f.parse(item.getString("issueDate")));

                                Boolean bDate = false;
                                // Status 0 always goes to the current list; other orders stay
                                // current only while printDifference between their done date and
                                // now gives 0, and otherwise go to history.
                                if(itemSmartT.getStatus() == 0){
                                    bDate = true;
                                    newItems.add(itemSmartT);
                                } else {
                                    Date crntDate = new Date(System.currentTimeMillis());
                                    long different = MainActivity.mainActivity.printDifference(itemSmartT.getDoneDate(), crntDate);
                                    if (different == 0){
                                        bDate = true;
                                        newItems.add(itemSmartT);
                                    } else
                                        newHistory.add(itemSmartT);
                                }

                                // Only current orders are entered into mapStatus; history orders
                                // never are.
                                if(bDate) {
                                    // Add status to Map
                                    // if status co trong map
                                    if (mapStatus.containsKey(itemSmartT.getID())) {
                                        // A Key is present
                                        // Check status hien tai
                                        if (mapStatus.get(itemSmartT.getID()) % 10 != itemSmartT.getStatus())
                                            mapStatus.put(itemSmartT.getID(), (itemSmartT.getStatus() + 200));
                                    } else {
                                        // status khong co trong map
                                        if(mIsFirstLoad){
                                            // On the first load, an order whose issue and done
                                            // dates are both at least 300000 ms (5 minutes) old is
                                            // stored with its plain status; a newer one gets 200
                                            // added, like every order that first shows up on a
                                            // later load.
                                            Date dStartDate = itemSmartT.getStartDate();
                                            Date dDoneDate = itemSmartT.getDoneDate();
                                            Date crntDate = new Date();
                                            if(((crntDate.getTime() - dStartDate.getTime()) >= 300000)
                                                    && ((crntDate.getTime() - dDoneDate.getTime()) >= 300000)) {
                                                mapStatus.put(itemSmartT.getID(), itemSmartT.getStatus());
                                            }
                                            else {
                                                mapStatus.put(itemSmartT.getID(), (itemSmartT.getStatus() + 200));
                                            }
                                        } else {
                                            mapStatus.put(itemSmartT.getID(), (itemSmartT.getStatus() + 200));
                                        }
                                    }
                                }
                            }
                            // Kiem tra sot lenh => remove Map
                            Iterator<Map.Entry<String, Integer>> entryIterator = mapStatus.entrySet().iterator();
                            while (entryIterator.hasNext()) {
                                Map.Entry<String, Integer> entry = entryIterator.next();
                                // Check co lenh trong mSmartTPlusItem chua
                                Boolean hasData = true;
                                for (SmartTPlusItem smartT : newItems) {
                                    if (smartT.getID().equals(entry.getKey()))
                                    {
                                        hasData = false;
                                        break;
                                    }
                                }

                                // sot =? remove map
                                if (hasData) {
                                    entryIterator.remove();
                                }
                            }
                            // Reached only after the whole reply parsed, so a failed first load
                            // keeps the first-load rule for the next attempt.
                            mIsFirstLoad = false;
                            mSmartTPlusItemNew = mSmartTPlusItem;
                            mIsLoadingData = false;
                            // The shared lists are swapped on the UI thread in a single step,
                            // clear then refill, followed by one notifyDataSetChanged, so the
                            // adapter never sees them half built.
                            MainActivity.mainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progress.setVisibility(View.GONE);
                                    mSmartTPlusItem.clear();
                                    mSmartTPlusItem.addAll(newItems);
                                    mSmartTPlusItemHistory.clear();
                                    mSmartTPlusItemHistory.addAll(newHistory);
                                    mSmartTPlusAdapter.notifyDataSetChanged();
                                }
                            });
                        } else {//if(responseString != null)
                            finishFailedLoad();
                        }
                    } catch (JSONException e) {
                        // Both exception types end the same way as an empty body: the error is
                        // printed and the old lists are kept.
                        e.printStackTrace();
                        finishFailedLoad();
                    } catch (ParseException e) {
                        e.printStackTrace();
                        finishFailedLoad();
                    }
                }
            }
        });
    }
}
