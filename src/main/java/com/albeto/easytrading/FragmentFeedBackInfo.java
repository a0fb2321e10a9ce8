/*
 * Shows one feedback entry's sender name, email, phone and message on a themed screen.
 * onCreateView binds the views into fields, hides the progress indicator and applies the shared
 * activity's colors. setUserVisibleHint reapplies those colors and sends an analytics screen view
 * each time the page becomes visible. setViewData fills the bound text views, so it needs
 * onCreateView to have run first.
 */
package com.albeto.easytrading;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class FragmentFeedBackInfo extends ThemeFragment {
	ScrollView scroll;
	LinearLayout ll;
	TextView tvUserName, tvUserEmail, tvUserPhone, tvMess;
	/**
	 * Holds the last item passed to setViewData and stays null until then.
	 */
	FeedBackItem mDataItem = null;
	RelativeLayout rlAdmin;
	View progress;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_feedback_info, container, false);
		// Exceptions here are swallowed and the view is still returned, so fields after a failing
		// lookup stay unassigned.
		try {
			MainActivity.setFontForContainer((ViewGroup) view, MainActivity.mainActivity);
			progress = view.findViewById(R.id.progressBar1);
			progress.setVisibility(View.GONE);
			scroll = (ScrollView) view.findViewById(R.id.scrollFeedBackInfo);
			ll = (LinearLayout) view.findViewById(R.id.llFeedBackInfo);
			rlAdmin = (RelativeLayout) view.findViewById(R.id.rlAdmin);
			tvUserName = (TextView) view.findViewById(R.id.txtUserName);
			tvUserEmail = (TextView) view.findViewById(R.id.txtUserEmail);
			tvUserPhone = (TextView) view.findViewById(R.id.txtUserPhone);
			tvMess = (TextView) view.findViewById(R.id.txtMess);
			loadLayoutColor();
		} catch (Exception ex) {
		}
		return view;
	}
	
	@Override
	public void loadLayoutColor() {
		try {
			// A failure on any call skips the remaining color settings in this block.
			scroll.setBackgroundColor(MainActivity.mainActivity.colorBackgroundContent);
			ll.setBackgroundColor(MainActivity.mainActivity.colorBackgroundContent);
			progress.setBackgroundColor(MainActivity.mainActivity.colorProgress);
			rlAdmin.setBackgroundColor(MainActivity.mainActivity.colorCell2);
		} catch (Exception e) {
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			try {
				// If getting the tracker fails, the catch also skips the color refresh below.
				Tracker mTracker = ((AnalyticsApplication) MainActivity.mainActivity.getApplication()).getDefaultTracker();
				loadLayoutColor();
				// The screen name is whatever the activity title shows at this moment.
				mTracker.setScreenName(MainActivity.mainActivity.mTitle.getText().toString());
				mTracker.send(new HitBuilders.ScreenViewBuilder().build());
			} catch (Exception ex) {
			}
		}
	}
	
	/**
	 * Unlike the other methods, exceptions are not caught here.
	 */
	public void setViewData(FeedBackItem item) {
		mDataItem = item;
		tvUserName.setText(item.getUserName());
		tvUserEmail.setText(item.getUserEmail());
		tvUserPhone.setText(item.getUserPhone());
		tvMess.setText(item.getContent());

	}
	
}
