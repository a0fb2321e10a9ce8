// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), written for this app because
// no package registry reachable from this build serves that library. Own minimal code covering only
// what the app's chart fragments and MyMarkerView call; it is not the library's source.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

/**
 * A view drawn by the chart over the selected value. It inflates the given layout into itself;
 * subclasses fill it in refreshContent and call super, which measures and lays it out.
 */
public class MarkerView extends RelativeLayout {
    private Chart<?> mChart;

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    /** The chart whose bounds the marker is kept inside. */
    public void setChartView(Chart<?> chart) {
        mChart = chart;
    }

    /** Where the marker's top-left corner goes relative to the selected point. */
    public MPPointF getOffset() {
        return new MPPointF(0f, 0f);
    }

    /** Called before each draw with the selected entry; lays the marker out at its wrap size. */
    public void refreshContent(Entry e, Highlight highlight) {
        int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measure(spec, spec);
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    /** Draws the marker for the point (posX, posY), shifted to stay inside the chart. */
    public void draw(Canvas canvas, float posX, float posY) {
        MPPointF offset = getOffset();
        float x = posX + offset.x;
        float y = posY + offset.y;
        if (mChart != null) {
            if (x + getWidth() > mChart.getWidth()) {
                x = mChart.getWidth() - getWidth();
            }
            if (x < 0) {
                x = 0;
            }
            if (y < 0) {
                y = posY;
            }
            if (y + getHeight() > mChart.getHeight()) {
                y = mChart.getHeight() - getHeight();
            }
        }
        int save = canvas.save();
        canvas.translate(x, y);
        draw(canvas);
        canvas.restoreToCount(save);
    }
}
