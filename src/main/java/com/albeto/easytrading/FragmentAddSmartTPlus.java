/*
 * Lets the user post a new Smart T+ entry or edit an existing one, and shows the entries the
 * server returns in an expandable sticky-header list below the form. The form has two modes, held
 * in the shared id field and in whether the code field is enabled. In new-entry mode (id empty,
 * code field enabled) the button posts to the create endpoint. preStock switches the form to edit
 * mode, and the same button then sends an update. Once the server accepts a post, the form returns
 * to new-entry mode and loadData fetches the list again, filters it and swaps it in whole.
 * AnimationExecutor expands and collapses rows by tweening their layout height.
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
import com.nineoldandroids.animation.ValueAnimator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views are bound in onCreateView, and loadLayoutColor, preStock and loadData all work on those
 * fields, so they rely on that having run first.
 */
public class FragmentAddSmartTPlus extends ThemeFragment {

    public RelativeLayout rlADDSmartTPlus;
    public TextView textDesc;
    public EditText edMaketID, edBuyLown, edBuy, edBuyHight, edSellLown, edSell, edSellHight;
    public Button btnPost;
    /**
     * Id of the entry being edited, where an empty value means new-entry mode; preStock sets it,
     * and both a successful post and loadData clear it.
     */
    public String id;
    /**
     * Rows given to the adapter; loadData clears and refills this same list object rather than
     * assigning a new one.
     */
    ArrayList<SmartTPlusItem> mSmartTPlusItem;
    ArrayList<SmartTPlusItem> mSmartTPlusItemHistory;
    SmartTPlusAdapter mSmartTPlusAdapter;
    View progress;
    ExpandableStickyListHeadersListView mListView;
    /**
     * First measured height of each animated row, kept so repeated expand and collapse always
     * return to it; the weak keys let views that are no longer referenced be collected.
     */
    WeakHashMap<View, Integer> mOriginalViewHeightPool = new WeakHashMap<View, Integer>();

    /**
     * Set while a list request is in flight so that a second loadData call returns at once instead
     * of starting another request; the response callback clears it.
     */
    private Boolean mIsLoadingData = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.layout_smat_t_admin, container, false);
        // Any exception while binding views is swallowed, and the inflated view is still returned.
        try {
            MainActivity.setFontForContainer((ViewGroup) view, MainActivity.mainActivity);

            // The fragment starts in new-entry mode.
            id = "";

            textDesc = (TextView) view.findViewById(R.id.addTitle);
            edMaketID = (EditText) view.findViewById(R.id.edMaketID);
            edBuyLown = (EditText) view.findViewById(R.id.edBuyLown);
            edBuy = (EditText) view.findViewById(R.id.edBuy);
            edBuyHight = (EditText) view.findViewById(R.id.edBuyHight);
            edSellLown = (EditText) view.findViewById(R.id.edSellLown);
            edSell = (EditText) view.findViewById(R.id.edSell);
            edSellHight = (EditText) view.findViewById(R.id.edSellHight);
            btnPost = (Button) view.findViewById(R.id.btnPost);
            progress = (View) view.findViewById(R.id.progressBar1);
            rlADDSmartTPlus = (RelativeLayout) view.findViewById(R.id.rlADDSmartTPlus);

            mListView = (ExpandableStickyListHeadersListView) view.findViewById(R.id.list);
            // Row expand and collapse go through the height animation in AnimationExecutor below.
            mListView.setAnimExecutor(new AnimationExecutor());
            mSmartTPlusItem = new ArrayList<SmartTPlusItem>();


            // The list starts empty; loadData fills it later.
            mSmartTPlusAdapter = new SmartTPlusAdapter(getContext(), mListView, mSmartTPlusItem, null, null,
                    true);
            mListView.setAdapter(mSmartTPlusAdapter);
            loadLayoutColor();

            btnPost.setOnClickListener (new View.OnClickListener()

            {
                public void onClick (View v){
                    // The spinner is hidden again on every outcome: bad input, server error or
                    // success.
                    progress.setVisibility(View.VISIBLE);
                    String url = "/api/Market/updateinfosmarttplus";
                    // These defaults serve edit mode: the update endpoint, with the id that
                    // preStock stored.
                    String mIDPost = id;
                    try {
                        // An enabled market ID field means a new entry; otherwise the current one is updated
                        if (edMaketID.isEnabled()) {
                            url = "/api/Market/postsmarttplus";
                            mIDPost = edMaketID.getText().toString();
                        }
                        // The form returns to new-entry mode only once the server accepts the
                        // entry.

                        // Float.valueOf throws on empty or non-numeric text. The outer catch then
                        // shows the invalid-input message and sends no request. The form is left
                        // as it was.
                        MainActivity.mainActivity.asyncT.postSmartTPlus(url, mIDPost,
                                Float.valueOf(edBuyLown.getText().toString()),
                                Float.valueOf(edBuy.getText().toString()),
                                Float.valueOf(edBuyHight.getText().toString()),
                                Float.valueOf(edSellLown.getText().toString()),
                                Float.valueOf(edSell.getText().toString()),
                                Float.valueOf(edSellHight.getText().toString()),
                                0,
                                new EasyTradingApiCallback() {
                                    @Override
                                    public void onEasyTradingApiResult(int httpCode, final String message, final String error) {
                                        // Failure is either a non-empty error string or any status
                                        // other than 200; the form keeps its mode and values so
                                        // the user can send again.
                                        if ((error != null && !error.equals("")) || httpCode != 200) {
                                            // The callback may arrive off the UI thread, so the
                                            // view changes are moved onto it.
                                            MainActivity.mainActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    progress.setVisibility(View.GONE);
                                                    MainActivity.mainActivity.displayAPIErrorMessage("Lỗi thêm danh mục Smart T60", httpCode, error);
                                                }
                                            });
                                        } else {
                                            // The success work is posted to the main looper
                                            // because it changes views.
                                            Handler handler = new Handler(Looper.getMainLooper());
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        progress.setVisibility(View.GONE);

                                                        java.util.Date date = new java.util.Date(System.currentTimeMillis());
                                                        SimpleDateFormat sdf = new SimpleDateFormat("(HH:mm dd/MM/yyyy)");
                                                        String sTime = sdf.format(date);
                                                        sTime = sTime.replace(" ", "' ngày ");
                                                        sTime = sTime.replace(":", "h ");

                                                        // An empty id marks a created entry. The
                                                        // notification reads the field texts when the
                                                        // response arrives, not what was sent. loadData
                                                        // then refreshes the list, after an edit too.
                                                        if (id.equals("")) {
                                                            // The notification text gets the code and the buy
                                                            // range, tagged smartt30; for example, buy low 10
                                                            // and buy high 12 give the range (10-12).
                                                            MainActivity.mainActivity.sendNotification(
                                                                    String.format(getResources().getString(R.string.notification_created_view_smat),
                                                                    edMaketID.getText().toString(), String.format("(%1$s-%2$s)", edBuyLown.getText().toString(), edBuyHight.getText().toString())),
                                                                    "smartt30");
                                                        }
                                                        // The form is reset to new-entry mode here as well,
                                                        // because loadData returns early without resetting
                                                        // anything when a load is already running.
                                                        edMaketID.setEnabled(true);
                                                        btnPost.setText("Gửi >");
                                                        mListView.setVisibility(View.VISIBLE);
                                                        loadData();
                                                        id = "";
                                                    } catch (Exception ex) {
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }
                        );
                    } catch (Exception ex) {
                        progress.setVisibility(View.GONE);
                        MainActivity.mainActivity.displayErrorMessage("Lỗi thêm danh mục Smart T60", "Dữ liệu nhập vào không hợp lệ.");
                    }
                }
            }

            );
        } catch (Exception ex) {
        }
        return view;
    }

    /**
     * Reapplies the theme colors from MainActivity to the form, button, spinner and list, then
     * makes the list rebind its rows. If the views are not yet bound, the null fields throw and
     * the catch ignores it.
     */
    @Override
    public void loadLayoutColor() {
        try {
            rlADDSmartTPlus.setBackgroundColor(MainActivity.mainActivity.colorBackgroundContent);

            btnPost.setBackground(MainActivity.mainActivity.colorButton);
            progress.setBackgroundColor(MainActivity.mainActivity.colorProgress);
            mListView.setBackgroundColor(MainActivity.mainActivity.colorCell1);
            mSmartTPlusAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
        }
    }

    /**
     * When the fragment becomes visible, this reapplies the colors and reports a screen view named
     * after the activity's current title text; any failure here is ignored.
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
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Puts the form into edit mode for a posted entry: its id, code and prices, the code locked,
     * the list hidden. Send updates it and switches the form back.
     */
    public void preStock(SmartTPlusItem item) {
        id = item.getID();
        edMaketID.setText(item.getStockID());
        edMaketID.setEnabled(false);
        // Prices are written with String.valueOf, so a stored 12.0 shows as 12.0, which
        // Float.valueOf reads back unchanged on send.
        edBuyLown.setText(String.valueOf(item.getPriceBuyLow()));
        edBuy.setText(String.valueOf(item.getPriceBuy()));
        edBuyHight.setText(String.valueOf(item.getPriceBuyHigh()));
        edSellLown.setText(String.valueOf(item.getPriceSellLow()));
        edSell.setText(String.valueOf(item.getPriceSell()));
        edSellHight.setText(String.valueOf(item.getPriceSellHigh()));
        btnPost.setText("Cập nhật >");
        mListView.setVisibility(View.GONE);
    }

    /**
     * Resets the form to new-entry mode, then fetches the entries. On success it replaces the list
     * with the entries that pass the status filter below; a null or empty body leaves the list
     * unchanged.
     */
    public void loadData() {
        try {
            if (mIsLoadingData)
                return;

            mIsLoadingData = true;
            edMaketID.setEnabled(true);
            mListView.setVisibility(View.VISIBLE);
            btnPost.setText("Gửi >");
            id = "";
            progress.setVisibility(View.VISIBLE);
            MainActivity.mainActivity.asyncT.getMySmartTPlus(new EasyTradingApiCallback() {
                @Override
                public void onEasyTradingApiResult(int httpCode, final String message, final String error) {
                    Log.d("TAG", "httpCpde: " + httpCode);
                    // The flag is cleared on the callback's thread before the UI work is posted,
                    // so a new load can begin while this result is still being applied.
                    mIsLoadingData = false;
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progress.setVisibility(View.GONE);
                            // On failure the error is shown and the current list stays as it is.
                            if ((error != null && !error.equals("")) || httpCode != 200) {
                                MainActivity.mainActivity.displayAPIErrorMessage("Lỗi lấy thông tin SmartFT+", httpCode, error);
                            } else {
                                try {
                                    JSONArray itemArray;
                                    // A successful response with an empty body leaves the current
                                    // list as it is.
                                    if (message != null && !message.equals("")) {
                                        itemArray = new JSONArray(message);
                                        // Items are collected first and replace the list only
                                        // once all have parsed, so malformed JSON, a missing key
                                        // or an unparsable date leaves the previous list in
                                        // place.
                                        ArrayList<SmartTPlusItem> items = new ArrayList<SmartTPlusItem>();
                                        for (int i = 0; i < itemArray.length(); i++) {
                                            JSONObject obj = (JSONObject) itemArray.get(i);
                                            SmartTPlusItem mItem = new SmartTPlusItem();
                                            // getDouble also throws JSONException when a value is
                                            // not numeric, which abandons the whole batch.
                                            mItem.setStockID(obj.getString("stockName"));
                                            mItem.setMarketID(obj.getString("market"));
                                            mItem.setPriceBuy(obj.getDouble("price"));
                                            mItem.setPriceBuyLow(obj.getDouble("priceLow"));
                                            mItem.setPriceBuyHigh(obj.getDouble("priceHigh"));
                                            mItem.setPriceCurrent(obj.getDouble("priceCurrent"));
                                            mItem.setPriceSell(obj.getDouble("salePrice"));
                                            mItem.setPriceSellLow(obj.getDouble("salePriceLow"));
                                            mItem.setPriceSellHigh(obj.getDouble("salePriceHigh"));
                                            mItem.setID(obj.getString("id"));
                                            mItem.setPriceCurrentReference(obj.getDouble("priceCurrentReference"));
                                            mItem.setStatus(obj.getInt("status"));
                                            mItem.setbFragmentAd(true);
                                            // The pattern has no zone, so times are read in the
                                            // device's default time zone. parse(String) reads from
                                            // the start of the text and ignores anything left
                                            // over, such as fractional seconds.
                                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

                                            String sDoneDate = obj.getString("doneDate");
                                            Date dateDone = sdf.parse(sDoneDate);
                                            mItem.setDoneDate(dateDone);
                                            String sStartDate = obj.getString("issueDate");
                                            Date dateStart = sdf.parse(sStartDate);

                                            mItem.setStartDate(dateStart);


                                            // Status 0 entries are always kept; an entry with any
                                            // other status is kept only when printDifference from
                                            // its done date to now returns 0.
                                            if (mItem.getStatus() == 0)
                                                items.add(mItem);
                                            else {
                                                Date date = new Date(System.currentTimeMillis());

                                                if (MainActivity.mainActivity.printDifference(mItem.getDoneDate(), date) == 0){
                                                    items.add(mItem);
                                                }
                                            }
                                        }
                                        // The clear and refill both happen on the UI thread,
                                        // followed by one adapter notification.
                                        mSmartTPlusItem.clear();
                                        mSmartTPlusItem.addAll(items);
                                        mSmartTPlusAdapter.notifyDataSetChanged();
                                    }
                                } catch (JSONException e) {
                                    // A parse error is only logged: the previous list stays and no
                                    // message is shown.
                                    e.printStackTrace();
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            });
        } catch (Exception ex) {

        }
    }

    /**
     * Animates a row open or closed by tweening its layout height between 0 and its cached full
     * height over 200 ms. It then sets the final visibility and puts the full height back into the
     * layout params.
     */
    class AnimationExecutor implements ExpandableStickyListHeadersListView.IAnimationExecutor {

        @Override
        public void executeAnim(final View target, final int animType) {
            // Expanding a row that is already visible, or collapsing one that is not, does
            // nothing.
            if (ExpandableStickyListHeadersListView.ANIMATION_EXPAND == animType
                    && target.getVisibility() == View.VISIBLE) {
                return;
            }

            if (ExpandableStickyListHeadersListView.ANIMATION_COLLAPSE == animType
                    && target.getVisibility() != View.VISIBLE) {
                return;
            }
            // The height is cached on the first call for a view, and later calls reuse it, since a
            // collapsed row is gone and has no height to measure.
            if (mOriginalViewHeightPool.get(target) == null) {
                mOriginalViewHeightPool.put(target, target.getHeight());
            }
            final int viewHeight = mOriginalViewHeightPool.get(target);
            // With a cached height of 120, an expand runs from 0 to 120 and a collapse runs from
            // 120 to 0.
            float animStartY = animType == ExpandableStickyListHeadersListView.ANIMATION_EXPAND ? 0f : viewHeight;
            float animEndY = animType == ExpandableStickyListHeadersListView.ANIMATION_EXPAND ? viewHeight : 0f;

            final ViewGroup.LayoutParams lp = target.getLayoutParams();
            ValueAnimator animator = ValueAnimator.ofFloat(animStartY, animEndY);
            animator.setDuration(200);

            // The row is made visible first, so a collapsing row stays on screen while it shrinks
            // and an expanding row shows as it grows.
            target.setVisibility(View.VISIBLE);

            animator.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(com.nineoldandroids.animation.Animator animator) {

                }

                @Override
                public void onAnimationRepeat(com.nineoldandroids.animation.Animator animator) {

                }

                @Override
                public void onAnimationEnd(com.nineoldandroids.animation.Animator animator) {
                    if (animType == ExpandableStickyListHeadersListView.ANIMATION_EXPAND) {
                        target.setVisibility(View.VISIBLE);
                    } else {
                        target.setVisibility(View.GONE);
                    }
                    // The full height is restored so that a collapsed row, now gone, lays out at
                    // full size when it is shown again.
                    target.getLayoutParams().height = viewHeight;
                }

                @Override
                public void onAnimationCancel(com.nineoldandroids.animation.Animator animator) {

                }
            });

            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // The animated float is truncated to whole pixels, so 59.7 becomes 59.
                    lp.height = ((Float) valueAnimator.getAnimatedValue()).intValue();
                    target.setLayoutParams(lp);
                    target.requestLayout();
                }
            });
            animator.start();
        }
    }
}
