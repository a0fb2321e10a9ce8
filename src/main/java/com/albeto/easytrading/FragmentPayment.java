/*
 * Shows a static payment help page from the app's assets in a WebView laid over the themed
 * background. onCreateView finds the container and the WebView and makes the WebView transparent
 * so the container colour shows through; loadLayoutColor reapplies that colour and the
 * transparency. The page loads only when loadWebView is called, which needs onCreateView to have
 * run first because webView is assigned there. Each time the page becomes visible it sends an
 * analytics screen view named after the activity's current title.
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

public class FragmentPayment extends ThemeFragment {
	RelativeLayout rlPaymen;
	WebView webView;

	public FragmentPayment() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment

		View view = inflater.inflate(R.layout.layout_paymen, container, false);
		try {

			MainActivity.setFontForContainer((ViewGroup) view, MainActivity.mainActivity);
			rlPaymen = (RelativeLayout) view.findViewById(R.id.rlPaymen);
			webView = (WebView) view.findViewById(R.id.webView);
			webView.setBackgroundColor(Color.TRANSPARENT);
		} catch (Exception ex) {

		}
		return view;
	}

	@Override
	public void loadLayoutColor() {
		try {
			rlPaymen
					.setBackgroundColor(MainActivity.mainActivity.colorBackgroundContent);
			webView.setBackgroundColor(Color.TRANSPARENT);
		} catch (Exception es) {

		}
	}


	public void loadWebView() {
		webView.loadUrl("file:///android_asset/help/payment.html");
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Only the change to visible is reported, using the title text read at that moment as the
		// screen name.
		if (isVisibleToUser) {

			try {

				// analytic // Get tracker.
				Tracker t = ((AnalyticsApplication) MainActivity.mainActivity
						.getApplication()).getDefaultTracker();
				// Set screen name.
				t.setScreenName(MainActivity.mainActivity.mTitle.getText().toString());
				// Send a screen view.

				t.send(new HitBuilders.ScreenViewBuilder().build());
			} catch (Exception ex) {

			}
		}
	}

}
