/*
 * Builds the article editor and sends its result. onCreateView binds the title, tag, source, pin
 * switch and rich editor, mirrors the editor's HTML into a preview and routes the post button to
 * post(). post() checks the input, pulls a thumbnail out of the HTML and either creates or updates
 * the article through the activity's API client, showing the progress view meanwhile. The single
 * callback returns to the main thread, reports a failure with the form kept, and on success
 * empties the form, leaves edit mode and reopens the list page of this editor's type.
 */
package com.albeto.easytrading;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.wasabeef.richeditor.RichEditor;

/**
 * Writes an article of one type (0 market overview, 1 analysis, 2 VIP corner, 3 discussion), or
 * edits the one the list page fills in (bRepair, marketId).
 */
public class FragmentAddMarketOverview extends ThemeFragment {
    /**
     * Set by MainActivity.addPages to this editor's index in PAGES_ADD_MARKET_OVERVIEW (0 to 3);
     * the success callback also uses it to pick the list page to reopen.
     */
    public int typeMarketOverView = 0;
    /**
     * When true, post() updates the article whose id is marketId instead of creating one; only a
     * successful reply turns it back off.
     */
    public boolean bRepair = false;
    public String marketId;
    public EditText edTitle, edTag, edSource;
    public RichEditor mEditor;
    public TextView mPreview;
    public Switch swPageInTop;
    RelativeLayout rlAddMarketOverview;
    Button btnPost;
    View progress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.layout_add_market_overview, container, false);
        MainActivity.setFontForContainer((ViewGroup) root, MainActivity.mainActivity);
        rlAddMarketOverview = (RelativeLayout) root.findViewById(R.id.rlAddMarketOverview);
        edTitle = (EditText) root.findViewById(R.id.edTitle);
        edTag = (EditText) root.findViewById(R.id.edTag);
        edSource = (EditText) root.findViewById(R.id.edSource);
        swPageInTop = (Switch) root.findViewById(R.id.swPageInTop);
        mEditor = (RichEditor) root.findViewById(R.id.editor);
        mPreview = (TextView) root.findViewById(R.id.preview);
        btnPost = (Button) root.findViewById(R.id.btnPostMarketOverview);
        progress = root.findViewById(R.id.progressBar1);
        mEditor.setPlaceholder("Nội dung");
        mEditor.setOnTextChangeListener(new RichEditor.OnTextChangeListener() {
            @Override
            public void onTextChange(String text) {
                mPreview.setText(text);
            }
        });
        btnPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.mainActivity.hideKeyBoard(v);
                post();
            }
        });
        loadLayoutColor();
        return root;
    }

    @Override
    public void loadLayoutColor() {
        // The try swallows the failure when the activity repaints every page before this one's
        // views exist and these fields are still null.
        try {
            rlAddMarketOverview.setBackgroundColor(MainActivity.mainActivity.colorBackgroundContent);
            btnPost.setBackground(MainActivity.mainActivity.colorButton);
            progress.setBackgroundColor(MainActivity.mainActivity.colorProgress);
        } catch (Exception e) {
        }
    }

    /**
     * A new article is posted, an edited one updated. Readers' discussion posts wait for approval.
     */
    void post() {
        String title = edTitle.getText().toString().trim();
        String html = mEditor.getHtml();
        // An empty title or blank HTML stops here, before the progress view is shown and before
        // anything is sent.
        if (title.isEmpty() || html == null || html.trim().isEmpty()) {
            MainActivity.mainActivity.displayErrorMessage("Lỗi đăng bài", "Hãy nhập tiêu đề và nội dung.");
            return;
        }
        // The lists show the thumbnail as a Base64 picture: the article's first embedded picture, or none.
        Matcher picture = Pattern.compile("src=[\"']data:image/[a-z]+;base64,([^\"']+)").matcher(html);
        // Only the first match counts: for src='data:image/png;base64,ABC' group 1 is ABC; with no
        // embedded picture the thumbnail is the empty string.
        String desc = picture.find() ? picture.group(1) : "";
        int pin = swPageInTop.isChecked() ? 1 : 0;
        EasyTradingApi api = MainActivity.mainActivity.asyncT;
        progress.setVisibility(View.VISIBLE);
        if (bRepair) {
            // updateMarketOverview sends its second argument as the html and its third as the thumbnail.
            api.updateMarketOverview(marketId, html, desc, title, edTag.getText().toString(), edSource.getText().toString(), pin, typeMarketOverView, callback);
        } else {
            // A discussion post (type 3) by a user who is neither expert1 nor admin goes out as
            // type 4, the list on page 38; types 0 to 2, and posts by experts or admins, keep
            // their type.
            int type = typeMarketOverView == 3 && !api.isExpert1() && !api.isAdmin() ? 4 : typeMarketOverView;
            api.postMarketOverview(html, desc, title, edTag.getText().toString(), edSource.getText().toString(), pin, type, callback);
        }
    }

    /**
     * Shared by the create and update calls; its work is posted to the main looper so that the
     * view changes run on the UI thread whichever thread calls it.
     */
    final EasyTradingApiCallback callback = new EasyTradingApiCallback() {
        @Override
        public void onEasyTradingApiResult(final int httpCode, String result, final String errorMsg) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    progress.setVisibility(View.GONE);
                    // Any error text or any status other than 200 counts as failure; the form and
                    // edit mode stay as they were so the user can send again.
                    if ((errorMsg != null && !errorMsg.isEmpty()) || httpCode != 200) {
                        MainActivity.mainActivity.displayAPIErrorMessage("Lỗi đăng bài", httpCode, errorMsg);
                        return;
                    }
                    // Clearing bRepair and marketId makes the next post a new article; a reader's
                    // discussion post reopens page 36, because typeMarketOverView stays 3 even
                    // though the post was sent as type 4.
                    bRepair = false;
                    marketId = null;
                    edTitle.setText("");
                    edTag.setText("");
                    edSource.setText("");
                    mEditor.setHtml("");
                    mPreview.setText("");
                    swPageInTop.setChecked(false);
                    // Back to the list of this type, reloaded so that the new or edited article shows.
                    MainActivity.mainActivity.openMenuPage(MainActivity.PAGES_MARKET_OVERVIEW[typeMarketOverView]);
                }
            });
        }
    };
}
