/*
 * Shows the user's SmartVN30 entries in two sticky-header lists and lets an existing entry be
 * edited in an overlay form. loadData fills mSmartVN30Item for the main list, and loadDataMyQueue
 * fills mSmartVN30MyQueueItem for the edit list. Both call the API through
 * MainActivity.mainActivity.asyncT, then parse the JSON array on the main thread and notify the
 * matching adapter. preStock fills the form from one item and, on submit, sends the update and
 * reloads the main list through the fragment the pager adapter holds. loadLayoutColor needs the
 * views found in onCreateView and rebuilds the edit adapter on every call, while both lists expand
 * and collapse through AnimationExecutor, which shares mOriginalViewHeightPool.
 */
package com.albeto.easytrading;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentAddSmartVN30 extends ThemeFragment {

    SmartVN30Adapter mSmartVN30Adapter;
    ArrayList<SmartVN30Item> mSmartVN30Item;
    ArrayList<SmartVN30Item> mSmartVN30MyQueueItem;
    ArrayList<SmartVN30Item> mSmartVN30VN30Item;
    /**
     * Replaced with a new instance on every loadLayoutColor call, together with the list it wraps.
     */
    SmartVN30EditAdapter mSmartVN30EditAdapter;
    SmartVN30Item currentItem;
    ExpandableStickyListHeadersListView mListView;
    ExpandableStickyListHeadersListView mListViewEdit;
    View root;
    View progress;
    RelativeLayout rlPreSmartVN30;
    public RelativeLayout rlADDSmartVN30;
    public String id;
    /**
     * Height of each animated view as first measured, reused so that a collapse followed by an
     * expand returns to the same size; weak keys let views that are no longer referenced drop out
     * with their entries.
     */
    WeakHashMap<View, Integer> mOriginalViewHeightPool = new WeakHashMap<View, Integer>();

    /**
     * Set while a request from loadData or loadDataMyQueue is pending and cleared when its
     * callback arrives; only loadDataMyQueue returns early on it.
     */
    private Boolean mIsLoadingData = false;
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {

        // Inflated outside the try so root is always returned; a failure in any later step is
        // swallowed and leaves the fields after it null.
        root = inflater.inflate(R.layout.layout_smat_vn30_admin, container, false);
        try {
            currentItem = new SmartVN30Item();
            // Cat font
            MainActivity.setFontForContainer((ViewGroup) root, MainActivity.mainActivity);

            id =  "";
            progress = root.findViewById(R.id.progressBar1);
            rlPreSmartVN30 = (RelativeLayout) root.findViewById(R.id.rlPreSmartVN30);
            rlADDSmartVN30 = (RelativeLayout) root.findViewById(R.id.rlADDSmartVN30);
            // load list SmartVN30
            mListView = (ExpandableStickyListHeadersListView) root.findViewById(R.id.list);
            // load list SmartVN30 Edit
            mListViewEdit = (ExpandableStickyListHeadersListView) root.findViewById(R.id.listEdit);

            // Each list gets its own executor, but both executors read and write the same height
            // pool.
            mListView.setAnimExecutor(new AnimationExecutor());
            mListViewEdit.setAnimExecutor(new AnimationExecutor());

            mSmartVN30Item = new ArrayList<>();
            // The adapter holds this exact list instance, which loadData clears and refills in
            // place, so the field must not be reassigned if the adapter is to see new rows.
            mSmartVN30Adapter = new SmartVN30Adapter(getContext(),mListView, mSmartVN30Item,null, null, true);

            mListView.setAdapter(mSmartVN30Adapter);

            // Runs last because it dereferences rlADDSmartVN30, progress and both list views found
            // above.
            loadLayoutColor();
        }
        catch (Exception ex) {

        }

        return  root;
    }
    // Shows the edit form for an existing SmartVN30 item
    public void preStock(final SmartVN30Item item) {

        // Each call sets a new click listener on btnPost that replaces the one from the previous
        // call, so the button submits for the item passed last.
        try {
            final EditText zoneBuyL = (EditText) root.findViewById(R.id.edBuyLown);
            final EditText zoneBuy = (EditText) root.findViewById(R.id.edBuy);
            final EditText zoneBuyH = (EditText) root.findViewById(R.id.edBuyHight);
            final EditText editT15 = (EditText) root.findViewById(R.id.edTaget1);
            final EditText editT30 = (EditText) root.findViewById(R.id.edTaget2);
            final EditText editT60 = (EditText) root.findViewById(R.id.edTaget3);
            Button btn = (Button) root.findViewById(R.id.btnPost);
            TextView title = (TextView) root.findViewById(R.id.addTitle);
            String StringTile = "Chỉnh sửa: " + item.getStockID();
            title.setText(StringTile);

            final TextView txtStockName = (TextView) root.findViewById(R.id.edMaketID);
            txtStockName.setText(item.getStockID());
            // avoid changing stock id
            txtStockName.setEnabled(false);
            zoneBuyL.setText(String.valueOf(item.getPriceBuyLow()));
            zoneBuy.setText((String.valueOf(item.getPriceBuy())));
            zoneBuyH.setText(String.valueOf(item.getPriceBuyHigh()));
            editT15.setText(String.valueOf(item.getTaget1()));
            editT30.setText(String.valueOf(item.getTaget2()));
            editT60.setText(String.valueOf(item.getTaget3()));
            rlPreSmartVN30.setBackgroundColor(MainActivity.mainActivity.colorBackgroundContent);
            rlPreSmartVN30.setVisibility(View.VISIBLE);
            // The empty listener makes the overlay clickable, so taps on it are consumed instead
            // of reaching the lists behind it.
            rlPreSmartVN30.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The check covers five of the six fields; an empty zoneBuy or any non-numeric
                    // entry makes Float.valueOf throw NumberFormatException, which the catch below
                    // turns into an invalid-input message.
                    if (!zoneBuyL.getText().toString().isEmpty() && !zoneBuyH.getText().toString().isEmpty()
                            && !editT15.getText().toString().isEmpty() && !editT30.getText().toString().isEmpty()
                            && !editT60.getText().toString().isEmpty()) {
                        try {
                            final String stockID= txtStockName.getText().toString(); // Lưu lai không cho phép xửa.

                            // The item's ID and targetDone are sent unchanged; only the six
                            // numbers come from the form, in the order low, buy, high, target 1,
                            // target 2, target 3.
                            MainActivity.mainActivity.asyncT.upDateInfoSmartVN30(item.getID(), item.getTagetDone(),
                                    Float.valueOf(zoneBuyL.getText().toString()), Float.valueOf(zoneBuy.getText().toString()),
                                    Float.valueOf(zoneBuyH.getText().toString()), Float.valueOf(editT15.getText().toString()),
                                    Float.valueOf(editT30.getText().toString()), Float.valueOf(editT60.getText().toString()),
                                    new EasyTradingApiCallback() {
                                        @Override
                                        public void onEasyTradingApiResult(final int httpCode, String result, final String error) {
                                            // && binds tighter than ||, so this is true for a
                                            // non-empty error or for any code other than 200; a
                                            // 201 with no error still counts as a failure.
                                            if (error != null && !error.equals("") || httpCode != 200) {
                                                MainActivity.mainActivity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        MainActivity.mainActivity.displayAPIErrorMessage("Lỗi thêm danh mục SmartVN", httpCode, error);
                                                    }
                                                });

                                            }

                                            else {
                                                final String sendMessageStockID = stockID;
                                                // Posted to the main looper so the notification and
                                                // the reload, which touch views, run on the UI
                                                // thread.
                                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // The reload goes to the instance the pager adapter
                                                        // holds at PAGE_ADD_VN30, cast to this class.
                                                        FragmentAddSmartVN30 fragmentAd = (FragmentAddSmartVN30)MainActivity.mainActivity.adapter.getItem(MainActivity.PAGE_ADD_VN30);
                                                        // stockID comes from the disabled field that
                                                        // preStock filled with item.getStockID(), so the
                                                        // notification branch runs only when that ID is
                                                        // empty; both branches reload the main list.
                                                        if (sendMessageStockID.equals("")) {

                                                            MainActivity.mainActivity.sendNotification(String.format(getResources().getString(R.string.notification_created_view_smat_vn30),
                                                                    txtStockName.getText().toString(),
                                                                    String.format("(%1$s-%2$s)", zoneBuyL.getText().toString(),zoneBuyH.getText().toString())),
                                                                    "smartvn30");
                                                            fragmentAd.loadData();

                                                        } else {
                                                            fragmentAd.loadData();
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    });
                        } catch (Exception ex) {
                            MainActivity.mainActivity.displayErrorMessage("Lỗi thêm danh mục SmartVN", "Dữ liệu nhập vào không hợp lệ.");
                        }
                    }
                    // Runs whether or not the fields passed the check: the keyboard is hidden and
                    // the form closed at once, without waiting for the server reply.
                    MainActivity.mainActivity.hideKeyBoard(zoneBuy);
                    rlPreSmartVN30.setVisibility(View.GONE);
                }
            });
        }
        catch (Exception ex)
        {
            Log.e("", ex.toString());
        }

    }
    @Override
    public void loadLayoutColor() {
        // Called from onCreateView and each time the page becomes visible; a null view throws and
        // the exception is swallowed, so a call before the views exist does nothing.
        try {

            rlADDSmartVN30.setBackgroundColor(MainActivity.mainActivity.colorBackgroundContent);
            progress.setBackgroundColor(MainActivity.mainActivity.colorProgress);
            mListView.setBackgroundColor(MainActivity.mainActivity.colorCell1);

            mListViewEdit.setBackgroundColor(MainActivity.mainActivity.colorCell1);
            // A new empty list and adapter replace the old ones on every call, so queue rows
            // loaded earlier disappear from the edit list until loadDataMyQueue fills the new
            // list.
            mSmartVN30MyQueueItem = new ArrayList<>();
            mSmartVN30EditAdapter = new SmartVN30EditAdapter(getContext(),mListViewEdit,mSmartVN30MyQueueItem,null, true);
            mListViewEdit.setAdapter(mSmartVN30EditAdapter);
            mSmartVN30Adapter.notifyDataSetChanged();
            mSmartVN30EditAdapter.notifyDataSetChanged();
        }
        catch (Exception ex)
        {

        }

    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        // Work runs only when the page becomes visible: colours are reapplied before the screen
        // view hit is sent, and a failure in either step is swallowed.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser)
        {
            try {

                // Google Analytics
                Tracker t = ((AnalyticsApplication) MainActivity.mainActivity.getApplication()).getDefaultTracker();
                loadLayoutColor();

                // [START screen_view_hit]
                t.setScreenName(MainActivity.mainActivity.mTitle.getText().toString());
                t.send(new HitBuilders.ScreenViewBuilder().build());
                // [END screen_view_hit]
            }
            catch(Exception ex)
            {

            }

        }
    }
    //load data MySmartVN30 Queue
    public void loadDataMyQueue() {

        // Returns at once while a request from either load method is pending, since both share
        // this flag.
        if (mIsLoadingData) return;

        mIsLoadingData = true;

        mListView.setVisibility(View.VISIBLE);
        progress.setVisibility(View.VISIBLE);


        MainActivity.mainActivity.asyncT.getMySmartVN30MyQueue(new EasyTradingApiCallback() {

            @Override
            public void onEasyTradingApiResult(final int httpCode, final String result, final String error) {
                Log.d("TAG", "httpCpde: " + String.valueOf(httpCode));

                // The flag is cleared on the callback's thread before the UI work is posted, so a
                // new load may start before this result is shown.
                mIsLoadingData = false;

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        progress.setVisibility(View.GONE);

                        if (error != null && !error.equals("") || httpCode != 200) {

                            MainActivity.mainActivity.displayAPIErrorMessage("Lỗi lấy thông tin SmartVN", httpCode, error);
                        }
                        else if (result != null && !result.equals(""))
                        {
                            try {
                                /// JSon Array List  SmartVN30 Queue
                                JSONArray jsonA = new JSONArray(result);
                                // Cleared only after the body parses as an array; a malformed body
                                // leaves the previous rows in place.
                                mSmartVN30MyQueueItem.clear();
                                SmartVN30Item item;
                                for (int i = 0; i < jsonA.length(); i++)
                                {
                                    JSONObject  jsonObj = (JSONObject) jsonA.get(i);
                                    item = new SmartVN30Item();

                                    item.setID(jsonObj.getString("id"));
                                    item.setStockID(jsonObj.getString("stockName"));
                                    item.setPriceBuy(jsonObj.getDouble("price"));
                                    item.setMarketID(jsonObj.getString("market"));
                                    item.setPriceBuyLow(jsonObj.getDouble("priceLow"));
                                    item.setPriceBuyHigh(jsonObj.getDouble("priceHigh"));
                                    item.setPriceCurrent(jsonObj.getDouble("priceCurrent"));
                                    item.setSellPrice(jsonObj.getDouble("sellPrice"));
                                    item.setTaget1(jsonObj.getDouble("target1"));
                                    item.setTaget2(jsonObj.getDouble("target2"));
                                    item.setTaget3(jsonObj.getDouble("target3"));
                                    item.setTagetDone(jsonObj.getInt("targetDone"));
                                    item.setPriceCurrentReference(jsonObj.getDouble("priceCurrentReference"));
                                    item.setbFragmentAd(true);

                                    //Chuyen Date

                                    String doneDate= jsonObj.getString("doneDate");
                                    // The pattern reads date and time to the second; parse(String)
                                    // reads from the start, ignores trailing text such as
                                    // fractional seconds or a zone suffix, and interprets the
                                    // value in the device's default time zone.
                                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                                    Date dt = format.parse(doneDate);
                                    item.setDoneDate(dt);
                                    String startDate = jsonObj.getString("issueDate");
                                    Date sdt = format.parse(startDate);
                                    item.setStartDate(sdt);

                                    //SmartVN30
                                    if (item.getTagetDone() < 7) {
                                        // Only rows with targetDone below 7 are kept: 6 stays and
                                        // 7 is dropped.
                                        mSmartVN30MyQueueItem.add(item);
                                    }

                                }
                                // If any row throws JSONException or ParseException, the loop
                                // stops there. Rows added before it stay in the list, and they
                                // are notified in the catch blocks below.
                                mSmartVN30EditAdapter.notifyDataSetChanged();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                mSmartVN30EditAdapter.notifyDataSetChanged();
                                MainActivity.mainActivity.displayErrorMessage("Lỗi lấy thông tin SmartVN", "Dữ liệu không hợp lệ.");
                            } catch (ParseException e) {
                                e.printStackTrace();
                                mSmartVN30EditAdapter.notifyDataSetChanged();
                                MainActivity.mainActivity.displayErrorMessage("Lỗi lấy thông tin SmartVN", "Dữ liệu không hợp lệ.");
                            }
                        }

                    }
                });
            }
        });

    }
    // load Data SmartVN30
    public void loadData() {

        // Sets the flag without checking it, so this call goes ahead even while loadDataMyQueue is
        // pending, and whichever callback arrives first clears the flag.
        mIsLoadingData = true;
        mListView.setVisibility(View.VISIBLE);
        progress.setVisibility(View.VISIBLE);
        // SmartVN30

        MainActivity.mainActivity.asyncT.getMySmartVN30(new EasyTradingApiCallback() {

            @Override
            public void onEasyTradingApiResult(final int httpCode, final String result, final String error) {
                Log.d("TAG", "httpCpde: " + String.valueOf(httpCode));

                mIsLoadingData = false;

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        progress.setVisibility(View.GONE);

                        if (error != null && !error.equals("") || httpCode != 200) {

                            MainActivity.mainActivity.displayAPIErrorMessage("Lỗi lấy thông tin SmartVN", httpCode, error);
                        }
                        else if (result != null && !result.equals(""))
                        {
                            try {
                                /// JSon Array List  SmartVN30
                                JSONArray jsonA = new JSONArray(result);
                                // As in the queue load, the list is cleared only after the body
                                // parses as an array.
                                mSmartVN30Item.clear();
                                SmartVN30Item item;
                                for (int i = 0; i < jsonA.length(); i++)
                                {
                                    JSONObject  jsonObj = (JSONObject) jsonA.get(i);
                                    item = new SmartVN30Item();
                                    item.setStockID(jsonObj.getString("stockName"));
                                    item.setPriceBuy(jsonObj.getDouble("price"));
                                    item.setMarketID(jsonObj.getString("market"));
                                    item.setPriceBuyLow(jsonObj.getDouble("priceLow"));
                                    item.setPriceBuyHigh(jsonObj.getDouble("priceHigh"));
                                    item.setPriceCurrent(jsonObj.getDouble("priceCurrent"));
                                    item.setSellPrice(jsonObj.getDouble("sellPrice"));
                                    item.setTaget1(jsonObj.getDouble("target1"));
                                    item.setTaget2(jsonObj.getDouble("target2"));
                                    item.setTaget3(jsonObj.getDouble("target3"));
                                    item.setID((jsonObj.getString("id")));
                                    item.setPriceCurrentReference(jsonObj.getDouble("priceCurrentReference"));
                                    item.setTagetDone(jsonObj.getInt("targetDone"));
                                    item.setbFragmentAd(true);

                                    //Chuyen Date

                                    String doneDate= jsonObj.getString("doneDate");
                                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                                    Date dt = format.parse(doneDate);
                                    item.setDoneDate(dt);
                                    String startDate = jsonObj.getString("issueDate");
                                    Date sdt = format.parse(startDate);
                                    item.setStartDate(sdt);


                                    //SmartVN30
                                    if ((item.getTagetDone() & 0x4) == 0) {
                                        // Kept only when bit 0x4 of targetDone is clear: 3 (binary
                                        // 011) is kept, while 5 (101) and 6 (110) are dropped.
                                        // Unlike the queue's below-7 test, a value such as 8
                                        // passes here.
                                        mSmartVN30Item.add(item);
                                    }

                                }
                                // As in the queue load, a failing row stops the loop, and the rows
                                // already added are notified in the catch blocks below.
                                mSmartVN30Adapter.notifyDataSetChanged();

                            } catch (JSONException e) {
                                e.printStackTrace();
                                mSmartVN30Adapter.notifyDataSetChanged();
                                MainActivity.mainActivity.displayErrorMessage("Lỗi lấy thông tin SmartVN", "Dữ liệu không hợp lệ.");
                            } catch (ParseException e) {
                                e.printStackTrace();
                                mSmartVN30Adapter.notifyDataSetChanged();
                                MainActivity.mainActivity.displayErrorMessage("Lỗi lấy thông tin SmartVN", "Dữ liệu không hợp lệ.");
                            }
                        }

                    }
                });
            }
        });

    }
    /**
     * Animates the layout height of a list's expanding or collapsing view and sets its final
     * visibility when the animation ends.
     */
    class AnimationExecutor implements ExpandableStickyListHeadersListView.IAnimationExecutor {

        @Override
        public void executeAnim(final View target, final int animType) {
            // animType 0 expands, 1 collapses
            if (0 == animType && target.getVisibility() == View.VISIBLE) {
                // Expanding a view that is already visible does nothing, so a repeated call does
                // not restart the animation.
                return;
            }
            if (1 == animType && target.getVisibility() != View.VISIBLE) {
                // Likewise, collapsing a view that is already hidden does nothing.
                return;
            }
            // The first height seen for a view is stored and reused by every later call, even if
            // the content changes.
            if (mOriginalViewHeightPool.get(target) == null) {
                mOriginalViewHeightPool.put(target, target.getHeight());
            }
            final int viewHeight = mOriginalViewHeightPool.get(target);
            // Example: a 120-pixel view animates from 120 to 0 when collapsing and from 0 to 120
            // when expanding.
            float animStartY = animType == 0 ? 0f : viewHeight;
            float animEndY = animType == 0 ? viewHeight : 0f;
            final ViewGroup.LayoutParams lp = target.getLayoutParams();

            ValueAnimator animator = ValueAnimator.ofFloat(animStartY, animEndY);
            animator.setDuration(200L);
            // Made visible before the start so a collapsing view stays drawn while it shrinks and
            // an expanding one is shown as it grows from 0.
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
                    if (animType == 0) {
                        target.setVisibility(View.VISIBLE);
                    } else {
                        target.setVisibility(View.GONE);
                    }
                    // Restores the stored height so the view is full size the next time it is
                    // shown; a collapsed view is GONE by then, so the height takes no space.
                    target.getLayoutParams().height = viewHeight;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }
            });
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value =
                            (Float) animation.getAnimatedValue();
                    // Each frame writes the animated value into the shared LayoutParams and
                    // requests a layout; the cast truncates, so 59.7 becomes 59.
                    lp.height = (int) value;
                    target.setLayoutParams(lp);
                    target.requestLayout();
                }
            });
            animator.start();
        }

    }
}
