/*
 * Shows the Smart T365 list in a fragment and refreshes it from the server. onCreateView builds
 * the list and an adapter around two lists that it owns (current rows and history rows) and a
 * status map, and later updates only change those same objects in place. loadData asks
 * MainActivity.asyncT for JSON, parses it on the callback into new lists, updates the status map,
 * then swaps the rows in on the UI thread. setUserVisibleHint allows one more load each time the
 * fragment becomes visible, and it also drives the keep-screen-on flag and the adapter timer.
 * AnimationExecutor animates the height of rows as they expand or collapse.
 */
package com.albeto.easytrading;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import se.emilsjolander.stickylistheaders.ExpandableStickyListHeadersListView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class FragmentSmartT365: implementation of Smart T365
 * 
 */
public class FragmentSmartT365 extends ThemeFragment {

	ExpandableStickyListHeadersListView mListView;
	SmartT365Adapter mSmartT365Adapter;
	/**
	 * Current rows; the adapter holds this same instance, so it must be cleared and refilled,
	 * never replaced.
	 */
	ArrayList<SmartT365Item> mSmartT365Item;
	/**
	 * Rows that are done and dated on another day; like the current list, it is shared with the
	 * adapter.
	 */
	ArrayList<SmartT365Item> mSmartT365ItemHistory;

	View root;
	ViewGroup rootContainer;
	LayoutInflater rootInflater;
	View progress;
	RelativeLayout rlSmartT365;

	/**
	 * Remembers each view's first measured height, so later animations reuse it even when the view
	 * was left at height 0 or GONE. Weak keys let views that are no longer used be dropped.
	 */
	WeakHashMap<View, Integer> mOriginalViewHeightPool = new WeakHashMap<View, Integer>();

	/**
	 * Set while a request is in flight, so overlapping calls to loadData return at once.
	 */
	private Boolean mIsLoadingData = false;

	/**
	 * Maps a row id to a status code shared with the adapter. The code's value mod 20 is the last
	 * targetDone seen for that row, and a value of 400 or more marks a change.
	 */
	HashMap<String, Integer> mapStatus = new HashMap<String, Integer>();
	public Boolean mIsFirstLoad = true;
	/**
	 * Cleared after a login failure, a 401 or a 403, and set again whenever the fragment becomes
	 * visible, so each visit retries at most once after such a failure.
	 */
	private Boolean mAllowLoadData = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.layout_smat_t365, container, false);
		this.rootInflater = inflater;
		this.rootContainer = container;

		try {

			MainActivity.setFontForContainer((ViewGroup) root,
					MainActivity.mainActivity);
			progress = root.findViewById(R.id.progressBar1);
			progress.setVisibility(View.GONE);
			rlSmartT365 = (RelativeLayout) root.findViewById(
					R.id.rlSmartT365);

			mListView = (ExpandableStickyListHeadersListView) root
					.findViewById(R.id.list);

			// set animation executor
			mListView.setAnimExecutor(new AnimationExecutor());
			mSmartT365Item = new ArrayList<SmartT365Item>();
			mSmartT365ItemHistory = new ArrayList<SmartT365Item>();

			// The adapter receives the live lists and the status map, so every later refresh is a
			// clear and addAll on them followed by notifyDataSetChanged.
			mSmartT365Adapter = new SmartT365Adapter(getContext(),
					mListView, mSmartT365Item, mSmartT365ItemHistory,
					mapStatus,false);
			
			mListView.setAdapter(mSmartT365Adapter);

		} catch (Exception ex) {
		}

		return root;
	}

	/**
	 * Loads the layout color.
	 */
	
	@Override
	public void loadLayoutColor(){
		try {

			rlSmartT365.setBackgroundColor(MainActivity.mainActivity.colorBackgroundContent);
			mListView.setBackgroundColor(MainActivity.mainActivity.colorBackgroundContent);
			progress.setBackgroundColor(MainActivity.mainActivity.colorProgress);
			
			// Rebinds the rows so that they pick up the new colors as well.
			mSmartT365Adapter.notifyDataSetChanged();

		} catch (Exception e) {
		}
	}
	

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		if (isVisibleToUser) {
			// fragment visible
			
			//When we come to this fragment, allow for this fragment to load data one time again.
			this.mAllowLoadData = true;
			
			// The screen is kept on only while the setting is 0, which is also its default when
			// the setting is missing.
			if (getActivity() != null && PreferenceManager.getDefaultSharedPreferences(getActivity())
					.getInt("settingKeepsScreenOni", 0) == 0) {
				if (getActivity() != null) {
					MainActivity.mainActivity.getWindow().addFlags(
							WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}

			// GA
			try {
				// The screen view is named after the current title text, and analytics failures
				// are ignored.
				Tracker t = ((AnalyticsApplication) MainActivity.mainActivity
						.getApplication()).getDefaultTracker();
				t.setScreenName(MainActivity.mainActivity.mTitle.getText()
						.toString());
				t.send(new HitBuilders.ScreenViewBuilder().build());

			} catch (Exception ex) {
			}

		} else {
			// fragment not visible
			if (getActivity() != null) {
				// Hiding the fragment always clears the flag, whatever the setting says.
				MainActivity.mainActivity.getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}

		}

		// Null until onCreateView has built the adapter; the timer runs only while the fragment is
		// visible.
		if (mSmartT365Adapter != null) {
			mSmartT365Adapter.startStopTimer(isVisibleToUser);
		}

	}
	
	
	public void loadData(final boolean bShowProgress) {
		// Returns without any work if a load is already running or loading has been disabled until
		// the next visit.
		if(mIsLoadingData || !mAllowLoadData){
			return;
		}

		// When logged out and visible, the shown rows are cleared and a login message is shown,
		// and further loads wait for the next visit.
		if (MainActivity.mainActivity.asyncT.isLogin() == false && getUserVisibleHint()) {
			
			mAllowLoadData = false;
			
			// clear data
			MainActivity.mainActivity.runOnUiThread(new Runnable() {
				public void run() {
					progress.setVisibility(View.GONE);
					mSmartT365Item.clear();
					mSmartT365ItemHistory.clear();
					mSmartT365Adapter.notifyDataSetChanged();

					MainActivity.mainActivity
							.displayAPIErrorMessage(
									"Yêu cầu đăng nhập",
									511, null);
				}
			});
			return;
		}

		// Every callback path below resets this flag, so a failed request does not block later
		// loads.
		mIsLoadingData = true;
		if (bShowProgress) {
			progress.setVisibility(View.VISIBLE);

		}

		MainActivity.mainActivity.asyncT
				.getSmartT365(new EasyTradingApiCallback() {

					@Override
					public void onEasyTradingApiResult(int httpCode,
							String jsonResult, String errorMessage) {
						if ((errorMessage != null && !errorMessage.equals(""))
								|| httpCode != 200) {
							mIsLoadingData = false;
							
							// Auth failures stop further attempts until the fragment is shown
							// again, while other errors may be retried by the next call.
							if(httpCode == 401 || httpCode == 403){
								mAllowLoadData = false;
							}
							MainActivity.mainActivity.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									mSmartT365Item.clear();
									mSmartT365ItemHistory.clear();
									mSmartT365Adapter.notifyDataSetChanged();
									progress.setVisibility(View.GONE);
									MainActivity.mainActivity
											.displayAPIErrorMessage(
													"Lỗi lấy thông tin Smart T365", httpCode,
													errorMessage);
								}
							});
							
							return;
						} else if (jsonResult == null || jsonResult.equals("")) {
							mIsLoadingData = false;
							MainActivity.mainActivity.runOnUiThread(new Runnable() {
								public void run() {
									progress.setVisibility(View.GONE);
								}
							});
							return;
						}

						// Rows are read into these lists, which replace the shown ones on the UI
						// thread below. A missing key or bad date throws out of the loop, so only
						// the rows read before it remain, and the adapter is still refreshed.
						final ArrayList<SmartT365Item> newItems = new ArrayList<SmartT365Item>();
						final ArrayList<SmartT365Item> newHistory = new ArrayList<SmartT365Item>();
						try {
							JSONArray jsArr = new JSONArray(jsonResult);

							// put data to newItems
							for (int i = 0; i < jsArr.length(); i++) {
								JSONObject jsObj = (JSONObject) jsArr.get(i);
								SmartT365Item item = new SmartT365Item();
								item.setStockID(jsObj.getString("stockName"));
								item.setPriceBuy(jsObj.getDouble("price"));
								item.setMarketID(jsObj.getString("market"));
								item.setPriceBuyLow(jsObj.getDouble("priceLow"));
								item.setPriceBuyHigh(jsObj
										.getDouble("priceHigh"));
								item.setPriceCurrent(jsObj
										.getDouble("priceCurrent"));
								item.setPriceCurrentCeil(jsObj
										.getDouble("priceCurrentCeil"));
								item.setSellPrice(jsObj.getDouble("sellPrice"));
								item.setPriceCurrentFloor(jsObj
										.getDouble("priceCurrentFloor"));
								item.setTaget1(jsObj.getDouble("target1"));
								item.setTaget2(jsObj.getDouble("target2"));
								item.setTaget3(jsObj.getDouble("target3"));
								item.setTagetDone(jsObj.getInt("targetDone"));
								item.setID(jsObj.getString("id"));
								item.setPriceCurrentReference(jsObj.getDouble("priceCurrentReference"));
								item.setbFragmentAd(false);
								String updateTimeNow = jsObj
										.getString("doneDate");
								// The pattern has no zone, so times are read in the device's
								// default time zone, and a bad date raises ParseException.
								SimpleDateFormat dateFormat = new SimpleDateFormat(
										"yyyy-MM-dd'T'HH:mm:ss");
								item.setDoneDate(dateFormat
										.parse(updateTimeNow));
								updateTimeNow = jsObj.getString("issueDate");
								dateFormat = new SimpleDateFormat(
										"yyyy-MM-dd'T'HH:mm:ss");
								item.setStartDate(dateFormat
										.parse(updateTimeNow));
								
								boolean bAdded = false;
								// Rows with targetDone below 7 are always current. Rows at 7 or
								// above stay current only when printDifference between the done
								// date and now returns 0, and otherwise go to history.
								if (item.getTagetDone() < 7) {
									newItems.add(item);
									bAdded = true;
								} else {
									Date dateOfServer = new Date(
											System.currentTimeMillis());
									// compare date
									long distant = MainActivity.mainActivity
											.printDifference(item.getDoneDate(),
													dateOfServer);
									if (distant == 0) {
										newItems.add(item);
										bAdded = true;
									} else {
										newHistory.add(item);
									}
								}
								
								// Only current rows get a status, and history rows are left out of
								// the map.
								if(bAdded){
									// save status
									if (mapStatus.containsKey(item.getID())) {
										// Adding 400 leaves the value mod 20 unchanged, so this
										// compares with the last targetDone seen. For example, a
										// stored 403 with a new targetDone of 3 gives 403 % 20 = 3
										// and is kept, while a new targetDone of 4 stores 404.
										if (mapStatus.get(item.getID()) % 20 != item
												.getTagetDone()) {
											mapStatus
													.put(item.getID(),
															item.getTagetDone()+400);// Xu ly khi doi trạng thai Targetdone
										}
									} else {
										// On a first load, a row whose issue date and done date
										// are both at least 300000 ms (five minutes) old is stored
										// without the marker. A row issued two minutes ago with
										// targetDone 2 is stored as 402 instead.
										if (mIsFirstLoad) {
											Date StartDate = item.getStartDate();
											Date DoneDate = item.getDoneDate();
											Date CurrentDate = new Date();
											long startDate = CurrentDate.getTime() - StartDate
													.getTime();
											long doneDate = CurrentDate.getTime() - DoneDate
													.getTime();
											if (startDate >= 300000
													&& doneDate >= 300000) {
												mapStatus.put(item.getID(),
														item.getTagetDone());
											} else {
												mapStatus.put(item.getID(),
														item.getTagetDone()+400);// Xu ly khi doi trạng thai Targetdone
											}
										} else {
											// A row that first appears after the first load is
											// always stored with the marker.
											mapStatus.put(item.getID(),
													item.getTagetDone()+400);// Xu ly khi doi trạng thai Targetdone
										}
									}
								}
								
							}
							// remove red color when cell off SmartT365
							Iterator<Map.Entry<String, Integer>> statusIterator = mapStatus
									.entrySet().iterator();
							// Each status entry is checked against every current row, and it is
							// removed when no row has its id. History rows therefore lose their
							// entry.
							while (statusIterator.hasNext()) {
								Map.Entry<String, Integer> entry = statusIterator.next();
								boolean all = true;
								for (SmartT365Item item : newItems) {
									all = true;
									if (item.getID().equals(entry.getKey())) {
										all = false;
										break;
									}
								}
								if (all){
									statusIterator.remove();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (ParseException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The lists are swapped on the UI thread, because the adapter reads them
						// there.
						mIsLoadingData = false;
						MainActivity.mainActivity.runOnUiThread(new Runnable() {
							public void run() {
								progress.setVisibility(View.GONE);
								mSmartT365Item.clear();
								mSmartT365Item.addAll(newItems);
								mSmartT365ItemHistory.clear();
								mSmartT365ItemHistory.addAll(newHistory);
								mSmartT365Adapter.notifyDataSetChanged();
							}
						});
					}
				});

	}

	/**
	 * The AnimationExecutor class which is for the ExpandableStickyListHeaders
	 * 
	 */
	class AnimationExecutor implements
			ExpandableStickyListHeadersListView.IAnimationExecutor {

		/* (non-Javadoc)
		 * @see com.albeto.stickylistheaders.ExpandableStickyListHeadersListView.IAnimationExecutor#executeAnim(android.view.View, int)
		 */
		@Override
		public void executeAnim(final View target, final int animType) {
			// animType 0 expands, 1 collapses
			if (animType == 0
					&& target.getVisibility() == View.VISIBLE) {
				return;
			}
			if (1 == animType
					&& target.getVisibility() != View.VISIBLE) {
				return;
			}

			// The height is measured only the first time, while the view is laid out. For example,
			// a row 120 px high collapses from 120 to 0, and on its next expand it grows from 0
			// back to the stored 120.
			if (mOriginalViewHeightPool.get(target) == null) {
				mOriginalViewHeightPool.put(target, target.getHeight());
			}
			final int viewHeight = mOriginalViewHeightPool.get(target);
			float animStartY = animType == 0 ? 0f
					: viewHeight;
			float animEndY = animType == 0 ? viewHeight
					: 0f;
			final ViewGroup.LayoutParams lp = target.getLayoutParams();
			ValueAnimator animator = ValueAnimator.ofFloat(animStartY,
					animEndY);
			// Each expand or collapse lasts 200 ms.
			animator.setDuration(200);
			// The view is made visible before the animation starts, so an expanding row grows from
			// height 0 and a collapsing row is seen shrinking.
			target.setVisibility(View.VISIBLE);
			animator.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {

				}

				@Override
				public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {

				}

				@Override
				public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
					if (animType == 0) {
						target.setVisibility(View.VISIBLE);
					} else {
						target.setVisibility(View.GONE);
					}
					// Restores the full height after the animation ends, so a collapsed (GONE)
					// view does not keep height 0 when it is next shown.
					target.getLayoutParams().height = viewHeight;

				}

				@Override
				public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {

				}
			});
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					Float value = (Float) animation.getAnimatedValue();
					// Each frame cuts the animated float down to whole pixels.
					lp.height = value.intValue();
					target.setLayoutParams(lp);
					target.requestLayout();

				}
			});
			animator.start();

		}

	}

}
