/*
 * Shows a stock's detail screen. On top of the inherited chart behaviour, it wires six period
 * radio buttons to changeTimeMode and fetches a general-information HTML page for stockID.
 * Creating the view checks the first button, calls initCharts and then loadChartData.
 * loadChartData runs the inherited chart load with the fragment's own progress view, then calls
 * loadStockGeneralInfo. That request's callback hands the page to the main looper, where nine
 * labelled values are cut out of table cells, their '.' and ',' are swapped, and the results are
 * stored in cellItem. CustomAdapter then reads cellItem by row position, pairing each name in its
 * list with one of those values.
 */
package com.albeto.easytrading;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.albeto.easytrading.priceboard.StockDataItem;

import java.util.ArrayList;

/**
 * Fields such as root, progress, stockID, rootInflater and rootContainer are inherited from
 * FragmentStockDetailChart, and the methods here both fill and read them.
 */
public class FragmentStockInfo extends FragmentStockDetailChart {

    /**
     * Holds the nine parsed values that CustomAdapter shows. It is not created in this class, so
     * it must be set before a page arrives. If it is null, the first matched setter throws and the
     * catch drops the rest of the parse.
     */
    public CellItem cellItem;
    public WorldMarketCellItem data;
    /**
     * Replaced with a new StockDataItem each time the view is created.
     */
    public StockDataItem stockData = null;


    /**
     * The adapter that is notified after a parse and in loadLayoutColor. It is not created in this
     * class, so a null value stops either method at the notify call.
     */
    public CustomAdapter customAdapterTabGeneralInfo;


    public FragmentStockInfo() {
        super();
    }

    /**
     * Stores the progress view that loadChartData and loadLayoutColor use later in place of any
     * view passed in.
     */
    public FragmentStockInfo(View progress) {
        super();
        this.progress = progress;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // root is kept for later lookups by loadLayoutColor and onConfigurationChanged, so those
        // must run only after this method has returned.
        root = inflater.inflate(R.layout.layout_stock_info, container, false);
        rootInflater = inflater;
        rootContainer = container;


        // Any exception below skips every later step, including the data load, yet root is still
        // returned, so the screen appears without charts or values.
        try {


            MainActivity.setFontForContainer((ViewGroup) root, MainActivity.mainActivity);

            data = new WorldMarketCellItem();
            stockData = new StockDataItem();


            // Make listRadio

            RadioButton existedRadio = (RadioButton) root.findViewById(R.id.week);
            // The week period starts as the checked one.
            existedRadio.setChecked(true);
            // Each of the six buttons passes the clicked view to the same inherited
            // changeTimeMode, which tells them apart by that view.
            existedRadio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeTimeMode(v);
                }
            });
            RadioButton impendingRadio = (RadioButton) root.findViewById(R.id.month);
            impendingRadio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeTimeMode(v);
                }
            });

            RadioButton sell_cleanRadio = (RadioButton) root.findViewById(R.id.treeMonth);
            sell_cleanRadio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeTimeMode(v);
                }
            });

            RadioButton beginRadio = (RadioButton) root.findViewById(R.id.sixMonth);
            beginRadio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeTimeMode(v);
                }
            });

            RadioButton endRadio = (RadioButton) root.findViewById(R.id.year);
            endRadio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeTimeMode(v);
                }
            });
            RadioButton allDayRadio = (RadioButton) root.findViewById(R.id.allDay);
            allDayRadio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeTimeMode(v);
                }
            });

            // The font is fetched again for each button and applied to all six.
            existedRadio.setTypeface(MainActivity.getTypeFace(getActivity()));
            impendingRadio.setTypeface(MainActivity.getTypeFace(getActivity()));
            sell_cleanRadio.setTypeface(MainActivity.getTypeFace(getActivity()));
            beginRadio.setTypeface(MainActivity.getTypeFace(getActivity()));
            endRadio.setTypeface(MainActivity.getTypeFace(getActivity()));
            allDayRadio.setTypeface(MainActivity.getTypeFace(getActivity()));

            // initCharts runs before loadChartData, and both come after the buttons are wired.
            initCharts();

            loadChartData(progress);
        } catch (Exception ex) {
        }
        return root;
    }

    @Override
    public void loadLayoutColor(){
        try{
            // Recolours the tab background and the progress view from the activity's current
            // colours, then refreshes the list so its rows pick up the new colours.
            RelativeLayout rlTab1 = (RelativeLayout) root.findViewById(R.id.rlTab1);
            rlTab1.setBackgroundColor(MainActivity.mainActivity.colorBackgroundContent);
            // progress or the adapter may be null here. A null progress is skipped, and a null
            // adapter ends the method at the notify.
            if (progress != null) progress.setBackgroundColor(MainActivity.mainActivity.colorProgress);

            customAdapterTabGeneralInfo.notifyDataSetChanged();
        }catch(Exception ex){
        }
    }



    @Override
    public void onConfigurationChanged (Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        // Uses root from onCreateView, so a change that arrives before the view exists throws
        // here.
        View lyFooter = (View) root.findViewById(R.id.listTab1);

        // The list is hidden only in landscape. Portrait and any other orientation value show it.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            lyFooter.setVisibility(View.GONE);

        } else {
            lyFooter.setVisibility(View.VISIBLE);
        }
    }

    // Always loads with the fragment's own progress view
    @Override
    public void loadChartData(final View progress) {
        super.loadChartData(this.progress);
        // The chart load starts before the general-info request, and the two proceed
        // independently.
        loadStockGeneralInfo();
    }

    private String getFormattedValue(String strVal){
        // Swaps '.' and ',' through '#' as a placeholder. For example, "1,234.56" becomes
        // "1,234#56", then "1.234#56", then "1.234,56". Any '#' already in the input also comes
        // out as ','.
        return strVal.replace('.', '#').replace(',', '.').replace('#', ',');
    }

    public void loadStockGeneralInfo()
    {

        // Requests the page for stockID. The callback posts its work to the main looper, so the
        // parse, the cellItem writes and the adapter notify all happen on the UI thread.
        MainActivity.mainActivity.asyncT.loadDataGeneralInfo(stockID, new EasyTradingApiCallback() {
            @Override
            public void onEasyTradingApiResult(int code, String result, String exception) {
                // A failed call is only logged. Execution still reaches the posted parse, where a
                // null result throws at the first contains and the catch skips the notify.
                if (exception != null || result == null || result.equals("null")
                        || (code != 200 && code != 201)) {
                    Log.e("Tag",
                            "finished: error" + exception + " .code:" + code + " .result:"
                                    + result);
                }

                Handler mainHandler = new Handler(Looper.getMainLooper());

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        // One try covers all nine fields, so an exception in any field stops every
                        // later field and the final notify, while earlier fields keep their new
                        // values.
                        try{

                            // 1. KLCP niêm yết
                            if(result.contains("KLCP \u0111ang ni&#234;m y\u1ebft")){
                                // The value is the text of the first <td>…</td> pair after the
                                // label's own cell. If result holds the label followed by
                                // '</td><td>12.345.678</td>', skipping the 23 label chars leaves
                                // '</td><td>12.345.678</td>'. Cutting past the first '</td>'
                                // leaves '<td>12.345.678</td>'. The last cut keeps index 4 up to
                                // the '</td>' at 14, giving '12.345.678', which is stored as
                                // '12,345,678'.
                                int nIndex = result.indexOf("KLCP \u0111ang ni&#234;m y\u1ebft");
                                // indexOf returns the first match, so only the first occurrence of
                                // the label counts. A label found at index 0 is skipped, just like
                                // a missing one.
                                if(nIndex > 0){

                                    // Next for position of value in source html
                                    String strTemp = result.substring(nIndex + 23, result.length());
                                    // for position of next </td>
                                    strTemp = strTemp.substring(strTemp.indexOf("</td>")  + 5 , strTemp.length());
                                    // get position of <td> in next level
                                    strTemp = strTemp.substring(strTemp.indexOf("<td>")  + 4 , strTemp.indexOf("</td>"));
                                    // The offset added to nIndex must equal the label's length in
                                    // Java chars. Here it is 23, with the "&#234;" entity counting
                                    // as 6. Change both together.
                                    cellItem.setKLCP_NY(getFormattedValue(strTemp));

                                }
                            }

                            // 2. KLCP lưu hành
                            if(result.contains("KLCP \u0111ang l\u01b0u h&#224;nh")){
                                int nIndex = result.indexOf("KLCP \u0111ang l\u01b0u h&#224;nh");
                                if(nIndex > 0){

                                    // Next for position of value in source html
                                    String strTemp = result.substring(nIndex + 23, result.length());
                                    // for position of next </td>
                                    strTemp = strTemp.substring(strTemp.indexOf("</td>")  + 5 , strTemp.length());
                                    // get position of <td> in next level
                                    strTemp = strTemp.substring(strTemp.indexOf("<td>")  + 4 , strTemp.indexOf("</td>"));
                                    // The same three cuts are used here. This label is also 23
                                    // chars long, counting "&#224;" as 6.
                                    cellItem.setKLCP_LH(getFormattedValue(strTemp));

                                }
                            }

                            // 3. Vốn hóa thị trường
                            if(result.contains("V\u1ed1n h&#243;a th\u1ecb tr\u01b0\u1eddng")){
                                int nIndex = result.indexOf("V\u1ed1n h&#243;a th\u1ecb tr\u01b0\u1eddng");
                                if(nIndex > 0){

                                    // Next for position of value in source html
                                    String strTemp = result.substring(nIndex + 23, result.length());
                                    // for position of next </td>
                                    strTemp = strTemp.substring(strTemp.indexOf("</td>")  + 5 , strTemp.length());
                                    // get position of <td> in next level
                                    strTemp = strTemp.substring(strTemp.indexOf("<td>")  + 4 , strTemp.indexOf("</td>"));
                                    // This label is 23 chars long, with "&#243;" counted as 6.
                                    cellItem.setVHTT(getFormattedValue(strTemp));

                                }
                            }


                            // 4. Gía trị cổ tức gần nhất
                            if(result.contains("Gi&#225; tr\u1ecb c\u1ed5 t\u1ee9c g\u1ea7n nh\u1ea5t")){
                                int nIndex = result.indexOf("Gi&#225; tr\u1ecb c\u1ed5 t\u1ee9c g\u1ea7n nh\u1ea5t");
                                if(nIndex > 0){

                                    // Next for position of value in source html
                                    String strTemp = result.substring(nIndex + 28, result.length());
                                    // for position of next </td>
                                    strTemp = strTemp.substring(strTemp.indexOf("</td>")  + 5 , strTemp.length());
                                    // get position of <td> in next level
                                    strTemp = strTemp.substring(strTemp.indexOf("<td>")  + 4 , strTemp.indexOf("</td>"));
                                    // The skip of 28 is this label's length, with "&#225;" counted
                                    // as 6.
                                    cellItem.setGTCTCN(getFormattedValue(strTemp));

                                }
                            }

                            // 5. Giá trị cao nhất 52 tuần
                            if(result.contains("Gi&#225; tr\u1ecb cao nh\u1ea5t 52 tu\u1ea7n")){
                                int nIndex = result.indexOf("Gi&#225; tr\u1ecb cao nh\u1ea5t 52 tu\u1ea7n");
                                if(nIndex > 0){

                                    // Next for position of value in source html
                                    String strTemp = result.substring(nIndex + 29, result.length());
                                    // for position of next </td>
                                    strTemp = strTemp.substring(strTemp.indexOf("</td>")  + 5 , strTemp.length());
                                    // get position of <td> in next level
                                    strTemp = strTemp.substring(strTemp.indexOf("<td>")  + 4 , strTemp.indexOf("</td>"));
                                    // The skip of 29 is this label's length, which is one char
                                    // longer than the previous label because of its text.
                                    cellItem.setGTCN52(getFormattedValue(strTemp));

                                }
                            }

                            // 6. Giá trị thấp nhất 52 tuần
                            if(result.contains("Gi&#225; tr\u1ecb th\u1ea5p nh\u1ea5t 52 tu\u1ea7n")){
                                int nIndex = result.indexOf("Gi&#225; tr\u1ecb th\u1ea5p nh\u1ea5t 52 tu\u1ea7n");
                                if(nIndex > 0){

                                    // Next for position of value in source html
                                    String strTemp = result.substring(nIndex + 30, result.length());
                                    // for position of next </td>
                                    strTemp = strTemp.substring(strTemp.indexOf("</td>")  + 5 , strTemp.length());
                                    // get position of <td> in next level
                                    strTemp = strTemp.substring(strTemp.indexOf("<td>")  + 4 , strTemp.indexOf("</td>"));
                                    // The skip of 30 is this label's length, with "&#225;" again
                                    // counted as 6.
                                    cellItem.setGTTN52(getFormattedValue(strTemp));

                                }
                            }

                            // 7. EPS cơ bản
                            if(result.contains("EPS c\u01a1 b\u1ea3n")){
                                int nIndex = result.indexOf("EPS c\u01a1 b\u1ea3n");
                                if(nIndex > 0){

                                    // Next for position of value in source html
                                    String strTemp = result.substring(nIndex + 10, result.length());
                                    // for position of next </td>
                                    strTemp = strTemp.substring(strTemp.indexOf("</td>")  + 5 , strTemp.length());
                                    // get position of <td> in next level
                                    strTemp = strTemp.substring(strTemp.indexOf("<td>")  + 4 , strTemp.indexOf("</td>"));
                                    // The skip of 10 is the length of this label, which contains
                                    // no entity.
                                    cellItem.setEPSCB(getFormattedValue(strTemp));

                                }
                            }

                            // 8. EPS pha loãng
                            if(result.contains("EPS pha lo&#227;ng")){
                                int nIndex = result.indexOf("EPS pha lo&#227;ng");
                                if(nIndex > 0){

                                    // Next for position of value in source html
                                    String strTemp = result.substring(nIndex + 18, result.length());
                                    // for position of next </td>
                                    strTemp = strTemp.substring(strTemp.indexOf("</td>")  + 5 , strTemp.length());
                                    // get position of <td> in next level
                                    strTemp = strTemp.substring(strTemp.indexOf("<td>")  + 4 , strTemp.indexOf("</td>"));
                                    // The skip of 18 is this label's length, with "&#227;" counted
                                    // as 6.
                                    cellItem.setEPSPL(getFormattedValue(strTemp));

                                }
                            }

                            // 9. P/E
                            if(result.contains("P/E")){
                                // "P/E" is short, so its first occurrence anywhere in the page is
                                // used, even if it lies outside the table.
                                int nIndex = result.indexOf("P/E");
                                if(nIndex > 0){

                                    // Next for position of value in source html
                                    String strTemp = result.substring(nIndex + 3, result.length());
                                    // for position of next </td>
                                    strTemp = strTemp.substring(strTemp.indexOf("</td>")  + 5 , strTemp.length());
                                    // get position of <td> in next level
                                    strTemp = strTemp.substring(strTemp.indexOf("<td>")  + 4 , strTemp.indexOf("</td>"));
                                    cellItem.setPE(getFormattedValue(strTemp));

                                }
                            }

                            // Reached only when all nine checks finished without an exception.
                            customAdapterTabGeneralInfo.notifyDataSetChanged();

                        }catch (Exception ex){


                        }
                    }
                });
            }
        });

    }


    /**
     * Lists one row per entry in arrData. Each row shows that entry as its name and takes its
     * value from cellItem by the same position.
     */
    public class CustomAdapter extends BaseAdapter {

        Context mContext;
        ArrayList<String> arrData;



        public CustomAdapter(Context context, ArrayList<String> data) {
            mContext = context;
            arrData = data;
        }

        @Override
        public int getCount() {
            // The row count follows arrData, not the nine cellItem fields. Rows past position 8
            // get an empty value.
            return arrData.size();
        }

        @Override
        public Object getItem(int position) {
            return arrData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View row = convertView;
            final ViewHolder holder;

            // A new row inflates the layout and fills a holder. A recycled row reuses the holder
            // stored in its tag.
            if(convertView == null)
            {
                holder = new ViewHolder();
                LayoutInflater inflater = LayoutInflater.from(MainActivity.mainActivity);
                row = inflater.inflate(R.layout.cell_row_stock_detail_info1, parent, false);

                holder.textName = (CustomFontTextView) row.findViewById(R.id.textName);
                holder.textValue = (CustomFontTextView) row.findViewById(R.id.textValue);

            }
            else
            {
                holder = (ViewHolder) row.getTag();
            }

            try {

                if (arrData != null) {
                    String strValue = "";


                    // Positions 0 to 8 map, in order, to the same nine fields that
                    // loadStockGeneralInfo fills. Any other position keeps the empty value.
                    switch (position){
                        case 0:
                            strValue = cellItem.KLCP_NY;
                            break;
                        case 1:
                            strValue = cellItem.KLCP_LH;
                            break;
                        case 2:
                            strValue = cellItem.VHTT;
                            break;
                        case 3:
                            strValue = cellItem.GTCTCN;
                            break;
                        case 4:
                            strValue = cellItem.GTCN52;
                            break;
                        case 5:
                            strValue = cellItem.GTTN52;
                            break;
                        case 6:
                            strValue = cellItem.EPSCB;
                            break;
                        case 7:
                            strValue = cellItem.EPSPL;
                            break;
                        case 8:
                            strValue = cellItem.PE;
                            break;

                    }


                    holder.textName.setText(arrData.get(position));

                    // Both branches produce the same text. A null field would throw at equals,
                    // which the catch prints, and the row is then returned without its tag.
                    if(!strValue.equals("")){
                        holder.textValue.setText(strValue);
                    }
                    else{
                        holder.textValue.setText("");
                    }
                }

                // Even positions use colorCell1 and odd positions use colorCell2, so colour
                // changes reach the rows through the notify in loadLayoutColor.
                row.setBackgroundColor(position % 2 == 0 ? MainActivity.mainActivity.colorCell1 : MainActivity.mainActivity.colorCell2);

                // The holder is stored here so the row can be reused later through getTag.
                row.setTag(holder);
            }catch(Exception ex){
                ex.printStackTrace();
            }


            return row;
        }

        /**
         * Caches the two text views so a recycled row needs no findViewById.
         */
        class ViewHolder {
            CustomFontTextView  textName;
            CustomFontTextView textValue;
        }

    }

    /**
     * All nine values start as "", so rows show a blank value until a page has been parsed.
     */
    public class CellItem{
        String KLCP_NY = "";
        String KLCP_LH = "";
        String VHTT = "";
        String GTCTCN = "";
        String GTCN52 = "";
        String GTTN52 = "";
        String EPSCB = "";
        String EPSPL = "";
        String PE = "";

        public String getKLCP_NY(){
            return KLCP_NY;
        }
        public void setKLCP_NY(String val){
            KLCP_NY = val;
        }

        public String getKLCP_LH(){
            return KLCP_LH;
        }
        public void setKLCP_LH(String val){
            KLCP_LH = val;
        }

        public String getVHTT(){
            return VHTT;
        }
        public void setVHTT(String val){
            VHTT = val;
        }

        public String getGTCTCN(){
            return GTCTCN;
        }
        public void setGTCTCN(String val){
            GTCTCN = val;
        }

        public String getGTCN52(){
            return GTCN52;
        }
        public void setGTCN52(String val){
            GTCN52 = val;
        }
        public String getGTTN52(){
            return GTTN52;
        }
        public void setGTTN52(String val){
            GTTN52 = val;
        }

        public String getEPSCB(){
            return EPSCB;
        }
        public void setEPSCB(String val){
            EPSCB = val;
        }

        public String getEPSPL(){
            return EPSPL;
        }
        public void setEPSPL(String val){
            EPSPL = val;
        }



        public String getPE(){
            return PE;
        }
        public void setPE(String val){
            PE = val;
        }


    }

}
