/*
 * Shows a form for posting a Smart T365 entry (a code, low, mid and high buy prices and three
 * targets), with a list of this user's posted entries below it. Send calls the post endpoint when
 * the code field is enabled. When preStock has locked that field, Send calls the update endpoint
 * with the stored id instead. A successful send reloads the list through loadData, which parses
 * the JSON array from getMySmartT365 into the list the adapter shares. Row expand and collapse use
 * AnimationExecutor, which animates a view's height between zero and the height it had when it was
 * first animated.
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

public class FragmentAddSmartT365 extends ThemeFragment {

    /**
     * Shown while a post or load request runs; hidden again in the response handlers or the
     * input-error catch.
     */
    View progress;

    public RelativeLayout rlADDSmartT365;
    public EditText edMaketID;
    public EditText edBuyLown;
    public EditText edBuy;
    public EditText edBuyHight;
    public EditText edTaget1;
    public EditText edTaget2;
    public EditText edTaget3;
    Button btnPost;

    public TextView textDesc;
    /**
     * Id of the entry being edited, or "" in add mode; preStock sets it, and each post response
     * clears it again.
     */
    public String id;

    ExpandableStickyListHeadersListView mListView;
    SmartT365Adapter mSmartT365Adapter;
    ArrayList<SmartT365Item> mSmartT365Item;
    /**
     * Height each animated view had when first animated, reused for every later animation of that
     * view; weak keys let entries drop once the view itself is no longer referenced.
     */
    WeakHashMap<View, Integer> mOriginalViewHeightPool = new WeakHashMap<View, Integer>();

    /**
     * Stops overlapping list loads: set before the request is sent and cleared when its callback
     * arrives.
     */
    private Boolean mIsLoadingData = false;

    /**
     * @see Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View rootView = inflater.inflate(
                R.layout.layout_smat_t365_admin, container, false);
        try {
            MainActivity.setFontForContainer((ViewGroup) rootView, MainActivity.mainActivity);
            // A newly created view always starts in add mode.
            id = "";
            edMaketID = (EditText) rootView.findViewById(R.id.edMaketID);
            edBuyLown = (EditText) rootView.findViewById(R.id.edBuyLown);
            edBuy = (EditText) rootView.findViewById(R.id.edBuy);
            edBuyHight = (EditText) rootView.findViewById(R.id.edBuyHight);
            edTaget1 = (EditText) rootView.findViewById(R.id.edTaget1);
            edTaget2 = (EditText) rootView.findViewById(R.id.edTaget2);
            edTaget3 = (EditText) rootView.findViewById(R.id.edTaget3);
            btnPost = (Button) rootView.findViewById(R.id.btnPost);
            progress = rootView.findViewById(R.id.progressBar1);
            textDesc = (TextView) rootView.findViewById(R.id.addTitle);
            rlADDSmartT365 = (RelativeLayout) rootView.findViewById(R.id.rlADDSmartT365);
            mListView = (ExpandableStickyListHeadersListView) rootView.findViewById(R.id.list);
            // Expand and collapse of list sections run through AnimationExecutor below.
            mListView.setAnimExecutor(new AnimationExecutor());
            mSmartT365Item = new ArrayList<>();
            // The adapter holds the same ArrayList that loadData later clears and refills in
            // place, so a reload only needs notifyDataSetChanged and never a new adapter.
            mSmartT365Adapter = new SmartT365Adapter(getContext(), mListView, mSmartT365Item, null, null, true);
            mListView.setAdapter(mSmartT365Adapter);

            // Runs after every view above is bound, since it styles those views.
            this.loadLayoutColor();

            btnPost.setOnClickListener(new View.OnClickListener() {

                /**
                 * Posts the entered Smart T365 values, either as a new
                 * entry or as an update of the entry being edited.
                 * @param v
                 */
                @Override
                public void onClick(View v) {
                    // Shown before the fields are parsed; the catch below hides it again if
                    // parsing fails.
                    progress.setVisibility(View.VISIBLE);
                    try {
                        // Setup the parameters to be sent to the SmartT365 Api.
                        String uri = "/api/Market/updateinfosmartt365";
                        // Update mode by default, using the stored id; an enabled code field means
                        // add mode, so the code typed by the user is sent instead.
                        String idMarket = id;
                        if (edMaketID.isEnabled()) {
                            uri = "/api/Market/postsmartt365";
                            idMarket = edMaketID.getText().toString();
                        }
                        // The Float.valueOf arguments are evaluated here, before the form is reset.
                        // An empty or non-numeric field throws at this point and falls to the
                        // catch below, which shows the invalid-input message.
                        MainActivity.mainActivity.asyncT.postSmartT365(
                                uri,
                                idMarket,
                                Float.valueOf(edBuyLown.getText().toString()),
                                Float.valueOf(edBuy.getText().toString()),
                                Float.valueOf(edBuyHight.getText().toString()),
                                Float.valueOf(edTaget1.getText().toString()),
                                Float.valueOf(edTaget2.getText().toString()),
                                Float.valueOf(edTaget3.getText().toString()),
                                new EasyTradingApiCallback() {

                                    @Override
                                    public void onEasyTradingApiResult(int httpCode, final String result, final String err) {
                                        // Any non-empty err or any status other than 200 counts as
                                        // failure, even if a result body came back.
                                        if ((err != null && !err.equals("")) || httpCode != 200) {
                                            MainActivity.mainActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    progress.setVisibility(View.GONE);
                                                    MainActivity.mainActivity.displayAPIErrorMessage("Lỗi thêm danh mục Smart T365", httpCode, err);
                                                }
                                            });
                                            // Cleared directly on the callback thread, while the
                                            // error message is shown on the UI thread.
                                            id = "";
                                        } else {
                                            // Success handling is posted to the main looper
                                            // because it touches views and starts another load.
                                            new Handler(Looper.getMainLooper()).post(new Runnable() {

                                                @Override
                                                public void run() {
                                                    progress.setVisibility(View.GONE);
                                                    Date now = new Date(System.currentTimeMillis());
                                                    SimpleDateFormat sdf = new SimpleDateFormat("(HH:mm dd/MM/yyyy)");
                                                    String dateNow = sdf.format(now);
                                                    dateNow = dateNow.replace(" ", "' ngày ").replace(":", "h ");
                                                    // An empty id means this was an add, so a
                                                    // notification is sent with the code and the range,
                                                    // e.g. low 10 and high 12 give "(10-12)". The fields
                                                    // are read at response time, not at send time.
                                                    if (id.equals("")) {
                                                        MainActivity.mainActivity.sendNotification(String.format(getResources().getString(R.string.notification_created_view_smat_365),
                                                                edMaketID.getText().toString(),
                                                                String.format("(%1$s-%2$s)", edBuyLown.getText().toString(), edBuyHight.getText().toString())), "smartt365");
                                                        loadData();
                                                    } else
                                                        loadData();
                                                    // Cleared only after the check above, so the check
                                                    // still sees the id that was in place when Send was
                                                    // pressed.
                                                    id = "";
                                                }
                                            });
                                        }
                                    }

                                });
                        // The form is switched back to add mode once the request has been sent.
                        // This happens whatever the result.
                        edMaketID.setEnabled(true);
                        btnPost.setText("Gửi >");
                        mListView.setVisibility(View.VISIBLE);
                        // Keyboard is hidden once the request is out, so the list shown again is
                        // not covered.
                        MainActivity.mainActivity.hideKeyBoard(rootView);

                    } catch (Exception e) {
                        // Reached by a NumberFormatException from any Float.valueOf above, or by
                        // anything else thrown before the request is handed off.
                        progress.setVisibility(View.GONE);
                        MainActivity.mainActivity.displayErrorMessage("Lỗi thêm danh mục Smart T365", "Dữ liệu nhập vào không hợp lệ.");
                    }
                }
            });

        } catch (Exception ex) {

        }

        // Return the rootView back to the Fragment Interface
        return rootView;
    }

    /**
     * Applies the activity's current colors to the form, button, progress bar and list, then
     * rebinds the rows. It is called when the view is created and each time the fragment becomes
     * visible. If the views are not bound yet, the exception is caught and nothing changes.
     */
    @Override
    public void loadLayoutColor() {
        try {
            rlADDSmartT365.setBackgroundColor(MainActivity.mainActivity.colorBackgroundContent);
            btnPost.setBackground(MainActivity.mainActivity.colorButton);
            progress.setBackgroundColor(MainActivity.mainActivity.colorProgress);
            mListView.setBackgroundColor(MainActivity.mainActivity.colorCell1);
            mSmartT365Adapter.notifyDataSetChanged();
        } catch (Exception e) {

        }
    }

    /**
     * When the fragment becomes visible it reapplies colors and sends an analytics screen view,
     * named after the activity's current title text.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            try {
                AnalyticsApplication application = (AnalyticsApplication) MainActivity.mainActivity.getApplication();
                Tracker mTracker = application.getDefaultTracker();
                loadLayoutColor();
                mTracker.setScreenName(MainActivity.mainActivity.mTitle.getText().toString());
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            } catch (Exception e) {

            }
        }
    }


    /**
     * Puts the form into edit mode for a posted entry: its id, code and prices, the code locked,
     * the list hidden. Send updates it and switches the form back.
     */
    public void preStock(SmartT365Item item) {
        id = item.getID();
        edMaketID.setText(item.getStockID());
        edMaketID.setEnabled(false);
        // The String.valueOf text of each price parses back through Float.valueOf when Send is
        // pressed.
        edBuyLown.setText(String.valueOf(item.getPriceBuyLow()));
        edBuy.setText(String.valueOf(item.getPriceBuy()));
        edBuyHight.setText(String.valueOf(item.getPriceBuyHigh()));
        edTaget1.setText(String.valueOf(item.getTaget1()));
        edTaget2.setText(String.valueOf(item.getTaget2()));
        edTaget3.setText(String.valueOf(item.getTaget3()));
        btnPost.setText("Cập nhật >");
        // The list stays hidden while editing; Send or loadData shows it again.
        mListView.setVisibility(View.GONE);
    }

    /**
     * Returns at once if a load is already in flight. Otherwise it puts the form back in add mode
     * and fetches this user's entries. The list is refilled on the main thread once the response
     * arrives. The stored id is not cleared here, only the field state and button text are reset.
     */
    public void loadData() {
        if (mIsLoadingData) return;
        mIsLoadingData = true;
        edMaketID.setEnabled(true);
        mListView.setVisibility(View.VISIBLE);
        btnPost.setText("Gửi >");
        progress.setVisibility(View.VISIBLE);
        MainActivity.mainActivity.asyncT.getMySmartT365(new EasyTradingApiCallback() {

            @Override
            public void onEasyTradingApiResult(int httpCode, final String result, final String err) {
                Log.d("TAG", "httpCpde: " + httpCode);
                // Cleared on the callback thread before the UI work is posted, so a new load can
                // start before this result has been applied.
                mIsLoadingData = false;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {

                        progress.setVisibility(View.GONE);
                        // Same failure rule as the post callback: a non-empty err or a status
                        // other than 200.
                        if ((err != null && !err.equals("")) || httpCode != 200) {
                            MainActivity.mainActivity.displayAPIErrorMessage("Lỗi lấy thông tin Smart T365", httpCode, err);

                        } else {
                            // A 200 response with a null or empty body leaves the list as it is
                            // and shows no message.
                            if (result != null && !result.equals("")) {
                                // Handle JSON exception if doesn't return JSON object
                                try {
                                    // The body must be a JSON array; anything else throws
                                    // JSONException, which is only printed, and the list is left
                                    // unchanged.
                                    JSONArray jsonResArr = new JSONArray(result);
                                    // The list is replaced only after every element parses. A
                                    // missing key or bad date in any element ends the loop and
                                    // leaves the current list as it is.
                                    ArrayList<SmartT365Item> newItems = new ArrayList<>();
                                    for (int i = 0; i < jsonResArr.length(); i++) {
                                        // Each element must be an object carrying every key read
                                        // below; getString, getDouble and getInt throw when a key
                                        // is absent.
                                        JSONObject jsonObjectResult = (JSONObject) jsonResArr.get(i);
                                        SmartT365Item tempSmartT365Item = new SmartT365Item();
                                        tempSmartT365Item.setStockID(jsonObjectResult.getString("stockName"));
                                        tempSmartT365Item.setPriceBuy(jsonObjectResult.getDouble("price"));
                                        tempSmartT365Item.setMarketID(jsonObjectResult.getString("market"));
                                        tempSmartT365Item.setPriceBuyLow(jsonObjectResult.getDouble("priceLow"));
                                        tempSmartT365Item.setPriceBuyHigh(jsonObjectResult.getDouble("priceHigh"));
                                        tempSmartT365Item.setPriceCurrent(jsonObjectResult.getDouble("priceCurrent"));
                                        tempSmartT365Item.setTaget1(jsonObjectResult.getDouble("target1"));
                                        tempSmartT365Item.setTaget2(jsonObjectResult.getDouble("target2"));
                                        tempSmartT365Item.setTaget3(jsonObjectResult.getDouble("target3"));
                                        tempSmartT365Item.setID(jsonObjectResult.getString("id"));
                                        tempSmartT365Item.setPriceCurrentReference(jsonObjectResult.getDouble("priceCurrentReference"));
                                        tempSmartT365Item.setTagetDone(jsonObjectResult.getInt("targetDone"));
                                        tempSmartT365Item.setbFragmentAd(true);
                                        String donedate = jsonObjectResult.getString("doneDate");
                                        // The pattern has no zone, so times are read in the
                                        // device's default time zone; DateFormat.parse(String)
                                        // ignores any text after the seconds.
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                                        tempSmartT365Item.setDoneDate(sdf.parse(donedate));
                                        tempSmartT365Item.setStartDate(sdf.parse(jsonObjectResult.getString("issueDate")));
                                        // Items with bit 4 set in targetDone are not listed
                                        if ((tempSmartT365Item.getTagetDone() & 4) == 0) {
                                            newItems.add(tempSmartT365Item);
                                        }
                                    }
                                    // Cleared and refilled in place, so the adapter's list
                                    // reference stays valid.
                                    mSmartT365Item.clear();
                                    mSmartT365Item.addAll(newItems);
                                    mSmartT365Adapter.notifyDataSetChanged();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (ParseException e)
                                {
                                    e.printStackTrace();
                                }

                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Animates a view's height between zero and its remembered full height over 200 ms, and sets
     * the view's visibility when the animation ends.
     */
    class AnimationExecutor implements ExpandableStickyListHeadersListView.IAnimationExecutor {

        // animType 0 expands the target, 1 collapses it
        @Override
        public void executeAnim(final View target, final int animType) {
            // Expanding a view that is already visible, or collapsing one that is not visible,
            // does nothing.
            if (animType == 0 && target.getVisibility() == View.VISIBLE) {
                return;
            }
            if (1 == animType && target.getVisibility() != View.VISIBLE) {
                return;
            }

            // Recorded only on a view's first animation; later animations reuse that height even
            // if the content has changed since.
            if (mOriginalViewHeightPool.get(target) == null) {
                mOriginalViewHeightPool.put(target, target.getHeight());
            }
            final int viewHeight = mOriginalViewHeightPool.get(target);
            // With a remembered height of 120, an expand runs 0 to 120 and a collapse runs 120 to
            // 0.
            float animStartY = animType == 0 ? 0f : viewHeight;
            float animEndY = animType == 0 ? viewHeight : 0f;

            final ViewGroup.LayoutParams lp = target.getLayoutParams();
            ValueAnimator animator = ValueAnimator.ofFloat(animStartY, animEndY);
            animator.setDuration(200);
            // Made visible before the start so a collapse can be seen shrinking and an expand can
            // be seen growing from zero.
            target.setVisibility(View.VISIBLE);
            animator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator arg0) {

                }

                @Override
                public void onAnimationRepeat(Animator arg0) {

                }

                @Override
                public void onAnimationEnd(Animator arg0) {
                    if (animType == 0) {
                        target.setVisibility(View.VISIBLE);
                    } else {
                        target.setVisibility(View.GONE);
                    }

                    // Full height is put back after either direction, so a collapsed view that is
                    // GONE reappears at full size if it is shown without an animation; an animated
                    // expand resets it to 0 on its first frame.
                    target.getLayoutParams().height = viewHeight;
                }

                @Override
                public void onAnimationCancel(Animator arg0) {

                }
            });

            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator arg0) {
                    // Each frame truncates the animated float to whole pixels, applies it as the
                    // height and requests a new layout.
                    lp.height = ((Float) arg0.getAnimatedValue()).intValue();
                    target.setLayoutParams(lp);
                    target.requestLayout();
                }
            });
            animator.start();
        }
    }
}
