package com.albeto.easytrading;

import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Base64;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onCreateView calls setRetainInstance(true), so this object and its fields (lists, maketId, like
 * state) survive activity recreation while the views are rebuilt.
 */
public class FragmentMarketOverview extends ThemeFragment {

    /**
     * Spinner shown while a request started here is running; each callback hides it before
     * applying results.
     */
    View progress;
    ListView list;
    /**
     * Detail renderer. JavaScript is enabled so the generated page can run showdiv and the onclick
     * navigation, and so the fragment can read textarea values and hit-test images through
     * evaluateJavascript.
     */
    WebView webView;
    /**
     * Search bar pair. Both stay hidden until the toolbar search button set up in loadDataListView
     * is tapped, and the Enter key in editsearch submits the query.
     */
    public CustomFontTextView btnCancel;
    public EditText editsearch;
    private RelativeLayout rlMarketOverView;

    /**
     * Id of the post shown in the WebView. loadData assigns it only after a successful response.
     * Comments, likes, approval status and the edit page all use it as the discussion or post id.
     */
    public String maketId = "";


    /**
     * The code also uses 5, which switches the list to discussion comments (CommentDiscussAdapter,
     * getAllComment) and removes search. Type 3 adds the like link, reply forms and the showdiv
     * script to the detail page. Types 4 and 5 give the toolbar an add icon, and for 4 its click
     * opens the approval dialog.
     */
    public int typeMarketOverView = 0; //0:MarketOverView | 1:MarketAnalysis | 2:VIPCorner |3:Discuss |4:DiscussApprove |
    /**
     * Only one adapter is bound to the list at a time: commentAdapter when the type is 5,
     * customAdapter otherwise, as chosen again in loadLayoutColor.
     */
    MarketOverViewAdapter customAdapter;
    CommentDiscussAdapter commentAdapter;

    /**
     * Backing lists held by the adapters. Loaders clear and refill these same instances and then
     * notify, so the adapters never need the list passed again.
     */
    ArrayList<CellItemMarketOverView> arrayList;
    ArrayList<CellItemCommentDiscuss> arrayListComments;

    /**
     * Like list of the current discussion post, split from the comma-separated outline field. It
     * stays null until a type-3 post with an outline loads. strlikes holds the same names as text
     * and gets the user's name appended on a like.
     */
    String[] arrayLikes;

    /**
     * Busy flag. It is set before a request and cleared in that request's callback, so a second
     * load triggered meanwhile is dropped rather than queued.
     */
    private Boolean mIsLoadingData = false;

    /**
     * Row the user opened. It is assigned outside this file. loadData refreshes its title, tags
     * and source from the detail response, and the edit flow copies them into the edit page.
     * mCurrentCellComment has the same role when the type is 5.
     */
    public CellItemMarketOverView mCurrentCell = null;
    public CellItemCommentDiscuss mCurrentCellComment = null;


    String strlikes;


    /**
     * Touch-down position divided by screen density, recorded on ACTION_DOWN so that ACTION_UP can
     * tell a tap from a drag.
     */
    float x, y;

    /**
     * Inflates the layout, binds views and adapters, and installs the search, link-routing and tap
     * handlers. The list starts visible and the WebView hidden until loadData swaps them. Every
     * exception during setup is swallowed, so the inflated view is returned even if a later
     * handler was never installed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_market_over_view, container, false);
        try {
            MainActivity.setFontForContainer((ViewGroup) rootView, MainActivity.mainActivity);
            // Keeps the fragment instance across configuration changes, which is what lets the
            // fields above outlive a rotation.
            setRetainInstance(true);

            progress = (View) rootView.findViewById(R.id.progressBar1);
            webView = (WebView) rootView.findViewById(R.id.webView);
            list = (ListView) rootView.findViewById(R.id.list);
            rlMarketOverView = (RelativeLayout)rootView.findViewById(R.id.rl_market_over_view);

            arrayList = new ArrayList<CellItemMarketOverView>();
            arrayListComments = new ArrayList<CellItemCommentDiscuss>();

            // The adapter receives arrayList itself, which is why every loader mutates arrayList
            // in place and calls notifyDataSetChanged instead of replacing it.
            customAdapter = new MarketOverViewAdapter(MainActivity.mainActivity, arrayList, false);
            list.setAdapter(customAdapter);

            // Request for the current type issued at creation. Its callback applies nothing, so
            // the visible rows come from later loadDataListView calls.
            MainActivity.mainActivity.asyncT.getMarketOverviews(typeMarketOverView, new EasyTradingApiCallback() {
                @Override
                public void onEasyTradingApiResult(int httpCode, String s, String error) {

                }
            });

            btnCancel = (CustomFontTextView) rootView.findViewById(R.id.cancel_Search);
            editsearch = (EditText) rootView.findViewById(R.id.search);

            // Closing search restores the toolbar search icon, hides the keyboard, empties the
            // query and reloads the full list through loadDataListView.
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btnCancel.setVisibility(View.GONE);
                    editsearch.setVisibility(View.GONE);
                    MainActivity.mainActivity.mRightToolbarButton.setVisibility(View.VISIBLE);
                    MainActivity.mainActivity.mRightToolbarButton.setText("");
                    MainActivity.mainActivity.mRightToolbarButton.setBackground(getResources().getDrawable(R.drawable.if_search));
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editsearch.getWindowToken(), 0);
                    editsearch.setText("");
                    loadDataListView();
                }
            });

            // Handles only Enter key-down. Returning true consumes the key so the field does not
            // also act on it, and every other key returns false and keeps its default handling.
            editsearch.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // If the event is a key-down event on the "enter" button
                    if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                            (keyCode == KeyEvent.KEYCODE_ENTER)) {
                        // Perform action on key press
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(editsearch.getWindowToken(), 0);

                        // While another load runs, the key is passed on and no second request
                        // starts.
                        if (mIsLoadingData)
                            return false;

                        // Without login, and only while this page is visible, the list is emptied
                        // and a code 511 dialog is shown instead of searching.
                        if (!MainActivity.mainActivity.asyncT.isLogin() && getUserVisibleHint())
                        {
                            MainActivity.mainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progress.setVisibility(View.GONE);

                                    arrayList.clear();
                                    customAdapter.notifyDataSetChanged();
                                    MainActivity.mainActivity.displayAPIErrorMessage("Yêu cầu đăng nhập", 511, null);
                                }
                            });
                            return false;
                        }

                        // Rows are cleared before the request. If the response later fails to
                        // parse, the list stays empty rather than showing stale rows.
                        arrayList.clear();
                        customAdapter.notifyDataSetChanged();
                        progress.setVisibility(View.VISIBLE);
                        // Set before the call. The callback clears it, and so does the catch below
                        // if enterSearchMarketOverView throws before returning.
                        mIsLoadingData = true;
                        try {
                            MainActivity.mainActivity.asyncT.enterSearchMarketOverView(editsearch.getText().toString(), typeMarketOverView, new EasyTradingApiCallback() {
                                @Override
                                public void onEasyTradingApiResult(int httpCode, final String result, String error) {

                                    mIsLoadingData = false;


                                    // Failure means a non-null error, a null or literal "null"
                                    // body, or a status other than 200 and 201. It is only logged,
                                    // and the runnable below still tries to parse the same result,
                                    // with any exception caught and printed.
                                    if (!(error == null && result != null && !result.equals("null") && (httpCode == 200 || httpCode == 201))) {
                                        mIsLoadingData = false;
                                        Log.e("Tag", "finished: error" + error + " .code:" + httpCode + " .result:" + result);
                                    }
                                    // View work is posted to the main looper so it runs on the UI
                                    // thread whatever thread delivers the callback.
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {

                                            progress.setVisibility(View.GONE);

                                            try {
                                                // Expects a JSON array of post objects. Each element
                                                // must carry id, date, content, title, source, tags
                                                // and pinOnTop, and a missing key throws
                                                // JSONException and ends the loop.
                                                JSONArray jArray = new JSONArray(result);

                                                arrayList.clear();
                                                for (int i = 0; i < jArray.length(); i++) {
                                                    JSONObject item = (JSONObject) jArray.get(i);

                                                    CellItemMarketOverView cellItem = new CellItemMarketOverView();
                                                    cellItem.setId(item.getString("id"));
                                                    cellItem.setDate(item.getString("date"));
                                                    cellItem.setContent(item.getString("content"));
                                                    cellItem.setTitle(item.getString("title"));
                                                    cellItem.setSource(item.getString("source"));
                                                    cellItem.setTags(item.getString("tags"));
                                                    cellItem.setPinOnTop(item.getInt("pinOnTop"));
                                                    arrayList.add(cellItem);

                                                }

                                                customAdapter.notifyDataSetChanged();
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            });
                        } catch (Exception e) {
                            mIsLoadingData = false;
                        }

                        return true;
                    }

                    return false;
                }
            });

            // Initial state: list shown, search bar hidden, WebView invisible but still laid out,
            // and the base background color.
            list.setVisibility(View.VISIBLE);
            editsearch.setVisibility(View.GONE);
            btnCancel.setVisibility(View.GONE);
            webView.setVisibility(View.INVISIBLE);
            rlMarketOverView.setBackgroundColor(MainActivity.mainActivity.colorBackgroundContent);
            webView.setBackgroundColor(Color.TRANSPARENT);
            // JavaScript is required for showdiv, the related-post onclick navigation and the
            // evaluateJavascript calls in the handlers below.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (url.startsWith("internal://")) {
                        url = url.substring("internal://".length());
                        loadData(true, url);
                    } else if (url.contains("sendConfirmation.php")) {
                        final String name = url.substring("file:///".length());
                        // Reads the value of the textarea whose id equals that name, which the
                        // page builder keeps identical to the link's href.
                        String javaScript = String.format("(function() { return document.getElementById(\"%s\").value;})();", name);

                        webView.evaluateJavascript(javaScript, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                // evaluateJavascript returns a JSON-encoded value, so typed text
                                // arrives quoted and escaped. readerJsonReader unquotes it before
                                // the emptiness check.
                                String s = readerJsonReader(value);
                                if (!s.isEmpty() && !s.equals("")) {
                                    String id = "";
                                    // A reply form's name carries the parent comment id before the
                                    // 21-character _sendConfirmation.php suffix, so
                                    // 42_sendConfirmation.php yields 42. The bottom form is named
                                    // exactly sendConfirmation.php, so id stays empty and the
                                    // comment is posted at the top level.
                                    if (!name.startsWith("sendConfirmation.php"))
                                        id = name.substring(0, name.length() - "_sendConfirmation.php".length());//The ID on web. If it is empty, it won't be a reply

                                    // Comments attach to the post currently shown, whose id
                                    // loadData stored in maketId once that post loaded.
                                    String discussId = maketId;
                                    mIsLoadingData = true;

                                    progress.setVisibility(View.VISIBLE);
                                    MainActivity.mainActivity.asyncT.postComment(discussId, s, id, new EasyTradingApiCallback() {
                                        @Override
                                        public void onEasyTradingApiResult(int httpCode, String result, final String error) {
                                            mIsLoadingData = false;
                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    progress.setVisibility(View.GONE);
                                                    // Success needs a null or empty error and status
                                                    // 200. Both outcomes show a dialog with code 888: a
                                                    // failure message, or a notice that the comment will
                                                    // appear after review.
                                                    if (!((error == null || error.equals("")) && httpCode == 200))
                                                        MainActivity.mainActivity.displayAPIErrorMessage("Lỗi", 888, "Lỗi xảy ra khi đăng bình luận của bạn. Hãy kiểm tra kết nối mạng của bạn và thử lại sau.");
                                                    else
                                                        MainActivity.mainActivity.displayAPIErrorMessage("Đăng bình luận", 888, "Bình luận của bạn đã được gửi lên hệ thống và sẽ được hiển thị sau khi được xét duyệt. Xin cám ơn!");
                                                }
                                            });
                                        }
                                    });
                                }
                            }
                        });
                    } else if (url.contains(".like")) {
                        // A user already in the comma-separated like list gets no second like: the
                        // tap is consumed and nothing is sent. The check runs only once arrayLikes
                        // exists, that is, after a type-3 post with an outline has loaded.
                        final String loginName = MainActivity.mainActivity.asyncT.loginName;
                        if (arrayLikes != null && Arrays.asList(strlikes.split(",")).contains(loginName))
                            return true;

                        // New total shown on the page. For example, strlikes "a,b" gives
                        // arrayLikes length 2, so count is 3 and strlikes becomes "a,b,me" for
                        // login name me. With no like list loaded the count shown is 1.
                        int count = 1;
                        if (arrayLikes != null) {
                            count = arrayLikes.length + 1;
                            strlikes += "," + loginName;
                        }
                        // Updates the counter element in place instead of reloading the page. The
                        // value sits after an em-space, bar, em-space separator, matching the
                        // markup built in loadData.
                        String javaScript = String.format("document.getElementById('likecount').innerHTML='&emsp;|&emsp;%d'", count);
                        webView.evaluateJavascript(javaScript, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                // The script's return value carries nothing needed here. It is
                                // only passed through readerJsonReader.
                                readerJsonReader(value);
                            }
                        });

                        String discussId = maketId;
                        // The like is sent after the counter already changed on screen. Only a
                        // failure (non-empty error or a status other than 200) produces a dialog.
                        MainActivity.mainActivity.asyncT.postLike(discussId, new EasyTradingApiCallback() {
                            @Override
                            public void onEasyTradingApiResult(int httpCode, String result, final String error) {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        progress.setVisibility(View.GONE);
                                        if (!((error == null || error.equals("")) && httpCode == 200))
                                            MainActivity.mainActivity.displayAPIErrorMessage("Lỗi", 888, "Lỗi xảy ra khi đăng bình luận của bạn. Hãy kiểm tra kết nối mạng của bạn và thử lại sau.");
                                    }
                                });
                            }
                        });
                    } else {
                        // Any other URL is loaded into this same WebView rather than handed to
                        // another app.
                        webView.loadUrl(url);
                    }
                    return true; // return true and intercept push of new url
                }
            });

            // Turns short taps on the page into image hit-tests. Returning false leaves scrolling,
            // zooming and link clicks to the WebView.
            webView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Touch coordinates are device pixels. Dividing by density converts them to
                    // the units passed to elementFromPoint, for example x 300 at density 2 becomes
                    // 150.
                    float scalingFactor = getResources().getDisplayMetrics().density;
                    float touchX2 = event.getX() / scalingFactor;
                    float touchY2 = event.getY() / scalingFactor;

                    // The hit-test result is only logged. Image detection uses the JavaScript
                    // query in detectImageAtTapPoint instead.
                    final WebView.HitTestResult hitTestResult = ((WebView) v).getHitTestResult();
                    String m = "getExtra = " + hitTestResult.getExtra() + "\t\t Type=" + hitTestResult.getType();
                    Log.i("", "getExtra = " + hitTestResult.getExtra() + "\t\t Type=" + hitTestResult.getType());


                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        x = touchX2;
                        y = touchY2;
                    }
                    // A tap is a down/up pair that moved less than 10/density in both axes after
                    // the same conversion, for example under 5 at density 2. Anything larger
                    // counts as a drag and is ignored.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        float dx = Math.abs(touchX2 - x);
                        float dy = Math.abs(touchY2 - y);
                        Log.e("tag", "touchX: " + touchX2 + " touchY: " + touchY2 + " scroll: " + webView.getScrollY() / scalingFactor);
                        if (dx < 10.0000 / scalingFactor && dy < 10.0000 / scalingFactor) {
                            detectImageAtTapPoint(touchX2, touchY2);
                        }
                    }
                    return false;
                }
            });

            // Setup ends with the spinner hidden, since nothing visible is loading yet.
            progress.setVisibility(View.GONE);
        }catch (Exception e)
        {

        }

        return rootView;
    }

    /**
     * Unwraps a JSON string literal: a value that arrives as "hello" with quotes comes back as
     * hello. Any other token, including null, a number or malformed text, returns the input
     * unchanged. Lenient mode is needed because the strict reader rejects a bare top-level value
     * that is not an object or array.
     */
    public String readerJsonReader(String s) {
        JsonReader reader = new JsonReader(new StringReader(s));

        reader.setLenient(true);
        try {
            // peek can throw on malformed input. The exception is logged and the original text is
            // returned.
            if (reader.peek() != JsonToken.NULL) {
                if (reader.peek() == JsonToken.STRING) {
                    s = reader.nextString();
                }
            }
        } catch (IOException e) {
            Log.e("TAG", "MainActivity: IOException", e);
        } finally {
            try {
                // Closed in finally so the reader is released on both paths. A close failure is
                // ignored.
                reader.close();
            } catch (IOException e) {

            }
        }
        return s;
    }

    /**
     * Raw content HTML of the last post that loaded successfully. The edit page starts from it,
     * before it was wrapped with title, links and comments.
     */
    private String htmlBody;

    /**
     * Escapes text for a quoted JavaScript string. Backslashes are doubled first, so the
     * backslashes added for quotes are not doubled again: a'b becomes a\'b. Callers then
     * HTML-encode the result because it sits inside an HTML attribute.
     */
    private static String escapeJsString(String s) {
        return s.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"");
    }

    /**
     * Fetches one post and renders it. It switches the screen from list to WebView, blanks the
     * page, and on success builds a full HTML document from the JSON. The parameter shadows the
     * field of the same name. The field is overwritten only after a successful response, so a
     * failed request leaves comments and likes pointing at the previous post.
     */
    public void loadData(boolean showProgress, final String maketId) {
        if (mIsLoadingData)
            return;

        //Require Login before please

        if (!MainActivity.mainActivity.asyncT.isLogin()) {
            // Without login nothing on screen changes. Only the code 511 dialog is shown, posted
            // through runOnUiThread.
            MainActivity.mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MainActivity.mainActivity.displayAPIErrorMessage("Yêu cầu đăng nhập", 511, null);
                }
            });
            return;
        }


        // Detail mode: list and search hidden, WebView shown with the second background color. The
        // toolbar button is hidden until resetRightToolbarButtonEvent gives it a role for this
        // post.
        list.setVisibility(View.INVISIBLE);
        editsearch.setVisibility(View.GONE);
        btnCancel.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        rlMarketOverView.setBackgroundColor(MainActivity.mainActivity.colorBackgroundContent2);

        MainActivity.mainActivity.mRightToolbarButton.setVisibility(View.INVISIBLE);

        // Blanks the previous post at once so it is not visible while the new one loads.
        webView.loadDataWithBaseURL("file:///", "", "text/html", "utf-8", null);

        mIsLoadingData = true;
        // The spinner is optional, but the busy flag above is set either way, so a no-spinner load
        // still blocks a parallel one.
        if (showProgress)
            progress.setVisibility(View.VISIBLE);


        // Requested id captured for the callback, where it becomes the field value once the
        // response succeeds.
        final String overviewID = maketId;

        MainActivity.mainActivity.asyncT.getMarketOverview(maketId, typeMarketOverView, new EasyTradingApiCallback() {
            @Override
            public void onEasyTradingApiResult(int httpCode, final String result, final String error) {
                // Cleared as soon as the response arrives, and again in the posted runnable, so a
                // new load may start even before the page is rebuilt.
                mIsLoadingData = false;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        mIsLoadingData = false;
                        progress.setVisibility(View.GONE);
                        // A non-empty error or a status other than 200 blanks the page and shows
                        // the error with its HTTP code. A successful but null or empty body leaves
                        // the blank page from the start.
                        if (!((error == null || error.equals("")) && httpCode == 200))
                        {
                            webView.loadDataWithBaseURL("file:///", "", "text/html", "utf-8", null);
                            MainActivity.mainActivity.displayAPIErrorMessage("Lỗi lấy thông tin", httpCode, error);
                        }
                        else {
                            if (result != null && !result.equals("")) {
                                try {
                                    String content, title;

                                    JSONObject jsonObject = new JSONObject(result);
                                    String title2 = null;

                                    // content, thumbnails, tags and title are optional. Missing
                                    // ones become an empty string, an empty array, null tags and a
                                    // default title.
                                    if (jsonObject.has("content")) {
                                        content = (String) jsonObject.get("content");
                                    } else {
                                        content = "";
                                    }
                                    htmlBody = content;

                                    JSONArray jArray;
                                    if (jsonObject.has("thumbnails"))
                                        jArray = (JSONArray) jsonObject.get("thumbnails");
                                    else
                                        jArray = new JSONArray();

                                    // Only from this point is the shown post the target for
                                    // comment, like, edit and approval actions.
                                    FragmentMarketOverview.this.maketId = overviewID;

                                    String tags = null;
                                    if (jsonObject.has("tags"))
                                        tags = (String) jsonObject.get("tags");


                                    if (jsonObject.has("title"))
                                        title2 = (String) jsonObject.get("title");

                                    if (title2 == null)
                                        title2 = "Không tiêu đề";

                                    // Type 5 rows are comment cells, so the response refreshes
                                    // mCurrentCellComment. Every other type refreshes
                                    // mCurrentCell, whose title, tags and source the edit flow
                                    // reads later.
                                    if (typeMarketOverView != 5) {
                                        if (mCurrentCell != null) {
                                            mCurrentCell.setTags(tags);
                                            mCurrentCell.setTitle(title2);
                                            if (jsonObject.has("source"))
                                                mCurrentCell.setSource((String) jsonObject.get("source"));
                                        }
                                    } else {
                                        if (mCurrentCellComment != null) {
                                            mCurrentCellComment.setTag(tags);
                                            mCurrentCellComment.setTitle(title2);
                                            if (jsonObject.has("source"))
                                                mCurrentCellComment.setSource((String) jsonObject.get("source"));
                                        }
                                    }


                                    // Stays a single space when no comments array is present.
                                    String comment_Body = " ";
                                    if (jsonObject.has("comments")) {
                                        JSONArray jArrayComment = (JSONArray) jsonObject.get("comments");
                                        if (jArrayComment != null) {
                                            // Comments are split into top-level ones (empty
                                            // replyCommentId) and replies. Each top-level comment,
                                            // in server order, is followed by its direct replies
                                            // and then by replies to those replies. Example: A (id
                                            // 1), B replying to 1 (id 2), C replying to 2 gives
                                            // rows A, B at 20px and C at 40px. A reply to C
                                            // matches no loop and gets no row.
                                            JSONArray jArrayComment2 = new JSONArray();
                                            JSONArray jArrayCommentReply = new JSONArray();

                                            for (int i = 0; i < jArrayComment.length(); i++) {
                                                JSONObject item = (JSONObject) jArrayComment.get(i);
                                                // getString throws if replyCommentId is absent, and
                                                // that aborts the whole page build through the outer
                                                // catch.
                                                if (item.getString("replyCommentId").equals("")) {
                                                    jArrayComment2.put(item);
                                                } else {
                                                    jArrayCommentReply.put(item);
                                                }
                                            }
                                            comment_Body = "<hr color='#3c3c3c' size = '1'/>" +
                                                    "<b>Bình luận: </b>" +
                                                    "<hr color='#3c3c3c' size = '1'/>" +
                                                    "<table width='100%%' border='0' cellspacing='0'>";
                                            for (int i = 0; i < jArrayComment2.length(); i++) {
                                                JSONObject itemComment = (JSONObject) jArrayComment2.get(i);

                                                String color;
                                                // Theme 0 uses blue shades and any other value
                                                // greys, alternating on the index of the top-level
                                                // comment. Replies reuse their parent's color.
                                                int selectedITheme = PreferenceManager.getDefaultSharedPreferences(MainActivity.mainActivity).getInt("settingPreviewi", 0);
                                                boolean bIsDarkMode = selectedITheme == 0;
                                                if (bIsDarkMode) {
                                                    if (i % 2 == 0) color = "#002540";
                                                    else color = "#001530";
                                                } else {
                                                    if (i % 2 == 0) color = "#101010";
                                                    else color = "#202020";
                                                }
                                                String id = itemComment.getString("id");
                                                // The id goes into HTML attributes, so it is
                                                // HTML-encoded. For the showdiv('…') call it is
                                                // JS-escaped first, because the attribute value is
                                                // HTML-decoded before the script sees it.
                                                String idHtml = TextUtils.htmlEncode(id);
                                                String idJs = TextUtils.htmlEncode(escapeJsString(id));

                                                // Hidden reply form for this comment. The textarea
                                                // id and link href are both the comment id followed
                                                // by _sendConfirmation.php, which is the name
                                                // shouldOverrideUrlLoading reads back to find the
                                                // text and the parent id.
                                                String body = String.format("<form name='confirmationForm' method='post'> " +
                                                        "<textarea id='%s_sendConfirmation.php' autocomplete=\"off\" autocorrect=\"off\" autocapitalize=\"off\" spellcheck=\"false\"></textarea> " +
                                                        "<a href='%s_sendConfirmation.php' style=\"padding-left:5px\"><font color=\"00ffff\">Gửi</font></a> " +
                                                        "</form>", idHtml, idHtml);

                                                // Row layout: content, then author and date, a reply
                                                // link whose showdiv toggles the div with the
                                                // comment's id, and that div holding the reply form.
                                                // All user text is HTML-encoded, so markup in
                                                // comments shows as text.
                                                comment_Body += String.format("<tr bgcolor='%s'><td>%s<br/>%s - %s<br/>" +
                                                        "<a href='#%s' style=\"float: right;\" " +
                                                        " style=\"padding-right:5px\" onclick=\"showdiv('%s')\" ><font color=\"00ffff\">Trả lời</font></a><br/>" +
                                                        "<div id='%s' style=\"display:none;\">%s</div><hr color='#3c3c3c' size = '1'/></td></tr>",
                                                        color, TextUtils.htmlEncode(itemComment.getString("content")), TextUtils.htmlEncode(itemComment.getString("userId")),
                                                        TextUtils.htmlEncode(itemComment.getString("date")), idHtml, idJs, idHtml, body);

                                                // Scans every reply for each top-level comment, so
                                                // the work grows with comments times replies.
                                                for (int j = 0; j < jArrayCommentReply.length(); j++) {
                                                    JSONObject itemCommentReply = (JSONObject) jArrayCommentReply.get(j);
                                                    if (itemCommentReply.getString("replyCommentId").equals(id)) {
                                                        String id2 = itemCommentReply.getString("id");
                                                        String id2Html = TextUtils.htmlEncode(id2);
                                                        String id2Js = TextUtils.htmlEncode(escapeJsString(id2));
                                                        String body2 = String.format("<form name='confirmationForm' method='post' type='hidden'> " +
                                                                "<textarea id='%s_sendConfirmation.php' autocomplete=\"off\" autocorrect=\"off\" autocapitalize=\"off\" spellcheck=\"false\"></textarea> " +
                                                                "<a href='%s_sendConfirmation.php' style=\"padding-left:5px\">\n" +
                                                                "<font color=\"00ffff\"><font color=\"00ffff\">Gửi</font></font></a> " +
                                                                "</form>", id2Html, id2Html);
                                                        comment_Body += String.format("<tr bgcolor='%s'>" +
                                                                "<td style=\"padding-left:20px\">%s<br/>%s - %s<br/>" +
                                                                "<a href='#%s' style=\"float: right;\" " +
                                                                " style=\"padding-right:5px\" onclick=\"showdiv('%s')\" ><font color=\"00ffff\">Trả lời</font></a><br/>" +
                                                                "<div id='%s' style=\"display:none;\">%s</div>" +
                                                                "<hr color='#3c3c3c' size = '1'/>" +
                                                                "</td></tr>",
                                                                color, TextUtils.htmlEncode(itemCommentReply.getString("content")),
                                                                TextUtils.htmlEncode(itemCommentReply.getString("userId")), TextUtils.htmlEncode(itemCommentReply.getString("date")),
                                                                id2Html, id2Js, id2Html, body2);
                                                        String FCommentReply_Id = itemCommentReply.getString("id");
                                                        // Third level: replies whose replyCommentId equals
                                                        // this reply's id are drawn at 40px, with no reply
                                                        // link or form.
                                                        for (int k = 0; k < jArrayCommentReply.length(); k++) {
                                                            JSONObject miniItemCommentReply = (JSONObject) jArrayCommentReply.get(k);
                                                            if (miniItemCommentReply.getString("replyCommentId").equals(FCommentReply_Id)) {
                                                                comment_Body += String.format("<tr bgcolor='%s'>" +
                                                                        "<td style=\"padding-left:40px\">%s<br/>%s - %s<br/>" +
                                                                        "<hr color='#3c3c3c' size = '1'/>" +
                                                                        "</td></tr>",
                                                                        color, TextUtils.htmlEncode(miniItemCommentReply.getString("content")),
                                                                        TextUtils.htmlEncode(miniItemCommentReply.getString("userId")), TextUtils.htmlEncode(miniItemCommentReply.getString("date")));
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        comment_Body += "</table>";
                                    }


                                    // The related-posts header appears only when thumbnails exist.
                                    String link = "";
                                    if (jArray.length() > 0)
                                        link = "<br/><hr color='#3c3c3c' size = '1'/>" +
                                                " <b>Các tin liên quan: </b>"
                                ;

                                    // Table shell. When no items are appended it is exactly the
                                    // string compared below.
                                    link += "</br><table width='100%%' border='0' cellspacing='0'>";

                                    int selectedITheme = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("settingPreviewi", 0);
                                    for (int i = 0; i < jArray.length(); i++) {
                                        JSONObject item = (JSONObject) jArray.get(i);
                                        String url = (String) item.get("id");
                                        url = String.format("internal://%s", url);
                                        String baseColor;
                                        if (i % 2 == 0) baseColor = "#101010";
                                        else baseColor = "#202020";

                                        // Theme 0 replaces the grey alternation with the same blue
                                        // shades used for comment rows.
                                        if (selectedITheme == 0) {
                                            if (i % 2 == 0) baseColor = "#002540";
                                            else baseColor = "#001530";
                                        }

                                        // get throws if title, source, date or content is missing,
                                        // and the whole page build then stops in the outer catch.
                                        String desTitle = (String) item.get("title");
                                        if (desTitle == null)
                                            desTitle = "Không tiêu đề";

                                        String buffAdd = "Easy Trading | ";

                                        String source2 = (String) item.get("source");
                                        // The caption starts with the source, or the default label
                                        // when the source is empty or the text "null", followed by
                                        // a bar. The date is appended after it when present.
                                        if (source2 != null && !source2.equals("null") && !source2.isEmpty())
                                            buffAdd = source2 + " | ";

                                        String datetime = (String) item.get("date");
                                        if (datetime != null && !datetime.isEmpty() && !datetime.equals("null")) {
                                            // The date must match yyyy-MM-dd'T'HH:mm:ss. It is
                                            // reprinted as HH:mm dd/MM/yyyy with the space
                                            // replaced by a word and the colon by "h ", so 09:30
                                            // becomes 09h 30. A parse failure aborts the page
                                            // through the outer catch.
                                            Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(datetime);
                                            buffAdd += new SimpleDateFormat("HH:mm dd/MM/yyyy").format(date).replace(" ", " ngày ").replace(":", "h ");
                                        }

                                        // A related item's content is used as base64 JPEG data.
                                        // When it is empty, the bundled drawable is read and
                                        // base64-encoded instead, and a read failure leaves the
                                        // image data empty.
                                        String cover = (String) item.get("content");
                                        if (cover.isEmpty())
                                            try {
                                                InputStream inputStream = MainActivity.mainActivity.getResources().openRawResource(R.drawable.aticle);
                                                byte[] buffer = new byte[inputStream.available()];
                                                inputStream.read(buffer);
                                                inputStream.close();
                                                cover = Base64.encodeToString(buffer, Base64.NO_WRAP);
                                            } catch (Exception e) {

                                            }
                                        link += String.format(
                                                "<tr height = '100px' bgcolor='%s' onclick=\"document.location ='%s'\">" +
                                                        "<td width = '120px' border='0'><center><img width='100px' src='data:image/jpeg;base64,%s'/></center></td>" +

                                                        "<td border='0'>" +
                                                        "<div style='margin-left:10px;max-height:40px;overflow:ellipsis;'>%s</div>" +
                                                        "</br>" +
                                                        "<div style='margin-left:10px;'><font size='2' color='#8c8c8c'>%s</font></div>" +

                                                        "</td></tr>", baseColor, TextUtils.htmlEncode(escapeJsString(url)), cover, TextUtils.htmlEncode(desTitle), TextUtils.htmlEncode(buffAdd));
                                    }
                                    link += "</table>";
                                    // With no thumbnails, link holds only the empty table shell.
                                    // This comparison detects that, and nothing is rendered.
                                    if (link.equals("</br><table width='100%%' border='0' cellspacing='0'></table>"))
                                        link = "";
                                    // Header title. Unlike title2, an empty string here also falls
                                    // back to the default title.
                                    String titleHtml = "";

                                    if (jsonObject.has("title"))
                                        titleHtml = (String) jsonObject.get("title");

                                    if (titleHtml == null || titleHtml.isEmpty())
                                        titleHtml = "Không tiêu đề";


                                    // Header caption, built the same way as the related-item
                                    // caption: source or default, a bar, then the formatted date.
                                    String tag = "Easy Trading | ";

                                    String source2 = "";
                                    if (jsonObject.has("source"))
                                        source2 = (String) jsonObject.get("source");
                                    String datetime = "";
                                    if (jsonObject.has("date"))
                                        datetime = (String) jsonObject.get("date");

                                    if (source2 != null && !source2.equals("null") && !source2.isEmpty())
                                        tag = source2 + " | ";

                                    if (datetime != null && !datetime.isEmpty() && !datetime.equals("null")) {
                                        Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(datetime);
                                        tag += new SimpleDateFormat("HH:mm dd/MM/yyyy").format(date).replace(" ", " ngày ").replace(":", "h ");
                                    }

                                    String script = "";
                                    // showdiv is defined only on type-3 pages, where the reply
                                    // links toggle the hidden forms.
                                    if (typeMarketOverView == 3)
                                        script =
                                                "<script type='text/javascript'> " +
                                                        "function showdiv(idToHide) " +
                                                        "{ " +
                                                        "var x = document.getElementById(idToHide); " +
                                                        "if (x.style.display === 'none') { " +
                                                        "x.style.display = 'block'; " +
                                                        "} else { " +
                                                        "x.style.display = 'none';" +
                                                        " } " +
                                                        "}" +
                                                        "</script>";
                                    else
                                        script = " ";

                                    // Header block: the encoded title as h2, then the encoded
                                    // caption, then a rule.
                                    title = String.format("<h2>%s</h2>" +
                                            "<p><font size='2' color='#8c8c8c'>%s</font></p>" +
                                            "<hr color='#3c3c3c' size = '1'/>", TextUtils.htmlEncode(titleHtml), TextUtils.htmlEncode(tag));


                                    //Make a like button
                                    String likeButton = " ";
                                    // The like link exists only on type-3 posts that carry an
                                    // outline. Its href .like is routed back to
                                    // shouldOverrideUrlLoading.
                                    if (typeMarketOverView == 3 && jsonObject.has("outline")) {
                                        strlikes = (String) jsonObject.get("outline");
                                        // An empty outline gives zero likes rather than one empty
                                        // entry from split. "a,b" gives 2 and the counter shows 2.
                                        // With zero likes the likecount div starts empty, for the
                                        // click handler to fill.
                                        arrayLikes = strlikes.isEmpty() ? new String[0] : strlikes.split(",");
                                        if (arrayLikes != null && arrayLikes.length > 0) {
                                            likeButton = String.format("<a href='.like' style=\"float: left;\" >" +
                                                    "<font color=\"00ffff\">Thích</font></a>" +
                                                    "<div id='likecount'>&emsp;|&emsp;%d</div>", arrayLikes.length);
                                        } else {
                                            likeButton = "<a href='.like' style=\"float: left;\" >" +
                                                    "<font color=\"00ffff\">Thích</font></a>" +
                                                    "<div id='likecount'></div>";
                                        }
                                    }

                                    // Assembles the page in order: script, header, raw post
                                    // content, like link, related posts, comments and, for type 3,
                                    // the new-comment form whose id sendConfirmation.php marks a
                                    // top-level comment. Post content is inserted without
                                    // encoding, so its markup renders. The %% in the style block
                                    // formats to a single percent sign.
                                    String htmlCode = String.format("<!DOCTYPE html> <html lang=\"en\" > " +
                                            "<head> <meta name=\"viewport\" content=\"user-scalable=yes\"> <meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\" /> <meta " +
                                            "name=\"language\" content=\"en\"> <style> body { color: white; } textarea { width: 50%%; height: 100%%; padding: 5px; background: transparent; color: #fff; vertical-align: middle; border: 1;)} </style> " +
                                            "</head> " +
                                            "<body bgcolor=transparent>%s" +

                                            "<font face='UTM Swiss Condensed' size = '2'>" +
                                            "%s%s%s%s%s%s" +
                                            "</font>" +
                                            "</body> </html>", script, title, content, likeButton, link, comment_Body,typeMarketOverView == 3 ? "<b>Thêm bình luận: </b>" +
                                                "<form name='confirmationForm' method='post'> " +
                                                "<textarea  id='sendConfirmation.php' autocomplete=\"off\" autocorrect=\"off\" autocapitalize=\"off\" spellcheck=\"false\"></textarea> " +
                                                "<a href='sendConfirmation.php' style=\"padding-left:5px\"><font color=\"00ffff\">Gửi</font></a> " +
                                                "</form>" : " ");

                                    webView.loadDataWithBaseURL("file:///", htmlCode, "text/html", "utf-8", null);

                                } catch (Exception e) {
                                    // A failure while parsing or building leaves the blank page
                                    // from the start of loadData. The exception is only logged.
                                    e.toString();
                                    Log.d("", e.toString());
                                }
                            }
                        }
                    }
                });

            }
        });
    }

    /**
     * Reapplies theme colors and recreates the adapter that matches the type, so rows redraw in
     * the new colors. The same backing lists are reused, so loaded data is kept. Exceptions, for
     * example before the views are bound, are swallowed.
     */
    @Override
    public void loadLayoutColor() {
        try {

            list.setBackgroundColor(MainActivity.mainActivity.colorBackgroundContent);
            rlMarketOverView.setBackgroundColor(MainActivity.mainActivity.colorBackgroundContent);
            progress.setBackgroundColor(MainActivity.mainActivity.colorProgress);

            if (typeMarketOverView != 5) {
                customAdapter = new MarketOverViewAdapter(MainActivity.mainActivity, arrayList, false);
                list.setAdapter(customAdapter);
                customAdapter.notifyDataSetChanged();
            } else {
                commentAdapter = new CommentDiscussAdapter(MainActivity.mainActivity, arrayListComments, false);
                list.setAdapter(commentAdapter);
                commentAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Runs when the page's visibility to the user changes. Becoming visible restores the search
     * icon and reports a screen view named after the toolbar title. Becoming hidden hides the
     * shared toolbar button and drops its listener, so this page's click handler is not left on
     * it.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {

            MainActivity.mainActivity.mRightToolbarButton.setVisibility(View.VISIBLE);
            MainActivity.mainActivity.mRightToolbarButton.setText("");
            MainActivity.mainActivity.mRightToolbarButton.setBackground(getResources().getDrawable(R.drawable.if_search));

            try {
                // Analytics failures are caught and ignored, so they do not stop the visibility
                // change.
                Tracker t = ((AnalyticsApplication) MainActivity.mainActivity.getApplication()).getDefaultTracker();
                t.setScreenName(MainActivity.mainActivity.mTitle.getText().toString());
                t.send(new HitBuilders.ScreenViewBuilder().build());
            } catch (Exception e) {

            }
        } else {

            MainActivity.mainActivity.mRightToolbarButton.setVisibility(View.GONE);
            MainActivity.mainActivity.mRightToolbarButton.setOnClickListener(null);
        }
    }

    /**
     * Asks the page for the src of the element under the tap. Only a JPEG data URL longer than
     * 15000 characters opens the full-screen viewer, and shorter data and other elements are
     * ignored. The value comes back JSON-encoded, hence the leading quote in the prefix check.
     */
    private void detectImageAtTapPoint(float x, float y) {
        // Locale.US keeps a dot as the decimal separator in the %f numbers, which JavaScript needs
        // to parse them.
        String javascript = String.format(Locale.US, "(function() { return document.elementFromPoint(%f, %f).src; })();", x, y);
        webView.evaluateJavascript(javascript, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                if (value.startsWith("\"data:image/jpeg;base64,") && value.length() > 15000) {
                    // Fullscreen is switched on before the viewer is added over the drawer layout.
                    // The viewer gets the value still quoted as returned, and the back-stack entry
                    // lets Back remove it.
                    MainActivity.mainActivity.toggleFullscreen(true);
                    FragmentMarketOverviewImageViewer imageViewer = new FragmentMarketOverviewImageViewer();
                    imageViewer.imgSrc = value;
                    FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
                    ft.add(R.id.drawer_layout, imageViewer, "FragmentMarketOverviewImageViewer");
                    ft.addToBackStack("FragmentMarketOverviewImageViewer");
                    ft.commit();
                }
            }
        });
    }

    /**
     * Returns to list mode and reloads rows for the current type. It sets up the toolbar search
     * button for every type except 5, then either fetches posts or, for type 5, delegates to
     * getAllComment. The busy flag is set before the request and cleared in its callback or in the
     * outer catch.
     */
    public void loadDataListView() {
        try {
            if (mIsLoadingData)
                return;

            // When not logged in and visible, both lists are emptied and a code 511 dialog is
            // shown. When not logged in but not visible, the method does not stop here and the
            // load continues.
            if (!MainActivity.mainActivity.asyncT.isLogin() && getUserVisibleHint()) {
                MainActivity.mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progress.setVisibility(View.GONE);

                            arrayList.clear();
                            arrayListComments.clear();
                            if (typeMarketOverView == 5)
                                commentAdapter.notifyDataSetChanged();
                            else
                                customAdapter.notifyDataSetChanged();
                            MainActivity.mainActivity.displayAPIErrorMessage("Yêu cầu đăng nhập", 511, null);

                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(editsearch.getWindowToken(), 0);
                        } catch (Exception e) {

                        }
                    }
                });
                return;
            }

            // List mode: list shown, WebView hidden, base background restored, and the toolbar
            // button made visible with no text.
            list.setVisibility(View.VISIBLE);
            webView.setVisibility(View.INVISIBLE);
            rlMarketOverView.setBackgroundColor(MainActivity.mainActivity.colorBackgroundContent);

            MainActivity.mainActivity.mRightToolbarButton.setVisibility(View.VISIBLE);
            MainActivity.mainActivity.mRightToolbarButton.setText("");
            // Types other than 5 get the search icon, whose click reveals the search field and
            // cancel button and hides the icon. Type 5 has no search.
            if (typeMarketOverView != 5) {
                MainActivity.mainActivity.mRightToolbarButton.setBackground(getResources().getDrawable(R.drawable.if_search));
                MainActivity.mainActivity.mRightToolbarButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        btnCancel.setVisibility(View.VISIBLE);
                        editsearch.setVisibility(View.VISIBLE);
                        MainActivity.mainActivity.mRightToolbarButton.setVisibility(View.INVISIBLE);
                    }
                });
            } else
                MainActivity.mainActivity.mRightToolbarButton.setVisibility(View.INVISIBLE);
            mIsLoadingData = true;
            progress.setVisibility(View.VISIBLE);

            // Type 5 lists comments for moderation. Every other type fetches posts of that type.
            if (typeMarketOverView == 5)
                getAllComment();
            else
                MainActivity.mainActivity.asyncT.getMarketOverviews(typeMarketOverView, new EasyTradingApiCallback() {
                    @Override
                    public void onEasyTradingApiResult(int httpCode, final String result, final String error) {
                        mIsLoadingData = false;
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                progress.setVisibility(View.GONE);
                                // Same failure rule as search. 401 and 403 clear the list and
                                // report missing permission, and other failures only hide the
                                // spinner and keep the old rows.
                                if (!(error == null && result != null && !result.equals("null") && (httpCode == 200 || httpCode == 201))) {
                                    mIsLoadingData = false;
                                    if (httpCode == 401 || httpCode == 403) {
                                        // Already on the main thread here, so runOnUiThread runs
                                        // the block immediately.
                                        MainActivity.mainActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                arrayList.clear();
                                                customAdapter.notifyDataSetChanged();

                                                progress.setVisibility(View.GONE);
                                                MainActivity.mainActivity.displayAPIErrorMessage("Không có quyền xem thông tin này", httpCode, error);
                                            }
                                        });
                                    }
                                } else {


                                    try {
                                        // Same element format as the search results. A missing key
                                        // ends the loop through JSONException.
                                        JSONArray jArray = new JSONArray(result);

                                        arrayList.clear();
                                        for (int i = 0; i < jArray.length(); i++) {
                                            JSONObject item = (JSONObject) jArray.get(i);

                                            CellItemMarketOverView cellItem = new CellItemMarketOverView();
                                            cellItem.setId(item.getString("id"));
                                            cellItem.setDate(item.getString("date"));
                                            cellItem.setContent(item.getString("content"));
                                            cellItem.setTitle(item.getString("title"));
                                            cellItem.setSource(item.getString("source"));
                                            cellItem.setTags(item.getString("tags"));
                                            cellItem.setPinOnTop(item.getInt("pinOnTop"));
                                            arrayList.add(cellItem);

                                        }
                                        customAdapter.notifyDataSetChanged();

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            }
                        });

                    }
                });
        } catch (Exception e) {
            // A failure before the request returns resets the flag, so later loads are not
            // blocked.
            mIsLoadingData = false;
        }

    }


    /**
     * Reloads the current post and gives the toolbar button this post's action: a + text button
     * for types 0 to 3, an add icon for 4 and 5. The click handler reads maketId and mCurrentCell
     * when tapped, not when wired.
     */
    public void resetRightToolbarButtonEvent() {

        double scalingFactor = MainActivity.mainActivity.getResources().getDisplayMetrics().density;
        loadData(true,maketId);
        MainActivity.mainActivity.mRightToolbarButton.setVisibility(View.VISIBLE);
        MainActivity.mainActivity.mRightToolbarButton.setText("+");
        MainActivity.mainActivity.mRightToolbarButton.setBackground(null);
        // The bottom margin is 10 dp converted to pixels by density, for example 30 px at density
        // 3.
        MainActivity.mainActivity.mRightToolbarButton.setTextSize(getResources().getDimension(R.dimen.nav_right_button_plus));
        Toolbar.LayoutParams layoutParams = (Toolbar.LayoutParams) MainActivity.mainActivity.mRightToolbarButton.getLayoutParams();
        layoutParams.bottomMargin = (int) (scalingFactor * 10.0);

        MainActivity.mainActivity.mRightToolbarButton.setLayoutParams(layoutParams);

        if (typeMarketOverView == 4 || typeMarketOverView == 5) {
            MainActivity.mainActivity.mRightToolbarButton.setText("");
            MainActivity.mainActivity.mRightToolbarButton.setBackground(getResources().getDrawable(R.drawable.ic_content_add));
        }

        MainActivity.mainActivity.mRightToolbarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // select is the page index of the matching edit / approve screen
                    int select = 0;
                    // Each type sets the toolbar title for its target screen. Type 5 gets a page
                    // index, but the code below does not navigate for it, so only the title
                    // changes.
                    switch (typeMarketOverView) {
                        case 0:
                            select = 9;
                            MainActivity.mainActivity.mTitle.setText(R.string.nav_edit_edit_market_over_view);
                            break;
                        case 1:
                            select = 22;
                            MainActivity.mainActivity.mTitle.setText(R.string.nav_edit_market_analysis);
                            break;
                        case 2:
                            select = 25;
                            MainActivity.mainActivity.mTitle.setText(R.string.nav_edit_vip_corner);
                            break;
                        case 3:
                            select = 37;
                            MainActivity.mainActivity.mTitle.setText(R.string.nav_edit_discuss);
                            break;
                        case 4:
                            select = 38;
                            MainActivity.mainActivity.mTitle.setText(R.string.nav_approve_discuss);
                            break;
                        case 5:
                            select = 39;
                            MainActivity.mainActivity.mTitle.setText(R.string.nav_approve_discuss_reply);
                            break;
                        default:
                            select = 0;
                            break;
                    }

                    if (typeMarketOverView != 4 && typeMarketOverView != 5) {
                        // For types 0 to 3, the edit fragment is taken from the activity's adapter
                        // and prefilled before the page change. bRepair and marketId mark it as
                        // editing this post, and the fields come from mCurrentCell and htmlBody.
                        // If mCurrentCell is null, the exception is swallowed by the catch below
                        // and no navigation happens.
                        FragmentAddMarketOverview fragmentAddMarketOverview = (FragmentAddMarketOverview) MainActivity.mainActivity.adapter.getItem(select);

                        fragmentAddMarketOverview.bRepair = true;
                        fragmentAddMarketOverview.marketId = maketId;
                        fragmentAddMarketOverview.edTitle.setText(mCurrentCell.getTitle());
                        fragmentAddMarketOverview.edTag.setText(mCurrentCell.getTags());
                        fragmentAddMarketOverview.edSource.setText(mCurrentCell.getSource());
                        String strHtml = htmlBody;
                        fragmentAddMarketOverview.mEditor.setHtml(strHtml);
                        fragmentAddMarketOverview.mPreview.setText(strHtml);

                        // pinOnTop 0 leaves the switch off, and any other value turns it on.
                        if (mCurrentCell.getPinOnTop() == 0)
                            fragmentAddMarketOverview.swPageInTop.setChecked(false);
                        else
                            fragmentAddMarketOverview.swPageInTop.setChecked(true);
                        MainActivity.mainActivity.changePage(select);
                    } else {
                        // Type 4 opens the approval dialog. Type 5 does nothing beyond setting the
                        // title.
                        if (typeMarketOverView == 4) {
                            showDialogPostApproveDiscuss();
                        }
                    }

                    // After opening the editor, the button shows a text label instead of the icon.
                    if (typeMarketOverView != 4 && typeMarketOverView != 5) {
                        MainActivity.mainActivity.mRightToolbarButton.setText("Sửa");
                        MainActivity.mainActivity.mRightToolbarButton.setBackground(null);
                    }
                } catch (Exception e) {

                }
            }
        });
    }


    /**
     * Builds a four-button approval dialog in code: accept sends status 1, reject opens the reason
     * dialog that ends in status 2, ban sends status 3, and the last button only closes. The
     * buttons are added after show(). That works because ll is already the dialog's view, and each
     * click handler needs the shown dialog ad in order to dismiss it.
     */
    public void showDialogPostApproveDiscuss() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.mainActivity);

        LinearLayout ll = new LinearLayout(MainActivity.mainActivity);
        LinearLayout.LayoutParams layopara = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ll.setLayoutParams(layopara);
        ll.setOrientation(LinearLayout.VERTICAL);
        alertDialog.setView(ll);
        alertDialog.setTitle("Duyệt bài");

        alertDialog.create();
        // show() returns the dialog that the buttons dismiss. The earlier create() result is not
        // kept.
        final AlertDialog ad = alertDialog.show();

        Button btnOK = new Button(MainActivity.mainActivity);
        LinearLayout.LayoutParams layoparaButton = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        btnOK.setLayoutParams(layoparaButton);
        btnOK.setText("Cho phép đăng bài");
        btnOK.setTextColor(ContextCompat.getColor(MainActivity.mainActivity, R.color.colorTextTime));

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogPostApproveDiscussStatus(1);
                ad.dismiss();
            }
        });
        ll.addView(btnOK);

        Button btnCancel = new Button(MainActivity.mainActivity);
        LinearLayout.LayoutParams layoparaButton3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        btnCancel.setLayoutParams(layoparaButton3);
        btnCancel.setText("Từ chối");
        btnCancel.setTextColor(ContextCompat.getColor(MainActivity.mainActivity, R.color.colorTextTime));

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogPostApproveDiscussStatus2();
                ad.dismiss();
            }
        });
        ll.addView(btnCancel);

        Button btnClean = new Button(MainActivity.mainActivity);
        LinearLayout.LayoutParams layoparaButton2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoparaButton2.setMargins(0, 10, 0, 0);
        btnClean.setLayoutParams(layoparaButton2);
        btnClean.setText("Cấm vĩnh viễn");
        btnClean.setTextColor(ContextCompat.getColor(MainActivity.mainActivity, R.color.colorTextTime));

        btnClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogPostApproveDiscussStatus(3);
                ad.dismiss();
            }
        });
        ll.addView(btnClean);

        Button btnClose2 = new Button(MainActivity.mainActivity);
        LinearLayout.LayoutParams layoparaButton4 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoparaButton4.setMargins(0, 10, 0, 0);
        btnClose2.setLayoutParams(layoparaButton4);
        btnClose2.setText(R.string.cancel);
        btnClose2.setTextColor(ContextCompat.getColor(MainActivity.mainActivity, R.color.colorTextTime));

        btnClose2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.dismiss();
            }
        });
        ll.addView(btnClose2);
    }

    /**
     * Sends the status for maketId, so a post must have been loaded first. Success reloads the
     * list. Failure blanks the WebView and shows the error with its HTTP code.
     */
    public void showDialogPostApproveDiscussStatus(int status) {
        //2:Deny
        //1:Accept
        //3:Ban
        mIsLoadingData = true;
        progress.setVisibility(View.VISIBLE);
        MainActivity.mainActivity.asyncT.updateDiscussApproveStatus(maketId, status, new EasyTradingApiCallback() {
            @Override
            public void onEasyTradingApiResult(int httpCode, String s, String error) {
                mIsLoadingData = false;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        progress.setVisibility(View.GONE);
                        if (!((error == null || error.equals("")) && httpCode == 200))
                        {
                            webView.loadDataWithBaseURL("file:///", "", "text/html", "utf-8", null);
                            MainActivity.mainActivity.displayAPIErrorMessage("Lỗi lấy thông tin", httpCode, error);
                        }
                        else{
                            loadDataListView();
                        }
                    }
                });
            }
        });
    }

    /**
     * Reason dialog titled with mCurrentCell.title. The first three buttons notify with a reason,
     * the fourth rejects without notifying, and the last only closes. Every path except closing
     * ends in status 2 through postApproveDiscussStatus2.
     */
    public void showDialogPostApproveDiscussStatus2() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.mainActivity);

        LinearLayout ll = new LinearLayout(MainActivity.mainActivity);
        LinearLayout.LayoutParams layopara = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ll.setLayoutParams(layopara);
        ll.setOrientation(LinearLayout.VERTICAL);
        alertDialog.setView(ll);
        alertDialog.setTitle(mCurrentCell.title);

        alertDialog.create();
        final AlertDialog ad = alertDialog.show();

        Button btnOK = new Button(MainActivity.mainActivity);
        LinearLayout.LayoutParams layoparaButton = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        btnOK.setLayoutParams(layoparaButton);
        btnOK.setText("Nội dung không phù hợp");
        btnOK.setTextColor(ContextCompat.getColor(MainActivity.mainActivity, R.color.colorTextTime));

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postApproveDiscussStatus2(true, "nội dung không phù hợp");
                ad.dismiss();
            }
        });
        ll.addView(btnOK);

        Button btnCancel = new Button(MainActivity.mainActivity);
        LinearLayout.LayoutParams layoparaButton3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        btnCancel.setLayoutParams(layoparaButton3);
        btnCancel.setText("Sai chính tả");
        btnCancel.setTextColor(ContextCompat.getColor(MainActivity.mainActivity, R.color.colorTextTime));

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postApproveDiscussStatus2(true, "sai chính tả");
                ad.dismiss();
            }
        });
        ll.addView(btnCancel);

        Button btnClean = new Button(MainActivity.mainActivity);
        LinearLayout.LayoutParams layoparaButton2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoparaButton2.setMargins(0, 10, 0, 0);
        btnClean.setLayoutParams(layoparaButton2);
        btnClean.setText("Xuyên tạc, không đúng sự thật");
        btnClean.setTextColor(ContextCompat.getColor(MainActivity.mainActivity, R.color.colorTextTime));

        btnClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postApproveDiscussStatus2(true, "xuyên tạc, không đúng sự thật");
                ad.dismiss();
            }
        });
        ll.addView(btnClean);

        Button btnClose = new Button(MainActivity.mainActivity);
        LinearLayout.LayoutParams layoparaButton5 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoparaButton5.setMargins(0, 10, 0, 0);
        btnClose.setLayoutParams(layoparaButton5);
        btnClose.setText("Không gửi thông báo");
        btnClose.setTextColor(ContextCompat.getColor(MainActivity.mainActivity, R.color.colorRed));

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postApproveDiscussStatus2(false, "");
                ad.dismiss();
            }
        });
        ll.addView(btnClose);

        Button btnClose2 = new Button(MainActivity.mainActivity);
        LinearLayout.LayoutParams layoparaButton4 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoparaButton4.setMargins(0, 10, 0, 0);
        btnClose2.setLayoutParams(layoparaButton4);
        btnClose2.setText("Huỷ");
        btnClose2.setTextColor(ContextCompat.getColor(MainActivity.mainActivity, R.color.colorTextTime));

        btnClose2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.dismiss();
            }
        });
        ll.addView(btnClose2);


    }

    /**
     * With needSendPNS, the reason text is substituted into the notification string resource and
     * sent with approvediscuss as the second argument before status 2 is posted. Without it, only
     * the status is sent.
     */
    public void postApproveDiscussStatus2(boolean needSendPNS, String text) {
        if (needSendPNS) {
            MainActivity.mainActivity.sendNotification(String.format(getResources().getString(R.string.notification_update_view_discuss), text), "approvediscuss");
        }

        showDialogPostApproveDiscussStatus(2);
    }


    /**
     * Loads every discussion comment into arrayListComments for the type-5 list. It sets the busy
     * flag but does not check it. loadDataListView performs that check before calling it.
     */
    public void getAllComment() {
        progress.setVisibility(View.VISIBLE);
        mIsLoadingData = true;
        MainActivity.mainActivity.asyncT.getDiscussComment(new EasyTradingApiCallback() {
            @Override
            public void onEasyTradingApiResult(int httpCode, final String result, final String error) {
                mIsLoadingData = false;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        progress.setVisibility(View.GONE);
                        // Same failure rule as the post list. 401 and 403 clear the comments and
                        // report missing permission, and other failures only hide the spinner.
                        if (!(error == null && result != null && !result.equals("null") && (httpCode == 200 || httpCode == 201))) {
                            mIsLoadingData = false;
                            if (httpCode == 401 || httpCode == 403) {
                                MainActivity.mainActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        arrayListComments.clear();
                                        commentAdapter.notifyDataSetChanged();

                                        progress.setVisibility(View.GONE);
                                        MainActivity.mainActivity.displayAPIErrorMessage("Không có quyền xem thông tin này", httpCode, error);
                                    }
                                });
                            }
                        } else {
                            try {
                                JSONArray jArray = new JSONArray(result);
                                arrayListComments.clear();
                                for (int i = 0; i < jArray.length(); i++) {
                                    JSONObject item = (JSONObject) jArray.get(i);

                                    // Each element needs discussId, id, date, userId, content,
                                    // replyCommentId and status. A missing key ends the loop
                                    // through JSONException, and the caught exception is printed.
                                    CellItemCommentDiscuss cellItem = new CellItemCommentDiscuss();
                                    cellItem.setDiscussId(item.getString("discussId"));
                                    cellItem.setId(item.getString("id"));
                                    cellItem.setDate(item.getString("date"));
                                    cellItem.setUserId(item.getString("userId"));
                                    cellItem.setContent(item.getString("content"));
                                    cellItem.setReplyCommentId(item.getString("replyCommentId"));
                                    cellItem.setStatus(item.getInt("status"));
                                    arrayListComments.add(cellItem);

                                }

                                commentAdapter.notifyDataSetChanged();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });

            }
        });
    }

}
