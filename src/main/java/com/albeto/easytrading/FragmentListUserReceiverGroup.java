/*
 * Shows the logins held in the main activity's comma-separated preferedStocksFormStockList as a
 * searchable list, and lets the user remove one from the receiver group after a confirm dialog.
 * When the fragment becomes visible it clears the search and the list, then loadData splits the
 * shared string into items and refreshes the adapter. The adapter holds the fragment's userItem
 * list by reference as dataItem and shows a filtered copy, data. A confirmed removal calls the
 * server; on success the login is cut out of the shared string and the list is rebuilt from it.
 */
package com.albeto.easytrading;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.Locale;

// users management
public class FragmentListUserReceiverGroup extends ThemeFragment {
    ListView mListView;
    /**
     * The same list object the adapter holds as dataItem, so changes here appear only after
     * adapter.notifyDataSetChanged() copies them into the shown list.
     */
    ArrayList<UsersManagementItem> userItem;
    CustomAdapter adapter;
    public CustomFontTextView btnCancel;
    public EditText editsearch;
    public RelativeLayout rlADFeedBack;
    /**
     * Held in a field so onTextChanged can detach and reattach this same watcher while it rewrites
     * the text.
     */
    TextWatcher searchTextWatcher = null;
    View progress;
    public boolean bCheckReceiverGroupFragment = false;
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_users_management, container, false);
        // Any exception here skips the rest of setup silently and still returns the inflated view,
        // so later fields may stay null; callers wrap their use in try blocks.
        try{
            MainActivity.setFontForContainer((ViewGroup) view, MainActivity.mainActivity);
            progress = view.findViewById(R.id.progressBar1);
            progress.setVisibility(View.GONE);
            Resources res = getResources();
            mListView = (ListView)view.findViewById(R.id.list);
            rlADFeedBack = (RelativeLayout)view.findViewById(R.id.rlADFeedBack);
            userItem = new ArrayList<>();
            adapter=new CustomAdapter(MainActivity.mainActivity, userItem, res);
            mListView.setAdapter( adapter );

            btnCancel = (CustomFontTextView) view.findViewById(R.id.cancel_Search);
            editsearch = (EditText) view.findViewById(R.id.search);
            // The search field and its cancel button start hidden; cancel hides them again, shows
            // the toolbar's right button, closes the keyboard and clears the filter.
            btnCancel.setVisibility(View.GONE);
            editsearch.setVisibility(View.GONE);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btnCancel.setVisibility(View.GONE);
                    editsearch.setVisibility(View.GONE);
                    MainActivity.mainActivity.mRightToolbarButton.setVisibility(View.VISIBLE);
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editsearch.getWindowToken(),0);
                    editsearch.setText("");
                    adapter.filter("");
                }
            });
            searchTextWatcher = new TextWatcher() {
                public void afterTextChanged(Editable s)
                {
                    // Lowercases with the default locale and strips newlines before filtering;
                    // filter() lowercases again, so case never affects matching.
                    String text = editsearch.getText().toString().toLowerCase(Locale.getDefault()).replaceAll("\n","");
                    adapter.filter(text);
                }

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after)
                {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    // Removes a typed newline by rewriting the text; the watcher is detached first
                    // so the rewrite does not re-enter this method.
                    if(s.toString().contains("\n")){
                        editsearch.removeTextChangedListener(searchTextWatcher);
                        editsearch.setText(editsearch.getText().toString().replace("\n", ""));
                        editsearch.addTextChangedListener(searchTextWatcher);
                    }
                }
            };

            editsearch.addTextChangedListener(searchTextWatcher);

        }catch (Exception ex){

        }
        return view;
    }
    @Override
    public void loadLayoutColor() {
        try {
            rlADFeedBack.setBackgroundColor(MainActivity.mainActivity.colorBackgroundContent);
            progress.setBackgroundColor(MainActivity.mainActivity.colorProgress);
            mListView.setBackgroundColor(MainActivity.mainActivity.colorCell1);
            adapter.notifyDataSetChanged();
        }catch (Exception e){

        }
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs only once the view exists (editsearch set). The list is cleared before loadData
        // because loadData appends without clearing; then a screen view named after the main
        // activity's title is sent.
        if(isVisibleToUser && editsearch != null){
            editsearch.setText("");
            userItem.clear();
            adapter.notifyDataSetChanged();
            loadData();
            try {
                // Get tracker.
                Tracker t = ((AnalyticsApplication) MainActivity.mainActivity.getApplication()).getDefaultTracker();
                // Set screen name.
                t.setScreenName(MainActivity.mainActivity.mTitle.getText().toString());
                // Send a screen view.
                t.send(new HitBuilders.ScreenViewBuilder().build());
            }catch (Exception ex){
            }
        }
    }
    /**
     * Appends one item per comma-separated login, e.g. "a,b" gives two items "a" and "b". An empty
     * string is skipped since splitting it would give one empty login. Callers must clear userItem
     * first, as both callers here do.
     */
    public void loadData()
    {
        if(!MainActivity.mainActivity.preferedStocksFormStockList.equals(""))
        {
            String[] arrFormUserStockfuturesList = MainActivity.mainActivity.preferedStocksFormStockList.split(",");
            for(int i = 0;i < arrFormUserStockfuturesList.length; i++){
                UsersManagementItem item = new UsersManagementItem();
                item.setUserLogin(arrFormUserStockfuturesList[i]);
                userItem.add(item);
            }
        }
        MainActivity.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    adapter.notifyDataSetChanged();
                    // Reapplies the current search text; an empty one shows the list in full.
                    adapter.filter(editsearch.getText().toString());
                }catch (Exception e1){

                }
            }
        });
    }
    /**
     * Blocks a second removal while one request is in flight; set before the server call and
     * cleared when its callback arrives.
     */
    private Boolean mIsLoadingData = false;

    /**
     * Asks the server to remove the login from the group of preferedStockID. The request is sent
     * when the session is logged in, is super admin, or the fragment is not visible; otherwise the
     * list is emptied and an error with code 511 is shown.
     */
    public void removeUserFormGroup(final String strUserLogin){
        if (mIsLoadingData)
            return;
        if(MainActivity.mainActivity.asyncT.isLogin()||MainActivity.mainActivity.asyncT.isSuperAdmin()||!getUserVisibleHint()){
            mIsLoadingData = true;
            progress.setVisibility(View.VISIBLE);
            MainActivity.mainActivity.asyncT.removeUserFromReceiverGroup(MainActivity.mainActivity.preferedStockID, strUserLogin, new EasyTradingApiCallback() {
                @Override
                public void onEasyTradingApiResult(final int httpCode, String responseData, final String errorMessage) {
                    // Cleared on the callback's thread before the UI work is posted, so a new
                    // removal can start even before the list is rebuilt.
                    mIsLoadingData = false;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            progress.setVisibility(View.GONE);
                            // A non-empty error message or any HTTP code other than 200 counts as
                            // failure, and the list and string are left unchanged.
                            if ((errorMessage!=null && !errorMessage.equals("")) || httpCode != 200) {
                                MainActivity.mainActivity.displayAPIErrorMessage("Lỗi lấy thông tin người dùng", httpCode, errorMessage);
                            } else {
                                try{
                                    // Emptied because loadData below appends the logins parsed
                                    // from the updated string.
                                    userItem.clear();
                                    // The list is wrapped in commas so only a whole login matches.
                                    // Example with "a,b,c": removing "b" gives ",a,c,", trimmed to
                                    // "a,c". Removing the only login "a" gives ",", then "".
                                    MainActivity.mainActivity.preferedStocksFormStockList = ("," + MainActivity.mainActivity.preferedStocksFormStockList + ",").replace("," + strUserLogin + ",", ",");
                                    MainActivity.mainActivity.preferedStocksFormStockList = MainActivity.mainActivity.preferedStocksFormStockList.replace(",,",",");
                                    if(MainActivity.mainActivity.preferedStocksFormStockList.equals(",,")){
                                        MainActivity.mainActivity.preferedStocksFormStockList = "";
                                    }
                                    // Drops the trailing comma left by the wrapping, then the
                                    // leading one below, leaving a plain comma-separated list.
                                    if(MainActivity.mainActivity.preferedStocksFormStockList.endsWith(",")){
                                        MainActivity.mainActivity.preferedStocksFormStockList = MainActivity.mainActivity.preferedStocksFormStockList.substring(0, MainActivity.mainActivity.preferedStocksFormStockList.length()-1);
                                    }
                                    if(MainActivity.mainActivity.preferedStocksFormStockList.startsWith(",")){
                                        MainActivity.mainActivity.preferedStocksFormStockList = MainActivity.mainActivity.preferedStocksFormStockList.substring(1, MainActivity.mainActivity.preferedStocksFormStockList.length());
                                    }
                                    loadData();
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            });
        }else{
            // Not allowed to remove: run on the UI thread to hide the spinner, empty the shown
            // list, report the error and close the keyboard.
            MainActivity.mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        progress.setVisibility(View.GONE);
                        userItem.clear();
                        adapter.notifyDataSetChanged();
                        MainActivity.mainActivity.displayAPIErrorMessage("Yêu cầu đăng nhập tài khoản System", 511, null);
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(editsearch.getWindowToken(),0);
                    }catch (Exception e){

                    }
                }
            });
        }
    }
    /**
     * Shows data, a filtered copy of dataItem; bfilter is true while a non-blank search term is
     * applied.
     */
    public class CustomAdapter extends BaseAdapter implements View.OnClickListener {

        private Activity activity;
        private ArrayList<UsersManagementItem> dataItem;
        /**
         * The rows actually shown; getCount, getView and the row dialogs all index into it, so
         * positions follow the filtered order.
         */
        private ArrayList<UsersManagementItem> data;
        public boolean bfilter = false;
        private  LayoutInflater inflater=null;
        public Resources res;

        int i =0;

        public CustomAdapter(Activity a, ArrayList<UsersManagementItem> d, Resources resLocal) {
            activity = a;
            dataItem=d;
            data=new ArrayList<>();
            for (UsersManagementItem item : dataItem){
                data.add(item);
            }
            res = resLocal;

            //Layout Inflator
            inflater = (LayoutInflater)activity.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        /**
         * Blank or whitespace-only text clears the filter and restores every item. Otherwise an
         * item stays when its lowercased login contains the text, e.g. "AB" becomes "ab" and
         * matches "xabc". Note that only whitespace-only text is trimmed; "ab " keeps its space.
         */
        public void filter(String charText) {
            if (charText.trim().equals(""))
                charText="";
            charText = charText.toLowerCase(Locale.getDefault());
            data.clear();
            if (charText.length() == 0) {
                bfilter=false;
                data.addAll(dataItem);

            } else {
                bfilter=true;
                for (UsersManagementItem wp : dataItem) {
                    if ( wp.getUserLogin().toLowerCase(Locale.getDefault()).contains(charText) ) {
                        data.add(wp);
                    }
                }
            }
            notifyDataSetChanged();
        }
        @Override
        public void notifyDataSetChanged(){
            if (!bfilter) {
                data.clear();
                for ( UsersManagementItem wp : dataItem)
                {
                    data.add(wp);
                }
            }
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int i)
        {
            return i;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        /**
         * Caches a row's text views in the row's tag so a recycled row skips the findViewById
         * lookups.
         */
        public class ViewHolder {
            public TextView textUserName;
            public TextView textUserPhone;
            public TextView textUserGuest;
            public TextView textUserDateEnd;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            if (convertView == null) {

                convertView = inflater.inflate(R.layout.cell_users_management, null);

                // Cache the children
                holder = new ViewHolder();
                holder.textUserName = (TextView)convertView.findViewById(R.id.txtUserName);
                holder.textUserPhone = (TextView)convertView.findViewById(R.id.txtUserPhone);
                holder.textUserGuest = (TextView)convertView.findViewById(R.id.txtUserGuest);
                holder.textUserDateEnd = (TextView)convertView.findViewById(R.id.txtDateEnd);
                convertView.setTag(holder);

            } else {
                // Reuse/Overwrite the view passed assuming that it is convertible
                holder = (ViewHolder) convertView.getTag();
            }
            if (data.size()<=0)
                holder.textUserName.setText("No Data");
            else
            {
                //user info
                holder.textUserName.setText(String.format("%d. %s", position+1,data.get(position).getUserLogin()));
                holder.textUserPhone.setText("");
                holder.textUserGuest.setText("");
                holder.textUserDateEnd.setText("");
                holder.textUserGuest.setText("");
                //end user info
                if(position % 2 == 0)
                {
                    // Even positions (0, 2, 4…) get colorCell1 and odd ones colorCell2, giving
                    // alternating stripes in the shown order.
                    convertView.setBackgroundColor(MainActivity.mainActivity.colorCell1);
                }
                else
                {
                    convertView.setBackgroundColor(MainActivity.mainActivity.colorCell2);
                }
                // A new listener is set on each bind so a recycled row carries the position it
                // shows now, not its previous one.
                convertView.setOnClickListener(new OnItemClickListener(position));
            }
            return convertView;
        }

        @Override
        public void onClick(View v) {
            Log.v("CustomAdapter", "=====Row button clicked=====");
        }

        /**
         * Opens a confirm dialog for the row at mPosition; the login is read from data both for
         * the message and again when the user confirms.
         */
        private class OnItemClickListener  implements View.OnClickListener {
            private int mPosition;

            OnItemClickListener(int position){
                mPosition = position;
            }

            @Override
            public void onClick(View arg0) {
                MainActivity.mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MainActivity.mainActivity);
                        // The positive slot carries the "no" label and does nothing; the negative
                        // slot carries "yes" and starts the removal.
                        dialogBuilder.setTitle("Xoá người dùng khỏi danh sách").
                                setMessage(String.format("Bạn có chắc muốn xoá \"%s\" ra khỏi danh sách này không?", data.get(mPosition).getUserLogin())).
                                setPositiveButton(R.string.no, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }).
                                setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        removeUserFormGroup(data.get(mPosition).getUserLogin());
                                    }
                                });
                        dialogBuilder.create();
                        dialogBuilder.show();
                    }
                });
            }
        }
    }
}
