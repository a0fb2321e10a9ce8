/*
 * Shows the user's portfolio folders in a list and lets the user add, rename, delete and open
 * them. When the page becomes visible, setUserVisibleHint clears the list, shows progress and
 * starts a timer whose task calls loadData on the UI thread. loadData asks asyncT.getPortfolio for
 * a JSON array and fills cellItem, which CustomAdapter holds by reference and renders. The add,
 * rename and delete dialogs each call an asyncT method and then reload through loadData(true). The
 * flags mIsLoadingData and mAllowLoadData gate loadData, and tapping a row copies the chosen
 * folder into fields of MainActivity.mainActivity before changing page.
 */
package com.albeto.easytrading;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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

/**
 * Extends ThemeFragment and overrides loadLayoutColor so theme colors can be reapplied. Nearly all
 * UI work reaches the activity through the static MainActivity.mainActivity rather than
 * getActivity().
 */
public class FragmentInvesting extends ThemeFragment {

    ListView mListView;
    CustomAdapter adapter;
    View progress;
    public RelativeLayout rlInvesting;
    /**
     * Backing list for the ListView. CustomAdapter holds this same ArrayList, so every change here
     * must be followed by adapter.notifyDataSetChanged() on the UI thread.
     */
    ArrayList<InvestingCellItem> cellItem;
    TextWatcher tt = null;
    private Timer mTimer = null;
    /**
     * Set by createReloadDataTimer and null when no load is pending. destroyReloadTimer cancels it
     * when the page is hidden or a row is opened.
     */
    private Timer mTimerReloadData = null;
    private Timer mTimerHighlight = null;
    /**
     * True from the moment a getPortfolio request is sent until its callback runs, so overlapping
     * loadData calls return early instead of sending a second request.
     */
    private Boolean mIsLoadingData = false;
    /**
     * The timer task passes this as the show-progress argument of loadData and then clears it. It
     * is reset to true each time the page becomes visible.
     */
    public Boolean mIsFirstLoad = true;
    private double density;
    /**
     * Set false when loadData finds the user not logged in while the page is visible. After that,
     * each loadData call only empties the list until setUserVisibleHint(true) sets it back to
     * true.
     */
    private Boolean mAllowLoadData = true;
    /**
     * When this is 1, a successful response is dropped without touching the list. Nothing in this
     * class assigns it after its declaration, so here it stays 0.
     */
    private int afterLoadingAction = 0;
    /**
     * Index in cellItem of the row last opened, or -1 for none. loadData uses it to refresh
     * MainActivity's stock list for that folder.
     */
    public int cellItemSelected = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container. The ListView and progress bar found in it
        // are kept in fields that later methods use.
        View view = inflater.inflate(R.layout.layout_world_markets, container, false);

        // Any exception during setup is swallowed, so the view is always returned. Fields left
        // null then make later calls throw, and those callers also catch and ignore exceptions.
        try {
            //Font
            MainActivity.setFontForContainer((ViewGroup) view, MainActivity.mainActivity);

            //Hightlight Config Function
            MainActivity.mainActivity.btnCS.setChecked(true);

            //Progress
            progress = view.findViewById(R.id.progressBar1);
            // Hidden here. setUserVisibleHint and loadData show it while a request is pending.
            progress.setVisibility(View.GONE);

            Resources res = getResources();
            mListView = (ListView) view.findViewById(R.id.list);
            rlInvesting = (RelativeLayout) view.findViewById(R.id.rlInvesting);


            //init cell item array
            cellItem = new ArrayList<InvestingCellItem>();
            // The adapter receives cellItem itself, because the constructor only stores the
            // reference. Filling cellItem in loadData is therefore what fills the list.
            adapter = new CustomAdapter(MainActivity.mainActivity, cellItem, res);
            mListView.setAdapter(adapter);
        } catch (Exception e) {

        }
        return view;

    }

    @Override
    public void loadLayoutColor() {
        // Reapplies theme colors. notifyDataSetChanged makes getView run again, so the alternating
        // row colors pick up the current colorCell1 and colorCell2.
        try {
            rlInvesting.setBackgroundColor(MainActivity.mainActivity.colorBackgroundContent);

            progress.setBackgroundColor(MainActivity.mainActivity.colorProgress);

            adapter.notifyDataSetChanged();
        } catch (Exception e) {

        }
    }

    /**
     * Replaces any existing reload timer with a new one and schedules a task at delay 0 with a
     * 2000 ms period. The task cancels and nulls the timer at the start of its first run. A run
     * that cancels its own Timer is that Timer's last, so each call yields one loadData call
     * rather than a repeating one.
     */
    private void createReloadDataTimer() {
        //set the schedule function and rate
        try {
            if (mTimerReloadData != null) {
                mTimerReloadData.cancel();
                mTimerReloadData = null;
            }
        } catch (Exception e) {

        }

        mTimerReloadData = new Timer();
        TimerTask timerTaskObj = new TimerTask() {
            public void run() {

                try {
                    if (mTimerReloadData != null) {
                        mTimerReloadData.cancel();
                        mTimerReloadData = null;
                    }
                } catch (Exception e) {
                    mTimerReloadData = null;
                }

                // TimerTask runs on the Timer's own thread, so loadData and the flag update are
                // moved to the UI thread. The first call after the page becomes visible passes
                // true and shows the progress bar.
                MainActivity.mainActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        loadData(mIsFirstLoad);
                        // Cleared after the call, so a later run of loadData from this path would
                        // not show the progress bar.
                        mIsFirstLoad = false;

                    }
                });
            }
        };

        //schedule the timer, to wake up every 2 seconds
        mTimerReloadData.schedule(timerTaskObj, 0, 2000);
    }

    /**
     * Fetches the portfolio list and merges it into cellItem. It returns early while a request is
     * in flight or loading is disabled. When the user is not logged in and the page is visible, it
     * disables loading and shows an error instead. The network call is asynchronous, so the list
     * changes later, from the callback.
     */
    public void loadData(final boolean pIsShowProgress) {
        //show the progress bar while loading the list
        if (mIsLoadingData || mAllowLoadData == false) {

            // When loading is disabled, the list is emptied and the progress bar hidden. When only
            // a request is in flight, nothing changes.
            if (mAllowLoadData == false) {
                MainActivity.mainActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {


                            progress.setVisibility(View.GONE);
                            cellItem.clear();
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                        }

                    }
                });
            }


            return;
        }


        // A hidden page falls through this check and still sends the request even when not logged
        // in. Setting mAllowLoadData false sends later calls straight to the emptying branch
        // above, so the 511 message appears once per visible period.
        if (!(MainActivity.mainActivity.asyncT.isLogin()) && getUserVisibleHint()) {
            //display error message


            mAllowLoadData = false;
            MainActivity.mainActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {


                        progress.setVisibility(View.GONE);
                        cellItem.clear();
                        adapter.notifyDataSetChanged();
                        MainActivity.mainActivity.displayAPIErrorMessage("Yêu cầu đăng nhập", 511, null);
                    } catch (Exception e) {
                    }

                }
            });


            return;
        }

        // Set just before the request. The callback clears it before any branch runs, so both the
        // success and error paths re-enable loading.
        mIsLoadingData = true;

        //show progress bar
        if (pIsShowProgress) {
            // Shown only when requested. The posted block hides it in every outcome.
            progress.setVisibility(View.VISIBLE);
        }

        MainActivity.mainActivity.asyncT.getPortfolio(new EasyTradingApiCallback() {
            @Override
            public void onEasyTradingApiResult(final int httpCode, final String newsJson, final String error) {

                Log.d("TAG", "usermanagement: " + newsJson);
                // Cleared on the callback thread before posting, so a new loadData may start while
                // this response is still waiting to be applied.
                mIsLoadingData = false;

                // The callback thread is not assumed to be the UI thread, so all view and list
                // work is posted to the main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        progress.setVisibility(View.GONE);
                        // A non-empty error string or any status other than 200 counts as failure.
                        // Only 401 and 403 clear the list and show a message; other failures leave
                        // the previous rows on screen.
                        if ((error != null && !error.equals("")) || httpCode != 200) {


                            mIsLoadingData = false;

                            if (httpCode == 401 || httpCode == 403) {

                                // This block is already on the main thread, so runOnUiThread runs
                                // it at once instead of queueing it.
                                MainActivity.mainActivity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        cellItem.clear();
                                        adapter.notifyDataSetChanged();
                                        progress.setVisibility(View.GONE);


                                        MainActivity.mainActivity.displayAPIErrorMessage("Không có quyền xem thông tin này", httpCode, error);
                                    }
                                });


                            }
                        } else {
                            //display list of category
                            if (afterLoadingAction == 1) {
                                mIsLoadingData = false;
                                return;
                            }

                            try {
                                // A null or empty body leaves the list untouched and skips
                                // notifyDataSetChanged.
                                if ((newsJson != null) && (!newsJson.equals(""))) {
                                    // looping through all albums and adding them to the list
                                    JSONArray albums = new JSONArray(newsJson);
                                    // Rebuilds the list when it is empty or the count differs;
                                    // otherwise it updates each existing item in place by index.
                                    // Example: 3 rows shown and 3 objects returned reuses the 3
                                    // items, while 3 rows and 4 objects clears the list and adds 4
                                    // new items. Each object needs id, name, ownerId and stocks,
                                    // or getString throws a JSONException that is caught below and
                                    // can leave a partly rebuilt list without a refresh.
                                    if (cellItem.size() == 0 || cellItem.size() != albums.length()) {
                                        cellItem.clear();
                                        for (int i = 0; i < albums.length(); i++) {
                                            JSONObject c = null;
                                            c = (JSONObject) albums.get(i);

                                            InvestingCellItem item = new InvestingCellItem();

                                            String id = c.getString("id");
                                            String name = c.getString("name");
                                            String ownerId = c.getString("ownerId");
                                            String stocks = c.getString("stocks");

                                            item.setId(id);
                                            item.setName(name);
                                            item.setOwnerId(ownerId);
                                            item.setStocks(stocks);

                                                cellItem.add(item);
                                        }
                                    } else {
                                        // On the same-count path, items are matched purely by
                                        // position. If the server reorders folders, each existing
                                        // item object simply receives different data.
                                        for (int i = 0; i < albums.length(); i++) {
                                            JSONObject c = null;
                                            c = (JSONObject) albums.get(i);

                                            InvestingCellItem item = cellItem.get(i);

                                            String id = c.getString("id");
                                            String name = c.getString("name");
                                            String ownerId = c.getString("ownerId");
                                            String stocks = c.getString("stocks");

                                            item.setId(id);
                                            item.setName(name);
                                            item.setOwnerId(ownerId);
                                            item.setStocks(stocks);
                                        }
                                    }

                                    // Keeps MainActivity's stock list for the opened folder
                                    // current. adapter.data is the same list as cellItem, so this
                                    // reads the item just written. An index no longer in range
                                    // throws, and the generic handler below catches it, which also
                                    // skips the refresh.
                                    if (cellItemSelected >= 0) {
                                        MainActivity.mainActivity.preferedStocksFormStockList = adapter.data.get(cellItemSelected).getStocks();
                                    }

                                    adapter.notifyDataSetChanged();
                                }

                            } catch (final JSONException e) {
                                // Parse errors are only printed, and the list keeps whatever state
                                // it had reached.
                                e.printStackTrace();


                            } catch (Exception ex) {
                                ex.printStackTrace();

                            }

                        }


                    }
                });

            }
        });


    }

    /**
     * Asks for confirmation, then deletes the folder with the given id through
     * asyncT.deletePortfolio. After success the list reloads at once. After failure an error
     * dialog appears, and its OK button reloads. Cancel does nothing.
     */
    public void removeItem(final String idInvesting, final String name) {

        String title = String.format("Xoá danh mục \"%s\"", name);
        String message = String.format("Bạn có chắc chắn muốn xoá danh mục \"%s\" không?", name);
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.mainActivity);
        builder.setTitle(title).setMessage(message).setPositiveButton("Xoá", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                MainActivity.mainActivity.asyncT.deletePortfolio(idInvesting, new EasyTradingApiCallback() {
                    @Override
                    public void onEasyTradingApiResult(final int httpCode, final String newsJson, final String error) {
                        // Dialogs are built and shown on the UI thread, so the result is handled
                        // inside runOnUiThread.
                        MainActivity.mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if ((error != null && !error.equals("")) || httpCode != 200) {
                                    AlertDialog.Builder builder1 = new AlertDialog.Builder(MainActivity.mainActivity);
                                    builder1.setMessage(String.format("Lỗi xảy ra khi xoá danh mục \"%s\". Hãy kiểm tra kết nối mạng của bạn và thử lại sau.", name));
                                    builder1.setNegativeButton("OK", new
                                            DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Reloads even after a failed delete, so the list
                                                    // shows what the server currently holds.
                                                    FragmentInvesting.this.loadData(true);
                                                }
                                            });
                                    builder1.create();
                                    builder1.show();
                                } else {
                                    FragmentInvesting.this.loadData(true);
                                }
                            }
                        });
                    }
                });
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        }).create();

        builder.show();

    }

    /**
     * Shows a dialog with a text field to rename the folder. An empty entry, or one equal to the
     * current name, closes the dialog without a request. Otherwise renamePortfolioFolder is called
     * and, as in removeItem, the list reloads after success or when the error dialog is dismissed.
     */
    public void editItem(final String idInvesting, final String name) {

        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.mainActivity);
        builder.setTitle("Đổi tên danh mục \"" + name + "\"");

        final EditText input = new EditText(MainActivity.mainActivity);
        input.setHint("Nhập tên danh mục");
        builder.setView(input);

        builder.setPositiveButton("Đổi tên", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                final String newPortfolioName = input.getText().toString();

                // The comparison is exact and case-sensitive, so a name that differs only in
                // letter case is sent as a rename.
                if (newPortfolioName.equals(name) || newPortfolioName.isEmpty()) {
                    return;
                }

                MainActivity.mainActivity.asyncT.renamePortfolioFolder(idInvesting, newPortfolioName, new EasyTradingApiCallback() {
                    @Override
                    public void onEasyTradingApiResult(final int httpCode, final String newsJson, final String error) {
                        MainActivity.mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if ((error != null && !error.equals("")) || httpCode != 200) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.mainActivity);
                                    builder.setMessage(String.format("Lỗi xảy ra khi đổi tên danh mục \"%s\" sang \"%s\". Hãy kiểm tra kết nối mạng của bạn và thử lại sau.", name, input.getText().toString()));
                                    builder.setNegativeButton("OK", new
                                            DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    FragmentInvesting.this.loadData(true);
                                                }
                                            });
                                    AlertDialog alert = builder.create();
                                    alert.show();
                                } else {
                                    FragmentInvesting.this.loadData(true);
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
     * Adapter over the shared cellItem list. Each row shows the name and stocks text plus edit and
     * remove buttons, and opens the folder when tapped.
     */
    public class CustomAdapter extends BaseAdapter {

        private Activity activity;
        /**
         * Same ArrayList object as FragmentInvesting.cellItem. loadData also reads it directly for
         * the selected row.
         */
        private ArrayList<InvestingCellItem> data;
        private LayoutInflater inflater = null;
        public Resources res;
        int i = 0;


        public CustomAdapter(Activity a, ArrayList<InvestingCellItem> d, Resources resLocal) {

            activity = a;
            data = d;
            res = resLocal;


            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {

            return data.size();
        }

        public Object getItem(int position) {
            return data.get(position);
        }

        /**
         * The row position doubles as the id, so ids shift whenever items are added or removed
         * before that position.
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * Uses the view-holder pattern: a recycled row keeps its ViewHolder in its tag, so
         * findViewById runs only when a row is first inflated. Listeners and background are set on
         * every call because a recycled view may have shown another position.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {

            View vi = convertView;


            ViewHolder holder;
            if (convertView == null) {
                // Inflated with a null parent, so the inflater applies no layout parameters from
                // the row layout's root.
                vi = inflater.inflate(R.layout.cell_item_investing, null);

                holder = new ViewHolder();

                holder.tvName = (CustomFontTextView) vi.findViewById(R.id.nameLabel);
                holder.tvStocks = (CustomFontTextView) vi.findViewById(R.id.dateLabel);
                holder.btnEdit = (ImageView) vi.findViewById(R.id.btnEdit);
                holder.btnRemove = (ImageView) vi.findViewById(R.id.btnRemove);

                vi.setTag(holder);
            } else {
                holder = (ViewHolder) vi.getTag();
            }


            if (data.size() > 0) {
                holder.tvName.setText(data.get(position).getName());
                holder.tvStocks.setText(data.get(position).getStocks());

                holder.btnEdit.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View v) {

                        // Reads the item at click time, so the id and name are those held at this
                        // position when tapped, not when the row was bound.
                        editItem(data.get(position).getId(), data.get(position).getName());
                    }
                });

                holder.btnRemove.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View v) {

                        // Opens the delete confirmation for the folder now at this position.
                        removeItem(data.get(position).getId(), data.get(position).getName());
                    }
                });

                // Alternates colors: positions 0, 2 and 4 use colorCell2, and 1, 3 and 5 use
                // colorCell1.
                if (position % 2 == 0) {
                    vi.setBackgroundColor(MainActivity.mainActivity.colorCell2);
                } else {
                    vi.setBackgroundColor(MainActivity.mainActivity.colorCell1);
                }

                //listview row click
                vi.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View v) {
                        MainActivity.mainActivity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                // Stops the pending reload before leaving the page, then stores
                                // the selection that loadData and the next page read from
                                // MainActivity.
                                destroyReloadTimer();

                                // Lets later loads refresh preferedStocksFormStockList for this
                                // same row.
                                cellItemSelected = position;
                                MainActivity.mainActivity.preferedStockID = data.get(position).getId();
                                MainActivity.mainActivity.preferedStocksFormStockList = data.get(position).getStocks();
                                MainActivity.mainActivity.preferedStocksFolderName = data.get(position).getName();

                                MainActivity.mainActivity.changePage(MainActivity.PAGE_LIST_INVESTING);
                            }
                        });


                    }

                });


            }
            return vi;
        }



        public class ViewHolder {


            public CustomFontTextView tvName;
            public CustomFontTextView tvStocks;
            public ImageView imageStatus;
            public ImageView btnEdit;
            public ImageView btnRemove;

        }


    }

    /**
     * Does nothing when no timer is pending. Afterwards only createReloadDataTimer makes a new
     * timer.
     */
    private void destroyReloadTimer() {
        if (mTimerReloadData != null) {
            mTimerReloadData.cancel();
            mTimerReloadData = null;
        }
    }

    /**
     * Called as the page is shown or hidden. Showing resets the load flags and selection, applies
     * the keep-screen-on setting, empties the list, schedules a load, reapplies colors, binds the
     * toolbar's right button to the add-folder dialog and sends a screen view. Hiding clears
     * keep-screen-on and cancels the pending load. Everything is inside a catch that ignores
     * exceptions, so a null view field silently stops the remaining steps.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        try {
            if (isVisibleToUser) {
                //reset loading state
                mAllowLoadData = true;
                mIsFirstLoad = true;
                cellItemSelected = -1;

                //Config Keeps Screen On
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
                // The key defaults to 0 when absent, and 0 turns keep-screen-on on. Any other
                // stored value leaves the window flag as it was.
                int settingKeepsScreenOni = sharedPref.getInt("settingKeepsScreenOni", 0);
                if (settingKeepsScreenOni == 0) {
                    if (getActivity() != null) {
                        MainActivity.mainActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }

                }

                //reload listview
                progress.setVisibility(View.VISIBLE);
                // Emptied before the timer fires, so the first load takes the rebuild path instead
                // of updating stale items.
                cellItem.clear();
                adapter.notifyDataSetChanged();
                createReloadDataTimer();

                // Load color
                loadLayoutColor();

                // The listener is set on every show, replacing whatever listener the button had
                // before.
                MainActivity.mainActivity.mRightToolbarButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.mainActivity);
                        builder.setTitle("Thêm danh mục");

                        final EditText input = new EditText(MainActivity.mainActivity);
                        input.setHint("Nhập tên danh mục");
                        builder.setView(input);

                        builder.setPositiveButton("Thêm danh mục", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                final String newPortfolioName = input.getText().toString();

                                // An empty name is ignored without a request.
                                if (newPortfolioName.isEmpty()) {
                                    return;
                                }

                                Boolean found = false;
                                // Checks for duplicates only against the folders currently loaded,
                                // by exact string match on name. A clash shows a message and sends
                                // no request.
                                for (InvestingCellItem portfolioInfo: cellItem) {
                                    if (portfolioInfo.name.equals(newPortfolioName)) {
                                        found = true;
                                        break;
                                    }
                                }

                                if (found) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.mainActivity);
                                    builder.setMessage(String.format("Danh mục \"%s\" đã tồn tại. Hãy nhập tên khác.", input.getText().toString()));
                                    builder.setNegativeButton("Đóng", new
                                            DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.cancel();
                                                }
                                            });
                                    AlertDialog alert = builder.create();
                                    alert.show();
                                    return;
                                }

                                // Unlike rename and delete, a failed create only shows a dialog;
                                // the list reloads only after success.
                                MainActivity.mainActivity.asyncT.createPortfolioFolder(newPortfolioName, new EasyTradingApiCallback() {
                                    @Override
                                    public void onEasyTradingApiResult(final int httpCode, final String apiResult, final String error) {

                                        MainActivity.mainActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if ((error != null && !error.equals("")) || httpCode != 200) {
                                                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.mainActivity);
                                                    builder.setMessage(String.format("Lỗi xảy ra khi tạo danh mục \"%s\". Hãy kiểm tra kết nối mạng của bạn và thử lại sau.", input.getText().toString()));
                                                    builder.setNegativeButton("Đóng", new
                                                            DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    dialog.cancel();
                                                                }
                                                            });

                                                    builder.show();
                                                } else {
                                                    FragmentInvesting.this.loadData(true);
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
                });

                //init Google Analytics
                Tracker t = ((AnalyticsApplication) MainActivity.mainActivity.getApplication()).getDefaultTracker();
                // Reports a screen view named after the title text currently shown in
                // MainActivity.
                t.setScreenName(MainActivity.mainActivity.mTitle.getText().toString());
                t.send(new HitBuilders.ScreenViewBuilder().build());
            } else {
                //config keeps screen on
                if (getActivity() != null) {
                    // Cleared only while attached to an activity. The flag itself lives on
                    // MainActivity.mainActivity's window.
                    MainActivity.mainActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }

                //destroy timer
                destroyReloadTimer();

                mIsFirstLoad = false;

            }
        } catch (Exception e) {

        }
    }
}
