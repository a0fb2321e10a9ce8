/*
 * Shows a feedback form whose Send button posts the typed message through asyncT.sendFeedBack and
 * reports the outcome in a dialog. The click handler ignores empty text and asks for login when
 * the user is logged out and the page is visible. It uses mIsLoadingData and the progress bar to
 * allow one request at a time. loadLayoutColor applies theme colours from
 * MainActivity.mainActivity on creation and each time the page becomes visible, when a Google
 * Analytics screen view is also sent.
 */
package com.albeto.easytrading;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class FragmentFeedBack extends ThemeFragment {
    private View root;
    /**
     * True from the moment a send starts until its callback arrives; taps in between return at
     * once.
     */
    private Boolean mIsLoadingData = false;
    private View progress;
    public RelativeLayout rlFeedBack, rlMess;

    public Button btnSend;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.layout_feed_back, container, false);
        try{
            MainActivity.setFontForContainer((ViewGroup) root, MainActivity.mainActivity);

            progress = root.findViewById(R.id.progressBar1);
            progress.setVisibility(View.GONE);

            btnSend = (Button) root.findViewById(R.id.btnSend);
            rlFeedBack = (RelativeLayout) root.findViewById(R.id.rlFeedBack);
            rlMess = (RelativeLayout)root.findViewById(R.id.rl_mess);

            loadLayoutColor();

            btnSend.setOnClickListener((new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read when the button is tapped; an empty message makes the tap do nothing
                    // and shows no message.
                    final String mess = ((EditText)root.findViewById(R.id.ed_mess)).getText().toString();
                    if(mess != null && !mess.equals("")) {
                        // The login prompt appears only while the page is marked visible to the
                        // user. When the user is logged out but the page is not marked visible,
                        // the send goes ahead. Code 511 is the status passed to
                        // displayAPIErrorMessage for this case.
                        if (!MainActivity.mainActivity.asyncT.isLogin() && getUserVisibleHint()) {
                            MainActivity.mainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        progress.setVisibility(View.GONE);
                                        MainActivity.mainActivity.displayAPIErrorMessage("Yêu cầu đăng nhập", 511, null);
                                    } catch (Exception ex) {
                                    }
                                }
                            });
                            return;
                        }
                        if (mIsLoadingData) {
                            return;
                        }
                        progress.setVisibility(View.VISIBLE);
                        mIsLoadingData = true;
                        // The progress bar stays visible until the callback hides it. A second
                        // tap is ignored until then.
                        MainActivity.mainActivity.asyncT.sendFeedBack(mess, new EasyTradingApiCallback() {
                            @Override
                            public void onEasyTradingApiResult(final int httpCode, String result, final String error) {
                                // Cleared on the callback thread before the dialog is posted, so a
                                // new send can start before the dialog appears.
                                mIsLoadingData = false;
                                MainActivity.mainActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progress.setVisibility(View.GONE);
                                        AlertDialog.Builder builder;
                                        builder = new AlertDialog.Builder(MainActivity.mainActivity);
                                        builder.setCancelable(true);
                                        builder.setNegativeButton(android.R.string.ok,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        dialog.cancel();
                                                    }
                                                });
                                        // Success needs a null error and a code of 200 or 201; an
                                        // empty error string with 200 takes the failure branch, as
                                        // does a 204.
                                        if(error == null && (httpCode == 200 || httpCode == 201)){
                                            builder.setTitle("Xin cảm ơn!");
                                            builder.setMessage("Ý kiến của quý khách hàng đã được gửi thành công. Chúng tôi sẽ phản hồi đến quý khách hàng trong thời gian sớm nhất.");
                                        }else{
                                            builder.setTitle(R.string.nav_feddback);
                                            Log.e("Tag", "finished: error"+error+" .code:"+httpCode);
                                            builder.setMessage("Gửi ý kiến khách hàng bị lỗi, bạn hãy thử lại.");
                                        }

                                        AlertDialog alert11 = builder.create();
                                        alert11.show();
                                    }
                                });


                            }
                        });
                    }
                }
            }));
        } catch(Exception ex){
        }
        return root;
    }

    @Override
    public void loadLayoutColor() {
        // Every view is dereferenced here, so a call before onCreateView has found them throws and
        // the exception is swallowed.
        try {
            rlFeedBack.setBackgroundColor(MainActivity.mainActivity.colorBackgroundContent);
            rlMess.setBackgroundColor(MainActivity.mainActivity.colorCell1);
            progress.setBackgroundColor(MainActivity.mainActivity.colorProgress);
            btnSend.setBackground(MainActivity.mainActivity.colorButton);

        } catch (Exception ex) {

        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser)
        {
            try {
                // Google Analytics
                Tracker t = ((AnalyticsApplication) MainActivity.mainActivity.getApplication()).getDefaultTracker();
                // Reapplies the theme each time the user switches to this page, so colour changes
                // made elsewhere take effect, then logs a screen view under the current title.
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
}
