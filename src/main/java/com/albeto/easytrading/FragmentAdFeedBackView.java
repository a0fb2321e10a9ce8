/*
 * Lists user feedback entries fetched from the server and lets the user narrow them with a search
 * box. Each time the page becomes visible, setUserVisibleHint clears the list, resets the toolbar
 * search button and calls loadData. loadData requests the feedback through the main activity's API
 * client and parses the JSON into FeedBackItem objects on the main thread. The fragment and its
 * CustomAdapter share one list object, userItem, as the full list, while the adapter keeps a
 * second list of the rows actually shown, rebuilt by filter. Tapping a row switches the pager to
 * the feedback detail page and hands it the chosen item.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentAdFeedBackView extends ThemeFragment {

    public RelativeLayout  rlADFeedBack;
    View progress;
    ListView mListView;
    CustomAdapter adapter;
    /**
     * Full list of loaded items. The adapter holds this same object as its dataItem, so clearing
     * or filling it here changes what the adapter sees.
     */
    ArrayList<FeedBackItem> userItem;
    /**
     * Set while a request is in flight so that further calls to loadData return at once; cleared
     * when the response arrives.
     */
    private Boolean mIsLoadingData = false;
    public  EditText editsearch;
    public CustomFontTextView btnCancel;

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_users_management, container, false);
        try {
            MainActivity.setFontForContainer((ViewGroup) rootView, MainActivity.mainActivity);

            progress = rootView.findViewById(R.id.progressBar1);
            progress.setVisibility(View.GONE);

            final Resources res = getResources();
            mListView = (ListView)rootView. findViewById(R.id.list);
            rlADFeedBack = (RelativeLayout) rootView.findViewById(R.id.rlADFeedBack);
            userItem = new ArrayList<FeedBackItem>();
            adapter = new CustomAdapter( MainActivity.mainActivity, userItem, res);
            mListView.setAdapter( adapter );

            //Search
            btnCancel = (CustomFontTextView) rootView.findViewById(R.id.cancel_Search) ;
            editsearch = (EditText) rootView.findViewById(R.id.search);
            // The search field and its cancel button start hidden; the toolbar button listener set
            // in loadData reveals them.
            btnCancel.setVisibility(View.GONE);
            editsearch.setVisibility(View.GONE);


            // Reverses the toolbar button's action: it hides the search controls, shows the
            // toolbar button again, closes the keyboard and clears the text, so filter("")
            // restores every item.
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btnCancel.setVisibility(View.GONE);
                    editsearch.setVisibility(View.GONE);
                    MainActivity.mainActivity.mRightToolbarButton.setVisibility(View.VISIBLE);
                    android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager) (getActivity()).getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editsearch.getWindowToken(), 0);
                    editsearch.setText("");
                    adapter.filter("");
                }
            });
            tt = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Newlines, such as one typed with the Enter key, are stripped from the field
                    // so the search text stays on one line.
                    if(s.toString().contains("\n")) {
                        // Change the EditText without triggering this watcher again
                        editsearch.removeTextChangedListener(tt);
                        editsearch.setText(editsearch.getText().toString().replace("\n",""));
                        editsearch.addTextChangedListener(tt);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Lowercased with the default locale here and again inside filter, so matching
                    // ignores case.
                    String text = editsearch.getText().toString().toLowerCase(Locale.getDefault()).replaceAll("\n","");
                    adapter.filter(text);
                }
            };
            editsearch.addTextChangedListener(tt);
            this.loadLayoutColor();
            // setUserVisibleHint may already have run before the views existed, and its null check
            // on editsearch then skipped the load. Calling it again here starts the first load for
            // a page that is already visible.
            if (getUserVisibleHint()) {
                setUserVisibleHint(true);
            }

        } catch (Exception ex) {
        }

        return rootView;
    }
    /**
     * Kept as a field so the watcher can remove and re-add itself while it rewrites the text.
     */
    TextWatcher tt =null;
    @Override
    public void loadLayoutColor()
    {
        // Repaints with the main activity's current theme colors, ignoring errors such as views
        // not yet created. notifyDataSetChanged makes getView rebind the rows, so they pick up the
        // new alternating cell colors.
        try
        {
            rlADFeedBack.setBackgroundColor(MainActivity.mainActivity.colorBackgroundContent);
            progress.setBackgroundColor(MainActivity.mainActivity.colorProgress);
            mListView.setBackgroundColor(MainActivity.mainActivity.colorCell1);
            adapter.notifyDataSetChanged();
        }catch (Exception ex)
        {

        }
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // editsearch is null until onCreateView has run, so nothing happens before then. Clearing
        // the search text fires the watcher, which calls filter("") and ends any active search.
        if (isVisibleToUser && editsearch != null) {
            editsearch.setText("");
            progress.setVisibility(View.VISIBLE);
            userItem.clear();
            adapter.notifyDataSetChanged();
            loadLayoutColor();
            MainActivity.mainActivity.mRightToolbarButton.setVisibility(View.VISIBLE);
            MainActivity.mainActivity.mRightToolbarButton.setText("");
            MainActivity.mainActivity.mRightToolbarButton.setBackground(getResources().getDrawable(R.drawable.if_search));
            // The loading flag checked inside loadData keeps this from overlapping a request that
            // is still in flight.
            loadData();
            try {
                // Get tracker.
                Tracker t = ((AnalyticsApplication) MainActivity.mainActivity.getApplication()).getDefaultTracker();

                // Set screen name.
                t.setScreenName(MainActivity.mainActivity.mTitle.getText().toString());

                // Send a screen view.
                t.send(new HitBuilders.ScreenViewBuilder().build());
            }catch (Exception ex)
            {

            }
        }


    }
    public void loadData() {
        if(mIsLoadingData)
            return;
        // The request runs when the client reports any of the three login states, and also
        // whenever the fragment is not the visible page. Otherwise the else branch shows the
        // login-required message.
        if(MainActivity.mainActivity.asyncT.isLogin()|| MainActivity.mainActivity.asyncT.isAdmin() ||MainActivity.mainActivity.asyncT.isSuperAdmin() || !getUserVisibleHint())
        {
            mIsLoadingData = true;
            progress.setVisibility(View.VISIBLE);
            MainActivity.mainActivity.mRightToolbarButton.setVisibility(View.VISIBLE);
            MainActivity.mainActivity.mRightToolbarButton.setText("");
            MainActivity.mainActivity.mRightToolbarButton.setBackground(getResources().getDrawable(R.drawable.if_search));
            // Tapping the toolbar search icon reveals the search field and its cancel button and
            // hides the icon itself.
            MainActivity.mainActivity.mRightToolbarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btnCancel.setVisibility(View.VISIBLE);
                    editsearch.setVisibility(View.VISIBLE);
                    MainActivity.mainActivity.mRightToolbarButton.setVisibility(View.GONE);

                }
            });

            MainActivity.mainActivity.asyncT.loadDataFeedBack(new EasyTradingApiCallback() {
                @Override
                public void onEasyTradingApiResult(final int responseCode, final String response, final String error) {
                    Log.d("TAG", "usermanagement: "+response);
                    // Cleared before switching threads, so a new loadData can start as soon as
                    // this response arrives.
                    mIsLoadingData = false;

                    (new Handler(Looper.getMainLooper())).post(new Runnable() {
                        @Override
                        public void run() {
                            progress.setVisibility(View.GONE);
                            // This reads as (non-empty error) or (code other than 200). For
                            // example, a null error with code 200 goes on to parsing, while an
                            // empty error with code 500 shows the message.
                            if (error != null && !error.equals("") || responseCode != 200) {
                                MainActivity.mainActivity.displayAPIErrorMessage("Lỗi lấy thông tin người dùng", responseCode, error);
                            } else {
                                try {
                                    // A null or empty body leaves the current list unchanged.
                                    if (response != null && !response.equals("")) {
                                        JSONArray obj = new JSONArray(response);

                                        // A missing key or an unparseable date stops the loop.
                                        // The list is replaced only after every entry parsed.
                                        ArrayList<FeedBackItem> items = new ArrayList<FeedBackItem>();
                                        for(int i = 0; i < obj.length(); i++)
                                        {
                                            JSONObject tmp = (JSONObject)obj.get(i);
                                            FeedBackItem _item = new FeedBackItem();
                                            // Each date is read with a date, 'T', time-to-seconds
                                            // pattern and rewritten as day/month/year, which drops
                                            // the time part.
                                            SimpleDateFormat iso8601Format = new SimpleDateFormat(
                                                    "yyyy-MM-dd'T'HH:mm:ss");
                                            // Both failure kinds, JSONException from getString and
                                            // ParseException from parse, are caught below and
                                            // reported through displayAPIErrorMessage with the
                                            // response code.
                                            Date date = iso8601Format.parse(tmp.getString("date"));
                                            SimpleDateFormat myFormat = new SimpleDateFormat("dd/MM/yyyy");
                                            String inputDateStr = myFormat.format(date);
                                            _item.setDate(inputDateStr);
                                            _item.setUserName(tmp.getString("fullName"));
                                            _item.setRoles(tmp.getString("roles"));
                                            _item.setUserID(tmp.getString("id"));

                                            _item.setUserPhone(tmp.getString("phoneNumber"));
                                            _item.setUserEmail(tmp.getString("email"));
                                            _item.setContent(tmp.getString("content"));
                                            _item.setOwnerId(tmp.getString("ownerId"));
                                            items.add(_item);

                                        }
                                        // The list is filled in place rather than reassigned,
                                        // because the adapter holds this same list object.
                                        userItem.clear();
                                        userItem.addAll(items);
                                        // Order matters. filter rebuilds the displayed list from
                                        // the full list with the current search text; an empty
                                        // one shows every item.
                                        adapter.notifyDataSetChanged();
                                        adapter.filter(editsearch.getText().toString());
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    MainActivity.mainActivity.displayAPIErrorMessage("Lỗi lấy thông tin người dùng", responseCode, e.getMessage());
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                    MainActivity.mainActivity.displayAPIErrorMessage("Lỗi lấy thông tin người dùng", responseCode, e.getMessage());
                                }
                            }

                        }
                    });
                }
            });
        }


        else
        {
            // Runs on the UI thread. It clears the list, shows the login-required message with
            // code 511 and closes the keyboard. Any failure, such as getActivity returning null
            // when the fragment is detached, is ignored.
            MainActivity.mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try{
                        progress.setVisibility(View.GONE);
                        userItem.clear();
                        adapter.notifyDataSetChanged();
                        MainActivity.mainActivity.displayAPIErrorMessage("Yêu cầu đăng nhập tài khoản System", 511, null);
                        InputMethodManager imm = (InputMethodManager) (getActivity()).getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(editsearch.getWindowToken(), 0);
                    }catch (Exception ex)
                    {

                    }
                }
            });
        }
    }
    /**
     * Maps a raw role string to a display label by substring tests in a fixed order, and the first
     * match wins. SuperAdmin is tested before Admin, and SuperVIP before VIP, because the longer
     * names contain the shorter ones: "SuperAdmin" also contains "Admin". A string matching none
     * keeps the default label, and a null str throws.
     */
    public String getRoles(String str)
    {
        String role = "Khách vãng lai";
        if (str.contains("SuperAdmin") == true) {
            role = "Quản trị hệ thống";
        } else if (str.contains("Admin") == true) {
            role = "Quản lý";
        } else if (str.contains("Expert1") == true) {
            role = "Chuyên gia nhận định thị trường";
        } else if (str.contains("Expert2") == true) {
            role = "Chuyên gia SMART T60";
        } else if (str.contains("Expert3") == true) {
            role = "Chuyên gia SMART T365";
        } else if (str.contains("SuperVIP") == true) {
            role = "Khách hàng Super VIP";
        } else if (str.contains("VIP") == true) {
            role = "Khách hàng VIP";
        } else if (str.contains("User") == true) {
            role = "Khách hàng thân thiết";
        }
        return role;
    }
    /**
     * Adapter Class with search filtering
     *
     */
    public class CustomAdapter extends BaseAdapter implements View.OnClickListener {

        /*********** Declare Used Variables *********/
        private Activity activity;
        /**
         * Full list; the same object as the fragment's userItem.
         */
        private ArrayList<FeedBackItem> dataItem;
        /**
         * Rows currently shown. This is a copy of dataItem when no search is active, and otherwise
         * the matches found by filter.
         */
        private ArrayList<FeedBackItem> data;
        private LayoutInflater inflater=null;
        public Resources res;
        /**
         * True while a non-blank search is active. It stops notifyDataSetChanged from overwriting
         * the filtered rows with the full list.
         */
        public boolean bfilter = false;
        int i=0;

        /*************  CustomAdapter Constructor *****************/
        public CustomAdapter(Activity a, ArrayList<FeedBackItem> d, Resources resLocal) {

			/*********** Take passed values ***********/
            activity = a;
            dataItem = d;
            data = new ArrayList<FeedBackItem>();
            for(FeedBackItem item: dataItem)
            {
                data.add(item);
            }

            res = resLocal;

			/***********  Layout inflator to call external xml layout () ***********/
            inflater = ( LayoutInflater )activity.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);



        }


        /**
         * Rebuilds data from dataItem. Blank text, including text of only spaces, ends the search.
         * Otherwise the lowercased text is matched as a substring against names first; emails are
         * tried only if no name matches, and phones only if no email matches. For example, with
         * "an", if one name contains it, only that item shows even when other emails contain it
         * too. Non-blank text is not trimmed, so " an" keeps its leading space.
         */
        public void filter(String charText) {
            charText = charText.trim().equals("")?"":charText;
            charText = charText.toLowerCase(Locale.getDefault());
            data.clear();
            if (charText.length() == 0) {
                bfilter = false;
                data.addAll(dataItem);
            }
            else
            {
                bfilter = true;
                for (FeedBackItem wp : dataItem)
                {
                    if (wp.getUserName().toLowerCase(Locale.getDefault()).contains(charText))
                    {
                        data.add(wp);
                    }
                }
                if(data.isEmpty())
                {
                    for (FeedBackItem wp : dataItem)
                    {

                        if (wp.getUserEmail().toLowerCase(Locale.getDefault()).contains(charText) )
                        {
                            data.add(wp);
                        }
                    }
                    if(data.isEmpty()) {
                        for (FeedBackItem wp : dataItem) {
                            if (wp.getUserPhone().toLowerCase(Locale.getDefault()).contains(charText)) {
                                data.add(wp);
                            }
                        }
                    }
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public void notifyDataSetChanged() {
            if(!bfilter) {
                data.clear();
                for (FeedBackItem item : dataItem) {
                    data.add(item);
                }
            }
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {

            // Counts the shown rows, not the full list.
            return data.size();
        }

        @Override
        public Object getItem(int x) {
            return x;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }



        /********* Create a holder Class to contain inflated xml file elements *********/
        public class ViewHolder{

            public TextView textUserName;
            public TextView textUserPhone;
            public TextView textUserGuest;

            public TextView textUserDateEnd;
        }

        /****** Depends upon data size called for each row , Create each ListView row *****/
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View vi = convertView;

            ViewHolder holder;

            // A new row is inflated only when no recycled view is given; recycled rows reuse the
            // holder stored in their tag.
            if(convertView==null){

				/****** Inflate cell_admin_feedback for each row *******/
                vi = inflater.inflate(R.layout.cell_admin_feedback, null);

				/****** View Holder Object to contain cell_admin_feedback elements ******/

                holder = new ViewHolder();
                holder.textUserName = (TextView) vi.findViewById(R.id.txtUserName);
                holder.textUserPhone = (TextView) vi.findViewById(R.id.txtUserPhone);
                holder.textUserGuest = (TextView) vi.findViewById(R.id.txtUserGuest);
                holder.textUserDateEnd = (TextView) vi.findViewById(R.id.txtDateEnd);
                vi.setTag(holder);
            }

            else {


                holder = (ViewHolder) vi.getTag();
            }



            if(data.size()<=0)
            {
            }
            else
            {
				/***** Get each Model object from Arraylist *******/

                String IdFull = data.get(position).getUserName() + " | "+ data.get(position).getOwnerId();

				/************  Set Model values in Holder elements ***********/

                holder.textUserName.setText(data.get(position).getContent());
                holder.textUserPhone.setText(IdFull);
                // getRoles turns the raw role string into its display label.
                String role = getRoles(data.get(position).getRoles());
                holder.textUserGuest.setText(role);
                holder.textUserDateEnd.setText(data.get(position).getDate());

                /******** Alternate row colors and set Item Click Listener for each row *******/
                if (position % 2 == 0)
                {
                    // Even positions get colorCell1 and odd ones colorCell2, so positions 0 and 2
                    // share one color and position 1 the other, and rows alternate.
                    vi.setBackgroundColor(MainActivity.mainActivity.colorCell1);
                }
                else
                {
                    vi.setBackgroundColor(MainActivity.mainActivity.colorCell2);
                }

                // A new listener is made on each bind to capture this position, so a recycled view
                // opens the item it currently shows.
                vi.setOnClickListener(new OnItemClickListener( position ));
            }

            return vi;
        }

        @Override
        public void onClick(View v) {
            // Only logs; row taps go through OnItemClickListener instead.
            Log.v("CustomAdapter", "=====Row button clicked=====");
        }

        /********* Called when Item click in ListView ************/
        private class OnItemClickListener  implements View.OnClickListener{
            /**
             * Index into data, the shown list, so after filtering it refers to the filtered row.
             */
            private int mPosition;

            OnItemClickListener(int position){
                mPosition = position;
            }

            @Override
            public void onClick(View arg0) {

                // Page 30 holds the feedback detail view
                MainActivity.mainActivity.viewPager.setCurrentItem(MainActivity.PAGE_FEEDBACK_INFO,false);
                // After the page switch it sets the title, then hands the detail fragment, taken
                // from the pager adapter, the shown item at the stored position.
                MainActivity.mainActivity.getSupportActionBar().setTitle(R.string.ad_feedback);
                ((FragmentFeedBackInfo)MainActivity.mainActivity.adapter.getItem(MainActivity.PAGE_FEEDBACK_INFO)).setViewData(data.get(mPosition));


            }
        }
    }
}
