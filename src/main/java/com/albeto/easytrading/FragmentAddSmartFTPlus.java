/*
 * An admin form for creating and editing SmartFT+ entries (contract, Long or Short side, entry
 * price and three targets) sits above an expandable list of entries already posted. The send
 * button parses the prices, picks the create or update endpoint by whether the contract spinner is
 * enabled, and on success clears the form and calls loadData. loadData fetches the entries,
 * rebuilds the shared item list and refreshes the adapter. preStock switches to edit mode by
 * storing an id and locking both spinners, and that state decides the next send. AnimationExecutor
 * resizes rows as they expand or collapse.
 */
package com.albeto.easytrading;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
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

public class FragmentAddSmartFTPlus extends ThemeFragment {
    /**
     * Empty in create mode; after preStock it holds the server id of the entry being edited, which
     * an update sends as its key. Every send result, success or failure, clears it.
     */
    public String id;
    public Spinner edMaketName;
    public Spinner spinType;
    public EditText edBuy;
    public EditText edTaget1;
    public EditText edTaget2;
    public EditText edTaget3;
    public RelativeLayout rlADDSmartFTPlus;
    public TextView textDesc;
    public Switch swPostNotification;
    Button btnPost;
    View progress;
    ExpandableStickyListHeadersListView mListView;
    SmartFTPlusAdapter mSmartFTPlusAdapter;
    ArrayList<SmartFTPlusItem> mSmartFTPlusItem;
    /**
     * Full heights of row views, recorded the first time each is animated, so later expands and
     * collapses reuse one target height. Weak keys let views the list drops be collected.
     */
    WeakHashMap<View, Integer> mOriginalViewHeightPool = new WeakHashMap<View, Integer>();
    /**
     * Stops loadData from starting a second request while one is pending; the callback clears it
     * before handling the result.
     */
    private Boolean mIsLoadingData = false;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // Everything after inflation runs inside a try with an empty catch, so a failure partway
        // leaves later fields null and the view is still returned.
        View view = inflater.inflate(R.layout.layout_smat_ftplus_admin, container, false);
        try {
            MainActivity.setFontForContainer((ViewGroup) view, MainActivity.mainActivity);
            id = "";
            edMaketName = view.findViewById(R.id.edMaketID);
            spinType = view.findViewById(R.id.spinLongShort);
            edBuy = view.findViewById(R.id.edBuy);
            edTaget1 = view.findViewById(R.id.edTaget1);
            edTaget2 = view.findViewById(R.id.edTaget2);
            edTaget3 = view.findViewById(R.id.edTaget3);
            btnPost = view.findViewById(R.id.btnPost);
            progress = view.findViewById(R.id.progressBar1);
            textDesc = view.findViewById(R.id.addTitle);
            rlADDSmartFTPlus = view.findViewById(R.id.rlADDSmartFTPlus);
            swPostNotification = view.findViewById(R.id.swPostNotification);
            // The side spinner's position is sent as the entry type, 0 for Long and 1 for Short;
            // preStock selects by the stored type and the success handler maps 1 to the sell
            // wording, so this order must match the server's values.
            String arrSpinType[] = new String[]{"Long", "Short"};
            ArrayAdapter<String> adapterSpinType = new ArrayAdapter<String>(MainActivity.mainActivity, android.R.layout.simple_spinner_dropdown_item, arrSpinType);
            spinType.setAdapter(adapterSpinType);
            // preStock finds an edited entry's contract by looking its name up in this adapter, so
            // that name has to be one of these strings.
            String arrSpinStock[] = new String[]{"VN30F1806", "VN30F1807", "VN30F1809", "VN30F1812"};
            ArrayAdapter<String> adapterSpin = new ArrayAdapter<String>(MainActivity.mainActivity, android.R.layout.simple_spinner_dropdown_item, arrSpinStock);
            edMaketName.setAdapter(adapterSpin);

            mListView = view.findViewById(R.id.list);
            mListView.setAnimExecutor(new AnimationExecutor());
            mSmartFTPlusItem = new ArrayList<>();

            // The adapter wraps mSmartFTPlusItem itself; loadData refills that same list and then
            // notifies, so the list object must not be replaced.
            mSmartFTPlusAdapter = new SmartFTPlusAdapter(getContext(), mListView, mSmartFTPlusItem, null, null, true);
            mListView.setAdapter(mSmartFTPlusAdapter);


            loadLayoutColor();
            btnPost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    progress.setVisibility(View.VISIBLE);
                    try {
                        String strUrl = "/api/Market/updateinfoSmartftplus";
                        String id1 = id;
                        // The contract spinner is enabled in create mode and disabled after
                        // preStock, so this chooses the post endpoint keyed by contract name or
                        // the update endpoint keyed by the stored id. The choice is captured here
                        // because the spinners are re-enabled a few lines below.
                        if (edMaketName.isEnabled()) {
                            strUrl = "/api/Market/postSmartftplus";
                            id1 = edMaketName.getSelectedItem().toString();
                        }
                        MainActivity.mainActivity.hideKeyBoard(edTaget1);
                        // An empty field is sent as 0 and text such as 25.5 becomes 25.5f. Text
                        // that is not a number throws NumberFormatException, which the catch below
                        // turns into the invalid-input message before the form is reset, so an
                        // edit in progress stays in edit mode.
                        float floatBuy = (edBuy.getText().toString().equals("") || edBuy.getText().toString().equals(null)) ? 0 : Float.valueOf(edBuy.getText().toString());
                        float floatTaget1 = (edTaget1.getText().toString().equals("") || edTaget1.getText().toString().equals(null)) ? 0 : Float.valueOf(edTaget1.getText().toString());
                        float floatTaget2 = (edTaget2.getText().toString().equals("") || edTaget2.getText().toString().equals(null)) ? 0 : Float.valueOf(edTaget2.getText().toString());
                        float floatTaget3 = (edTaget3.getText().toString().equals("") || edTaget3.getText().toString().equals(null)) ? 0 : Float.valueOf(edTaget3.getText().toString());
                        // The form goes back to create mode before the request is sent, so it
                        // stays there whether the call succeeds or fails.
                        edMaketName.setEnabled(true);
                        spinType.setEnabled(true);
                        btnPost.setText("Gửi >");
                        mListView.setVisibility(View.VISIBLE);
                        MainActivity.mainActivity.asyncT.postSmartFTPlus(strUrl, id1, spinType.getSelectedItemPosition(), floatBuy, floatTaget1, floatTaget2, floatTaget3, new EasyTradingApiCallback() {
                            @Override
                            public void onEasyTradingApiResult(int httpCode, String result, String errorMessage) {
                                // A failure is any non-empty error message or any status other
                                // than 200; the message is shown on the UI thread and the list is
                                // not reloaded.
                                if ((errorMessage != null && !errorMessage.equals("")) || httpCode != 200) {
                                    MainActivity.mainActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            progress.setVisibility(View.GONE);
                                            MainActivity.mainActivity.displayAPIErrorMessage("Lỗi thêm danh mục SmartFT+", httpCode, errorMessage);
                                        }
                                    });
                                    id = "";
                                    return;
                                }
                                // View changes are posted to the main looper because the
                                // callback's thread is not assumed to be the UI thread.
                                Handler loginHandler = new Handler(Looper.getMainLooper());
                                loginHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        progress.setVisibility(View.GONE);
                                        Date date = new Date(System.currentTimeMillis());
                                        SimpleDateFormat sdfTime = new SimpleDateFormat("(HH:mm dd/MM/yyyy)");
                                        String currentTime = sdfTime.format(date);
                                        currentTime = currentTime.replace(" ", "' ngày ");
                                        currentTime = currentTime.replace(":", "h ");
                                        // id still holds the edited entry's id here, since it is
                                        // cleared only below, so a notification goes out just for
                                        // newly created entries, and only while the switch is on.
                                        if (id.equals("") && swPostNotification.isChecked()) {
                                            String strType;
                                            if (spinType.getSelectedItemPosition() == 1) {
                                                strType = "Bán";
                                            } else {
                                                strType = "Mua";
                                            }
                                            //Tạo thông báo...
                                            String notification = String.format(getResources().getString(R.string.notification_created_view_smat_ftplus), strType, edMaketName.getSelectedItem().toString(), edBuy.getText().toString());
                                            MainActivity.mainActivity.sendNotification(notification, "SmartFTPlus");
                                        }
                                        id = "";
                                        edBuy.setText("");
                                        edTaget1.setText("");
                                        edTaget2.setText("");
                                        edTaget3.setText("");
                                        spinType.setSelection(0);
                                        edMaketName.setSelection(0);
                                        // Reloading shows the new or changed entry; if a load is
                                        // already pending this call returns at once and that
                                        // earlier load refreshes the list.
                                        loadData();
                                    }
                                });
                            }
                        });

                    } catch (Exception ex) {
                        progress.setVisibility(View.GONE);
                        MainActivity.mainActivity.displayErrorMessage("Lỗi thêm danh mục SmartFT+", "Dữ liệu nhập vào không hợp lệ.");
                    }

                }
            });
        } catch (Exception ex) {

        }
        return view;
    }

    @Override
    public void loadLayoutColor() {
        try {
            rlADDSmartFTPlus.setBackgroundColor(MainActivity.mainActivity.colorBackgroundContent);
            btnPost.setBackground(MainActivity.mainActivity.colorButton);
            progress.setBackgroundColor(MainActivity.mainActivity.colorProgress);
            mListView.setBackgroundColor(MainActivity.mainActivity.colorCell1);
            mSmartFTPlusAdapter.notifyDataSetChanged();
        } catch (Exception ex) {

        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        try {
            // Each time the page becomes visible, the colors are reapplied and a screen view named
            // after the activity's current title is sent.
            if (isVisibleToUser) {
                Tracker mTracker = ((AnalyticsApplication) MainActivity.mainActivity.getApplication()).getDefaultTracker();
                loadLayoutColor();
                mTracker.setScreenName(MainActivity.mainActivity.mTitle.getText().toString());
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());

            }
        } catch (Exception ex) {

        }
    }

    /**
     * Puts the form into edit mode for a posted entry: its id, contract, side and prices, the
     * contract and side locked, the list hidden. Send updates it and switches the form back.
     */
    public void preStock(SmartFTPlusItem item) {
        id = item.getID();
        edMaketName.setSelection(((ArrayAdapter<String>) edMaketName.getAdapter()).getPosition(item.getStockID()));
        edMaketName.setEnabled(false);
        // The stored type is used directly as the spinner position, so 0 selects Long and 1
        // selects Short.
        spinType.setSelection(item.getType());
        spinType.setEnabled(false);
        // Prices are shown through String.valueOf, so 25 appears as 25.0; sending parses the text
        // back to float.
        edBuy.setText(String.valueOf(item.getPriceBuy()));
        edTaget1.setText(String.valueOf(item.getTaget1()));
        edTaget2.setText(String.valueOf(item.getTaget2()));
        edTaget3.setText(String.valueOf(item.getTaget3()));
        btnPost.setText("Cập nhật >");
        mListView.setVisibility(View.GONE);
    }

    /**
     * Fetches the entries, then rebuilds and refreshes the list. Before the request it puts the
     * spinners and button into create mode and shows the list and the progress view.
     */
    public void loadData() {
        if (mIsLoadingData)
            return;
        mIsLoadingData = true;
        //Tạo mới...
        edMaketName.setEnabled(true);
        spinType.setEnabled(true);
        mListView.setVisibility(View.VISIBLE);
        btnPost.setText("Gửi >");
        progress.setVisibility(View.VISIBLE);
        MainActivity.mainActivity.asyncT.getMySmartFTPlus(new EasyTradingApiCallback() {
            @Override
            public void onEasyTradingApiResult(int httpCode, String result, String errorMessage) {
                Log.d("TAG", "httpCpde: " + httpCode);
                // The flag is cleared before the result is posted to the main thread, so another
                // load may start while this one's parsing is still queued.
                mIsLoadingData = false;
                Handler haFriend = new Handler(Looper.getMainLooper());
                haFriend.post(new Runnable() {
                    @Override
                    public void run() {
                        progress.setVisibility(View.GONE);
                        if ((errorMessage != null && !errorMessage.equals("")) || httpCode != 200) {
                            //Display error...
                            MainActivity.mainActivity.displayAPIErrorMessage("Lỗi lấy thông tin SmartFT+", httpCode, errorMessage);
                        } else {
                            // A successful response with an empty or null body leaves the current
                            // rows unchanged.
                            if (result != null && !result.equals("")) {
                                try {
                                    JSONArray jsonArrayData = new JSONArray(result);
                                    // The old rows are dropped only once the response parses as an
                                    // array. If a later element fails, the list keeps the rows
                                    // added so far and the adapter is still notified.
                                    mSmartFTPlusItem.clear();
                                    for (int i = 0; i < jsonArrayData.length(); i++) {
                                        // Each element must be an object holding every key read
                                        // below; a missing key or wrong type throws JSONException
                                        // and ends the loop.
                                        JSONObject jsonObject = (JSONObject) jsonArrayData.get(i);
                                        SmartFTPlusItem item = new SmartFTPlusItem();
                                        item.setTaget1(jsonObject.getDouble("target1"));
                                        item.setTaget2(jsonObject.getDouble("target2"));
                                        item.setTaget3(jsonObject.getDouble("target3"));
                                        item.setID(jsonObject.getString("id"));
                                        item.setStockID(jsonObject.getString("stockName"));
                                        item.setPriceBuy(jsonObject.getDouble("price"));
                                        item.setType(jsonObject.getInt("type"));
                                        item.setPriceCurrentFloor(jsonObject.getDouble("priceCurrentFloor"));
                                        item.setPriceCurrentCeil(jsonObject.getDouble("priceCurrentCeil"));
                                        item.setPriceCurrent(jsonObject.getDouble("priceCurrent"));
                                        item.setPriceCurrentReference(jsonObject.getDouble("priceCurrentReference"));
                                        // For example, targetDone 5 gives 5 & 4 = 4 and the entry
                                        // is skipped, while 3 gives 3 & 4 = 0 and it is listed.
                                        item.setTagetDone(jsonObject.getInt("targetDone"));
                                        item.setbFragmentAd(true);
                                        // The pattern has no zone, so times are read in the
                                        // device's default time zone. DateFormat.parse(String)
                                        // ignores trailing text such as fractional seconds; text
                                        // that does not match throws ParseException, caught below.
                                        String strFormatDate = "yyyy-MM-dd'T'HH:mm:ss";
                                        SimpleDateFormat dateFormat = new SimpleDateFormat(strFormatDate);
                                        Date dateDone = dateFormat.parse(jsonObject.getString("doneDate"));
                                        item.setDoneDate(dateDone);
                                        Date dateStart = dateFormat.parse(jsonObject.getString("issueDate"));
                                        item.setStartDate(dateStart);
                                        // items with bit 4 set in targetDone are not listed
                                        if ((item.getTagetDone() & 4) == 0)
                                            mSmartFTPlusItem.add(item);
                                    }
                                    mSmartFTPlusAdapter.notifyDataSetChanged();
                                } catch (JSONException e) {
                                    mSmartFTPlusAdapter.notifyDataSetChanged();
                                    e.printStackTrace();
                                } catch (ParseException e) {
                                    mSmartFTPlusAdapter.notifyDataSetChanged();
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
     * Expands or collapses a row view for the list by animating its layout height over 200 ms
     * between 0 and its cached full height.
     */
    class AnimationExecutor implements ExpandableStickyListHeadersListView.IAnimationExecutor {
        // animType 0 expands, 1 collapses
        @Override
        public void executeAnim(final View target, final int animType) {

            // Requests that would not change visibility do nothing: expanding a visible view or
            // collapsing a hidden one.
            if (0 == animType && target.getVisibility() == View.VISIBLE) {
                return;
            }
            if (1 == animType && target.getVisibility() != View.VISIBLE) {
                return;
            }

            // The height is cached only on a view's first animation; later calls reuse it rather
            // than reading the current, possibly partial, height.
            if (mOriginalViewHeightPool.get(target) == null) {
                mOriginalViewHeightPool.put(target, target.getHeight());
            }
            final int viewHeight = mOriginalViewHeightPool.get(target);
            float animationStartY = 0 == animType ? 0 : viewHeight;
            float animationEndY = 0 == animType ? viewHeight : 0;

            final ViewGroup.LayoutParams lp = target.getLayoutParams();

            ValueAnimator animator = ValueAnimator.ofFloat(animationStartY, animationEndY);
            animator.setDuration(200);
            // The view becomes visible before the first frame so an expansion from height 0 is
            // seen growing.
            target.setVisibility(View.VISIBLE);

            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    if (0 == animType) {
                        target.setVisibility(View.VISIBLE);
                    } else {
                        target.setVisibility(View.GONE);
                    }
                    // The full height is written back at the end, so a collapsed view is hidden by
                    // GONE rather than by a zero height and expands to full size next time.
                    target.getLayoutParams().height = viewHeight;
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });

            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    // Animated floats are truncated, so 119.7 becomes 119 pixels; requestLayout
                    // applies each step.
                    lp.height = ((Float) valueAnimator.getAnimatedValue()).intValue();
                    target.setLayoutParams(lp);
                    target.requestLayout();
                }
            });

            animator.start();
        }
    }
}
