/*
 * Shows the app's bundled help page in a WebView on a themed background. onCreateView binds the
 * container and web view and applies colors, and setUserVisibleHint reapplies them and logs an
 * analytics screen view when the page is shown. The page itself loads only when loadWebView is
 * called, after the view exists.
 */
package com.albeto.easytrading;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class FragmentHelp extends ThemeFragment {
	WebView webView;
	RelativeLayout rlHelp;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_help, container, false);
		try {
			MainActivity.setFontForContainer((ViewGroup) view, MainActivity.mainActivity);
			rlHelp = (RelativeLayout) view.findViewById(R.id.rlHelp);
			webView = (WebView) view.findViewById(R.id.webView);
			// A transparent WebView lets the container's theme color behind it show through.
			webView.setBackgroundColor(Color.TRANSPARENT);
			loadLayoutColor();
		} catch (Exception ex) {
		}
		return view;
	}
	
	@Override
	public void loadLayoutColor() {
		try {
			rlHelp.setBackgroundColor(MainActivity.mainActivity.colorBackgroundContent);
			webView.setBackgroundColor(Color.TRANSPARENT);
		} catch (Exception e) {
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			try {
				Tracker mTracker = ((AnalyticsApplication) MainActivity.mainActivity.getApplication()).getDefaultTracker();
				loadLayoutColor();
				mTracker.setScreenName(MainActivity.mainActivity.mTitle.getText().toString());
				mTracker.send(new HitBuilders.ScreenViewBuilder().build());
			} catch (Exception ex) {
			}
		}
	}
	public void loadWebView(){
			// Refers to an HTML file packaged in the app's assets under help.
			String url = "file:///android_asset/help/howtouse.html";
			webView.loadUrl(url);
	}
	
}
