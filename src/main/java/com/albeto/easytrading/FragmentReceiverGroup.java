/*
 * Shows the receiver groups fetched from the server in a list and lets the user add, rename,
 * delete or open a group. When the fragment becomes visible, setUserVisibleHint resets the state,
 * clears the list and starts a timer whose task posts loadData to the UI thread. loadData calls
 * asyncT.getReceiverGroup and rebuilds or updates cellItem from the JSON array. CustomAdapter
 * draws the rows from that same list. The add, rename and delete dialogs each call asyncT and
 * reload with loadData(true) on success. Tapping a row stops the timer and hands the group's id,
 * name and users to MainActivity before switching page.
 */
package com.albeto.easytrading;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentReceiverGroup extends ThemeFragment {

	/**
	 * Holds the same ArrayList as cellItem, so loadData only needs to mutate cellItem and then
	 * call notifyDataSetChanged.
	 */
	CustomAdapter adapter;
	ListView mListView;
	/**
	 * Backing rows for the list, filled by loadData from the "id", "name" and "users" fields of
	 * each JSON object.
	 */
	ArrayList<InvestingCellItem> cellItem;
	private double density;
	View progress;
	RelativeLayout relativeLayout;
	TextWatcher tt = null;
	private Timer mTimer = null;
	/**
	 * Timer started by createReloadDataTimer; nulled by its own task, by destroyReloadTimer and
	 * before a replacement is created.
	 */
	private Timer mTimerReloadData = null;
	private Timer mTimerHighlight = null;
	/**
	 * True while a getReceiverGroup request is outstanding; loadData returns early while it is
	 * set, so requests do not overlap.
	 */
	private Boolean mIsLoadingData = false;
	/**
	 * Passed as showProgress on the timer-driven load, so only the first load after becoming
	 * visible shows the progress bar.
	 */
	public Boolean mIsFirstLoad = true;
	/**
	 * Cleared when the user is not logged in and stays false until the fragment is made visible
	 * again, so later loadData calls only empty the list.
	 */
	private Boolean mAllowLoadData = true;

	private int afterLoadingAction = 0;
	/**
	 * Index of the tapped row, or -1 when none; reset to -1 each time the fragment becomes
	 * visible.
	 */
	public int cellItemSelected = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

		// Any failure while wiring the views is swallowed, and the root view is still returned.
		View rootView = inflater.inflate(R.layout.layout_world_markets, container, false);

		try {

			MainActivity.setFontForContainer((ViewGroup) rootView, MainActivity.mainActivity);

			MainActivity.mainActivity.btnCS.setChecked(true);

			progress = rootView.findViewById(R.id.progressBar1);
			progress.setVisibility(View.GONE);

			Resources res = getResources();
			mListView = (ListView) rootView.findViewById(R.id.list);
			relativeLayout = (RelativeLayout) rootView.findViewById(R.id.rlInvesting);

			cellItem = new ArrayList<InvestingCellItem>();
			// The adapter receives cellItem itself, not a copy, which is what keeps the list and
			// the adapter in step.
			adapter = new CustomAdapter( MainActivity.mainActivity, cellItem, res);

			mListView.setAdapter( adapter );
		} catch(Exception ex){

		}

		return rootView;
	}

	@Override
	public void loadLayoutColor(){

		try{
			// Reapplies theme colors; notifyDataSetChanged makes getView redraw rows with the
			// current alternating cell colors.
			relativeLayout.setBackgroundColor(MainActivity.mainActivity.colorBackgroundContent);
			progress.setBackgroundColor(MainActivity.mainActivity.colorProgress);
			adapter.notifyDataSetChanged();
		}catch (Exception ex){

		}

	}

	/**
	 * Cancels any earlier reload timer first, so two timers never post loads at the same time.
	 */
	private void createReloadDataTimer(){
		try{
			if(mTimerReloadData != null){
				mTimerReloadData.cancel();
				mTimerReloadData = null;
			}
		} catch(Exception ex){

		}

		mTimerReloadData = new Timer();

		TimerTask tt = new TimerTask() {
			@Override
			public void run() {

				// The task cancels and nulls its own timer when it first runs, so each call to
				// createReloadDataTimer leads to one loadData call despite the 2000 ms period.
				try{
					if(mTimerReloadData != null){
						mTimerReloadData.cancel();
						mTimerReloadData = null;
					}
				}catch (Exception ex){
					mTimerReloadData = null;
				}

				MainActivity.mainActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						// Runs on the UI thread because loadData touches views; mIsFirstLoad is
						// cleared afterwards so only this first load shows progress.
						FragmentReceiverGroup.this.loadData(FragmentReceiverGroup.this.mIsFirstLoad);
						mIsFirstLoad = false;

					}
				});

			}
		};

		mTimerReloadData.schedule(tt, 0, 2000);

	}

	public void loadData(final boolean showProgress){

		// Two guards: a load already in flight, or loading disabled after a failed login check. In
		// the disabled case the list is also emptied on the UI thread.
		if (mIsLoadingData || !mAllowLoadData){

			if(!mAllowLoadData){

				MainActivity.mainActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							progress.setVisibility(View.GONE);
							cellItem.clear();
							adapter.notifyDataSetChanged();

						}catch ( Exception e){

						}
					}
				});

			}

			return;
		}

		// The login check only blocks while the fragment is visible to the user; it disables
		// further loads and shows the message with code 511.
		if (!MainActivity.mainActivity.asyncT.isLogin() && getUserVisibleHint()) {
			mAllowLoadData = false;

			MainActivity.mainActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						progress.setVisibility(View.GONE);
						cellItem.clear();
						adapter.notifyDataSetChanged();
						MainActivity.mainActivity.displayAPIErrorMessage("Yêu cầu đăng nhập", 511, null);
					} catch (Exception ex) {

					}
				}
			});

			return;
		}

		mIsLoadingData = true;

		if (showProgress){
			progress.setVisibility(View.VISIBLE);
		}

		// The callback may arrive off the UI thread, so all view and list work is posted to a
		// main-looper Handler.
		MainActivity.mainActivity.asyncT.getReceiverGroup(new EasyTradingApiCallback() {
			@Override
			public void onEasyTradingApiResult(int code, String result, String error) {
				Log.d("TAG", "usermanagement: "+result);

				// The flag is cleared as soon as the response arrives, before the posted runnable
				// runs.
				mIsLoadingData = false;
				Handler mainHandler = new Handler(Looper.getMainLooper());

				Runnable myRunnable = new Runnable() {
					@Override
					public void run() {

						progress.setVisibility(View.GONE);

						// The && binds tighter than ||, so this is an error when the error string
						// is non-empty or when the code is not 200. For example, code 500 with a
						// null error still takes this branch.
						if (error != null && !error.equals("") || code != 200) {

							mIsLoadingData = false;

							// Only 401 and 403 empty the list and show the no-permission message;
							// other failures leave the previous rows on screen.
							if(code == 401 || code == 403){
								MainActivity.mainActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										cellItem.clear();
										adapter.notifyDataSetChanged();
										progress.setVisibility(View.GONE);
										MainActivity.mainActivity.displayAPIErrorMessage("Không có quyền xem thông tin này", code, error);
									}
								});

							}

						} else {

							if ( afterLoadingAction == 1) {
								mIsLoadingData = false;
								return;
							}

							try {

								if (result != null && !result.equals("")) {
									JSONArray jsonArray = new JSONArray(result);

									// The list is rebuilt when it is empty or when the server
									// returns a different count. With 3 rows and 3 objects, the
									// existing items are updated in place by index; with 3 rows
									// and 4 objects, all rows are recreated.
									if (cellItem.size() == 0 || cellItem.size() != jsonArray.length()) {
										cellItem.clear();
										for (int i = 0; i < jsonArray.length(); i++) {

											JSONObject alert = (JSONObject) jsonArray.get(i);
											InvestingCellItem mItem = new InvestingCellItem();

											String mID = alert.getString("id");
											String mName = alert.getString("name");
											String mStocks = alert.getString("users");

											mItem.setId(mID);
											mItem.setName(mName);
											mItem.setStocks(mStocks);

											cellItem.add(mItem);
										}
									} else {

										// In-place update relies on index j of the array matching
										// index j of cellItem, which the equal sizes ensure.
										for (int j = 0; j < jsonArray.length(); j++) {

											JSONObject alert = (JSONObject) jsonArray.get(j);
											InvestingCellItem mItem = cellItem.get(j);

											String mID = alert.getString("id");
											String mName = alert.getString("name");
											String mStocks = alert.getString("users");

											mItem.setId(mID);
											mItem.setName(mName);
											mItem.setStocks(mStocks);
										}

									}

									// Keeps MainActivity's stock list for the selected group
									// current after each refresh.
									if( cellItemSelected >= 0 ){

										MainActivity.mainActivity.preferedStocksFormStockList = adapter.data.get(cellItemSelected).getStocks();
									}

									adapter.notifyDataSetChanged();
								}

							} catch (JSONException e) {
								// A malformed response leaves the list as it was at the point the
								// parsing failed.
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}


						}

					}

				};

				mainHandler.post(myRunnable);
			}

		});
	}

	/**
	 * Shows a confirmation dialog; only the positive button sends deleteReceiverGroup for the
	 * given id.
	 */
	public void removeItem(final String idInvesting, String name){

		final String message = String.format("Xoá nhóm \"%s\"", name);
		final String textCancel = String.format("Bạn có chắc chắn muốn xoá nhóm \"%s\" không?", name);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.mainActivity);
		alertDialogBuilder.setTitle(message)
				.setMessage(textCancel)
				.setPositiveButton("Xoá", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						MainActivity.mainActivity.asyncT.deleteReceiverGroup(idInvesting, new EasyTradingApiCallback() {
							@Override
							public void onEasyTradingApiResult(int code, String result, String error) {

								MainActivity.mainActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// The same error test as in loadData applies. A failure
										// shows a dialog whose OK reloads the list with progress;
										// success reloads directly.
										if ( error != null && ! error.equals("") || code != 200){

											AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.mainActivity);
											alertDialogBuilder.setTitle(String.format("Lỗi xảy ra khi xoá nhóm \"%s\". Hãy kiểm tra kết nối mạng của bạn và thử lại sau.", name));
											alertDialogBuilder.setNegativeButton("OK",new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,int id) {
													FragmentReceiverGroup.this.loadData(true);
												}
											});

											AlertDialog alertDialog = alertDialogBuilder.create();
											alertDialog.show();
										}else{

											FragmentReceiverGroup.this.loadData(true);

										}
									}
								});

							}
						});

					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();

		alertDialog.show();
	}

	/**
	 * Asks for a new group name in a dialog with a single EditText and sends renameReceiverGroup.
	 */
	public void editItem(final String idInvesting, final String name){

		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.mainActivity);
		builder.setTitle("Đổi tên nhóm \"" + name + "\"");

		final EditText input = new EditText(MainActivity.mainActivity);
		input.setHint("Nhập tên nhóm");

		builder.setView(input);

		// Set up the buttons
		builder.setPositiveButton("Đổi tên", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				String requestName = input.getText().toString();

				// An empty name, or one equal to the current name, closes the dialog without a
				// request.
				if( requestName.equals(name) || requestName.isEmpty() ){
					return ;
				}

				MainActivity.mainActivity.asyncT.renameReceiverGroup(idInvesting, requestName, new EasyTradingApiCallback() {
					@Override
					public void onEasyTradingApiResult(int code, String result, String error) {
						MainActivity.mainActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {

								if ( error != null && ! error.equals("") || code != 200){

									AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.mainActivity);
									// The new name is read again from the input field, which still
									// holds the text that was sent.
									alertDialogBuilder.setTitle(String.format("Lỗi xảy ra khi đổi tên nhóm \"%s\" sang \"%s\". Hãy kiểm tra kết nối mạng của bạn và thử lại sau.", name, input.getText().toString()));
									alertDialogBuilder.setNegativeButton("OK",new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int id) {
											FragmentReceiverGroup.this.loadData(true);
										}
									});

									AlertDialog alertDialog = alertDialogBuilder.create();
									alertDialog.show();
								}else{

									FragmentReceiverGroup.this.loadData(true);

								}
							}
						});

					}
				});

			}
		});
		builder.setNegativeButton("Huỷ", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		builder.show();

	}

	/**
	 * Stops the reload timer; it is safe to call when no timer exists.
	 */
	private void destroyReloadTimer(){
		if(mTimerReloadData != null){
			mTimerReloadData.cancel();
			mTimerReloadData = null;
		}
	}

	@Override
	public void setUserVisibleHint(final boolean visible) {

		super.setUserVisibleHint(visible);

		try {

			// On becoming visible, loading is re-enabled, the selection is reset, the list is
			// emptied with the progress bar shown, and a fresh load is started through the timer.
			if (visible) {
				mAllowLoadData = true;
				mIsFirstLoad = true;
				cellItemSelected = -1;

				// The screen is kept on only when the setting is 0; any other value leaves the
				// window flags unchanged.
				if ( PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("settingKeepsScreenOni", 0) == 0 ) {
					if(getActivity() != null)
						MainActivity.mainActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
				progress.setVisibility(View.VISIBLE);
				cellItem.clear();
				adapter.notifyDataSetChanged();

				createReloadDataTimer();

				// Rebinds the shared toolbar button to this fragment's "add group" dialog every
				// time it becomes visible.
				MainActivity.mainActivity.mRightToolbarButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.mainActivity);
						builder.setTitle("Thêm nhóm");

						// Set up the input
						final EditText input = new EditText(MainActivity.mainActivity);
						input.setHint("Nhập tên nhóm");

						builder.setView(input);

						// Set up the buttons
						builder.setPositiveButton("Thêm nhóm", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

								String requestName = input.getText().toString();

								if( requestName.isEmpty() ){
									return;
								}

								// Check Group Name exists
								Boolean exist = false;
								// The duplicate check compares with equals against the names
								// currently loaded, so it is case-sensitive and sees only the last
								// refresh.
								for(InvestingCellItem item : FragmentReceiverGroup.this.cellItem){

									if( item.name.equals(requestName) ){

										exist = true;
										break;
									}

								}

								if( exist ){

									AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.mainActivity);
									alertDialogBuilder.setTitle(String.format("nhóm \"%s\" đã tồn tại. Hãy nhập tên khác.", input.getText().toString()));
									alertDialogBuilder.setNegativeButton("Đóng",new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int id) {
											dialog.cancel();
										}
									});

									AlertDialog alertDialog = alertDialogBuilder.create();
									alertDialog.show();

								}else{

									// Creation is sent only for a non-empty, non-duplicate name;
									// on success the list reloads with progress.
									MainActivity.mainActivity.asyncT.createReceiverGroup( requestName , new EasyTradingApiCallback() {
										@Override
										public void onEasyTradingApiResult(int code, String result, String error) {

											MainActivity.mainActivity.runOnUiThread(new Runnable() {
												@Override
												public void run() {

													if ( error != null && ! error.equals("") || code != 200){

														AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.mainActivity);
														alertDialogBuilder.setTitle(String.format("Lỗi xảy ra khi tạo nhóm \"%s\". Hãy kiểm tra kết nối mạng của bạn và thử lại sau.", input.getText().toString()));
														alertDialogBuilder.setNegativeButton("Đóng",new DialogInterface.OnClickListener() {
															public void onClick(DialogInterface dialog,int id) {
																dialog.cancel();
															}
														});

														AlertDialog alertDialog = alertDialogBuilder.create();
														alertDialog.show();

													}else{

														FragmentReceiverGroup.this.loadData(true);

													}

												}
											});

										}
									});

								}


							}
						});
						builder.setNegativeButton("Huỷ", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						});

						builder.show();

					}
				});

				// Records a screen view under the current toolbar title each time the fragment
				// becomes visible.
				Tracker t = ((AnalyticsApplication) MainActivity.mainActivity.getApplication()).getDefaultTracker();
				t.setScreenName(MainActivity.mainActivity.mTitle.getText().toString());
				t.send(new HitBuilders.ScreenViewBuilder().build());

			}
			else {
				// When hidden, keep-screen-on is cleared and the timer is stopped, so no further
				// loads start from this fragment.
				if ( getActivity() != null) {
					MainActivity.mainActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
				destroyReloadTimer();

				mIsFirstLoad = false;

			}

		} catch (Exception ex){

		}

	}

	/**
	 * Adapts the shared InvestingCellItem list to list rows and wires each row's edit, remove and
	 * open actions back to the fragment.
	 */
	public class CustomAdapter extends BaseAdapter {

		private Activity activity;
		private ArrayList<InvestingCellItem> data;
		private LayoutInflater inflater=null;
		public Resources res;
		int i=0;

		public CustomAdapter(Activity a, ArrayList<InvestingCellItem> d, Resources resLocal) {
			activity = a;
			data=d;
			res = resLocal;
			inflater = ( LayoutInflater )activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int position, View v, ViewGroup parent) {

			View vi = v;
			final ViewHolder holder;

			// Reuses recycled row views through the ViewHolder stored in the view's tag, so
			// findViewById runs only for new views.
			if(vi == null){

				vi = inflater.inflate(R.layout.cell_item_investing, null);

				holder = new ViewHolder();

				holder.tvName = (CustomFontTextView)vi.findViewById(R.id.nameLabel);
				holder.tvStocks = (CustomFontTextView)vi.findViewById(R.id.dateLabel);
				holder.btnEdit = (ImageView) vi.findViewById(R.id.btnEdit);
				holder.btnRemove = (ImageView) vi.findViewById(R.id.btnRemove);

				vi.setTag(holder);
			}
			else{

				holder=(ViewHolder)vi.getTag();
			}

			// When the list is empty, getView binds nothing and returns the row unchanged.
			if( data.size() > 0 )
			{
				holder.tvName.setText( data.get(position).getName() );
				holder.tvStocks.setText( data.get(position).getStocks() );

				// The listeners capture only the position and read data at click time, so they act
				// on whatever item occupies that index then.
				holder.btnEdit.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						editItem( data.get(position).getId(), data.get(position).getName() );

					}
				});

				holder.btnRemove.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						removeItem( data.get(position).getId(), data.get(position).getName() );

					}
				});

				// Even positions use colorCell2 and odd ones colorCell1, for example row 0
				// colorCell2 and row 1 colorCell1.
				if( position % 2 == 0 ){
					vi.setBackgroundColor(MainActivity.mainActivity.colorCell2);
				} else{
					vi.setBackgroundColor(MainActivity.mainActivity.colorCell1);
				}

				vi.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MainActivity.mainActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Stops the reload timer and records the selection before handing
								// the group's id, users and name to MainActivity and switching to
								// the group-users page.
								FragmentReceiverGroup.this.destroyReloadTimer();
								cellItemSelected = position;
								MainActivity.mainActivity.preferedStockID = data.get(position).getId();
								MainActivity.mainActivity.preferedStocksFormStockList = data.get(position).getStocks();
								MainActivity.mainActivity.preferedStocksFolderName = data.get(position).getName();
								MainActivity.mainActivity.changePage(MainActivity.PAGE_GROUP_USERS);


							}
						});
					}
				});

			}

			return vi;
		}


		/**
		 * Caches the views of one row; imageStatus is never assigned in getView.
		 */
		public class ViewHolder{

			public CustomFontTextView tvName;
			public CustomFontTextView tvStocks;
			public ImageView btnEdit;
			public ImageView btnRemove;
			public ImageView imageStatus;

		}

	}

}
