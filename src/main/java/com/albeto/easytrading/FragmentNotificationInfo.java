/*
 * Shows a searchable list of notifications fetched from the server. onCreateView builds the list
 * around a CustomAdapter, which keeps the fragment's notificationItem list as its source and a
 * separate filtered copy for display. loadData is guarded by mIsLoadingData and asks the
 * activity's asyncT for all notifications. On the main thread it turns each JSON object into a
 * NotificationInfoItem, splitting the content at its first colon into title and body, reformatting
 * the date, and then reapplying the current search text. Typing in the search box filters rows by
 * title, and tapping a row hands that item's full JSON to the activity. setUserVisibleHint empties
 * the list and shows the spinner whenever the page becomes visible, but it does not call loadData
 * itself.
 */
package com.albeto.easytrading;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class FragmentNotificationInfo extends ThemeFragment {
	ListView mListView;

	/**
	 * Source list of parsed items; the adapter holds this same instance as its dataItem, so
	 * clearing or filling it here changes what the adapter filters from.
	 */
	ArrayList<NotificationInfoItem> notificationItem;
	CustomAdapter adapter;
	RelativeLayout rlNotificationInfo;
	View progress;
	CustomFontTextView btnCancel;
	EditText editsearch;
	/**
	 * True while a getAllNotification request is outstanding, so repeated loadData calls return
	 * early; it is reset inside the request callback.
	 */
	private Boolean mIsLoadingData = false;
	public boolean bCheckReceiverGroupFragment = false;

	public FragmentNotificationInfo() {
		// Required empty public constructor
	}

	@SuppressLint("DefaultLocale")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.layout_notification_info,
				container, false);
		try {
			MainActivity.setFontForContainer((ViewGroup) view, MainActivity.mainActivity);
			progress = (View) view.findViewById(R.id.progressBar1);
			progress.setVisibility(View.GONE);
			Resources res = getResources();

			mListView = (ListView) view.findViewById(R.id.list);
			rlNotificationInfo = (RelativeLayout) view
					.findViewById(R.id.rlNotificationInfo);
			notificationItem = new ArrayList<NotificationInfoItem>();

			// The adapter is built while notificationItem is still empty, so its display copy
			// starts empty; rows appear only after loadData fills the list and notifies the
			// adapter.
			adapter = new CustomAdapter(MainActivity.mainActivity, notificationItem, res);
			mListView.setAdapter(adapter);

			btnCancel = (CustomFontTextView) view.findViewById(R.id.cancel_Search);
			editsearch = (EditText) view.findViewById(R.id.search);
			// The cancel button hides the search box, brings back the toolbar's search icon and
			// shows every row again.
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					btnCancel.setVisibility(View.GONE);
					editsearch.setVisibility(View.GONE);
					MainActivity.mainActivity.mRightToolbarButton.setVisibility(View.VISIBLE);
					MainActivity.mainActivity.hideKeyBoard(editsearch);
					editsearch.setText("");
				}
			});
			editsearch.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable text) {
					// Every edit refilters, including the setText("") done by cancel and by
					// setUserVisibleHint; an empty or whitespace-only query brings back all rows.
					adapter.filter(text.toString());
				}

				@Override
				public void onTextChanged(CharSequence text, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence text, int start, int count, int after) {
				}
			});
		} catch (Exception ex) {

		}

		return view;
	}

	/**
	 * progress and rlNotificationInfo are null until onCreateView runs; an exception from an
	 * earlier call is caught and ignored.
	 */
	@Override
	public void loadLayoutColor() {
		try {
			rlNotificationInfo
					.setBackgroundColor(MainActivity.mainActivity.colorBackgroundContent);
			progress.setBackgroundColor(MainActivity.mainActivity.colorProgress);
		} catch (Exception es) {

		}
	}

	// clear the list and show the search button when the fragment becomes visible
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// getView() is null before onCreateView, and editsearch, progress and the adapter are only
		// assigned there.
		if (isVisibleToUser && getView() != null) {
			editsearch.setText("");
			// The spinner stays visible until loadData's callback or its not-logged-in branch
			// hides it.
			progress.setVisibility(View.VISIBLE);
			notificationItem.clear();
			adapter.notifyDataSetChanged();
			
			// The toolbar button is reset to the search icon here, but its click handler is
			// installed only in loadData.
			MainActivity.mainActivity.mRightToolbarButton.setVisibility(View.VISIBLE);
			MainActivity.mainActivity.mRightToolbarButton.setText("");
			MainActivity.mainActivity.mRightToolbarButton.setBackground(getResources()
					.getDrawable(R.drawable.if_search));
			
			
			// The screen name is the activity title text at the moment the page becomes visible.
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

	// load all notifications from the server
	public void loadData() {
		// Ignores calls while a request is in flight; the flag is cleared only when the callback
		// arrives.
		if (mIsLoadingData == true) {
			return;
		}

		// Needs a login or super admin; otherwise no request goes out.
		if (!MainActivity.mainActivity.asyncT.isLogin()
				&& !MainActivity.mainActivity.asyncT.isSuperAdmin()) {
			// is not login!!!
			if (getUserVisibleHint()) {
				// The list is emptied so rows from an earlier session do not stay on screen; the
				// error is shown only when this page is the visible one.
				MainActivity.mainActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							progress.setVisibility(View.GONE);
							notificationItem.clear();
							adapter.notifyDataSetChanged();
							MainActivity.mainActivity
									.displayAPIErrorMessage(
											"Y\u00eau c\u1ea7u \u0111\u0103ng nh\u1eadp t\u00e0i kho\u1ea3n System",
											511,
											null);
						} catch (Exception e) {

						}
					}
				});
			}
			return;
		}
		// Set before the request is issued, so a second call arriving meanwhile returns at the
		// guard above.
		mIsLoadingData = true;
		progress.setVisibility(View.VISIBLE);
		// The toolbar's search icon opens this page's search box and hides itself.
		MainActivity.mainActivity.mRightToolbarButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				btnCancel.setVisibility(View.VISIBLE);
				editsearch.setVisibility(View.VISIBLE);
				MainActivity.mainActivity.mRightToolbarButton.setVisibility(View.GONE);
			}
		});
		MainActivity.mainActivity.asyncT.getAllNotification(
				new EasyTradingApiCallback() {
					@Override
					public void onEasyTradingApiResult(int httpCode,
							final String data, final String error) {
						Log.d("TAG", "usermanagement: " + data);
						// Cleared on the callback thread before the UI work is posted, so a new
						// loadData can start while this result is still being rendered.
						mIsLoadingData = false;
						// The callback is not assumed to run on the main thread, so every view and
						// list change goes through a main-looper Handler.
						Handler handler = new Handler(
								Looper.getMainLooper());
						handler.post(new Runnable() {
							@Override
							public void run() {
								progress.setVisibility(View.GONE);

								// && binds tighter than ||, so this reads (non-empty error) or
								// (status not 200); either case shows the error and leaves the
								// current list as it is.
								if (error != null && !error.equals("")
										|| httpCode != 200) {
									MainActivity.mainActivity.displayAPIErrorMessage(
											"L\u1ed7i l\u1ea5y th\u00f4ng tin ng\u01b0\u1eddi d\u00f9ng",
											httpCode, error);
								} else {
									// ok
									try {
										// A null or empty body with status 200 leaves the existing
										// list unchanged.
										if (data != null
												&& !data.equals("")) {
											JSONArray jArray = new JSONArray(
													data);
											// Cleared only after the array parses, so a malformed
											// body keeps the old rows.
											notificationItem.clear();
											for (int i = 0; i < jArray
													.length(); i++) {
												JSONObject jsonObject = (JSONObject) jArray
														.get(i);
												NotificationInfoItem item = new NotificationInfoItem();
												item.setStrFullNotification(jsonObject
														.toString());
												// For content "Sale: 10% off", indexOf gives 4, so
												// the title becomes "Sale" and the body " 10% off",
												// whose leading space getView trims; a colon at
												// position 0 leaves index 0 and takes the default
												// branch.
												int index = 0;
												String content = jsonObject
														.getString("content");
												if (content.contains(":"))
													index = content
															.indexOf(":");

												if (index > 0) {
													item.setTitle(content
															.substring(
																	0,
																	index));
													item.setContent(content
															.substring(
																	index + 1,
																	content.length()));
												} else {
													// Content with no colon, or one that starts with a
													// colon, gets a fixed default title and keeps its
													// full text as the body.
													item.setTitle("Thông báo");
													item.setContent(content);
												}

												// Text in yyyy-MM-dd'T'HH:mm:ss form is reprinted as
												// dd/MM/yyyy HH:mm, dropping the seconds; parse
												// ignores anything after the seconds, but text not
												// matching the pattern throws ParseException.
												String dateStr = jsonObject
														.getString("date");
												DateFormat formatter = new SimpleDateFormat(
														"yyyy-MM-dd'T'HH:mm:ss");
												Date date = formatter
														.parse(dateStr);

												DateFormat formatterNew = new SimpleDateFormat(
														"dd/MM/yyyy HH:mm");
												item.setDate(formatterNew
														.format(date));

												notificationItem.add(item);
											} 
											// This refreshes the display copy only when no filter
											// is active, hence the explicit filter call after it.
											adapter.notifyDataSetChanged();
											// Reapplies the current search text; an empty one shows every item.
											adapter.filter(editsearch.getText().toString());
										}

									} catch (JSONException e) {
										// A failure on any item ends the loop there; items added
										// before it remain in notificationItem, but the adapter is
										// not notified for this result.
										e.printStackTrace();
									} catch (ParseException e) {
										e.printStackTrace();
									}
								}

							}
						});
					}
				});
	}

	/**
	 * Reads from data, the filtered copy, in getCount and getView, and rebuilds it from dataItem,
	 * the fragment's shared list; bfilter records whether a non-empty query is active.
	 */
	public class CustomAdapter extends BaseAdapter implements View.OnClickListener {

		private Activity activity;
		private ArrayList<NotificationInfoItem> data;
		private ArrayList<NotificationInfoItem> dataItem;
		public Resources res;
		private LayoutInflater inflater = null;
		public boolean bfilter = false;
		int index = 0;

		public CustomAdapter(Activity a, ArrayList<NotificationInfoItem> d,
				Resources resLocal) {

			/********** Take passed values **********/
			activity = a;
			this.dataItem = d;
			data = new ArrayList<NotificationInfoItem>();
			for (NotificationInfoItem i : dataItem) {
				data.add(i);
			}

			res = resLocal;
			/*********** Layout inflator to call external xml layout () ***********/
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		

		@SuppressLint("DefaultLocale")
		public void filter(String text) {
			// Whitespace-only queries count as empty; matching is a case-insensitive substring
			// test on the title only, so text that appears only in the body or date never matches.
			if (text.trim().equals(""))
				text = "";
			text = text.toLowerCase(Locale.getDefault());
			data.clear();
			if (text.length() == 0) {
				bfilter = false;
				data.addAll(dataItem);

			} else {
				bfilter = true;

				for (NotificationInfoItem i : dataItem) {
					if (i.getTitle().toLowerCase(Locale.getDefault())
							.contains(text)) {
						data.add(i);
					}
				}
				if (data.isEmpty()) {
					for (NotificationInfoItem i : dataItem) {
						if (i.getTitle().toLowerCase(Locale.getDefault())
								.contains(text)) {
							data.add(i);
						}
					}
					if (data.isEmpty()) {
						for (NotificationInfoItem i : dataItem) {
							if (i.getTitle().toLowerCase(Locale.getDefault())
									.contains(text)) {
								data.add(i);
							}
						}
					}
				}
			}
			notifyDataSetChanged();

		}

		
		/**
		 * When unfiltered, the display copy is rebuilt from dataItem so new items appear; when
		 * filtered it is left as is, so new items show only after filter runs again.
		 */
		@Override
		public void notifyDataSetChanged() {
			if (bfilter == false) {
				data.clear();
				for (NotificationInfoItem d : dataItem)
					data.add(d);
			}
			super.notifyDataSetChanged();
		}

		public int getCount() {

			return data.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			ViewHolder holder;
			// Recycled rows reuse the ViewHolder kept in the view tag instead of looking up the
			// text views again.
			if (convertView == null) {
				/****** Inflate cell_notification_info.xml file for each row ******/
				vi = inflater.inflate(R.layout.cell_notification_info, null);

				/****** View Holder Object to contain cell_notification_info.xml file elements ******/
				holder = new ViewHolder();
				holder.textTitle = (TextView) vi.findViewById(R.id.txtTitle);
				holder.textContent = (TextView) vi
						.findViewById(R.id.txtContent);

				holder.textDateCreated = (TextView) vi
						.findViewById(R.id.txtDateCreated);

				/************ Set holder with LayoutInflater ************/
				vi.setTag(holder);
			} else
				holder = (ViewHolder) vi.getTag();

			if (data.size() <= 0) {

			} else {
				/***** Get each Model object from Arraylist ********/

				holder.textTitle.setText(data.get(position).getTitle());

				holder.textContent.setText(data.get(position).getContent()
						.trim());
				holder.textDateCreated.setText(data.get(position).getDate());


				// Stripes follow the position in the filtered list, so rows still alternate
				// colours after filtering.
				if (position % 2 == 0) {
					vi.setBackgroundColor(MainActivity.mainActivity.colorCell1);
					// even row
				} else {
					vi.setBackgroundColor(MainActivity.mainActivity.colorCell2);
					// odd row
				}
				
				// A new listener is attached on every bind because a recycled view may now show a
				// different position.
				vi.setOnClickListener(new OnItemClickListener(position));
			}

			return vi;
		}

		@Override
		public void onClick(View v) {
			Log.v("CustomAdapter", "=====Row button clicked=====");

		}

		/**
		 * Looks up data when the row is tapped, so it opens whichever item sits at mPosition in
		 * the filtered list at that moment.
		 */
		private class OnItemClickListener implements View.OnClickListener {
			private int mPosition;

			OnItemClickListener(int position) {
				mPosition = position;
			}

			@Override
			public void onClick(View view) {
			   MainActivity.mainActivity.showPagerFormNotification(data.get(mPosition).getStrFullNotification());
			} 
		}

		/********* Create a holder Class to contain inflated xml file elements *********/
		public class ViewHolder {

			public TextView textTitle;
			public TextView textContent;
			public TextView textDateCreated;
		}
	}
	
	

}
