/*
 * Shows one stock's history as a combined line and bar chart inside a fragment. loadChartData asks
 * MainActivity.mainActivity.asyncT for rows, parses the JSON reply into the shared stocksChartData
 * table, and then, on the main thread, sets up the axes and gives the chart the result of
 * updateDataChart. The radio buttons only change currentTimeMode and, once rows exist, rebuild the
 * chart from that same table, so changing the range sends no new request. updateDataChart takes
 * the last N rows for the mode, scales column 5 so its bars share the y range of the column 4
 * line, and records dateStartIndex, which the x-axis formatter adds to each x position to find the
 * row whose date it prints. initCharts, run from onCreateView, must come before updateDataChart,
 * because it installs the MyMarkerView that updateDataChart casts and updates.
 */
package com.albeto.easytrading;

import android.graphics.Color;
import android.graphics.DashPathEffect;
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
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.albeto.charts.DemoBase;
import com.albeto.charts.MyMarkerView;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

public class FragmentStockDetailChart extends DemoBase implements SeekBar.OnSeekBarChangeListener,
        OnChartGestureListener, OnChartValueSelectedListener {

    protected LayoutInflater rootInflater;
    protected ViewGroup rootContainer;
    String stockID;
    /**
     * Progress view passed in by the owner; reserColor tints it. With the no-argument constructor
     * it stays null, and the catch in reserColor then skips the tint.
     */
    public View progress;
    protected View root;
    protected RelativeLayout rlGeneralInfo;
    /**
     * Set when a request starts and cleared in its callback for every result code, so a second
     * loadChartData call made while a request is pending returns at once.
     */
    protected Boolean mIsLoadingData = false;
    public Boolean mIsFirstLoad = true;

    protected CombinedChart mChart;
    /**
     * Index of the selected range: 0 week, 1 month, 2 three months, 3 six months, 4 year, 5 all
     * rows. It starts at 4 to match the year button, which is checked by default.
     */
    protected int currentTimeMode = 4;
    /**
     * Row of stocksChartData shown at x = 0. updateDataChart sets it and the x-axis formatter
     * reads it.
     */
    protected int dateStartIndex = 0;
    public FragmentStockDetailChart(View progress)
    {
        this.progress = progress;
    }

    /**
     * Android re-creates fragments through the public no-argument constructor; in that case
     * progress is never assigned.
     */
    public FragmentStockDetailChart()
    {

    }

    @Override
    public void loadLayoutColor(){
    }
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.layout_stock_detail_chart, container, false);

        root = rootView;
        this.rootInflater = inflater;
        this.rootContainer = container;

        try {
            MainActivity.setFontForContainer((ViewGroup) rootView, MainActivity.mainActivity);
            MainActivity.setFontBolForContainer((ViewGroup) rootView, MainActivity.mainActivity);

            rlGeneralInfo = rootView.findViewById(R.id.rlTab1);

            mChart = (CombinedChart) rootView.findViewById(R.id.chart1);

            // Every range button sends its click to changeTimeMode, which tells the buttons apart
            // by view id.
            RadioButton week = rootView.findViewById(R.id.week);
            week.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changeTimeMode(view);
                }
            });

            RadioButton month = rootView.findViewById(R.id.month);
            month.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changeTimeMode(view);
                }
            });

            RadioButton treeMonth = rootView.findViewById(R.id.treeMonth);
            treeMonth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changeTimeMode(view);
                }
            });

            RadioButton sixMonth = rootView.findViewById(R.id.sixMonth);
            sixMonth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changeTimeMode(view);
                }
            });

            RadioButton year = rootView.findViewById(R.id.year);
            year.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changeTimeMode(view);
                }
            });

            // Checked to match the initial currentTimeMode of 4, so the first chart and the
            // selected button agree.
            year.setChecked(true);//default mode

            RadioButton allDay = rootView.findViewById(R.id.allDay);
            allDay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    changeTimeMode(view);
                }
            });

            week.setTypeface(MainActivity.getTypeFace(getActivity()));
            month.setTypeface(MainActivity.getTypeFace(getActivity()));
            treeMonth.setTypeface(MainActivity.getTypeFace(getActivity()));
            sixMonth.setTypeface(MainActivity.getTypeFace(getActivity()));
            year.setTypeface(MainActivity.getTypeFace(getActivity()));
            allDay.setTypeface(MainActivity.getTypeFace(getActivity()));



            reserColor();
            initCharts();
        } catch (Exception ex) {
        }

        return rootView;
    }
    /**
     * Applies the activity's current colors to the info panel and the progress view. A failure,
     * such as a null progress, is caught after the panel color has already been applied.
     */
    public void reserColor(){
        try{
            rlGeneralInfo.setBackgroundColor(MainActivity.mainActivity.colorBackgroundContent);
            progress.setBackgroundColor(MainActivity.mainActivity.colorProgress);
        }catch (Exception e){}
    }


    /**
     * Fetches chart rows for MainActivity.mainActivity.stock_detail_info_id and redraws the chart
     * when the reply has status 200. The caller's progressBar is shown for the length of the
     * request. Without a login, nothing is sent: the call returns silently while the fragment is
     * hidden, and shows a login-required message while it is visible.
     */
    public void loadChartData(final View progressBar) {

        if (mIsLoadingData) {
            return;
        }

        if (!MainActivity.mainActivity.asyncT.isLogin() && this.getUserVisibleHint() != true) {
            return;
        }
        if (!MainActivity.mainActivity.asyncT.isLogin() && this.getUserVisibleHint() == true) {
            MainActivity.mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MainActivity.mainActivity.displayAPIErrorMessage("Yêu cầu đăng nhập", 0x1ff, null);
                }
            });
            return;
        } else {

            // The progress bar and the loading flag are set before the request, so a repeated call
            // during the wait is ignored.
            progressBar.setVisibility(View.VISIBLE);
            mIsLoadingData = true;

            MainActivity.mainActivity.asyncT.loadChartData(MainActivity.mainActivity.stock_detail_info_id, new EasyTradingApiCallback(){

                @Override
                public void onEasyTradingApiResult(int resultCode, String result, String error) {

                    // Runs for every result code, so after a failed request the bar is hidden and
                    // a retry is allowed.
                    MainActivity.mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mIsLoadingData = false;
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    });

                    // Any other code leaves the chart as it was, because nothing is parsed.
                    if (resultCode == 200)
                    {
                        try {
                            JSONArray responseJsonArray = new JSONArray(result);
                            // Each row has room for six fields. The chart reads column 0 as a
                            // yyyy-MM-dd date, column 4 as the line value and column 5 as the bar
                            // value, so each inner array is expected to hold at most six entries.
                            MainActivity.mainActivity.asyncT.stocksChartData = new String[responseJsonArray.length()][6];
                            for (int i = 0; i < responseJsonArray.length(); i++) {

                                JSONArray jsonArray = (JSONArray) responseJsonArray.get(i);


                                for (int  j = 0; j < jsonArray.length(); j++) {
                                    String temp = jsonArray.get(j).toString();
                                    MainActivity.mainActivity.asyncT.stocksChartData[i][j] = jsonArray.get(j).toString();
                                }
                            }

                            // Chart views may only be changed on the main thread, so the axis
                            // setup and setData are posted to the main looper rather than run in
                            // the callback.
                            Handler mainHandler = new Handler(Looper.getMainLooper());

                            Runnable myRunnable = new Runnable() {
                                @Override
                                public void run() {

                                    XAxis xAxis = mChart.getXAxis();

                                    xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                                    xAxis.setAxisMinimum(0f);
                                    // Granularity 0 lets labels fall on fractional x positions.
                                    // The formatter truncates each one with (int), so a label at
                                    // 91.25 shows the date of row dateStartIndex + 91.
                                    xAxis.setGranularity(0f);
                                    // Forces exactly five evenly spaced labels, whatever the zoom
                                    // level.
                                    xAxis.setLabelCount(5, true);
                                    xAxis.setValueFormatter(new IAxisValueFormatter() {

                                        @Override
                                        public String getFormattedValue(float value, AxisBase axis) {

                                            try{
                                                // Example: 400 rows in year mode gives
                                                // dateStartIndex 35, so x = 0 labels row 35 and x =
                                                // 364 labels row 399. Results are clamped to 0 and
                                                // length - 1, so labels never index outside the
                                                // array.
                                                int valInt = dateStartIndex + (int)value;
                                                if(valInt <= 0){
                                                    valInt = 0;
                                                }
                                                else if(valInt >= MainActivity.mainActivity.asyncT.stocksChartData.length){
                                                    valInt = MainActivity.mainActivity.asyncT.stocksChartData.length -1;
                                                }

                                                String dateAtIndex = MainActivity.mainActivity.asyncT.stocksChartData[valInt][0];

                                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                                                SimpleDateFormat output = new SimpleDateFormat("dd/MM/yy");

                                                try
                                                {
                                                    Date date = dateFormat.parse(dateAtIndex);

                                                    return output.format(date);
                                                }
                                                catch (Exception e)
                                                {
                                                    // A date that fails to parse is shown as "." instead
                                                    // of breaking the axis drawing.
                                                    return ".";
                                                }
                                            }
                                            catch (Exception e){
                                                return ".";
                                            }


                                        }
                                    });
                                    xAxis.setTextColor(Color.WHITE);

                                    YAxis rightAxis = mChart.getAxisRight();
                                    rightAxis.setDrawGridLines(false);
                                    // this replaces setStartAtZero(true)

                                    rightAxis.setAxisMinimum(0f);
                                    // The minimum, maximum and widths set here are replaced by
                                    // updateDataChart, which is called a few lines later.
                                    rightAxis.setAxisMaximum(200f);
                                    rightAxis.setGridLineWidth(5f);
                                    rightAxis.setDrawZeroLine(false);
                                    rightAxis.setDrawLimitLinesBehindData(true);
                                    rightAxis.setMaxWidth(40f);
                                    rightAxis.setMinWidth(40f);
                                    rightAxis.setTextColor(Color.WHITE);
                                    rightAxis.enableGridDashedLine(5, 5, 0);
                                    // updateDataChart reads currentTimeMode, so a range the user
                                    // picked before the reply arrived is kept.
                                    mChart.setData(updateDataChart());

                                    mChart.invalidate();
                                }
                            };
                            mainHandler.post(myRunnable);

                            Log.i("","");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                }
            });

        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Redraws only; the seek bar's value is not read.
        mChart.invalidate();
    }

    @Override
    public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) { Log.i("Gesture", "START, x: " + me.getX() + ", y: " + me.getY()); }

    @Override
    public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

        Log.i("Gesture", "END, lastGesture: " + lastPerformedGesture);

        // un-highlight values after the gesture is finished and no single-tap
        if(lastPerformedGesture != ChartTouchListener.ChartGesture.SINGLE_TAP)
            mChart.highlightValues(null);
    }

    @Override
    public void onChartLongPressed(MotionEvent me) { Log.i("LongPress", "Chart longpressed."); }

    @Override
    public void onChartDoubleTapped(MotionEvent me) { Log.i("DoubleTap", "Chart double-tapped."); }

    @Override
    public void onChartSingleTapped(MotionEvent me) { Log.i("SingleTap", "Chart single-tapped."); }

    @Override
    public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) { Log.i("Fling", "Chart flinged. VeloX: " + velocityX + ", VeloY: " + velocityY); }

    @Override
    public void onChartScale(MotionEvent me, float scaleX, float scaleY) { Log.i("Scale / Zoom", "ScaleX: " + scaleX + ", ScaleY: " + scaleY); }

    @Override
    public void onChartTranslate(MotionEvent me, float dX, float dY) { Log.i("Translate / Move", "dX: " + dX + ", dY: " + dY); }

    @Override
    public void onValueSelected(Entry e, Highlight h) { Log.i("Entry selected", e.toString()); Log.i("LOWHIGH", "low: " + mChart.getLowestVisibleX() + ", high: " + mChart.getHighestVisibleX());
        Log.i("MIN MAX", "xmin: " + mChart.getXChartMin() + ", xmax: " + mChart.getXChartMax() + ", ymin: " + mChart.getYChartMin() + ", ymax: " + mChart.getYChartMax()); }

    @Override
    public void onNothingSelected() { Log.i("Nothing selected", "Nothing selected."); }

    /**
     * Registers this fragment for gestures and value selection, lets the user scale and drag only
     * along x, and installs the marker. The left axis starts at a fixed 0 to 100 range until
     * updateDataChart replaces it with the data's range.
     */
    public void initCharts()
    {
        try {
            mChart.setOnChartGestureListener(this);
            mChart.setOnChartValueSelectedListener(this);

            // no description text
            mChart.setDrawGridBackground(false);
            mChart.getDescription().setEnabled(false);

            // enable touch gestures
            mChart.setTouchEnabled(true);

            // enable scaling and dragging
            mChart.setDragEnabled(true);
            mChart.setScaleXEnabled(true);

            mChart.setScaleYEnabled(false);

            // enable pinch zoom to avoid scaling x and y axis separately
            mChart.setPinchZoom(true);

            // Shown until the first setData call, or for as long as no request succeeds.
            mChart.setNoDataText("Đang tải dữ liệu...");

            // This must remain a MyMarkerView, because updateDataChart casts getMarker() to that
            // class.
            MyMarkerView mv = new MyMarkerView(this.getActivity(), R.layout.custom_marker_view);

            mv.setChartView(mChart); // For bounds control
            mChart.setMarker(mv); // Set the marker to the chart

            LimitLine llXAxis = new LimitLine(10f, "Index 10");
            llXAxis.setLineWidth(4f);
            llXAxis.enableDashedLine(10f, 10f, 0f);
            llXAxis.setLabelPosition(LimitLine.LimitLabelPosition.RIGHT_BOTTOM);
            llXAxis.setTextSize(10f);

            XAxis xAxis = mChart.getXAxis();

            xAxis.enableGridDashedLine(10f, 10f, 0);


            MainActivity mainActivity = MainActivity.mainActivity;
            Typeface mtf = MainActivity.mtypeFace;



            YAxis leftAxis = mChart.getAxisLeft();
            leftAxis.removeAllLimitLines(); // reset all limit lines to avoid overlapping lines

            leftAxis.setAxisMaximum(100f);
            leftAxis.setAxisMinimum(0f);
            leftAxis.enableGridDashedLine(5f, 5f, 0f);
            leftAxis.setDrawZeroLine(false);

            leftAxis.setDrawLimitLinesBehindData(true);

            // The right axis gets the same range as the left one in updateDataChart, so it repeats
            // the left scale on the other side.
            mChart.getAxisRight().setEnabled(true);

            reserColor();


        }catch (Exception e){}
    }

    /**
     * Maps the clicked button's id to a mode. An id outside the switch leaves the mode unchanged.
     * The chart is rebuilt only when rows have already been loaded, so a click before the first
     * reply just stores the mode for loadChartData to use.
     */
    public void changeTimeMode(View view){
        switch(view.getId()) {
            case R.id.allDay:
                currentTimeMode = 5;
                break;
            case R.id.month:
                currentTimeMode = 1;
                break;

            case R.id.sixMonth:
                currentTimeMode = 3;
                break;

            case R.id.treeMonth:
                currentTimeMode = 2;
                break;

            case R.id.week:
                currentTimeMode = 0;
                break;

            case R.id.year:
                currentTimeMode = 4;
                break;
        }

        if(MainActivity.mainActivity.asyncT.stocksChartData != null && MainActivity.mainActivity.asyncT.stocksChartData.length > 0){
            mChart.setData(updateDataChart());
            mChart.invalidate();
        }

    }

    /**
     * Builds the chart data for the newest rows of the selected range. The window length is
     * clamped to the row count, and it ends at the last row. For example, 120 rows in month mode
     * gives a length of 30 and a start of 90, while all-rows mode always starts at 0. It also sets
     * both y-axis ranges and passes the bar scale to the marker, so it changes chart state as well
     * as returning data.
     */
    public CombinedData updateDataChart(){
        CombinedData data = new CombinedData();

        int tempDataLen = MainActivity.mainActivity.asyncT.stocksChartData.length;

        int tempTimeModeLen = tempDataLen;

        if(currentTimeMode == 0){
            tempTimeModeLen = 5;
        }else if(currentTimeMode == 1){
            tempTimeModeLen = 30;
        }
        else if(currentTimeMode == 2){
            tempTimeModeLen = 90;
        }
        else if(currentTimeMode == 3){
            tempTimeModeLen = 180;
        }else if(currentTimeMode == 4){
            //year
            tempTimeModeLen = 365;
        }
        else if(currentTimeMode == 5){
            tempTimeModeLen = tempDataLen;
        }

        if(tempTimeModeLen > tempDataLen){
            tempTimeModeLen = tempDataLen;
        }

        // Row the window starts at; dateStartIndex keeps it so that axis labels line up with entry
        // x = 0.
        int dataStartIndex = tempDataLen - tempTimeModeLen;
        this.dateStartIndex = dataStartIndex;

        ArrayList<Entry> values = new ArrayList<Entry>();
        ArrayList<BarEntry> valuesBar = new ArrayList<BarEntry>();

        float highValue = 0;
        float highVolumn = 0;
        float lowValue = 10000;
        float LowVolumn = 10000;
        // First pass: the highest line value and the highest bar value in the window set the bar
        // scale.
        for (int i = 0; i < tempTimeModeLen; i++) {
            String[] stockInfo = MainActivity.mainActivity.asyncT.stocksChartData[dataStartIndex + i];
            float val = Float.valueOf(stockInfo[4]);
            float volumeValue = Float.valueOf(stockInfo[5]);

            if(highValue < val)
                highValue = val;

            if(lowValue > val)
                lowValue = val;

            if(highVolumn < volumeValue)
                highVolumn = volumeValue;

            if(LowVolumn > volumeValue)
                LowVolumn = volumeValue;
        }

        // round the volume scale down to a step that keeps bars comparable to prices
        float scall = (highVolumn * 4) / highValue;

        // For example, a top bar value of 2,000,000 and a top line value of 50 give 160,000, which
        // falls in the 100,000 band and becomes 100,000. Bars over 1e8 are capped at 1e8. With no
        // rows, 0/0 gives NaN, every comparison fails, and the last branch yields 1.
        if(scall > 100000000){
            scall = 100000000;
        }else if(scall > 10000000){
            scall = 10000000 * (float)((int)(scall / 10000000));
        }else if(scall > 1000000){
            scall = 1000000 * (float)((int)(scall / 1000000));
        }else if(scall > 500000){
            scall = 500000 * (float)((int)(scall / 500000));
        }else if(scall > 100000){
            scall = 100000 * (float)((int)(scall / 100000));
        }else if(scall > 50000){
            scall = 50000 * (float)((int)(scall / 50000));
        }else if(scall > 10000){
            scall = 10000 * (float)((int)(scall / 10000));
        }else if(scall > 5000){
            scall = 5000 * (float)((int)(scall / 5000));
        }else if(scall > 1000){
            scall = 1000 * (float)((int)(scall / 1000));
        }else if(scall > 500){
            scall = 500 * (float)((int)(scall / 500));
        }else if(scall > 100){
            scall = 100 * (float)((int)(scall / 100));
        }else if(scall > 50){
            scall = 50 * (float)((int)(scall / 50));
        }else if(scall > 10){
            scall = 10 * (float)((int)(scall / 10));
        }else {
            // Values of 10 or less are truncated but never drop below 1. For example, 7.8 becomes
            // 7 and 0.4 becomes 1.
            scall = Math.max(1f, (float)((int)(scall)));
        }


        // Bar values are multiplied by this reciprocal. With a scale of 100,000, a raw 2,000,000
        // is plotted as 20, close to the line values.
        float scall1 = 1/scall;

        float finalhighValue = 0;
        float finalHighVolumn = 0;
        float finalLowValue = 10000;
        float finalLowVolumn = 10000;
        // Second pass: each line entry takes x = i, counted from the window start, which matches
        // the offset the x-axis formatter adds back.
        for (int i = 0; i < tempTimeModeLen; i++) {
            String[] stockInfo = MainActivity.mainActivity.asyncT.stocksChartData[dataStartIndex + i];
            float val = Float.valueOf(stockInfo[4]);
            float valvolumn = Float.valueOf(stockInfo[5]) * scall1;
            values.add(new Entry(Float.valueOf(i), Float.valueOf(val)));
            // The x of 0 is a placeholder. groupBars in generateBarData rewrites the x of every
            // bar entry.
            valuesBar.add(new BarEntry(0, Float.valueOf(valvolumn)));

            if(finalhighValue < val)
                finalhighValue = val;

            if(finalLowValue > val)
                finalLowValue = val;

            if(finalHighVolumn < valvolumn)
                finalHighVolumn = valvolumn;

            if(finalLowVolumn > valvolumn)
                finalLowVolumn = valvolumn;

        }

        // The y range covers both series, the scaled bars and the line, so neither is clipped.
        float maxYValue = Math.max(finalHighVolumn, finalhighValue);
        float minYValue = Math.min(finalLowVolumn, finalLowValue);
        YAxis leftAxis = mChart.getAxisLeft();



        // Each end is moved 10% outward. For example, a maximum of 50 and a minimum of 20 give a
        // range of 18 to 55.
        leftAxis.setAxisMaximum(maxYValue + (maxYValue / 10));
        leftAxis.setAxisMinimum(minYValue - (minYValue / 10));
        leftAxis.setMaxWidth(30f);
        leftAxis.setMinWidth(30f);

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setAxisMaximum(maxYValue + (maxYValue / 10));
        rightAxis.setAxisMinimum(minYValue - (minYValue / 10));
        rightAxis.setMaxWidth(30f);
        rightAxis.setMinWidth(30f);

        data.setData(this.generateLineData(values));
        data.setData(this.generateBarData(valuesBar, scall));
        Log.i("valuesBar ", valuesBar.toString());
        data.setValueTypeface(mTfLight);
        ((MyMarkerView)mChart.getMarker()).valueScale = scall;


        return data;
    }

    /**
     * Wraps the window's entries in a single dashed, filled line set with no circles or value
     * labels.
     */
    private LineData generateLineData(ArrayList<Entry> values) {



        LineDataSet set = new LineDataSet(values, "Giá.         ");
        set.setDrawIcons(false);
        set.setDrawValues(false);
        set.setDrawCircles(false);
        set.setValueTextColor(Color.WHITE);
        set.enableDashedLine(10, 5, 0);
        set.enableDashedHighlightLine(10, 5, 0);

        set.setColor(ContextCompat.getColor(this.getActivity(), R.color.colorDoThi));
        set.setCircleColor(ContextCompat.getColor(this.getActivity(), R.color.colorDoThi));

        set.setLineWidth(1f);
        set.setCircleRadius(3f);
        set.setDrawCircleHole(false);
        set.setValueTextSize(9f);
        set.setDrawFilled(true);
        set.setFormLineWidth(1f);
        set.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
        set.setFormSize(15.f);

        // A drawable fill is used only on SDK 18 and later; older devices get a plain fill color.
        if (Utils.getSDKInt() >= 18) {
            Drawable drawable = ContextCompat.getDrawable(this.getActivity(), R.drawable.fade_red);
            set.setFillDrawable(drawable);
        } else {
            int color= ContextCompat.getColor(this.getActivity(), R.color.colorDoThi);
            set.setFillColor(color);
        }

        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        dataSets.add(set); // add the datasets

        return new LineData(dataSets);
    }

    /**
     * Builds the bar data from the scaled values. Its legend label states the scale sc1, so
     * readers can multiply a plotted bar back to its raw value.
     */
    private BarData generateBarData(ArrayList<BarEntry> values, float sc1) {

        ArrayList<BarEntry> values1 = new ArrayList<BarEntry>();
        // With these separators, a scale of 100000 is printed as "100,000" in the label.
        DecimalFormatSymbols German =  new DecimalFormatSymbols();
        German.setDecimalSeparator('.');
        German.setGroupingSeparator(',');
        DecimalFormat formatSC12 = new DecimalFormat("#,###",German);

        String labelText = String.format("KL giao dịch (x%s).", formatSC12.format(Math.round(sc1)));

        BarDataSet set12 = new BarDataSet(values, labelText);

        set12.setColor(ContextCompat.getColor(MainActivity.mainActivity, R.color.colorBarDataset));
        set12.setValueTextColor(Color.WHITE);
        set12.setValueTextSize(10f);
        set12.setDrawValues(false);
        // Bars are plotted against the left axis, the same axis whose range updateDataChart sets
        // from the combined maximum and minimum.
        set12.setAxisDependency(YAxis.AxisDependency.LEFT);

        // This empty set still counts as a second member of each group, so it takes up width in
        // groupBars without drawing anything.
        BarDataSet set2 = new BarDataSet(values1, "");
        set2.setDrawValues(false);

        float groupSpace = 0.06f;

        BarData d = new BarData(set12,set2);
        d.setBarWidth(.45f);
        // Each group is 2 × (0.45 + 0.02) + 0.06 = 1.0 x units wide, so the bars step by one unit,
        // like the line entries. Starting at -0.225 shifts each group by half a bar width.
        d.groupBars(-0.225f, groupSpace, 0.02f);

        return d;
    }
}
