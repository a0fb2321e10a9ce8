/*
 * Fetches SmartVN30 signals from the trading API and shows them in an expandable sticky-header
 * list, split into active items and history. onCreateView builds the adapter over the fragment's
 * own item lists and mapStatus map, so loadData only has to refill those shared objects and notify
 * the adapter. loadData parses the JSON response on the callback thread into local lists and
 * updates mapStatus there, then swaps the lists in on the UI thread. setUserVisibleHint re-enables
 * loading, handles keep-screen-on and analytics, and starts or stops the adapter timer.
 * onCreateView must have run before loadData or loadLayoutColor touch the views.
 */
package com.albeto.easytrading;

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
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentSmartVN30 extends ThemeFragment {

    /**
     * Holds each animated view's full height, read the first time that view is animated, so later
     * expands and collapses run to that height rather than to a half-animated one; weak keys let
     * discarded views be collected.
     */
    WeakHashMap<View, Integer> mOriginalViewHeightPool = new WeakHashMap<View, Integer>();
    /**
     * This is true from the request start until a response is handled. Every response clears it,
     * including a 200 with an empty or null body.
     */
    private Boolean mIsLoadingData = false;
    public Boolean mIsFirstLoad = true;
    /**
     * Gate for loadData. It is cleared when the user is logged out while the page is visible, and
     * on a 401 or 403 response. Only setUserVisibleHint(true) sets it again, so a rejected session
     * stops repeated requests until the page is shown anew.
     */
    private Boolean mAllowLoadData = true;
    /**
     * Status per signal ID, shared with the adapter. Each value is targetDone or targetDone plus
     * 400. Because 400 is a multiple of 20, value % 20 still gives targetDone when targetDone is
     * below 20. After a full parse, entries remain only for IDs in the latest active list.
     */
    HashMap<String,Integer> mapStatus  = new HashMap<String, Integer>() ;

    ExpandableStickyListHeadersListView mListView;
    SmartVN30Adapter mSmartVN30Adapter;
    /**
     * Active signals shown by the adapter. The same instance is handed to the adapter in
     * onCreateView, so it is cleared and refilled in place rather than reassigned.
     */
    ArrayList<SmartVN30Item> mSmartVN30Item;
    /**
     * History signals are those with targetDone of 7 or more for which printDifference against now
     * is not 0. The list is refilled in place like the active list.
     */
    ArrayList<SmartVN30Item> mSmartVN30ItemHistory;
    RelativeLayout rlSmartVN30;
    View root;
    ViewGroup rootContainer;
    LayoutInflater rootInflater;


    View progress;
    /**
     * Inflates the layout, hides the progress bar and wires the list to a new adapter that holds
     * references to both item lists and mapStatus. Any failure is swallowed, so the root view is
     * still returned while later fields may stay null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.layout_smat_vn30, container, false);
        rootInflater = inflater;
        rootContainer = container;

        try{
            MainActivity.setFontForContainer((ViewGroup) root, MainActivity.mainActivity);
            progress = root.findViewById(R.id.progressBar1);
            progress.setVisibility(View.GONE);

            rlSmartVN30 = (RelativeLayout)root.findViewById(R.id.rlSmartVN30);
            mListView = (ExpandableStickyListHeadersListView) root.findViewById(R.id.list);
            mListView.setAnimExecutor(new AnimationExecutor());
            mSmartVN30Item = new ArrayList<SmartVN30Item>();
            mSmartVN30ItemHistory = new ArrayList<SmartVN30Item>();
            mSmartVN30Adapter = new SmartVN30Adapter(getContext(),
                    mListView, mSmartVN30Item, mSmartVN30ItemHistory, mapStatus,false);

            mListView.setAdapter(mSmartVN30Adapter);

        }
        catch (Exception ex){

        }
        return root;
    }


    /**
     * Re-applies the theme colors from MainActivity and redraws the rows through the adapter. The
     * catch absorbs the NullPointerException raised if this runs before onCreateView has set the
     * views.
     */
    @Override
    public void loadLayoutColor(){
        try {
            rlSmartVN30.setBackgroundColor(MainActivity.mainActivity.colorBackgroundContent);
            mListView.setBackgroundColor(MainActivity.mainActivity.colorBackgroundContent);
            progress.setBackgroundColor(MainActivity.mainActivity.colorProgress);
            mSmartVN30Adapter.notifyDataSetChanged();
        }
        catch (Exception ex){

        }
    }

    /**
     * Runs on each visibility change of the page. Showing the page re-allows loading, may keep the
     * screen on and sends an analytics screen view named after the title. Hiding the page clears
     * the keep-screen-on flag. In both cases the adapter timer follows visibility.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            mAllowLoadData = true;

            // The hint can arrive before the fragment is attached, hence the activity check. A
            // missing "settingKeepsScreenOni" value reads as 0, so keeping the screen on is the
            // default.
            if(getActivity() != null)
                if(PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("settingKeepsScreenOni",0)==0)
                    MainActivity.mainActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // Analytics failures, such as a missing tracker or title, are ignored so they cannot
            // block the visibility change.
            try {
                // Get tracker.
                Tracker t = ((AnalyticsApplication) MainActivity.mainActivity.getApplication()).getDefaultTracker();

                // Set screen name.
                t.setScreenName(MainActivity.mainActivity.mTitle.getText().toString());

                // Send a screen view.
                t.send(new HitBuilders.ScreenViewBuilder().build());
            }
            catch (Exception ex){}

        } else {

            if(getActivity() != null)
                MainActivity.mainActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // The adapter exists only after onCreateView; before that point the timer call is skipped.
        if(mSmartVN30Adapter != null){
            mSmartVN30Adapter.startStopTimer(isVisibleToUser);
        }
    }



    /**
     * Expands and collapses list items for the sticky-header list by tweening the view's layout
     * height over 200 ms.
     */
    class AnimationExecutor implements ExpandableStickyListHeadersListView.IAnimationExecutor {

        @Override
        public void executeAnim(final View target, final int animType) {
            // Skips requests that would change nothing: expanding a view that is already visible,
            // or collapsing one that is not visible.
            if(ExpandableStickyListHeadersListView.ANIMATION_EXPAND == animType && target.getVisibility() == View.VISIBLE){
                return;
            }
            if(ExpandableStickyListHeadersListView.ANIMATION_COLLAPSE == animType && target.getVisibility() != View.VISIBLE){
                return;
            }
            // The height is read only once per view, before any animation changes it. For example,
            // a 120 px row expands from 0 to 120 and collapses from 120 to 0.
            if(mOriginalViewHeightPool.get(target) == null) {
                mOriginalViewHeightPool.put(target, target.getHeight());
            }
            final int viewHeight = mOriginalViewHeightPool.get(target);
            float animStartY = animType == ExpandableStickyListHeadersListView.ANIMATION_EXPAND ? 0f : viewHeight;
            float animEndY = animType == ExpandableStickyListHeadersListView.ANIMATION_EXPAND ? viewHeight: 0f;
            final ViewGroup.LayoutParams lp = target.getLayoutParams();
            ValueAnimator animator = ValueAnimator.ofFloat(animStartY, animEndY);
            animator.setDuration(200);
            // The view is made visible before the animator starts, so an expanding view is seen
            // growing from 0.
            target.setVisibility(View.VISIBLE);
            animator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if(animType == ExpandableStickyListHeadersListView.ANIMATION_EXPAND){
                        target.setVisibility(View.VISIBLE);
                    }else{
                        target.setVisibility(View.GONE);
                    }
                    // Puts the full height back after the animation, so a collapsed view has its
                    // real size stored when it is next expanded.
                    target.getLayoutParams().height = viewHeight;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Truncates the animated float to whole pixels (for example, 59.7 becomes 59)
                    // and requests a relayout on each frame.
                    lp.height = ((Float) animation.getAnimatedValue()).intValue();
                    target.setLayoutParams(lp);
                    target.requestLayout();
                }
            });
            animator.start();
        }
    }

    /**
     * [LOAD TỈN HIỀU TỪ FRAGMENT ĐÃ ĐĂNG NHẬP VÀ LƯU DỮ LIỆU TẠM]
     */
    public void loadData(boolean showLoadingProgress) {
        // Drops the call while a request is in flight or while loading is disabled.
        if(mIsLoadingData || !mAllowLoadData) return;
        // When the user is logged out and the page is visible, further loads are disabled, both
        // lists are emptied and a login-required error with code 511 is shown instead of calling
        // the API. If the page is not visible, the request goes ahead.
        if(
                !MainActivity.mainActivity.asyncT.isLogin() && getUserVisibleHint() ){
            mAllowLoadData = false;
            MainActivity.mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    progress.setVisibility(View.GONE);
                    mSmartVN30Item.clear();
                    mSmartVN30ItemHistory.clear();
                    mSmartVN30Adapter.notifyDataSetChanged();
                    MainActivity.mainActivity.displayAPIErrorMessage(("Yêu cầu đăng nhập"), 511, null);
                }
            });

            return;
        }
        // Set before the request so that overlapping calls return early at the guard above.
        mIsLoadingData = true;
        if(showLoadingProgress)
                progress.setVisibility(View.VISIBLE);

        MainActivity.mainActivity.asyncT.getSmartVN30(new EasyTradingApiCallback() {
            @Override
            public void onEasyTradingApiResult(final int statusCode, final String result, final String error) {
                // A non-empty error string takes the error branch whatever the status code is.
                if(error == null || error.equals("")){

                    if(statusCode==200){
                        if(result!=null && !result.equals("")){
                            final ArrayList<SmartVN30Item> newItems = new ArrayList<SmartVN30Item>();
                            final ArrayList<SmartVN30Item> newHistory = new ArrayList<SmartVN30Item>();
                            try {

                                JSONArray res = new JSONArray(result);
                                SmartVN30Item item ;
                                // Items are collected in local lists on the callback thread.
                                // The adapter's lists are refilled and the adapter is told only
                                // afterwards, through runOnUiThread.
                                Boolean isAdd = false;
                                for (int i = 0; i < res.length(); i++) {
                                    JSONObject it = (JSONObject)res.get(i);
                                    item = new SmartVN30Item();
                                    item.setStockID(it.getString("stockName"));
                                    item.setPriceBuy(it.getDouble("price"));
                                    item.setMarketID(it.getString("market"));
                                    item.setPriceBuyLow(it.getDouble("priceLow"));
                                    item.setPriceBuyHigh(it.getDouble("priceHigh"));
                                    item.setPriceCurrent(it.getDouble("priceCurrent"));
                                    item.setPriceCurrentCeil(it.getDouble("priceCurrentCeil"));
                                    item.setSellPrice(it.getDouble("sellPrice"));
                                    item.setPriceCurrentFloor(it.getDouble("priceCurrentFloor"));
                                    item.setTaget1(it.getDouble("target1"));
                                    item.setTaget2(it.getDouble("target2"));
                                    item.setTaget3(it.getDouble("target3"));
                                    item.setTagetDone(it.getInt("targetDone"));
                                    item.setID(it.getString("id"));
                                    item.setPriceCurrentReference(it.getDouble("priceCurrentReference"));
                                    item.setbFragmentAd(false);

                                    // Each item needs both doneDate and issueDate. A missing key
                                    // or an unparsable date throws and ends the loop.
                                    String strDoneDate = it.getString("doneDate");
                                    // The pattern has no zone, so the text is read in the device's
                                    // default time zone.
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                                    Date result1 = sdf.parse(strDoneDate);
                                    item.setDoneDate(result1);

                                    result1 = sdf.parse(it.getString("issueDate"));
                                    item.setStartDate(result1);
                                    isAdd = false;
                                    // Signals with targetDone below 7 are always active. Others
                                    // stay active only while printDifference between the done date
                                    // and now returns 0; otherwise they go to history and get no
                                    // mapStatus entry.
                                    if(item.getTagetDone() < 7) {
                                        newItems.add(item);
                                        isAdd = true;
                                    }
                                    else{
                                        Date date = new Date(System.currentTimeMillis());
                                        if(MainActivity.mainActivity.printDifference(item.getDoneDate(),date) == 0 ) {
                                            newItems.add(item);
                                            isAdd = true;
                                        }
                                        else {
                                            newHistory.add(item);
                                        }
                                    }

                                    if(isAdd) {
                                        //mapStatus, 300000 millisecond = 5 phut
                                        if (mapStatus.containsKey(item.getID())){
                                            // Existing entry: if its remainder differs from the
                                            // new targetDone, it is re-marked with +400. Example:
                                            // stored 402, new targetDone 3; 402 % 20 = 2, so 403
                                            // is stored. If they match (402 and 2), the stored
                                            // value, offset included, is kept.
                                            if(mapStatus.get(item.getID())%20!=item.getTagetDone())
                                            {
                                                mapStatus.put(item.getID(), item.getTagetDone()+400);
                                            }
                                        }
                                        else
                                        {
                                            // New ID: on first load, only signals whose issue and
                                            // done times are both at least five minutes old get
                                            // the plain value. A fresher signal on first load, or
                                            // any new ID on later loads, gets +400.
                                            if (mIsFirstLoad) {
                                                Date startDate = item.getStartDate();
                                                Date doneDate = item.getDoneDate();
                                                Date now = new Date();
                                                if ((now.getTime() - startDate.getTime() >= 300000) && now.getTime() - doneDate.getTime() >= 300000) {
                                                    mapStatus.put(item.getID(), item.getTagetDone());
                                                } else {
                                                    mapStatus.put(item.getID(), item.getTagetDone() + 400);
                                                }
                                            } else {
                                                mapStatus.put(item.getID(), item.getTagetDone() + 400);
                                            }
                                        }
                                    }
                                }
                                Boolean isExits;
                                // Iterates a copy so that removing from mapStatus does not break
                                // the iteration. It drops every ID missing from the new active
                                // list, including IDs that moved to history.
                                for (Map.Entry<String,Integer> entry : new HashMap<String,Integer>(mapStatus).entrySet()) {
                                    isExits = true;
                                    for (SmartVN30Item itemSmart : newItems) {
                                        if (itemSmart.getID().equals(entry.getKey())) {
                                            isExits = false;
                                            break;
                                        }
                                    }
                                    if (isExits) {
                                        mapStatus.remove(entry.getKey());
                                    }
                                }
                            }
                            catch (JSONException e) {
                                // After an exception in the item loop, the local lists still hold
                                // the items parsed before the failure, and these are published
                                // below; the mapStatus pruning is skipped.
                                e.printStackTrace();
                            }
                            catch (ParseException e) {
                                e.printStackTrace();
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }

                            // Cleared on the callback thread before the UI update is posted, so a
                            // new loadData call can start before the lists are swapped.
                            mIsLoadingData = false;
                            MainActivity.mainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    progress.setVisibility(View.GONE);
                                    mSmartVN30Item.clear();
                                    mSmartVN30ItemHistory.clear();
                                    mSmartVN30Item.addAll(newItems);
                                    mSmartVN30ItemHistory.addAll(newHistory);
                                    mSmartVN30Adapter.notifyDataSetChanged();

                                }
                            });

                        }
                        else {
                            // A 200 with an empty or null body keeps the current lists and only
                            // hides the progress bar.
                            mIsLoadingData = false;
                            MainActivity.mainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progress.setVisibility(View.GONE);
                                }
                            });
                        }
                    }
                    else {
                        mIsLoadingData = false;
                        // 401 and 403 also block further loads until the page is shown again.
                        if(statusCode == 401 || statusCode == 403)
                            mAllowLoadData = false;
                        MainActivity.mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Any non-200 status empties both lists before showing the error
                                // with its status code.
                                mSmartVN30Item.clear();
                                mSmartVN30ItemHistory.clear();
                                mSmartVN30Adapter.notifyDataSetChanged();
                                progress.setVisibility(View.GONE);

                                MainActivity.mainActivity.displayAPIErrorMessage("Lỗi lấy thông tin SmartVN", statusCode, error);
                            }
                        });
                    }
                }
                else {
                    // A transport or API error is handled the same way as a non-200 status, with
                    // the error text passed to the message.
                    mIsLoadingData = false;
                    if(statusCode == 401 || statusCode == 403)
                        mAllowLoadData = false;
                    MainActivity.mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            mSmartVN30Item.clear();
                            mSmartVN30ItemHistory.clear();
                            mSmartVN30Adapter.notifyDataSetChanged();
                            progress.setVisibility(View.GONE);

                            MainActivity.mainActivity.displayAPIErrorMessage("Lỗi lấy thông tin SmartVN", statusCode, error);
                        }
                    });
                }
            }
        });
    }
}
