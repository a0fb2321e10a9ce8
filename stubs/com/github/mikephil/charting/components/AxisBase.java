// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), written for this app because
// no package registry reachable from this build serves that library. Own minimal code covering only
// what the app's chart fragments and MyMarkerView call; it is not the library's source.
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.DashPathEffect;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings and computed range of one chart axis. Fixed bounds given with setAxisMinimum /
 * setAxisMaximum win; otherwise the chart fills the range from its data via calculate().
 */
public abstract class AxisBase extends ComponentBase {
    private IAxisValueFormatter mValueFormatter;

    private boolean mDrawGridLines = true;
    private final int mGridColor = Color.GRAY;
    private float mGridLineWidth = 1f;
    private DashPathEffect mGridDashPathEffect;

    private boolean mDrawLimitLinesBehindData = false;
    private final List<LimitLine> mLimitLines = new ArrayList<LimitLine>();

    private boolean mCustomMin = false;
    private boolean mCustomMax = false;
    private float mCustomMinValue;
    private float mCustomMaxValue;
    private float mAxisMinimum = 0f;
    private float mAxisMaximum = 1f;

    private int mLabelCount = 6;
    private boolean mForceLabels = false;
    private float mGranularity = 1f;
    private boolean mGranularityEnabled = false;
    private int mDecimals = 0;

    public void setValueFormatter(IAxisValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    /** Label text for a value: the formatter's result, or the number itself. */
    public String getFormattedLabel(float value) {
        if (mValueFormatter != null) {
            String text = mValueFormatter.getFormattedValue(value, this);
            return text == null ? "" : text;
        }
        return Utils.formatNumber(value, mDecimals, true);
    }

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return mDrawGridLines;
    }

    public int getGridColor() {
        return mGridColor;
    }

    /** Grid line width in dp. */
    public void setGridLineWidth(float widthDp) {
        mGridLineWidth = widthDp;
    }

    public float getGridLineWidth() {
        return mGridLineWidth;
    }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        mGridDashPathEffect = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    public DashPathEffect getGridDashPathEffect() {
        return mGridDashPathEffect;
    }

    public void setDrawLimitLinesBehindData(boolean behind) {
        mDrawLimitLinesBehindData = behind;
    }

    public void removeAllLimitLines() {
        mLimitLines.clear();
    }

    public void setAxisMinimum(float min) {
        mCustomMin = true;
        mCustomMinValue = min;
        mAxisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        mCustomMax = true;
        mCustomMaxValue = max;
        mAxisMaximum = max;
    }

    public float getAxisMinimum() {
        return mAxisMinimum;
    }

    public float getAxisMaximum() {
        return mAxisMaximum;
    }

    /** count labels; with force they are spread evenly from minimum to maximum inclusive. */
    public void setLabelCount(int count, boolean force) {
        mLabelCount = Math.max(2, Math.min(25, count));
        mForceLabels = force;
    }

    /** Smallest step between labels; setting it also turns the limit on. */
    public void setGranularity(float granularity) {
        mGranularity = granularity;
        mGranularityEnabled = true;
    }

    public void setGranularityEnabled(boolean enabled) {
        mGranularityEnabled = enabled;
    }

    /**
     * Sets the range from the data extremes, keeping any fixed bound. Unfixed bounds get
     * spacePercent of the data range added as room.
     */
    public void calculate(float dataMin, float dataMax, float spacePercent) {
        if (dataMax == dataMin) {
            dataMax += 1f;
            dataMin -= 1f;
        }
        float space = Math.abs(dataMax - dataMin) * spacePercent;
        mAxisMinimum = mCustomMin ? mCustomMinValue : dataMin - space;
        mAxisMaximum = mCustomMax ? mCustomMaxValue : dataMax + space;
        if (mAxisMaximum <= mAxisMinimum) {
            if (mCustomMin) {
                mAxisMaximum = mAxisMinimum + 1f;
            } else {
                mAxisMinimum = mAxisMaximum - 1f;
            }
        }
    }

    /** The values at which labels (and grid lines) are drawn for the current range. */
    public float[] computeLabelValues() {
        float min = mAxisMinimum;
        float max = mAxisMaximum;
        double range = max - min;
        if (!(range > 0) || Double.isInfinite(range)) {
            mDecimals = 0;
            return new float[]{min};
        }
        if (mForceLabels) {
            double step = range / (mLabelCount - 1);
            updateDecimals(step);
            float[] values = new float[mLabelCount];
            for (int i = 0; i < mLabelCount; i++) {
                values[i] = (float) (min + i * step);
            }
            return values;
        }
        double raw = range / (mLabelCount - 1);
        if (mGranularityEnabled && raw < mGranularity) {
            raw = mGranularity;
        }
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double normal = raw / magnitude;
        double step = (normal <= 1 ? 1 : normal <= 2 ? 2 : normal <= 5 ? 5 : 10) * magnitude;
        updateDecimals(step);
        double first = Math.ceil(min / step) * step;
        List<Float> list = new ArrayList<Float>();
        for (double v = first; v <= max + step * 1e-6 && list.size() < 100; v += step) {
            list.add((float) v);
        }
        float[] values = new float[list.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = list.get(i);
        }
        return values;
    }

    private void updateDecimals(double step) {
        mDecimals = step >= 1 ? 0 : Math.min(4, (int) Math.ceil(-Math.log10(step)));
    }
}
