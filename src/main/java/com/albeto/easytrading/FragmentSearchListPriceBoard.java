/*
 * Shows a searchable list of stocks and lets the user mark several of them, then adds the marked
 * stocks either to the current favourites category or to a portfolio folder. loadData clears the
 * shared list and starts a chain of requests through callApiLoadData for markets 0, 1 and 2 in
 * turn, each reply appending Nexus rows and refreshing CustomAdapter. CustomAdapter holds the full
 * list by reference plus a filtered copy that the search box narrows by stock name. Tapping a row
 * toggles it in dataSelected. The toolbar button set by setButtonRight sends the selection through
 * addAllDataSelecd. One ReentrantLock guards the full list and the filtered copy, since response
 * callbacks append while the adapter copies.
 */
package com.albeto.easytrading;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.albeto.easytrading.priceboard.StockDataItem;
import com.albeto.easytrading.priceboard.StockLoaderApi;
import com.albeto.easytrading.priceboard.StockLoaderApiCallback;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentSearchListPriceBoard extends ThemeFragment {
    RelativeLayout rlSearchList;
    private ArrayList<Nexus> nexusItem;
    private ArrayList<Nexus> dataSelected;
    View root;
    ViewGroup rootContainer;
    LayoutInflater rootInflater;
    View progress;
    /**
     * One loader instance serves every request in the market chain.
     */
    private StockLoaderApi loaderApi = new StockLoaderApi();
    /**
     * Set while a market chain is running and cleared when it ends or fails; loadData refuses to
     * start a second chain while it is set.
     */
    private Boolean mIsLoadingData = false;
    public Boolean mIsFirstLoad = true;
    private Boolean mAllowLoadData = true;
    public int iColoum = 27;
    private FragmentSearchListPriceBoard.CustomAdapter adapter = null;
    private ListView listView = null;
    public int mMarketIndex = 0;
    public int mCategoryIndex = 0;
    TextWatcher searchTextWatcher = null;
    public EditText editsearch = null;
    /**
     * Taken around every change to nexusItem and around the adapter's rebuilds of its filtered
     * list, so a copy never sees a half-finished append.
     */
    private final ReentrantLock locker = new ReentrantLock();
    public int iRow ;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Views are looked up once here and kept in fields, so loadData, loadLayoutColor and the
        // callbacks depend on this having run; loadData checks adapter for null to cover calls
        // made before it.
        root = inflater.inflate(R.layout.layout_search_list_price_board, container, false );

        rootInflater = inflater;
        rootContainer = container;
        try {
            MainActivity.setFontForContainer((ViewGroup) root,MainActivity.mainActivity);

            progress = root.findViewById(R.id.progressBar1);
            progress.setVisibility(View.GONE);

            Resources res = getResources();

            rlSearchList = (RelativeLayout)root.findViewById(R.id.rlSearchList);
            listView = (ListView) root.findViewById(R.id.listView);
            nexusItem = new ArrayList<Nexus>();
            dataSelected=new ArrayList<Nexus>();
            // The adapter gets nexusItem itself, not a copy, so rows appended to nexusItem by the
            // loader become visible on the next notifyDataSetChanged.
            adapter = new FragmentSearchListPriceBoard.CustomAdapter( MainActivity.mainActivity, nexusItem, res);
            listView.setAdapter(adapter);
            editsearch = (EditText) root.findViewById(R.id.search);
            searchTextWatcher = new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    // Lower-cases with the default locale and drops any newline before filtering;
                    // the adapter lower-cases stock names the same way, so matching ignores case.
                    String text = editsearch.getText().toString().toLowerCase(Locale.getDefault()).replaceAll("\n","");
                    adapter.filter(text);

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // A newline typed into the box is stripped by rewriting the text. The watcher
                    // is detached first because setText would otherwise call this method again
                    // from inside itself.
                    if(s.toString().contains("\n")) {
                        editsearch.removeTextChangedListener(searchTextWatcher);
                        editsearch.setText(editsearch.getText().toString().replace("\n",""));
                        editsearch.addTextChangedListener(searchTextWatcher);
                    }
                }
            };
            editsearch.addTextChangedListener(searchTextWatcher);
            // Only loads when the page is already visible at creation; otherwise
            // setUserVisibleHint starts the load when the page is shown.
            if (getUserVisibleHint())
                loadData(mAllowLoadData);
        }
        catch (Exception e) {
        }

        return root;
    }

    @Override
    public void loadLayoutColor(){
        try{
            rlSearchList.setBackgroundColor(MainActivity.mainActivity.colorBackgroundContent);
            listView.setBackgroundColor(MainActivity.mainActivity.colorBackgroundContent);
            progress.setBackgroundColor(MainActivity.mainActivity.colorProgress);
            // Redraws the rows so they pick up the current alternating cell colours read in
            // getView.
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);

        if (visible) {
            mAllowLoadData = true;
            if(editsearch != null){
                // Clearing the search box fires afterTextChanged with empty text, which turns the
                // adapter's filter off before the fresh load fills the list.
                editsearch.setText("");
            }
            // Passes true, so the progress bar is shown while the list reloads.
            loadData(mAllowLoadData);

            try {
                // Reports a screen view under the toolbar's current title; any failure, such as a
                // different Application class, is ignored.
                AnalyticsApplication application = (AnalyticsApplication) MainActivity.mainActivity.getApplication();
                Tracker mTracker = application.getDefaultTracker();
                mTracker.setScreenName(MainActivity.mainActivity.mTitle.getText().toString());
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());
            } catch (Exception e) {
            }
        }
    }

    /**
     * The argument only decides whether the progress bar is shown; whether a load may run at all
     * is decided by the fields checked below.
     */
    public void loadData(boolean showLoadingIcon) {
        if (mIsLoadingData || !mAllowLoadData || adapter == null)
            return;

        mIsLoadingData = true;
        if (showLoadingIcon)
            progress.setVisibility(View.VISIBLE);
        locker.lock();
        try {

            // Old rows are dropped before the chain starts, so a reload replaces the list rather
            // than appending to it.
            nexusItem.clear();
        }finally {
            locker.unlock();
        }
        // Always starts from market 0; each successful reply requests the next market.
        callApiLoadData(0);
    }

    public void callApiLoadData(final int market){
        loaderApi.loadData(market, 0, 0,0, MainActivity.mainActivity.asyncT.apiSource, new StockLoaderApiCallback() {
            @Override
            public void onApiResult(int statusCode, String responseString, int marketResult, String dateTime, int viewNumber, String exception, int currentPageIndex) {
                // This is cleared when the chain ends, including failures, so a failed request does
                // not block later loads.
                if (exception != null || (statusCode != 200 && statusCode != 201) || responseString == null || market >= 2)
                    mIsLoadingData = false;

                // The progress bar is hidden after every reply, including the first, so it
                // disappears before markets 1 and 2 have arrived.
                MainActivity.mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.setVisibility(View.GONE);
                    }
                });

                if(exception != null){
                    return;
                }

                if (statusCode == 200 || statusCode == 201) {
                    if(responseString != null){
                        // apiSource 0 means the body is a JSON array of objects; any other source
                        // sends '#'-separated packets.
                        if (MainActivity.mainActivity.asyncT.apiSource == 0) {
                            try {
                                JSONArray jsonArray = new JSONArray(responseString);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject json = new JSONObject((jsonArray.get(i)).toString());
                                    // Empty objects are skipped. Only this JSON path assigns
                                    // market_name; in the packet path below it is left to
                                    // loadFromString.
                                    if (json.length() > 0) {
                                        StockDataItem item = new StockDataItem();
                                        item.loadFromString(json, 1);
                                        if(market==0)
                                        item.market_name="HSX";
                                        else if(market==1)
                                            item.market_name="HNX";
                                        else if(market==2)
                                            item.market_name="UPCOM";
                                        // Each row is appended under the lock because the adapter
                                        // may be copying nexusItem at the same time.
                                        locker.lock();
                                        try {
                                            Nexus nexus = new Nexus(item);

                                            nexusItem.add(nexus);

                                        }finally {
                                            locker.unlock();
                                        }
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // process list data
                            String packets[] = responseString.split("#");
                            Boolean atTheEnd = false;
                            for (String packet : packets) {
                                // Packets containing '^' are skipped and never become rows.
                                if (packet.contains("^")) {
                                    continue;
                                }

                                StockDataItem item = new StockDataItem();
                                item.loadFromString(packet, 1);

                                locker.lock();
                                try {
                                    nexusItem.add(new Nexus(item));
                                }finally {
                                    locker.unlock();
                                }
                            }
                        }
                        MainActivity.mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The refresh runs on the UI thread because adapters must notify
                                // their ListView there. With no active filter it re-copies all
                                // rows loaded so far.
                                adapter.notifyDataSetChanged();

                            }
                        });
                        // The next market is requested only after this one was parsed, so rows
                        // arrive in market order 0, 1, 2. A JSON parse error still moves on to the
                        // next market.
                        if(market<2){
                            callApiLoadData(market+1);
                        }
                    }
                }
            }
        });
    }
    /**
     * Starts a fresh, empty selection each time it is called and makes the shared toolbar button
     * submit it.
     */
    public void setButtonRight(){
        dataSelected =new ArrayList<Nexus>();
        MainActivity.mainActivity.mRightToolbarButton.setVisibility(View.VISIBLE);
        MainActivity.mainActivity.mRightToolbarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addAllDataSelecd();
            }
        });
    }
    /**
     * Toggles a stock's selection and swaps the row's check image. Nexus does not override equals,
     * so a match means the same object; rows rebuilt by a reload never match older selections. The
     * loop breaks right after the removal, so iteration does not continue over the changed list.
     */
    public void checkselectedAdd(Nexus nexus,ImageView view)
    {
        boolean bAdd= true;
        if(!dataSelected.isEmpty()) {
            for(Nexus files:dataSelected){
                if(files.equals(nexus)){
                    dataSelected.remove(files);
                    bAdd=false;
                    view.setImageResource(R.drawable.btnnotselected);
                    break;
                }
            }
        }
        if(bAdd){
            dataSelected.add(nexus);
            view.setImageResource(R.drawable.btnisselected);
        }


    }
    /**
     * Submits every selected stock, then switches page at once, without waiting for the portfolio
     * requests to reply.
     */
    public void addAllDataSelecd(){


        for (Nexus files: dataSelected) {
            // In price-board mode each stock goes to the current favourites category, with
            // preferedStockID cleared before each call; no duplicate check is made on this path.
            if(MainActivity.mainActivity.bPriceBoartd ==true){
                MainActivity.mainActivity.preferedStockID="";
                MainActivity.mainActivity.addStockToCurrentFavouritesCategory(files.stockData.stock_name);

            }
            else if ((!("," + MainActivity.mainActivity.preferedStocksFormStockList + ",").contains("," + files.stockData.stock_name + ","))) {

                // Shown for each request but never hidden again by this callback.
                progress.setVisibility(View.VISIBLE);

                MainActivity.mainActivity.asyncT.addStockToPortfolioFolder(MainActivity.mainActivity.preferedStockID, files.stockData.stock_name, new EasyTradingApiCallback() {
                    @Override
                    public void onEasyTradingApiResult(int statusCode, String result, String exception) {
                        // A non-empty exception text ends the callback; only a 200 status updates
                        // the local list.
                        if(exception != null && !exception.equals(""))
                            return;
                        if (statusCode == 200) {
                            // A comma is added only between entries, so the list never begins with
                            // one; appending "CCC" to "AAA" gives "AAA,CCC".
                            if (!MainActivity.mainActivity.preferedStocksFormStockList.isEmpty()) {
                                MainActivity.mainActivity.preferedStocksFormStockList += ",";
                            }
                            MainActivity.mainActivity.preferedStocksFormStockList += files.stockData.stock_name;
                            MainActivity.ViewPagerAdapter adapter = ((MainActivity.ViewPagerAdapter) MainActivity.mainActivity.adapter);
                            // Looks up the portfolio page through the pager adapter and reloads it
                            // without a progress bar so it shows the newly added stock.
                            FragmentListInvesting fragment = ((FragmentListInvesting) adapter.getItem(MainActivity.PAGE_LIST_INVESTING));
                            // The folder's page may have shown the list before this reply (an empty folder is not polled).
                            fragment.loadData(false);

                        }
                    }
                });

            }
        }
        // The destination page follows the same mode flag that chose where the stocks were added.
        if(MainActivity.mainActivity.bPriceBoartd==true) {
            MainActivity.mainActivity.changePage(MainActivity.PAGE_PRICE_BOARD);
        }
        else{
            MainActivity.mainActivity.changePage(MainActivity.PAGE_LIST_INVESTING);
        }

    }

    /**
     * Keeps two lists: dataItem is the fragment's full list, and data is what the ListView shows,
     * either all of dataItem or the rows matching the search. Every read in getView and the click
     * handler goes through data, so positions refer to the filtered list.
     */
    public class CustomAdapter extends BaseAdapter implements View.OnClickListener {
        /**
         * True while a non-empty search is active; notifyDataSetChanged uses it to decide whether
         * to reset data to the full list.
         */
        public boolean bfilter = false;
        private Activity activity;
        private ArrayList<Nexus> data;
        private ArrayList<Nexus> dataItem;

        private LayoutInflater inflater = null;
        public Resources res;
        int index = 0;

        public CustomAdapter(Activity a, ArrayList<Nexus> d, Resources resLocal) {
            activity = a;
            dataItem = d;
            // Copies whatever dataItem holds at construction, which is nothing when created from
            // onCreateView.
            data = new ArrayList();
            for(Nexus nexus :dataItem){
                data.add(nexus);
            }
            res = resLocal;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void filter(String charText) {
            locker.lock();
            try {
                // Whitespace-only text counts as no filter: "   " turns the filter off, while "
                // ab" is kept as is, leading space included.
                charText = charText.trim().equals("") ? "" : charText;
                charText = charText.toLowerCase(Locale.getDefault());
                data.clear();
                if (charText.length() == 0) {
                    bfilter = false;
                    data.addAll(dataItem);
                } else {
                    bfilter = true;
                    for (Nexus wp : dataItem) {
                        // Substring match on the lower-cased stock name: searching "ab" keeps
                        // "XABC" and "AB1" but not "A1B".
                        if (wp.stockData.stock_name.toLowerCase(Locale.getDefault()).contains(charText)) {
                            data.add(wp);
                        }
                    }
                }
                // Called while the lock is held; the override below locks again, which the
                // reentrant lock allows on the same thread.
                notifyDataSetChanged();
            }catch (Exception e){
                e.printStackTrace();
            }
            finally {
                locker.unlock();
            }
        }

        @Override
        public void notifyDataSetChanged() {
            locker.lock();
            try {
                // With a filter active the shown rows stay as they are, so stocks loaded after the
                // search was typed appear only when the text changes or is cleared.
                if(!bfilter){
                    data.clear();
                    data.addAll(dataItem);
                }
            } finally {
                locker.unlock();
            }
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself; row data is read directly from data elsewhere, so
            // nothing in this fragment relies on this value.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Caches the cell's child views in the row's tag so recycled rows skip the findViewById
         * lookups.
         */
        public class ViewHolder {
            public TextView textStockName;
            public TextView textMarketName;
            public TextView textPriceTT;
            public TextView textPriceChange;
            public ImageView imgSelected;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            FragmentSearchListPriceBoard.CustomAdapter.ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.cell_search_list_priceboard, null);
                holder = new FragmentSearchListPriceBoard.CustomAdapter.ViewHolder();
                holder.textStockName = (TextView) convertView.findViewById(R.id.txtStochName);
                holder.textMarketName = (TextView) convertView.findViewById(R.id.txtMarketName);
                holder.textPriceTT = (TextView) convertView.findViewById(R.id.txtPriceTT);
                holder.textPriceChange = (TextView) convertView.findViewById(R.id.txtPriceChange);
                holder.imgSelected=(ImageView)convertView.findViewById(R.id.imgSelected);
                convertView.setTag(holder);

            } else {
                holder = (FragmentSearchListPriceBoard.CustomAdapter.ViewHolder) convertView.getTag();
            }

            if (data.size() <= 0) {
            } else {
                Nexus nexus = data.get(position);
                holder.textMarketName.setText(nexus.stockData.market_name);
                holder.textMarketName.setTextColor(ContextCompat.getColor(MainActivity.mainActivity,R.color.colorOrange));
                // Column 0 gives the stock name, 7 the last price and 8 the percentage change;
                // each call also sets that text view's colour.
                holder.textStockName.setText(nexus.getTextForColumn(0, holder.textStockName));

                holder.textPriceTT.setText(nexus.getTextForColumn(7, holder.textPriceTT));
                holder.textPriceChange.setText(nexus.getTextForColumn(8, holder.textPriceChange));

                // Even positions in the shown list get colorCell1 and odd ones colorCell2, so
                // stripes are recomputed after filtering.
                if ((position % 2) == 0)
                    convertView.setBackgroundColor(MainActivity.mainActivity.colorCell1);
                else
                    convertView.setBackgroundColor(MainActivity.mainActivity.colorCell2);
                // A new listener captures the position each time, since a recycled row may now
                // show a different stock.
                convertView.setOnClickListener(new FragmentSearchListPriceBoard.CustomAdapter.OnItemClickListener( position));
            }
            boolean bkiemtra = false;
            // The selection mark is recomputed for every bound row because recycled views keep the
            // previous row's image.
            for(Nexus nexus : dataSelected){

                if(nexus!= null && nexus.equals(data.get(position))){
                    bkiemtra = true;
                    break;
                }

            }
            if(bkiemtra == true){
                holder.imgSelected.setImageResource(R.drawable.btnisselected);
            }
            else{
                holder.imgSelected.setImageResource(R.drawable.btnnotselected);
            }

            return convertView;
        }

        @Override
        public void onClick(View v) {
            Log.v("CustomAdapter", "=====Row button clicked=====");
        }

        private class OnItemClickListener implements View.OnClickListener {
            private int mPosition;
            OnItemClickListener(int position ) {
                mPosition = position;

            }
            @Override
            public void onClick(View arg0) {
                // The image is looked up in the tapped row so checkselectedAdd can switch it
                // without redrawing the list.
                ImageView imgSelected = (ImageView)arg0.findViewById(R.id.imgSelected);
                checkselectedAdd(data.get(mPosition),imgSelected);
            }
        }
    }

    /**
     * Wraps one StockDataItem and turns its raw string fields into display text and colours for
     * the list cells.
     */
    private class Nexus {

        public StockDataItem stockData = null;

        private Nexus(StockDataItem stockData) {
            this.stockData = stockData;
            iColoum = 17;
        }

        /**
         * Column indices other than 0, 7 and 8 return "..." with colour index 0. The text view
         * argument may be null, in which case only the string is returned.
         */
        public String getTextForColumn(int index,TextView valueTextView) {
            String valueString = "...";
            int colorIndex = 0;
            switch (index){
                case 0: //listing_status
                    valueString  = this.stockData.stock_name;
                    colorIndex = this.stockData.listing_status_color;
                    break;
                case 7: //last_price
                    valueString  = this.stringToPriceString(this.stockData.last_price , MainActivity.mainActivity.asyncT.apiSource);
                    colorIndex = this.stockData.last_price_color;
                    break;
                case 8: //pct_change
                    valueString  = this.stringToPriceChangeString(this.stockData.pct_change, MainActivity.mainActivity.asyncT.apiSource);
                    colorIndex = this.stockData.pct_change_color;
                    break;
                default:
                    break;
            }

            if (valueTextView != null)
                valueTextView.setTextColor(this.stockData.systemColor(colorIndex));

            return valueString;
        }

        /**
         * Non-zero values are divided by 1000 when apiSource is above 0 and printed with at most
         * two decimals and no grouping: "25500" with apiSource 1 gives "25.5". A zero value keeps
         * its text only when three or more characters long, so "0.0" stays and "0" becomes "".
         * Null gives "", and unparsable text is returned unchanged.
         */
        public String stringToPriceString(String stringInValue, int apiSource){
            String priceString = stringInValue;

            try{
                if (priceString != null){
                    float arg = Float.parseFloat(priceString);
                    if (arg != 0) {
                        if (apiSource > 0) {
                            arg = arg / 1000f;
                        }
                        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
                        otherSymbols.setDecimalSeparator('.');
                        otherSymbols.setGroupingSeparator(',');
                        DecimalFormat printFormat = new DecimalFormat("###.##", otherSymbols);
                        priceString = String.valueOf(printFormat.format(arg));
                    }
                    else {
                        if (priceString.length() < 3)
                            priceString = "";
                    }
                }
                else {
                    priceString = "";
                }
            }
            catch (Exception e) {
            }

            return  priceString;
        }

        public String stringToPriceChangeString(String stringInValue, int apiSource){
            String priceChangeString = stringInValue;
            try{
                if (priceChangeString != null){
                    // A decimal comma is accepted by turning it into a dot first, so "1,5" parses
                    // as 1.5.
                    float arg = Float.parseFloat(priceChangeString.replace(",", "."));
                    if (arg == 0){
                        // Zero is always shown as "+0.00", unlike other values, which drop
                        // trailing zeros.
                        priceChangeString = "+0.00";
                    }
                    else {
                        if (apiSource > 0){
                            arg = arg / 1000f;
                        }
                        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
                        otherSymbols.setDecimalSeparator('.');
                        otherSymbols.setGroupingSeparator(',');
                        // Positive values get a leading "+" and grouping commas, and negatives use
                        // "-" with the same number format: 1234567 with apiSource 0 gives
                        // "+1,234,567", and -1500 with apiSource 1 gives "-1.5".
                        DecimalFormat printFormat = new DecimalFormat("+#,###.##;-#", otherSymbols);
                        priceChangeString = String.valueOf(printFormat.format(arg));
                    }
                }
                else {
                    priceChangeString = "";
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            return  priceChangeString;
        }

    }
}
