/*
 * Shows a line chart of how one stock and its market index have moved, in percent, since a start
 * date. loadChartData fetches the stock rows and filters them to the strDateStart to strDateEnd
 * window, then calls loadIndexChart. loadIndexChart fetches and filters the index rows the same
 * way, sets up the axes on the main looper and calls updateDataChart. updateDataChart keeps only
 * the dates found in both series, turns each column-4 value into a percent change from the first
 * row, and passes both entry lists to generateLineData, which puts the stock set at index 0 and
 * the index set at index 1. The x-axis formatter and the marker callback read stocksChartData and
 * the chart data at draw time, so they depend on that order.
 */
package com.albeto.easytrading;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.albeto.charts.DemoBase;
import com.albeto.charts.ICallback;
import com.albeto.charts.MyMarkerView;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The fragment is its own seek bar, gesture and value-selection listener; initCharts registers it
 * on the chart, and most of these callbacks only log.
 */
public class FragmentStockProfitChart extends DemoBase implements SeekBar.OnSeekBarChangeListener, OnChartGestureListener, OnChartValueSelectedListener {
    protected ViewGroup rootContainer;
    protected LayoutInflater rootInflater;
    protected View root;
    protected RelativeLayout rlGeneralInfo;
    /**
     * True from the stock request until the index reply, or a failed stock reply, clears it. A
     * loadChartData call made in that window only clears the chart and returns.
     */
    protected Boolean mIsLoadingData = false;
    public Boolean mIsFirstLoad = true;
    public View progress;
    protected LineChart mChart;
    /**
     * Offset added to an x value to find its row in stocksChartData when a date label is drawn;
     * updateDataChart resets it to 0, so entry x equals row index.
     */
    protected int dateStartIndex = 0;
    public String stockID;
    /**
     * Lower date bound, as yyyy-MM-dd. The empty default fails to parse, so the date check is
     * skipped and no row is dropped for being too early.
     */
    public String strDateStart = "";
    /**
     * Optional upper date bound as yyyy-MM-dd; when null, rows are not checked against an end
     * date.
     */
    public String strDateEnd = null;
    /**
     * Baseline for the stock percent change. It is only filled while it is 0, so a value set by a
     * caller or by an earlier load stays the baseline for later loads.
     */
    public float val0 = 0;
    /**
     * Chooses one of four description texts for the values 0 to 3; any other value leaves the
     * current text unchanged.
     */
    public int bCheckSmart = 0;
    private CustomFontTextView textDescription;
    /**
     * Rows hold six cells. After updateDataChart both arrays have the same length and row i of
     * each shares the same date.
     */
    String [][] stocksChartData;        // date at index 0, value at index 4
    String [][] stocksIndexChartData;   // date at index 0, value at index 4

    /**
     * Any exception while setting fonts or views is swallowed, and the inflated root is still
     * returned, possibly with the chart left unset.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflater and container are kept in fields for later use by the fragment.
        root = inflater.inflate(R.layout.layout_stock_compair_chart, container, false);

        rootInflater = inflater;
        rootContainer = container;

        try{
            MainActivity.setFontForContainer((ViewGroup) root, MainActivity.mainActivity);
            MainActivity.setFontBolForContainer((ViewGroup) root, MainActivity.mainActivity);

            rlGeneralInfo = (RelativeLayout) root.findViewById(R.id.rlTab1);

            mChart = (LineChart) root.findViewById(R.id.chart1);
            progress = (View) root.findViewById(R.id.progressBar1);
            textDescription = (CustomFontTextView) root.findViewById(R.id.description);

            // no description text
            textDescription.setVisibility(View.GONE);

            // set up the chart
            initCharts();
        }
        catch (Exception e){
        }

        return root;
    }

    /**
     * Applies the app's content background and progress colours; a failure, such as the views not
     * being inflated yet, is ignored.
     */
    @Override
    public void loadLayoutColor(){
        try{
            RelativeLayout rlPrice = (RelativeLayout)root.findViewById(R.id.rlTab1);
            rlPrice.setBackgroundColor(MainActivity.mainActivity.colorBackgroundContent);
            progress.setBackgroundColor(MainActivity.mainActivity.colorProgress);
        }catch(Exception e){

        }
    }

    /**
     * Entry point for a reload. It clears the chart first, so an early return still leaves an
     * empty chart.
     */
    public void loadChartData(){
        mChart.clear();

        // Guards against starting a second request pair while one is still running.
        if (mIsLoadingData){
            return;
        }

        if (bCheckSmart == 0) {
            textDescription.setText("Từ thời điểm thêm vào danh mục SmartT365");
        } else if (bCheckSmart == 1) {
            textDescription.setText("Từ thời điểm thêm vào danh mục SmartT60");
        } else if (bCheckSmart == 2) {
            textDescription.setText("Từ thời điểm thêm vào danh mục SmartFT+");
        } else if (bCheckSmart == 3) {
            textDescription.setText("Từ thời điểm thêm vào danh mục SmartVN");
        }

        textDescription.setVisibility(View.GONE);

        // The request goes ahead when the user is logged in or when this fragment is not visible.
        // Only a visible fragment with no login shows the login error (code 511) and stops.
        if (MainActivity.mainActivity.asyncT.isLogin() || !getUserVisibleHint()){
        }
        else{
            MainActivity.mainActivity.runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    MainActivity.mainActivity.displayAPIErrorMessage("Yêu cầu đăng nhập", 511, null);
                }
            });

            return;
        }

        progress.setVisibility(View.VISIBLE);
        // Set before the request; cleared by the index callback or when the stock request fails.
        mIsLoadingData = true;
        // Clears the loading text set by initCharts so nothing shows behind the progress view
        // while data arrives.
        mChart.setNoDataText("");

        // The request uses the stock id held by the main activity, not the stockID field.
        MainActivity.mainActivity.asyncT.loadChartData(MainActivity.mainActivity.stock_detail_info_id,new EasyTradingApiCallback(){
            @Override
            public void onEasyTradingApiResult(int responseCode, String result, final String errorMessage) {
                if (responseCode == 200){
                    try {
                        // The reply is an array of rows, each an array whose cells are copied as
                        // strings; temp is sized for every row, and only the first count slots are
                        // kept.
                        JSONArray obj = new JSONArray(result);
                        String[][] temp = new String[obj.length()][6];

                        int count = 0;
                        for (int i=0; i< obj.length(); i++){
                            JSONArray arrayInfo = (JSONArray) obj.get(i);
                            for (int j =0; j<arrayInfo.length(); j++){
                                // The date check runs on cell 0 only. A break there leaves the row
                                // before any cell is written and without advancing count, so the
                                // row is dropped.
                                if(j == 0){
                                    //check if time > time start
                                    Date date1 = null,date2 = null,date3=null;
                                    // If the row date or the start date fails to parse, that date
                                    // stays null and the row is kept. If only the end date fails,
                                    // only the start bound is applied.
                                    try {

                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                        date2 = sdf.parse(strDateStart);
                                        date1 = sdf.parse(arrayInfo.get(j).toString());
                                        if (strDateEnd!=null) {
                                            date3 = sdf.parse(strDateEnd);
                                        }
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }

                                    if (date1 != null && date2 != null) {
                                        long diff1 = MainActivity.mainActivity.printDifference(date1, date2);

                                        // The row is dropped when printDifference(rowDate, start)
                                        // is positive; the end bound below does the same with
                                        // printDifference(end, rowDate).
                                        if (diff1 > 0){
                                            break;
                                        }
                                        if (date3!=null) {
                                            long diff2 = MainActivity.mainActivity.printDifference(date3, date1);
                                            if (diff2 > 0) {
                                                break;
                                            }
                                        }
                                    }
                                }
                                temp[count][j] = arrayInfo.get(j).toString();
                                // A row is counted only when its sixth cell is written. A shorter
                                // row leaves partial cells in temp[count], which the next row then
                                // overwrites.
                                if (j == 5){
                                    count = count + 1;
                                }
                            }
                        }
                        stocksChartData = new String[count][6];

                        for (int i=0;i<count;i++){
                            // The filtered row array itself is reused, not copied.
                            stocksChartData[i] = temp[i];
                            // Cuts the last six characters, so a value like yyyy-MM-dd 00:00
                            // becomes the plain yyyy-MM-dd form that the x-axis formatter parses.
                            if (stocksChartData[i][0].contains("00:00")){
                                stocksChartData[i][0] = stocksChartData[i][0].substring(0,stocksChartData[i][0].length()-6);
                            }
                        }
                        // On success the loading flag stays set; loadIndexChart's reply clears it.
                        loadIndexChart();
                        Log.i("","");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed reply ends the load here, so the index request is never
                        // made.
                        resetLoadingState();
                    }
                } else {
                    resetLoadingState();
                }
            }
        });
    }

    /**
     * Clears the flag and hides the progress view on the UI thread, matching what the index reply
     * does.
     */
    private void resetLoadingState(){
        MainActivity.mainActivity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                mIsLoadingData = false;
                progress.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Second half of a load, called from the stock reply after stocksChartData has been rebuilt.
     */
    public void loadIndexChart(){

        MainActivity.mainActivity.asyncT.loadIndexData(MainActivity.mainActivity.stock_detail_info_id.trim(),new EasyTradingApiCallback(){
            @Override
            public void onEasyTradingApiResult(int responseCode, final String result, String errorMessage) {
                // The flag and progress view are reset for every reply code, before the body is
                // looked at, so an index failure still ends the loading state.
                MainActivity.mainActivity.runOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        mIsLoadingData = false;
                        progress.setVisibility(View.INVISIBLE);
                    }
                });

                // Only a 200 reply is parsed. Parsing, axis setup and updateDataChart then run on
                // the main looper; any other code leaves the chart as cleared.
                if (responseCode == 200){
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                // Same row parsing, date window and six-cell rule as for the stock
                                // reply, written into stocksIndexChartData.
                                JSONArray obj = new JSONArray(result);
                                String[][] temp = new String[obj.length()][6];

                                int count = 0;
                                for (int i=0; i< obj.length(); i++){
                                    JSONArray arrayInfo = (JSONArray) obj.get(i);

                                    for (int j =0; j<arrayInfo.length(); j++){
                                        if(j == 0){
                                            //check if time > time start
                                            Date date1 = null,date2 = null,date3 = null;
                                            try {

                                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                                date2 = sdf.parse(strDateStart);
                                                date1 = sdf.parse(arrayInfo.get(j).toString());
                                                if (strDateEnd!=null) {
                                                    date3 = sdf.parse(strDateEnd);
                                                }
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }

                                            if (date1 != null && date2 != null) {
                                                long diff1 = MainActivity.mainActivity.printDifference(date1, date2);

                                                if (diff1 > 0){
                                                    break;
                                                }

                                                if (date3!=null) {
                                                    long diff2 = MainActivity.mainActivity.printDifference(date3, date1);
                                                    if (diff2 > 0) {
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        temp[count][j] = arrayInfo.get(j).toString();
                                        if (j == 5){
                                            count = count + 1;
                                        }
                                    }
                                }
                                stocksIndexChartData = new String[count][6];

                                for (int i=0;i<count;i++){
                                    stocksIndexChartData[i] = temp[i];
                                    if (stocksIndexChartData[i][0].contains("00:00")){
                                        stocksIndexChartData[i][0] = stocksIndexChartData[i][0].substring(0,stocksIndexChartData[i][0].length()-6);
                                    }
                                }

                                // Five labels are forced at evenly spaced x positions starting at
                                // 0; those positions are turned into dates by the formatter below.
                                XAxis xAxis = mChart.getXAxis();
                                xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                                xAxis.setAxisMinimum(0f);
                                xAxis.setGranularity(0f);
                                xAxis.setLabelCount(5, true);

                                // Looks up the row at dateStartIndex plus the x value, clamped
                                // into the array, and reformats its date from yyyy-MM-dd to
                                // dd/MM/yy. The array is read when the label is drawn, so it is
                                // the date-aligned version left by updateDataChart. With an empty
                                // array the clamp yields -1, the access throws, and the label is
                                // empty.
                                mChart.getXAxis().setValueFormatter(new IAxisValueFormatter() {
                                    @Override
                                    public String getFormattedValue(float value, AxisBase axis) {
                                        try {
                                            // The cast truncates, so x = 7.8 with dateStartIndex 0
                                            // gives row 7; x = 40 on a 30-row array is clamped to
                                            // row 29.
                                            int index = dateStartIndex + (int) value;
                                            if (index <= 0)
                                                index = 0;
                                            else if (index >= stocksChartData.length)
                                                index = stocksChartData.length - 1;

                                            String s = stocksChartData[index][0];

                                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

                                            SimpleDateFormat outputFormater = new SimpleDateFormat("dd/MM/yy");
                                            return outputFormater.format(sdf.parse(s));
                                        } catch (Exception pe) {
                                            return "";
                                        }
                                    }
                                });
                                xAxis.setTextColor(Color.WHITE);   // container color


                                // y axis
                                YAxis rightAxis = mChart.getAxisRight();
                                // These 0 to 200 bounds and the 40-pixel width are replaced by
                                // updateDataChart with data-based bounds and a 30-pixel width when
                                // it succeeds.
                                rightAxis.setDrawGridLines(false);

                                rightAxis.setAxisMinimum(0);
                                rightAxis.setAxisMaximum(200f);

                                rightAxis.setGridLineWidth(5f);
                                rightAxis.setDrawZeroLine(false);
                                rightAxis.setDrawLimitLinesBehindData(true);
                                rightAxis.setMaxWidth(40f);
                                rightAxis.setMinWidth(40f);
                                rightAxis.setTextColor(Color.WHITE);  // container color
                                rightAxis.enableGridDashedLine(5f, 5f, 0f);

                                // Builds the aligned percent series and sets the chart data; on
                                // failure it shows the no-data text and clears the chart.
                                updateDataChart();

                                // Percent labels truncate toward zero: -3.7 shows as "-3 %" and
                                // 12.9 as "12 %".
                                mChart.getAxisLeft().setValueFormatter(new IAxisValueFormatter() {
                                    @Override
                                    public String getFormattedValue(float value, AxisBase axis) {
                                        return String.format("%d %%", (int)value);
                                    }
                                });
                                mChart.getAxisRight().setValueFormatter(new IAxisValueFormatter() {
                                    @Override
                                    public String getFormattedValue(float value, AxisBase axis) {
                                        return String.format("%d %%", (int)value);
                                    }
                                });

                                // Redraws after the data and formatters change; the description is
                                // shown only when updateDataChart produced chart data.
                                mChart.invalidate();
                                if (mChart.getData() != null) {
                                    textDescription.setVisibility(View.VISIBLE);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });
    }

    public String stringForvalue(Double value, AxisBase axis){
        String s = "";


        return s;

    }


    /**
     * The seek bar value is not read; moving it only triggers a redraw.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // redraw
        mChart.invalidate();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture
            lastPerformedGesture) {
        Log.i("Gesture", "START, x: " + me.getX() + ", y: " + me.getY());
    }

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture
            lastPerformedGesture) {
        Log.i("Gesture", "END, lastGesture: " + lastPerformedGesture);

        // un-highlight values after the gesture is finished and no single-tap
        if (lastPerformedGesture != ChartTouchListener.ChartGesture.SINGLE_TAP)
            mChart.highlightValues(null);
    }

    @Override
    public void onChartLongPressed(MotionEvent me) {
        Log.i("LongPress", "Chart longpressed.");
    }

    @Override
    public void onChartDoubleTapped(MotionEvent me) {
        Log.i("DoubleTap", "Chart double-tapped.");
    }

    @Override
    public void onChartSingleTapped(MotionEvent me) {
        Log.i("SingleTap", "Chart single-tapped.");
    }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
        Log.i("Fling", "Chart flinged. VeloX: " + velocityX + ", VeloY: " + velocityY);
    }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
        Log.i("Scale / Zoom", "ScaleX: " + scaleX + ", ScaleY: " + scaleY);
    }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) {
        Log.i("Translate / Move", "dX: " + dX + ", dY: " + dY);
    }

    /**
     * Logs the selected entry and the visible and full ranges; selection changes nothing else.
     */
    @Override
    public void onValueSelected(Entry e, Highlight h) {
        Log.i("Entry selected", e.toString());
        Log.i("LOWHIGH", "low: " + mChart.getLowestVisibleX() + ", high: " + mChart.getHighestVisibleX());
        Log.i("MIN MAX", "xmin: " + mChart.getXChartMin() + ", xmax: " + mChart.getXChartMax() + ", ymin: "
                + mChart.getYChartMin() + ", ymax: " + mChart.getYChartMax());
    }

    @Override
    public void onNothingSelected() {
        Log.i("Nothing selected", "Nothing selected.");
    }

    /**
     * Sets the listeners, touch handling, marker and starting axis bounds. Exceptions are
     * swallowed, so a failure leaves the chart partly set up.
     */
    public void initCharts(){
        try {
            mChart.setOnChartGestureListener(this);
            mChart.setOnChartValueSelectedListener(this);
            mChart.setDrawGridBackground(false);

            // no description text
            mChart.getDescription().setEnabled(false);

            mChart.setTouchEnabled(true);
            mChart.setDragEnabled(true);
            // Only horizontal scaling is allowed, so pinch zoom stretches dates while the percent
            // range stays as set.
            mChart.setScaleXEnabled(true);
            mChart.setScaleYEnabled(false);
            mChart.setPinchZoom(true);

            // Loading text shown until loadChartData replaces it with an empty string.
            mChart.setNoDataText("Đang tải dữ liệu...");

            MyMarkerView mv = new MyMarkerView(getActivity(), R.layout.custom_marker_view);
            mv.setChartView(mChart); // For bounds control

            // The marker text comes from the first entry at the touched x in dataset 0 (stock) and
            // dataset 1 (index); generateLineData adds them in that order.
            mv.callback = new ICallback(){
                @Override
                public String valueCallBack(float xvalue){
                    ILineDataSet set1 = mChart.getData().getDataSetByIndex(0);
                    List<Entry> entries1 = set1.getEntriesForXValue(xvalue);
                    float value1 = entries1.get(0).getY();

                    ILineDataSet set2 = mChart.getData().getDataSetByIndex(1);
                    List<Entry> entries2 = set2.getEntriesForXValue(xvalue);
                    float value2 = entries2.get(0).getY();

                    String entryName1 = MainActivity.mainActivity.stock_detail_info_id;

                    // An HSX market is shown as VN, so the second line reads "VN INDEX"; any other
                    // market code is used as given.
                    String market = MainActivity.mainActivity.asyncT.marketOfStock(MainActivity.mainActivity.stock_detail_info_id);
                    if (market.equals("HSX")){
                        market = "VN";
                    }
                    String entryName2 = market+" INDEX";

                    DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
                    otherSymbols.setDecimalSeparator('.');
                    otherSymbols.setGroupingSeparator(',');
                    // Positive values get a plus sign, up to two decimals and comma grouping:
                    // 1234.5 becomes "+1,234.5". The negative pattern only supplies the minus
                    // prefix, so -2.5 becomes "-2.5".
                    DecimalFormat df = new DecimalFormat("+#,###.##;-#", otherSymbols);


                    // Builds two lines, stock then index, each followed by a percent sign.
                    return String.format("%s: %s%%\n%s: %s%%", entryName1, df.format(value1), entryName2, df.format(value2));
                }
            };
            mChart.setMarker(mv);

            XAxis xAxis = mChart.getXAxis();

            LimitLine ll = new LimitLine(10f, "Index 10");
            ll.setLineWidth(4f);
            ll.enableDashedLine(10f, 10f, 0f);
            ll.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
            ll.setTextSize(10f);

            // vertical grid lines
            xAxis.enableGridDashedLine(10f, 10f, 0f);

            MainActivity main = MainActivity.mainActivity;
            Typeface mTfRegular;
            mTfRegular = main.mtypeFace;

            // These 0 to 200 bounds apply only until updateDataChart sets bounds from the data.
            YAxis leftAxis = mChart.getAxisLeft();
            leftAxis.removeAllLimitLines();
            leftAxis.setAxisMaximum(200f);
            leftAxis.setAxisMinimum(0f);
            leftAxis.enableGridDashedLine(5f, 5f, 0f);
            leftAxis.setDrawZeroLine(false);
            leftAxis.setGranularityEnabled(true);
            // limit lines are drawn behind data (and not on top)
            leftAxis.setDrawLimitLinesBehindData(true);

            // y axis
            YAxis rightAxis = mChart.getAxisRight();
            rightAxis.removeAllLimitLines();
            rightAxis.setAxisMaximum(200f);
            rightAxis.setAxisMinimum(0f);
            rightAxis.enableGridDashedLine(5f, 5f, 0f);
            rightAxis.setDrawZeroLine(false);
            rightAxis.setGranularityEnabled(false);

            rightAxis.setEnabled(true);

        }
        catch (Exception e){

        }


    }

    /**
     * Rebuilds both series from the current arrays and sets new chart data. Any exception,
     * including a null array, ends in the catch with the no-data text and a cleared chart.
     */
    public void updateDataChart() {

        try {
            // Nothing is drawn unless both series have rows.
            if ((stocksChartData.length <= 0) || (stocksIndexChartData.length <= 0)) {
                mChart.setNoDataText("Không có dữ liệu của cổ phiếu này.");
                return;
            }

            int count1 = stocksChartData.length;
            int count2 = stocksIndexChartData.length;

            // arrayData1 is the longer series, arrayData2 the shorter one
            String[][] arrayData1;
            String[][] arrayData2;

            // On equal lengths the stock series is taken as the longer one.
            if (count2 > count1) {
                arrayData1 = stocksIndexChartData;
                arrayData2 = stocksChartData;
            } else {
                arrayData1 = stocksChartData;
                arrayData2 = stocksIndexChartData;
            }

            // keep only the dates present in both series, pairing the matching rows
            String[][] results = new String[arrayData2.length][6];
            String[][] results2 = new String[arrayData2.length][6];
            // Each row of the longer series is taken at most once, at its first match. Both
            // results are cut to the number of matched rows.
            int count3 = 0;
            for (int i=0;i<arrayData1.length;i++){
                for (int j=0;j<arrayData2.length;j++) {
                    String str1 = arrayData1[i][0];
                    String str2 = arrayData2[j][0];
                    // Dates are compared on their first ten characters, the yyyy-MM-dd part. A
                    // shorter date makes substring throw, and the update ends in the catch.
                    if (arrayData1[i][0].substring(0,10).equals(arrayData2[j][0].substring(0,10))){
                        results[count3] = arrayData1[i];
                        results2[count3] = arrayData2[j];
                        count3 = count3 + 1;
                        break;
                    }
                }
            }
            // When both series have the same length, the stock series counts as the longer one.
            if (count2 > count1)   {
                // The index series was the longer one here, so the longer-side matches go back
                // into stocksIndexChartData.
                stocksIndexChartData = Arrays.copyOf(results, count3);
                stocksChartData = Arrays.copyOf(results2, count3);
            } else {
                stocksChartData = Arrays.copyOf(results, count3);
                stocksIndexChartData = Arrays.copyOf(results2, count3);
            }

            // ****** draw chart phan tram
            dateStartIndex = 0;
            ArrayList<Entry> yVals1 = new ArrayList<Entry>();
            ArrayList<Entry> yVals2 = new ArrayList<Entry>();

            // If no date matched, count3 is 0 and this access throws, so the chart shows the
            // no-data text.
            String[] stock0 = stocksChartData[0];
            String[] index0 = stocksIndexChartData[0];
            // With val0 at 0 the first stock value becomes the baseline.
            if (val0 == 0){
                // mua tai ngay 0
                val0 = Float.valueOf(stock0[4]);
            }
            // Column 4 of each row holds the charted value; the index baseline is always the first
            // index row.
            float val1;
            float val2 = Float.valueOf(index0[4]);

            // The trackers start at 0 and 10000, so the range they give always includes 0; the
            // first index point is 0% in any case.
            float maxValue = 0f;
            float maxIndex = 0f;
            float minValue = 10000f;
            float minIndex = 10000f;

            // Runs over the matched rows, so after alignment both arrays are indexed with the
            // same i.
            for (int i = 0; i < stocksChartData.length; i++) {
                // A missing stock value takes the nearest earlier non-empty value. The index
                // series has no such fallback: a missing index value makes Float.valueOf throw,
                // and the update ends in the catch.
                String sValue = stocksChartData[i][4];
                // At row 0 there is no earlier row, so an empty value stays empty and
                // Float.valueOf throws into the catch.
                if (sValue == null || sValue.isEmpty()) {
                    // fall back to the previous non-empty value
                    for (int x = i - 1; x >= 0; x--) {
                        sValue = stocksChartData[x][4];
                        if (sValue != null && !sValue.isEmpty()) {
                            Log.e("TAG", "### use prev value at index: "+x);
                            break;
                        }
                    }
                }
                val1 = Float.valueOf(sValue);

                // The first stock point is forced to the baseline, so it plots as 0% even when
                // val0 came from a caller.
                if (i == 0){
                    if (val0 != 0){
                        val1 = val0;
                    }
                }
                // %
                val1 = (float) (((val1 - val0) * 100) / val0);
                // Each index value is a percent change from the first index row: a first value of
                // 1000 and a later 980 give -2%.
                val2 = (float) (((Float.valueOf(stocksIndexChartData[i][4]) - Float.valueOf(index0[4]))* 100)) /Float.valueOf(index0[4]);

                yVals1.add(new Entry((float) i, (float) val1));
                yVals2.add(new Entry((float) i, (float) val2));

                if (maxValue < val1) {
                    maxValue = val1;
                }

                if (minValue > val1) {
                    minValue = val1;
                }

                if (maxIndex < val2) {
                    maxIndex = val2;
                }

                if (minIndex > val2) {
                    minIndex = val2;
                }

                Log.e("TAG", "### index:" + i);
            }

            // Both axes share one range with 5 points of margin: a stock range of -3 to 12 and an
            // index range of -1 to 4 give an axis from -8 to 17.
            float max = Math.max(maxIndex, maxValue);
            float min = Math.min(minIndex, minValue);

            YAxis leftAxis = mChart.getAxisLeft();
            leftAxis.setAxisMaximum(max + 5);
            leftAxis.setAxisMinimum(min - 5);
            leftAxis.setMaxWidth(30f);
            leftAxis.setMinWidth(30f);

            YAxis rightAxis = mChart.getAxisRight();
            rightAxis.setAxisMaximum(max + 5);
            rightAxis.setAxisMinimum(min - 5);
            rightAxis.setMaxWidth(30f);
            rightAxis.setMinWidth(30f);

            // Entry x values are the row numbers 0 to n-1, which the x-axis formatter maps back to
            // dates.
            generateLineData(yVals1, yVals2);
        } catch (Exception e){
            e.printStackTrace();
            mChart.setNoDataText("Không có dữ liệu của cổ phiếu này.");
            mChart.clear();
        }
    }

    /**
     * Builds the two styled datasets and sets them on the chart. The order is stock first, then
     * index, and the marker callback reads them by that order.
     */
    private void generateLineData(ArrayList<Entry> yVals1, ArrayList<Entry> yVals2) {


        LineDataSet set2;
        LineDataSet set1;


        // create a dataset and give it a type
        set1 = new LineDataSet(yVals1, MainActivity.mainActivity.stock_detail_info_id);
        // Values and point circles are hidden, so the circle and text settings below have no
        // visible effect while that holds.
        set1.setDrawIcons(false);

        set1.setDrawValues(false);
        set1.setDrawCircles(false);
        set1.setValueTextColor(Color.WHITE);

        // Filling uses a transparent drawable on API 18 and above and a transparent colour below
        // it, so the filled area under each line stays invisible.
        if (Utils.getSDKInt() >= 18) {
            // drawables only supported on api level 18 and above
            Drawable drawable = ContextCompat.getDrawable(getActivity(), android.R.color.transparent);
            set1.setFillDrawable(drawable);
        }
        else {
            set1.setFillColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
        }
        set1.setColor(ContextCompat.getColor(getActivity(), R.color.colorDoThi));
        set1.setCircleColor(ContextCompat.getColor(getActivity(), R.color.colorDoThi));
        set1.setLineWidth(1f);
        set1.setCircleRadius(3f);
        set1.setDrawCircleHole(false);
        set1.setValueTextSize(9f);
        set1.setDrawFilled(true);
        set1.setFormLineWidth(1f);
        set1.setFormSize(15.f);

    //NAME
        String market = MainActivity.mainActivity.asyncT.marketOfStock(MainActivity.mainActivity.stock_detail_info_id);
        if (market.equals("HSX")){
            market = "VN";
        }

        String entryName2 = market+" INDEX";



        // create a dataset and give it a type
        set2 = new LineDataSet(yVals2, entryName2);
        // The index set is labelled with the market name, with HSX shown as VN, the same as in the
        // marker text.
        set2.setDrawIcons(false);

        set2.setDrawValues(false);
        set2.setDrawCircles(false);
        set2.setValueTextColor(Color.WHITE);

        if (Utils.getSDKInt() >= 18) {
            // drawables only supported on api level 18 and above
            Drawable drawable = ContextCompat.getDrawable(getActivity(), android.R.color.transparent);
            set2.setFillDrawable(drawable);
        }
        else {
            set2.setFillColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
        }

        set2.setColor(getResources().getColor(R.color.colorOrange));
        set2.setCircleColor(getResources().getColor(R.color.colorOrange));

        set2.setLineWidth(1f);
        set2.setCircleRadius(3f);
        set2.setDrawCircleHole(false);
        set2.setValueTextSize(9f);
        set2.setDrawFilled(true);
        set2.setFormLineWidth(1f);
        set2.setFormSize(15.f);


        // create a data object with the datasets
        LineData data = new LineData(set1, set2);
        // The value text settings here match the per-set ones; they take effect only if values are
        // drawn.
        data.setValueTextColor(Color.WHITE);
        data.setValueTextSize(9f);

        // set data
        mChart.setData(data);
    }

}
