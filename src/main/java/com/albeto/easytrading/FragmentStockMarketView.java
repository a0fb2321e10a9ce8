/*
 * Lists market-overview entries for the stock held in stock_detail_info_id and for a given member.
 * loadDataList clears the list, shows the progress view, and asks asyncT for the entries. The
 * reply is parsed on the main looper from a JSON array into CellItemMarketOverView objects, which
 * MarketOverViewAdapter displays. mIsLoadingData drops a call made while a request is outstanding,
 * and a visible fragment with no login shows an error instead of loading.
 */
package com.albeto.easytrading;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentStockMarketView extends ThemeFragment {

	View root;
	LayoutInflater rootInflater;
	ViewGroup rootContainer;

	public ArrayList<CellItemMarketOverView> arrayList;
	public MarketOverViewAdapter customAdapter;
	public ListView mList;

	/**
	 * This flag is true from the request until its callback arrives, or until an exception in
	 * loadDataList resets it.
	 */
	private Boolean mIsLoadingData = false;
	public Boolean mIsFirstLoad = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		root = inflater.inflate(R.layout.layout_stock_market_view, container,
				false);
		rootInflater = inflater;
		rootContainer = container;
		try {
			MainActivity.setFontForContainer((ViewGroup) root,
					MainActivity.mainActivity);

			mList = (ListView) root.findViewById(R.id.listTab2);
			arrayList = new ArrayList<CellItemMarketOverView>();

			// The adapter wraps arrayList itself, so clearing or filling that list and then
			// notifying refreshes the view.
			customAdapter = new MarketOverViewAdapter(
					MainActivity.mainActivity, arrayList, true);
			mList.setAdapter(customAdapter);

			resetColor();
		} catch (Exception ex) {
		}
		return root;
	}

	public void resetColor() {
		try {
			RelativeLayout rlTab1 = (RelativeLayout) root
					.findViewById(R.id.rlTab1);
			rlTab1
					.setBackgroundColor(MainActivity.mainActivity.colorBackgroundContent);
		} catch (Exception ex) {
		}
	}

	@Override
    public void loadLayoutColor(){
        resetColor();
    }

	public void loadDataList(final View progress, int memberID) {
		try {
			resetColor();
			// A second call made while a request is pending is ignored, not queued.
			if (mIsLoadingData == true) {
				return;
			}
			// The login error appears only when the fragment is visible to the user. A hidden
			// fragment without a login still goes on to send the request.
			if (MainActivity.mainActivity.asyncT.isLogin() == false
					&& this.getUserVisibleHint()) {
				MainActivity.mainActivity.runOnUiThread(new Runnable() {
					public void run() {
						{
							progress.setVisibility(View.GONE);
							arrayList.clear();
							customAdapter.notifyDataSetChanged();

							MainActivity.mainActivity.displayAPIErrorMessage(
									"Yêu cầu đăng nhập",
									511, null);
						}
					}
				});
				return;
			}

			// Clearing the list before the request leaves it empty whenever the reply fails to
			// parse.
			if (arrayList != null) {
				arrayList.clear();
				customAdapter.notifyDataSetChanged();
			}
			progress.setVisibility(View.VISIBLE);
			mIsLoadingData = true;
			MainActivity.mainActivity.asyncT
					.enterSearchMarketOverView(
							MainActivity.mainActivity.stock_detail_info_id,
							memberID, new EasyTradingApiCallback() {

								@Override
								public void onEasyTradingApiResult(int code,
										final String result, String exception) {
									// The flag is cleared before the error check, so even a failed
									// reply allows the next load.
									mIsLoadingData = false;

									if (exception != null || result == null
											|| result.equals("null")
											|| (code != 200 && code != 201)) {
										mIsLoadingData = false;
										Log.e("Tag", "finished: error"
												+ exception + " .code:" + code
												+ " .result:" + result);

									}

									Handler mainHandler = new Handler(
											Looper.getMainLooper());

									mainHandler.post(new Runnable() {
										@Override
										public void run() {
											{

												// The progress view is hidden first, whatever the
												// reply holds.
												progress
														.setVisibility(View.GONE);
												try {
													JSONArray jsonArray = new JSONArray(
															result);

													// The list is cleared again because entries may have
													// been added between the request and this reply.
													arrayList.clear();

													for (int i = 0; i < jsonArray
															.length(); i++) {
														JSONObject jObject = (JSONObject) jsonArray
																.get(i);
														CellItemMarketOverView item = new CellItemMarketOverView();

														// getString and getInt throw on a missing key, which
														// ends the loop at that item; the catch below then
														// notifies the adapter.
														item.setId(jObject
																.getString("id"));
														item.setDate(jObject
																.getString("date"));
														item
																.setContent(jObject
																		.getString("content"));
														item
																.setTitle(jObject
																		.getString("title"));
														item
																.setSource(jObject
																		.getString("source"));
														item
																.setTags(jObject
																		.getString("tags"));
														item
																.setPinOnTop(jObject
																		.getInt("pinOnTop"));

														arrayList.add(item);
													}

													// A reply of "null" or any other non-array makes the
													// JSONArray constructor throw. The list then stays
													// empty, and the adapter is still notified.
													customAdapter
															.notifyDataSetChanged();

												} catch (JSONException e) {
													customAdapter.notifyDataSetChanged();
													e.printStackTrace();
												} catch (Exception e) {
													customAdapter.notifyDataSetChanged();
													e.printStackTrace();
												}
											}
										}
									});

								}
							});

		} catch (Exception ex) {
			// Any failure while starting the request clears the flag, so a later call can try
			// again.
			mIsLoadingData = false;
		}
	}

}
