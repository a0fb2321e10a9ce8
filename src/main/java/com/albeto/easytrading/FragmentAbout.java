/*
 * Shows a help page bundled in the app's assets inside a WebView, over a background in the main
 * activity's side-menu color. onCreateView inflates the layout and caches the web view and its
 * container. loadLayoutColor repaints them, and loadWebView loads the page. Each time the page
 * becomes visible it reports a screen view to the analytics tracker and repaints.
 */
package com.albeto.easytrading;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.util.Log;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

@SuppressLint("ValidFragment")
public class FragmentAbout extends ThemeFragment {


    RelativeLayout relativeLayout;
    WebView webView;
    private MainActivity mainActivity = null;
    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_about, container, false);
        // Any failure during setup is caught and logged so the inflated root view is still returned.
        try {
            MainActivity.setFontForContainer((ViewGroup) rootView, mainActivity);
            webView = (WebView) rootView.findViewById(R.id.webView);
            // Transparent, so the container color set in loadLayoutColor shows through behind the
            // page.
            webView.setBackgroundColor(Color.TRANSPARENT);
            relativeLayout = (RelativeLayout) rootView.findViewById(R.id.rlAbout);
            this.loadLayoutColor();
        } catch (Exception ex) {
            Log.e("FragmentAbout", "View setup failed", ex);
        }

        return rootView;
    }
    @Override
    public void loadLayoutColor()
    {
        // Any failure is ignored, such as a null field when this is called before onCreateView has
        // cached the views.
        try
        {
            relativeLayout.setBackgroundColor(MainActivity.mainActivity.colorBackgroundSideMenu);
            webView.setBackgroundColor(Color.TRANSPARENT);
        } catch (Exception ex) {

        }
    }
    /**
     * onCreateView must have run first, since that is where webView is assigned.
     */
    public void loadWebView()
    {
        this.loadLayoutColor();
        webView.loadUrl("file:///android_asset/help/info.html");
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The screen name comes from the main activity's current title text. Because
        // loadLayoutColor sits after the send in the same try, a tracking failure also skips the
        // repaint.
        if (isVisibleToUser) {
            try {
                // Get tracker.
                Tracker t = ((AnalyticsApplication) MainActivity.mainActivity.getApplication()).getDefaultTracker();

                // Set screen name.
                t.setScreenName(MainActivity.mainActivity.mTitle.getText().toString());

                // Send a screen view.
                t.send(new HitBuilders.ScreenViewBuilder().build());
                loadLayoutColor();
            }catch (Exception ex)
            {

            }
        }


    }
}
