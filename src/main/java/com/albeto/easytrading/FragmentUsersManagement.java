/*
 * Shows a searchable list of user accounts fetched from the server, and lets a tap either open one
 * user's details or add that user to a receiver group. loadData guards against overlapping
 * requests, calls getAllUsers, and on the main thread turns the JSON array into
 * UsersManagementItem rows in userItem. The adapter holds that same list as its source and keeps a
 * second list of visible rows that filter narrows by name, e-mail or phone. The shared toolbar
 * button opens the search box and the cancel button closes it. bCheckReceiverGroupFragment decides
 * what a row tap does.
 */
package com.albeto.easytrading;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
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
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentUsersManagement extends ThemeFragment {

    /**
     * Source list for the adapter; CustomAdapter keeps this same reference as dataItem, so
     * clearing or filling it here changes the adapter's data before any notify call.
     */
    ArrayList<UsersManagementItem> userItem;
    CustomAdapter adapter;
    ListView mListView;
    View progress;
    public CustomFontTextView btnCancel;
    public EditText editsearch;
    RelativeLayout relativeLayout;
    TextWatcher searchTextWatcher = null;
    /**
     * Set when a getAllUsers request starts and cleared when its callback arrives, so repeated
     * loadData calls before the reply return at once.
     */
    private Boolean mIsLoadingData = false;
    /**
     * When true, tapping a row adds that user to the current receiver group instead of opening the
     * user info page.
     */
    public boolean bCheckReceiverGroupFragment = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        // Everything after inflation runs inside one catch-all, so a failure part way through
        // still returns the view, with only the widgets set up so far wired.
        View view = inflater.inflate(R.layout.layout_users_management, container, false);
        try {
            MainActivity.setFontForContainer((ViewGroup) view, MainActivity.mainActivity);
            progress = view.findViewById(R.id.progressBar1);
            progress.setVisibility(View.GONE);
            Resources res = getResources();
            mListView = (ListView) view.findViewById(R.id.list);
            relativeLayout = (RelativeLayout) view.findViewById(R.id.rlADFeedBack);
            // Created empty here; loadData fills it later, and the adapter built on the next line
            // copies this empty list into its visible rows.
            userItem = new ArrayList<UsersManagementItem>();

            adapter = new CustomAdapter(MainActivity.mainActivity, userItem, res);
            mListView.setAdapter(adapter);

            btnCancel = (CustomFontTextView) view.findViewById(R.id.cancel_Search);
            editsearch = (EditText) view.findViewById(R.id.search);
            // The search box and its cancel button start hidden; the toolbar button that loadData
            // wires makes them visible.
            btnCancel.setVisibility(View.GONE);
            editsearch.setVisibility(View.GONE);

            btnCancel.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    // Closing search brings back the toolbar search button, hides the keyboard and
                    // restores the full list.
                    btnCancel.setVisibility(View.GONE);
                    editsearch.setVisibility(View.GONE);
                    MainActivity.mainActivity.mRightToolbarButton.setVisibility(View.VISIBLE);
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editsearch.getWindowToken(), 0);

                    // Clearing the text also fires afterTextChanged with an empty string, so the
                    // list is reset once by the watcher and once more by the direct filter call.
                    editsearch.setText("");
                    adapter.filter("");
                }
            });

            searchTextWatcher = new TextWatcher() {

                @Override
                public void afterTextChanged(Editable arg0) {

                    // Lowercases and drops line breaks before filtering; filter lowercases again,
                    // so this only matters for the newline removal.
                    String text = editsearch.getText().toString()
                            .toLowerCase(Locale.getDefault()).replaceAll("\n","");
                    adapter.filter(text);

                }

                @Override
                public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {

                    // strip line breaks without re-triggering this watcher
                    if (arg0.toString().contains("\n")) {
                        // The watcher is detached around setText because setText would call
                        // onTextChanged again on the same text.
                        editsearch.removeTextChangedListener(searchTextWatcher);
                        editsearch.setText(editsearch.getText().toString().replace("\n",""));
                        editsearch.addTextChangedListener(searchTextWatcher);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1,
                                              int arg2, int arg3) {
                }

            };
            editsearch.addTextChangedListener(searchTextWatcher);
        } catch (Exception ex) {

        }
        return view;
    }

    @Override
    public void loadLayoutColor() {
        try {
            // Re-applies the theme colours held by MainActivity; notifyDataSetChanged redraws rows
            // so getView picks up the alternating cell colours.
            relativeLayout.setBackgroundColor(MainActivity.mainActivity.colorBackgroundContent);
            progress.setBackgroundColor(MainActivity.mainActivity.colorProgress);
            adapter.notifyDataSetChanged();
        } catch (Exception ex) {

        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // editsearch is null until onCreateView has run, so this block is skipped when the hint
        // arrives before the view exists.
        if (isVisibleToUser && editsearch != null) {

            // Each time the page becomes visible the search text is cleared, the spinner is shown
            // and the old rows are dropped, ready for a fresh load.
            editsearch.setText("");
            progress.setVisibility(View.VISIBLE);
            userItem.clear();
            adapter.notifyDataSetChanged();
            MainActivity.mainActivity.mRightToolbarButton.setVisibility(View.VISIBLE);
            MainActivity.mainActivity.mRightToolbarButton.setText("");
            MainActivity.mainActivity.mRightToolbarButton.setBackground(getResources().getDrawable(R.drawable.if_search));
            try {
                // Sends a screen-view hit named after the current toolbar title; any failure here
                // is ignored so it cannot stop the page from showing.
                Tracker t = ((AnalyticsApplication) MainActivity.mainActivity.getApplication()).getDefaultTracker();
                String ga_F = MainActivity.mainActivity.mTitle.getText().toString();
                t.setScreenName(ga_F);
                t.send(new HitBuilders.ScreenViewBuilder().build());
            } catch (Exception ex) {

            }

        }

    }

    public void loadData() {
        // Returns at once while a previous request is still waiting for its reply.
        if (mIsLoadingData)
            return;
        // Without a login and without super admin rights, a visible page clears the list and shows
        // the error with code 511; when the page is not visible this branch does not return and
        // the load goes ahead.
        if (!(MainActivity.mainActivity.asyncT.isLogin()) && !(MainActivity.mainActivity.asyncT.isSuperAdmin())) {
            if (getUserVisibleHint()) {
                MainActivity.mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progress.setVisibility(View.GONE);
                            userItem.clear();
                            adapter.notifyDataSetChanged();
                            MainActivity.mainActivity.displayAPIErrorMessage("Yêu cầu đăng nhập tài khoản System", 511, null);
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                            imm.hideSoftInputFromWindow(editsearch.getWindowToken(), 0);
                        } catch (Exception ex) {

                        }
                    }

                });
                return;
            }
        }

        // Set only after the login check, so a rejected call leaves the guard open for a later
        // attempt.
        mIsLoadingData = true;

        progress.setVisibility(View.VISIBLE);
        MainActivity.mainActivity.mRightToolbarButton.setVisibility(View.VISIBLE);
        MainActivity.mainActivity.mRightToolbarButton.setText("");
        MainActivity.mainActivity.mRightToolbarButton.setBackground(getResources().getDrawable(R.drawable.if_search));
        // Each load re-wires the shared toolbar button so that tapping it opens this page's search
        // box and hides the button itself.
        MainActivity.mainActivity.mRightToolbarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnCancel.setVisibility(View.VISIBLE);
                editsearch.setVisibility(View.VISIBLE);
                MainActivity.mainActivity.mRightToolbarButton.setVisibility(View.GONE);
            }
        });
        SharedPreferences defaultSP = PreferenceManager.getDefaultSharedPreferences(MainActivity.mainActivity);
        // The stored user-type choice, 0 when never set, is passed straight to getAllUsers to pick
        // which users the server returns.
        int userType = defaultSP.getInt("preferedUsersManagement",
                0);
        MainActivity.mainActivity.asyncT.getAllUsers(userType, new EasyTradingApiCallback() {
            @Override
            public void onEasyTradingApiResult(final int httpCode, final String result, final String error) {

                Log.d("TAG", "usermanagement: " + result);
                // The guard is cleared on the callback's thread before parsing, so a new load may
                // start while this result is still queued on the main thread.
                mIsLoadingData = false;
                // The reply may arrive off the UI thread, so all list and view changes are posted
                // to the main looper.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                Runnable myRunnable = new Runnable() {
                    @Override
                    public void run() {
                        progress.setVisibility(View.GONE);
                        // A row list is built only for an empty or null error together with HTTP
                        // 200; anything else shows the fetch error with the code and message.
                        if (((error == null) || (error.equals(""))) && (httpCode == 200)) {

                            try {
                                // An empty body leaves userItem as it was; the spinner is already
                                // hidden above.
                                if ((result == null) || (result.equals(""))) {
                                    return;
                                }
                                JSONArray array = new JSONArray(result);

                                // Old rows are dropped only after the body has parsed as a JSON
                                // array, so a body that fails to parse keeps the previous list.
                                userItem.clear();


                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = (JSONObject) array.get(i);
                                    UsersManagementItem item = new UsersManagementItem();
                                    item.setUserLogin(object.getString("userName"));
                                    // fullName holds "name|roles"
                                    String name = object.getString("fullName");
                                    // The text before the first bar becomes the display name and
                                    // the rest becomes the role list that getView and the Admin
                                    // checks read.
                                    int separatePos = name.indexOf("|");
                                    item.setUserName(name.substring(0, separatePos));
                                    item.setUserGuest(name.substring(separatePos + 1, name.length()));
                                    item.setUserID(object.getString("id"));
                                    item.setUserPhone(object.getString("phoneNumber"));
                                    item.setUserEmail(object.getString("email"));
                                    String userDateRegitration = (String) object.getString("joinDate");

                                    String endDateUserGuest = object.getString("customerRoleExpiredDate");
                                    String endDateUserVip = object.getString("vipRoleExpiredDate");
                                    String endDateUserSuperVip = object.getString("superVIPRoleExpiredDate");

                                    // Dates arrive as yyyy-MM-ddTHH:mm:ss and are shown as
                                    // dd/MM/yyyy, so the time of day is dropped from every
                                    // displayed date.
                                    SimpleDateFormat inApiDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                                    Date endDateUserGuestD = inApiDateFormat.parse(endDateUserGuest);
                                    Date endDateUserVipD = inApiDateFormat.parse(endDateUserVip);
                                    Date endDateUserSuperVipD = inApiDateFormat.parse(endDateUserSuperVip);
                                    SimpleDateFormat displayDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                                    endDateUserGuest = displayDateFormat.format(endDateUserGuestD);
                                    endDateUserVip = displayDateFormat.format(endDateUserVipD);
                                    endDateUserSuperVip = displayDateFormat.format(endDateUserSuperVipD);

                                    Date userDateRegitrationD = inApiDateFormat.parse(userDateRegitration);
                                    userDateRegitration = displayDateFormat.format(userDateRegitrationD);
                                    item.setUserRegistrationDate(userDateRegitration);
                                    Date currentD = Calendar.getInstance().getTime();
                                    // A role whose expiry is now or in the past shows the
                                    // user_info_date_end text instead of its date; not before
                                    // covers the exact same instant too.
                                    if (!currentD.before(endDateUserGuestD))
                                        endDateUserGuest = getResources().getString(R.string.user_info_date_end);

                                    if (!currentD.before(endDateUserVipD))
                                        endDateUserVip = getResources().getString(R.string.user_info_date_end);

                                    if (!currentD.before(endDateUserSuperVipD))
                                        endDateUserSuperVip = getResources().getString(R.string.user_info_date_end);

                                    item.setUserGuestDateEnd(endDateUserGuest);
                                    item.setUserVipDateEnd(endDateUserVip);
                                    item.setUserSuperVipDateEnd(endDateUserSuperVip);

                                    // The demo flag is optional in the reply and counts as false
                                    // when absent.
                                    Boolean demoAccount = false;
                                    if (object.has("isDemoAccount"))
                                        demoAccount = object.getBoolean("isDemoAccount");
                                    item.setDemoCustomer(demoAccount);

                                    // Rows whose roles contain Admin, which also matches
                                    // SuperAdmin, are listed only for a super admin; every other
                                    // row is always listed, and each row is added at most once.
                                    if (!item.getUserGuest().contains("Admin"))
                                        userItem.add(item);
                                    if (MainActivity.mainActivity.asyncT.isSuperAdmin()) {
                                        if (item.getUserGuest().contains("Admin"))
                                            userItem.add(item);
                                    }

                                    // Issuer and issue date come from the highest role still
                                    // active, checked SuperVIP, then VIP, then customer; with no
                                    // active role both stay N/A.
                                    String issuer = "N/A";
                                    String issueDate = "N/A";
                                    // get issue data
                                    if (currentD.before(endDateUserSuperVipD) == true) {
                                        if (object.has("superVIPRoleSetSource") == true) {
                                            if (object.has("superVIPRoleSetDate") == true) {
                                                String setDate = (String) object.getString("superVIPRoleSetDate");
                                                setDate = displayDateFormat.format(inApiDateFormat.parse(setDate));
                                                issueDate = setDate;
                                            }
                                            // The source is read whenever its key exists, while
                                            // the date is read only if its own key exists too, so
                                            // an issuer can appear with an N/A date.
                                            issuer = object.getString("superVIPRoleSetSource");
                                        }
                                    } else if (currentD.before(endDateUserVipD) == true) {
                                        if (object.has("vipRoleSetSource") == true) {
                                            if (object.has("vipRoleSetDate") == true) {
                                                String setDate = (String) object.getString("vipRoleSetDate");
                                                setDate = displayDateFormat.format(inApiDateFormat.parse(setDate));
                                                issueDate = setDate;
                                            }
                                            issuer = object.getString("vipRoleSetSource");
                                        }
                                    } else if (currentD.before(endDateUserGuestD) == true) {
                                        if (object.has("customerRoleSetSource") == true) {
                                            if (object.has("customerRoleSetDate") == true) {
                                                String setDate = (String) object.getString("customerRoleSetDate");
                                                setDate = displayDateFormat.format(inApiDateFormat.parse(setDate));
                                                issueDate = setDate;
                                            }
                                            issuer = object.getString("customerRoleSetSource");
                                        }
                                    }

                                    // org.json returns the text null for a JSON null value, so a
                                    // null issuer resets both issuer and date to N/A.
                                    if ((issuer == null) || (issuer.equals("null"))) {
                                        issuer = "N/A";
                                        issueDate = "N/A";
                                    }
                                    // A null issue date alone becomes N/A while keeping a valid
                                    // issuer.
                                    if ((issueDate == null) || (issueDate.equals("null"))) {
                                        issueDate = "N/A";
                                    }

                                    item.setIssuer(issuer);
                                    item.setIssueDate(issueDate);

                                }

                                adapter.notifyDataSetChanged();
                                // filter with an empty string turns filtering off and copies every
                                // parsed row into the visible list, so any earlier search is
                                // dropped after a reload.
                                adapter.filter("");
                            } catch (JSONException e) {
                                // A JSON or date parse error stops the loop and is only printed,
                                // leaving the rows added so far in userItem.
                                e.printStackTrace();
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        } else {
                            MainActivity.mainActivity.displayAPIErrorMessage("Lỗi lấy thông tin người dùng", httpCode, error);
                        }
                    }
                };
                mainHandler.post(myRunnable);
            }
        });
    }


    /**
     * Keeps two lists: dataItem is the caller's list, and data holds the rows actually shown,
     * which getCount and getView read.
     */
    public class CustomAdapter extends BaseAdapter implements View.OnClickListener {

        private Activity activity;
        private ArrayList<UsersManagementItem> dataItem;
        private ArrayList<UsersManagementItem> data;
        private LayoutInflater inflater = null;
        public Resources res;
        /**
         * True while a non-empty search is active; notifyDataSetChanged reads it to decide whether
         * to keep the filtered rows or rebuild them from dataItem.
         */
        public boolean bfilter = false;
        int i = 0;


        public CustomAdapter(Activity a, ArrayList<UsersManagementItem> d, Resources resLocal) {


            activity = a;
            // The list is kept by reference, not copied, so changes the fragment makes to userItem
            // show up here.
            dataItem = d;
            data = new ArrayList<UsersManagementItem>();
            // The visible list starts as a copy of the source rows at construction time.
            for (UsersManagementItem obj : dataItem) {
                data.add(obj);
            }
            res = resLocal;

            inflater = (LayoutInflater) activity.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }


        // matches by name first, then e-mail, then phone
        public void filter(String charText) {
            // A query of only spaces counts as empty and shows all rows; any other query is used
            // untrimmed, so leading or trailing spaces must match too.
            charText = charText.trim().equals("") ? "" : charText;
            charText = charText.toLowerCase(Locale.getDefault());
            data.clear();
            if (charText.length() == 0) {
                bfilter = false;
                data.addAll(dataItem);

            } else {
                bfilter = true;

                // Later fields are searched only when no name matches at all, so with a query of
                // 09 that matches one name, phone numbers containing 09 are not shown.
                for (UsersManagementItem wp : dataItem) {
                    if (wp.getUserName().toLowerCase(Locale.getDefault())
                            .contains(charText)) {
                        data.add(wp);
                    }
                }
                if (data.isEmpty() == true) {
                    for (UsersManagementItem wp : dataItem) {
                        if (wp.getUserEmail().toLowerCase(Locale.getDefault())
                                .contains(charText)) {
                            data.add(wp);
                        }
                    }

                    if (data.isEmpty() == true) {
                        for (UsersManagementItem wp : dataItem) {
                            if (wp.getUserPhone().toLowerCase(Locale.getDefault())
                                    .contains(charText)) {
                                data.add(wp);
                            }
                        }

                    }
                }
            }
            // Goes through the override below, which keeps the filtered rows because bfilter is
            // true for a non-empty query.
            notifyDataSetChanged();
        }

        /**
         * Without an active search, every notify refreshes data from dataItem, so rows added to
         * userItem appear; during a search the filtered rows stay until filter runs again.
         */
        public void notifyDataSetChanged() {
            if (!bfilter) {
                data.clear();
                for (UsersManagementItem obj : dataItem) {
                    data.add(obj);
                }
            }
            super.notifyDataSetChanged();
        }

        public int getCount() {

            return data.size();
        }

        public Object getItem(int position) {
            // Returns the position itself rather than a row; row data is read from data by
            // position in getView and in the click listener.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            View vi = convertView;
            ViewHolder holder;

            // A new row view is inflated only when none is recycled; its TextViews are cached in a
            // ViewHolder stored as the view's tag so reused rows skip the lookups.
            if (convertView == null) {

                vi = inflater.inflate(R.layout.cell_users_management, null);

                holder = new ViewHolder();
                holder.textUserName = (TextView) vi.findViewById(R.id.txtUserName);
                holder.textUserPhone = (TextView) vi.findViewById(R.id.txtUserPhone);
                holder.textUserGuest = (TextView) vi.findViewById(R.id.txtUserGuest);
                holder.textUserDateEnd = (TextView) vi.findViewById(R.id.txtDateEnd);
                holder.textIssuer = (TextView) vi.findViewById(R.id.txtIssuer);
                holder.textIssueDate = (TextView) vi.findViewById(R.id.txtIssueDate);

                vi.setTag(holder);
            } else
                holder = (ViewHolder) vi.getTag();

            // With no rows there is nothing to bind and the view is returned as it is.
            if (data.size() > 0) {
                String str = "";

                // Rows are numbered from 1, so position 0 shows as 1 followed by the user's name.
                str = String.format("%d. %s", position + 1, data.get(position).getUserName());
                holder.textUserName.setText(str);

                String aStr = data.get(position).getUserEmail();
                String phoneStr = data.get(position).getUserPhone();
                // Both e-mail and phone filled gives e-mail, a bar and phone; only the phone gives
                // the phone; otherwise the e-mail is shown as it is, even if blank.
                if (((aStr != null) && (!aStr.trim().isEmpty())) && ((phoneStr != null) && (!phoneStr.trim().isEmpty())))
                    aStr = aStr + " | " + phoneStr;
                else if (((aStr == null) || (aStr.trim().isEmpty())) && ((phoneStr != null) && (!phoneStr.trim().isEmpty())))
                    aStr = phoneStr;
                holder.textUserPhone.setText(aStr);

                holder.textUserGuest.setText(data.get(position).getUserGuest());

                String dateRegistration = data.get(position).getUserRegistrationDate();
                String guestDateEnd = "mãi mãi";
                String userType = data.get(position).getUserGuest();
                // Admin and Expert roles keep the default mãi mãi end text; SuperVIP is tested
                // before VIP because SuperVIP also contains VIP.
                if (!userType.contains("Admin") && !userType.contains("Expert")) {
                    if (userType.contains("SuperVIP"))
                        guestDateEnd = data.get(position).getUserSuperVipDateEnd();
                    else if (userType.contains("VIP"))
                        guestDateEnd = data.get(position).getUserVipDateEnd();
                    else if (userType.equals("Guest,User"))
                        guestDateEnd = data.get(position).getUserGuestDateEnd();
                    else if (userType.isEmpty() == true) {

                    }
                }


                String userTypeDisplay = userType;
                if (userTypeDisplay.contains("Guest,")) {
                    // Drops the Guest prefix when other roles follow it, so Guest,User becomes
                    // User; the bare Guest role is kept and translated below.
                    if (userTypeDisplay.length() > 6)
                        userTypeDisplay = userTypeDisplay.replace("Guest,", "");


                }
                // SuperAdmin is replaced before Admin, otherwise the Admin replacement would leave
                // Super in front of the translated word.
                userTypeDisplay = userTypeDisplay.replace("SuperAdmin", "Quản trị hệ thống");
                userTypeDisplay = userTypeDisplay.replace("Admin", "Quản lý");
                userTypeDisplay = userTypeDisplay.replace("User", "Khách hàng");
                userTypeDisplay = userTypeDisplay.replace("Guest", "Khách vãng lai");

                // Shows the registration date and the end text joined by an arrow, for example
                // registration date -> mãi mãi for an admin.
                holder.textUserDateEnd.setText(String.format("%s -> %s", dateRegistration, guestDateEnd));

                if (data.get(position).isDemoCustomer())

                    userTypeDisplay = userTypeDisplay + " | QUAN HỆ";

                // Overwrites the raw role text set above with the translated label and any demo
                // marker.
                holder.textUserGuest.setText(userTypeDisplay);

                aStr = data.get(position).getIssuer();
                phoneStr = data.get(position).getIssueDate();

                aStr = String.format("Cấp bởi: %s", aStr);
                holder.textIssuer.setText(aStr);
                phoneStr = String.format("Ngày cấp: %s", phoneStr);
                holder.textIssueDate.setText(phoneStr);

                // Even positions use colorCell1 and odd ones colorCell2, giving alternating row
                // colours after each theme load.
                if (position % 2 == 0)
                    vi.setBackgroundColor(MainActivity.mainActivity.colorCell1);
                else
                    vi.setBackgroundColor(MainActivity.mainActivity.colorCell2);

                // A new listener is attached on each bind so a recycled view always carries the
                // position it is showing now.
                vi.setOnClickListener(new OnItemClickListener(position));
            }
            return vi;
        }

        @Override
        public void onClick(View viewClicked) {

            // Only logs; the row taps go through OnItemClickListener instead.
            Log.v("CustomAdapter", "=====Row button clicked=====");
        }


        /**
         * Remembers the row position given at bind time and reads the row from data when tapped,
         * so it uses whatever list is visible at tap time.
         */
        private class OnItemClickListener implements View.OnClickListener {
            private int mPosition;

            OnItemClickListener(int position) {
                mPosition = position;
            }

            @Override
            public void onClick(View arg0) {

                if (!bCheckReceiverGroupFragment) {

                    // page 14: user info
                    MainActivity.mainActivity.viewPager.setCurrentItem(MainActivity.PAGE_USER_INFO, false);
                    // Before handing the row to the user info page, the toolbar title is set and
                    // the search button and segment control are hidden.
                    MainActivity.mainActivity.getSupportActionBar().setTitle(R.string.nav_users_management);
                    MainActivity.mainActivity.mTitle.setText(R.string.nav_users_management);
                    MainActivity.mainActivity.mRightToolbarButton.setVisibility(View.GONE);
                    MainActivity.mainActivity.mUsersMangementSegment.setVisibility(View.GONE);
                    ((FragmentUserInfo) MainActivity.mainActivity.adapter.getItem(MainActivity.PAGE_USER_INFO)).setViewData(data.get(mPosition));
                } else {
                    final String login = data.get(mPosition).getUserLogin();
                    // preferedStocksFormStockList is read as comma-separated logins; a user
                    // already in it skips the server call and goes straight to the group page.
                    if (!Arrays.asList(MainActivity.mainActivity.preferedStocksFormStockList.split(",")).contains(login)) {
                        // The spinner is shown until the add request answers.
                        progress.setVisibility(View.VISIBLE);
                        MainActivity.mainActivity.asyncT.addUserToReceiverGroup(MainActivity.mainActivity.preferedStockID, login, new EasyTradingApiCallback() {
                            @Override
                            public void onEasyTradingApiResult(final int httpCode, String result, final String error) {
                                // The callback may be off the UI thread, so the list text and the
                                // page change are both handled on the UI thread.
                                MainActivity.mainActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progress.setVisibility(View.GONE);
                                        if (((error == null) || (error.equals(""))) && (httpCode == 200)) {
                                            // The comma is added only when the list already has
                                            // entries, so an empty list becomes a then a,b on the
                                            // next add.
                                            if (!MainActivity.mainActivity.preferedStocksFormStockList.isEmpty())
                                                MainActivity.mainActivity.preferedStocksFormStockList += ",";
                                            MainActivity.mainActivity.preferedStocksFormStockList += login;
                                            // page 33: receiver group
                                            MainActivity.mainActivity.changePage(MainActivity.PAGE_GROUP_USERS);
                                        } else {
                                            // On failure the local list is left unchanged and the
                                            // user stays on this page with an error message.
                                            MainActivity.mainActivity.displayAPIErrorMessage("Lỗi thêm người dùng", httpCode, error);
                                        }
                                    }
                                });
                            }
                        });
                    } else {
                        // An already-listed user needs no request; the page changes and the search
                        // button and segment are hidden as on the info path.
                        MainActivity.mainActivity.changePage(MainActivity.PAGE_GROUP_USERS);
                        MainActivity.mainActivity.mRightToolbarButton.setVisibility(View.GONE);
                        MainActivity.mainActivity.mUsersMangementSegment.setVisibility(View.GONE);
                    }
                }
            }
        }

        /**
         * Holds one row's TextViews, found once at inflation and reused through the view tag.
         */
        public class ViewHolder {

            public TextView textUserName;
            public TextView textUserPhone;
            public TextView textUserGuest;
            public TextView textUserDateEnd;
            public TextView textIssuer;
            public TextView textIssueDate;

        }
    }
}
