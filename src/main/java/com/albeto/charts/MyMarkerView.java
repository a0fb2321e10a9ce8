/*
 * Shows a popup text for the chart point the user highlights. On each redraw, refreshContent picks
 * the text by entry kind: candles show their high, bars show y times valueScale rounded to a whole
 * number, and any other entry shows y with two decimals. When callback is set, its result replaces
 * that text for every kind, and it receives the entry's x value rather than y. getOffset places
 * the view so its bottom centre sits on the point.
 */
package com.albeto.charts;

import android.content.Context;
import android.widget.TextView;

import com.albeto.easytrading.R;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;

/**
 * Custom implementation of the MarkerView.
 *
 */
public class MyMarkerView extends MarkerView {

    private TextView tvContent;
    /**
     * Multiplies a bar entry's y before rounding; for example, y 2.4 with scale 1000 gives
     * Math.round(2400.0) = 2400, and scale 1 leaves y as is.
     */
    public float valueScale = 1f;
    public boolean bCheckCompair = false;

    public MyMarkerView (Context context, int layoutResource) {
        super(context, layoutResource);

        tvContent = (TextView) findViewById(R.id.tvContent);
    }

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    public ICallback callback = null;

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        if (e instanceof CandleEntry) {

            CandleEntry ce = (CandleEntry) e;
            if(callback == null){
                // Zero decimals, with thousands grouping switched on by the third argument.
                tvContent.setText("" + Utils.formatNumber(ce.getHigh(), 0, true));
            }
            else {
                String value = callback.valueCallBack(ce.getX());
                tvContent.setText(value);
            }


        } else if( e instanceof BarEntry ){
            if(callback == null){
                tvContent.setText("" + Utils.formatNumber(Math.round(e.getY()*this.valueScale), 0, true));
            }
            else {
                String value = callback.valueCallBack(e.getX());
                tvContent.setText(value);
            }
        }
        else {
            if(callback == null){
                tvContent.setText("" + Utils.formatNumber(e.getY(), 2, true));
            }
            else {
                String value = callback.valueCallBack(e.getX());
                tvContent.setText(value);
            }
        }
        // Runs after the text is set, so the base class measures and lays out the view with the
        // new content.
        super.refreshContent(e, highlight);

    }

    @Override
    public MPPointF getOffset() {

        // Shifts the view left by half its width and up by its full height; a 200x80 view gets
        // (-100, -80), and integer division turns a width of 201 into -100.
        MPPointF mOffset = new MPPointF(-(getWidth() / 2), -getHeight());

        return mOffset;
    }
}
