/*
 * Shows SmartFT+ recommendations in an expandable sticky-header list, split into current items and
 * history, and tracks each current item's status between loads in mapStatus. onCreateView hands
 * the two lists and the map to the adapter, and the fragment refills those same objects in place,
 * so notifyDataSetChanged is enough for the adapter to show new data. loadData skips a call while
 * a load is running or after loading has been blocked, fetches through asyncT, and parses the JSON
 * on the UI thread, restoring the previous contents if parsing fails. Visibility toggles the
 * keep-screen-on flag, the adapter's timer and an analytics hit, and AnimationExecutor animates
 * rows open and closed by height.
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
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentSmartFTPlus extends ThemeFragment{
    public FragmentSmartFTPlus()
    {}

    ExpandableStickyListHeadersListView mListView;
    SmartFTPlusAdapter mSmartFTPlusAdapter;
    ArrayList<SmartFTPlusItem> mSmartFTPlusItem;
    ArrayList<SmartFTPlusItem> mSmartFTPlusItemHistory;

    RelativeLayout rlSmartFTPlus;
    View root;
    View progress;

    /**
     * Each view's height is stored the first time it is animated and reused afterwards, so a later
     * expand still runs to full height even when the view currently measures 0; weak keys let
     * views the list drops be collected.
     */
    WeakHashMap<View, Integer> mOriginalViewHeightPool = new WeakHashMap <View, Integer> ();
    /**
     * Set when a request starts and cleared on every result path; while it is true, loadData
     * returns at once.
     */
    private Boolean mIsLoadingData = false;
    /**
     * Maps item id to its targetDone value, plus 400 when the status is new or has changed since
     * the last load; the adapter reads the same map.
     */
    HashMap<String, Integer> mapStatus = new HashMap<String, Integer>();
    public Boolean mIsFirstLoad = true;
    /**
     * Cleared by a 401 or 403 and by a visible load with no login; setUserVisibleHint sets it to
     * true each time the tab is shown.
     */
    private Boolean mAllowLoadData = true; // when have error code 401, 403 => ko cho load nua

    ViewGroup rootContainer;
    LayoutInflater rootInflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         root = inflater.inflate(R.layout.layout_smat_ftplus, container, false);
        rootInflater = inflater;
        rootContainer = container;
        // On any exception the root is returned as it is, and fields not yet assigned stay null.
        try {
            MainActivity.setFontForContainer((ViewGroup) root, MainActivity.mainActivity);
            progress = root.findViewById(R.id.progressBar1);
            progress.setVisibility(View.GONE);

            rlSmartFTPlus = (RelativeLayout) root.findViewById(R.id.rlSmartFTPlus);
            mListView = (ExpandableStickyListHeadersListView) root.findViewById(R.id.list);

            // The list hands group expand and collapse to AnimationExecutor rather than toggling
            // visibility directly.
            mListView.setAnimExecutor(new AnimationExecutor());

            mSmartFTPlusItem = new ArrayList<SmartFTPlusItem>();
            mSmartFTPlusItemHistory = new ArrayList<SmartFTPlusItem>();
            // The adapter gets the same list and map instances that loadData clears and refills.
            mSmartFTPlusAdapter = new SmartFTPlusAdapter(getContext(), mListView, mSmartFTPlusItem, mSmartFTPlusItemHistory, mapStatus, false);
           mListView.setAdapter(mSmartFTPlusAdapter);
        }
        catch (Exception e){
            return root;
        }

        return root;
    }

    @Override
    public void loadLayoutColor(){
        try {
            rlSmartFTPlus.setBackgroundColor(MainActivity.mainActivity.colorBackgroundContent);
            mListView.setBackgroundColor(MainActivity.mainActivity.colorBackgroundContent);
            progress.setBackgroundColor(MainActivity.mainActivity.colorProgress);

            // Rows are redrawn so they pick up the new colours.
            mSmartFTPlusAdapter.notifyDataSetChanged();
        }
        catch (Exception e){
            return;
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser){
            mAllowLoadData = true; // khi click qua tab SmartFT+ thì bật cờ cho load SmartFT+ nếu mAllowLoadData = false
            // The screen is kept on only when the "settingKeepsScreenOni" preference is 0, which
            // is also its default; hiding the tab clears the flag whatever the preference is.
            if (getActivity() != null && PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("settingKeepsScreenOni", 0) == 0) {
                MainActivity.mainActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }

            try {
                Tracker mTracker = ((AnalyticsApplication)MainActivity.mainActivity.getApplication()).getDefaultTracker();
                mTracker.setScreenName(MainActivity.mainActivity.mTitle.getText().toString());
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            }
            catch (Exception e){
            }
        }
        else {
            if (getActivity() != null)
                MainActivity.mainActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // The adapter's timer runs only while the tab is visible; the null check covers calls made
        // before onCreateView has created the adapter.
        if (mSmartFTPlusAdapter != null)
            mSmartFTPlusAdapter.startStopTimer(isVisibleToUser);
    }

    class AnimationExecutor implements ExpandableStickyListHeadersListView.IAnimationExecutor {
        @Override
        public void executeAnim(final View target, final int animType) {
            // Expanding a view that is already visible, or collapsing one that is not, does
            // nothing.
            if(ExpandableStickyListHeadersListView.ANIMATION_EXPAND == animType && target.getVisibility() == View.VISIBLE) {
                return;
            }
            if(ExpandableStickyListHeadersListView.ANIMATION_COLLAPSE == animType && target.getVisibility() != View.VISIBLE) {
                return;
            }
            if(mOriginalViewHeightPool.get(target) == null) {
                mOriginalViewHeightPool.put(target, target.getHeight());
            }
            final int viewHeight = mOriginalViewHeightPool.get(target);

            // Expand animates the height from 0 to the stored height, and collapse animates it
            // back to 0; for example, a stored height of 120 expands from 0 to 120 px over 200 ms.
            float animStartY = animType == ExpandableStickyListHeadersListView.ANIMATION_EXPAND ? 0f : viewHeight;
            float animEndY = animType == ExpandableStickyListHeadersListView.ANIMATION_EXPAND ? viewHeight : 0f;

            final ViewGroup.LayoutParams lp = target.getLayoutParams();
            ValueAnimator animator = ValueAnimator.ofFloat(animStartY, animEndY);
            animator.setDuration(200);

            // The view is made visible before starting so the height change shows in both
            // directions; on collapse it becomes GONE only at the end.
            target.setVisibility(View.VISIBLE);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (animType == ExpandableStickyListHeadersListView.ANIMATION_EXPAND) {
                        target.setVisibility(View.VISIBLE);
                    } else {
                        target.setVisibility(View.GONE);
                    }
                    // The full height is put back after each run, so the view has its normal size
                    // the next time it becomes visible.
                    target.getLayoutParams().height = viewHeight;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame truncates the animated float to a whole pixel height and asks for
                    // a new layout.
                    lp.height =  ((Float) animation.getAnimatedValue()).intValue();
                    target.setLayoutParams(lp);
                    target.requestLayout();
                }
            });
            animator.start();
        }
    }

    public void loadData(final boolean b) {
        // A running load, or a block set by a missing login or a 401/403, makes the call a no-op.
        if (mIsLoadingData || (!mAllowLoadData))
            return;

        // The login check applies only while the tab is visible, and it blocks further loads so
        // the message is not repeated until the tab is shown again; 511 is passed as the code for
        // the error display.
        if (!MainActivity.mainActivity.asyncT.isLogin() && getUserVisibleHint()) {
            mAllowLoadData = false;
            MainActivity.mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progress.setVisibility(View.GONE);
                    mSmartFTPlusItem.clear();
                    mSmartFTPlusItemHistory.clear();
                    mSmartFTPlusAdapter.notifyDataSetChanged();
                    MainActivity.mainActivity.displayAPIErrorMessage("Yêu cầu đăng nhập", 511, null);
                }
            });
            return;
        }

        mIsLoadingData = true;
        // The argument only controls whether the spinner appears; every path that finishes the
        // load still hides it.
        if (b)
            progress.setVisibility(View.VISIBLE);
        MainActivity.mainActivity.asyncT.getSmartFTPlus(new EasyTradingApiCallback() {
            @Override
            public void onEasyTradingApiResult(final int httpCode, final String result, final String exception) {
                // As in sign-up, any non-empty exception string or any status other than 200
                // counts as a failure.
                if (exception != null && !exception.equals("") || httpCode != 200) {
                    // Clearing the flag first lets the next call start a new request; a 401 or 403
                    // also blocks loading until the tab is shown again.
                    mIsLoadingData = false;
                    // if 401 403, ko cho user load data
                    if (httpCode == 401 || httpCode == 403)
                        mAllowLoadData = false;

                    MainActivity.mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mSmartFTPlusItem.clear();
                            mSmartFTPlusItemHistory.clear();
                            mSmartFTPlusAdapter.notifyDataSetChanged();
                            progress.setVisibility(View.GONE);
                            MainActivity.mainActivity.displayAPIErrorMessage("Lỗi lấy thông tin SmartFT+", httpCode, exception);
                        }
                    });
                } else {
                    // Parsing refills the adapter's lists and mapStatus, so it runs on the UI thread.
                    MainActivity.mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                    // A null or empty body leaves the lists untouched and only ends the load.
                    if (result != null && !result.equals("")) {
                        // Copies are taken before anything is cleared, so a failed parse can put
                        // back exactly the previous state.
                        ArrayList<SmartFTPlusItem> oldItems = new ArrayList<SmartFTPlusItem>(mSmartFTPlusItem);
                        ArrayList<SmartFTPlusItem> oldHistory = new ArrayList<SmartFTPlusItem>(mSmartFTPlusItemHistory);
                        HashMap<String, Integer> oldStatus = new HashMap<String, Integer>(mapStatus);
                        boolean parsed = false;
                        try {
                            JSONArray jsonArray = new JSONArray(result);

                            // Both lists are rebuilt from scratch from the response array.
                            mSmartFTPlusItem.clear();
                            mSmartFTPlusItemHistory.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                                SmartFTPlusItem smartFTPlusItem = new SmartFTPlusItem();
                                // getDouble, getInt and getString throw JSONException when a key
                                // is missing or has the wrong type, which aborts the whole parse
                                // and triggers the restore below.
                                smartFTPlusItem.setTaget1(jsonObject.getDouble("target1"));
                                smartFTPlusItem.setTaget2(jsonObject.getDouble("target2"));
                                smartFTPlusItem.setTaget3(jsonObject.getDouble("target3"));
                                smartFTPlusItem.setTagetDone(jsonObject.getInt("targetDone"));
                                // id
                                smartFTPlusItem.setID(jsonObject.getString("id"));
                                // hang hoa
                                smartFTPlusItem.setStockID(jsonObject.getString("stockName"));
                                // gia mua
                                smartFTPlusItem.setPriceBuy(jsonObject.getDouble("price"));
                                // type
                                smartFTPlusItem.setType(jsonObject.getInt("type"));
                                // gia hien tai
                                smartFTPlusItem.setPriceCurrent(jsonObject.getDouble("priceCurrent"));
                                smartFTPlusItem.setPriceCurrentCeil(jsonObject.getDouble("priceCurrentCeil"));
                                smartFTPlusItem.setSellPrice(jsonObject.getDouble("sellPrice"));
                                smartFTPlusItem.setPriceCurrentFloor(jsonObject.getDouble("priceCurrentFloor"));
                                smartFTPlusItem.setPriceCurrentReference(jsonObject.getDouble("priceCurrentReference"));

                                smartFTPlusItem.setbFragmentAd(false);
                                //hoàn thành lúc
                                String dateStr = jsonObject.getString("doneDate");
                                // Dates are parsed without a zone, so they are read in the
                                // device's default time zone; a malformed date throws
                                // ParseException and also triggers the restore.
                                SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                                Date dateObj = curFormater.parse(dateStr);
                                smartFTPlusItem.setDoneDate(dateObj);

                                //Ngày khuyến nghị
                                dateStr = jsonObject.getString("issueDate");
                                dateObj = curFormater.parse(dateStr);
                                smartFTPlusItem.setStartDate(dateObj);

                                boolean isMyCurrentItem = false;
                                // A targetDone below 7 makes the item current; at 7 or above it
                                // stays current only when printDifference returns 0 for its done
                                // date and now, and otherwise it goes to history.
                                if (smartFTPlusItem.getTagetDone() < 7) {
                                    mSmartFTPlusItem.add(smartFTPlusItem);
                                    isMyCurrentItem = true;
                                } else {
                                    Date ds = new Date(System.currentTimeMillis());
                                    long temp = MainActivity.mainActivity.printDifference(smartFTPlusItem.getDoneDate(), ds);
                                    if (temp == 0) {
                                        mSmartFTPlusItem.add(smartFTPlusItem);
                                        isMyCurrentItem = true;
                                    } else
                                        mSmartFTPlusItemHistory.add(smartFTPlusItem);
                                }

                                // Only current items are tracked in mapStatus; history items never
                                // get an entry.
                                if (isMyCurrentItem) {
                                    if (mapStatus.containsKey(smartFTPlusItem.getID())) {
                                        // status changed since last load => mark with +400
                                        if (mapStatus.get(smartFTPlusItem.getID()) % 20 != smartFTPlusItem.getTagetDone()) {
                                            mapStatus.put(smartFTPlusItem.getID(), smartFTPlusItem.getTagetDone() + 400);
                                        }
                                    } else {
                                        // on first load, items issued and done more than 5 minutes ago keep the plain status
                                        if (mIsFirstLoad) {
                                            Date dateStart = smartFTPlusItem.getStartDate();
                                            Date dateDone = smartFTPlusItem.getDoneDate();
                                            Date dateCurrent = new Date();
                                            long interval = dateCurrent.getTime() - dateStart.getTime();
                                            // Both times must be at least 5 minutes old; for
                                            // example, an item issued 10 minutes ago and done 6
                                            // minutes ago stores the plain value, while one done 2
                                            // minutes ago stores value + 400. After the first load
                                            // every unseen id gets + 400.
                                            if (interval >= 1000 * 60 * 5 && (dateCurrent.getTime() - dateDone.getTime()) >= 1000 * 60 * 5)
                                                mapStatus.put(smartFTPlusItem.getID(), smartFTPlusItem.getTagetDone());
                                            else
                                                mapStatus.put(smartFTPlusItem.getID(), smartFTPlusItem.getTagetDone() + 400);
                                        } else
                                            mapStatus.put(smartFTPlusItem.getID(), smartFTPlusItem.getTagetDone() + 400);
                                    }
                                }
                            }

                            // get những item đã finish => remove ra mapStatus
                            Iterator<Map.Entry<String, Integer>> entryIterator = mapStatus.entrySet().iterator();
                            // Entries whose id is no longer in the current list, including items
                            // that moved to history, are removed so the map only holds ids that
                            // are still current.
                            while (entryIterator.hasNext()) {
                                Map.Entry<String, Integer> entry = entryIterator.next();
                                boolean notFoundInList = true;
                                for (SmartFTPlusItem item : mSmartFTPlusItem) {
                                    if (item.getID().equals(entry.getKey())) {
                                        notFoundInList = false;
                                        break;
                                    }
                                }
                                if (notFoundInList)
                                    entryIterator.remove();
                            }
                            // Set only after the whole array and the map cleanup have succeeded.
                            parsed = true;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A failed parse puts back the previous lists and statuses.
                        if (!parsed) {
                            // The previous lists and statuses are put back in place, so the
                            // adapter keeps its references.
                            mSmartFTPlusItem.clear();
                            mSmartFTPlusItem.addAll(oldItems);
                            mSmartFTPlusItemHistory.clear();
                            mSmartFTPlusItemHistory.addAll(oldHistory);
                            mapStatus.clear();
                            mapStatus.putAll(oldStatus);
                        }
                        // The flag is cleared after parsing whether it succeeded or not.
                        mIsLoadingData = false;
                        // The adapter is notified on both outcomes, so the view shows either the
                        // new data or the restored data.
                        MainActivity.mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progress.setVisibility(View.GONE);
                                mSmartFTPlusAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        // An empty body hides the spinner and keeps whatever the lists already
                        // held.
                        mIsLoadingData = false;
                        progress.setVisibility(View.GONE);
                    }
                        }
                    });
                }
            }
        });
    }
}
