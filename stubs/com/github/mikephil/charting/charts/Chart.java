// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), written for this app because
// no package registry reachable from this build serves that library. Own minimal code covering only
// what the app's chart fragments and MyMarkerView call; it is not the library's source.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener.ChartGesture;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

/**
 * Base of the stand-in charts: a plain View that holds its data, x axis, left and right y axes,
 * description and marker, and in onDraw draws grid, bars, lines, axis labels (through
 * the axes' value formatters), a one-line legend and the marker for the selected value.
 *
 * Touch: a tap selects the nearest value (a second tap on it clears the selection) and a drag
 * moves the selection along; both are reported to the listeners. Zooming and panning are not
 * implemented: the scale/drag/pinch switches are only stored, and the whole data range is always
 * visible.
 */
public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {
    private static final int FILL_ALPHA = 85;

    private T mData;
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final Description mDescription = new Description();
    private String mNoDataText = "No chart data available.";
    private MarkerView mMarker;

    private OnChartGestureListener mGestureListener;
    private OnChartValueSelectedListener mSelectionListener;
    private boolean mTouchEnabled = true;
    private boolean mDragEnabled = true;
    private boolean mScaleXEnabled = true;
    private boolean mScaleYEnabled = true;
    private boolean mPinchZoom = false;
    private boolean mDrawGridBackground = false;

    private Highlight mHighlight;
    private Entry mHighlightEntry;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final Path mFillPath = new Path();
    private final RectF mContent = new RectF();

    private final float mTouchSlop;
    private float mDownX;
    private float mDownY;
    private float mLastX;
    private float mLastY;
    private boolean mMoved;
    private ChartGesture mLastGesture = ChartGesture.NONE;

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    // ---- data and settings ------------------------------------------------------------------

    /** Replaces the data, clears the selection and redraws. */
    public void setData(T data) {
        mData = data;
        mHighlight = null;
        mHighlightEntry = null;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    /** Removes the data (the no-data text shows) and the selection. */
    public void clear() {
        setData(null);
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Description getDescription() {
        return mDescription;
    }

    /** Text drawn in the middle while there is no data. */
    public void setNoDataText(String text) {
        mNoDataText = text == null ? "" : text;
        invalidate();
    }

    public void setMarker(MarkerView marker) {
        mMarker = marker;
    }

    public MarkerView getMarker() {
        return mMarker;
    }

    public void setOnChartGestureListener(OnChartGestureListener listener) {
        mGestureListener = listener;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        mSelectionListener = listener;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    /** When off, dragging does not move the selection. */
    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    /**
     * The scale switches are only stored and nothing here reads them; in MPAndroidChart's
     * BarLineChartBase they govern pinch and double-tap zooming, which this stub lacks.
     */
    public void setScaleXEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        mScaleYEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
        invalidate();
    }

    /** Selects the first given value, or clears the selection for null or an empty array. */
    public void highlightValues(Highlight[] highs) {
        // Only the first Highlight is kept and drawn, and only if its set has an entry with
        // exactly that x; MPAndroidChart keeps the whole array and draws a marker for each
        // highlighted value.
        mHighlight = null;
        mHighlightEntry = null;
        if (highs != null && highs.length > 0 && highs[0] != null && mData != null) {
            IDataSet<? extends Entry> set = mData.getDataSetByIndex(highs[0].getDataSetIndex());
            if (set != null) {
                for (Entry e : set.getEntriesForXValue(highs[0].getX())) {
                    if (e.getX() == highs[0].getX()) {
                        mHighlight = highs[0];
                        mHighlightEntry = e;
                        break;
                    }
                }
            }
        }
        invalidate();
    }

    public float getLowestVisibleX() {
        computeRanges();
        // Always the x axis minimum, since this stub never zooms or pans; in MPAndroidChart it
        // follows the visible viewport and rises when the chart is zoomed in or scrolled.
        return mXAxis.getAxisMinimum();
    }

    public float getHighestVisibleX() {
        computeRanges();
        // Always the x axis maximum here; MPAndroidChart returns the right edge of the current
        // viewport, which is lower while zoomed in.
        return mXAxis.getAxisMaximum();
    }

    public float getXChartMin() {
        computeRanges();
        return mXAxis.getAxisMinimum();
    }

    public float getXChartMax() {
        computeRanges();
        return mXAxis.getAxisMaximum();
    }

    public float getYChartMin() {
        computeRanges();
        return Math.min(mAxisLeft.getAxisMinimum(), mAxisRight.getAxisMinimum());
    }

    public float getYChartMax() {
        computeRanges();
        return Math.max(mAxisLeft.getAxisMaximum(), mAxisRight.getAxisMaximum());
    }

    // ---- ranges and mapping -----------------------------------------------------------------

    private boolean hasEntries() {
        return mData != null && mData.getEntryCount() > 0;
    }

    /** Width (in x units) of the bars in the data, or 0 when there are no bars. */
    private float barWidth() {
        BarData bars = null;
        if (mData instanceof BarData) {
            bars = (BarData) mData;
        } else if (mData instanceof CombinedData) {
            bars = ((CombinedData) mData).getBarData();
        }
        return bars != null && bars.getEntryCount() > 0 ? bars.getBarWidth() : 0f;
    }

    /** Sets each axis's range from the data, keeping the bounds fixed by the app. */
    private boolean computeRanges() {
        if (!hasEntries()) {
            return false;
        }
        float halfBar = barWidth() / 2f;
        mXAxis.calculate(mData.getXMin() - halfBar, mData.getXMax() + halfBar, 0f);

        float leftMin = mData.getYMin(YAxis.AxisDependency.LEFT);
        float leftMax = mData.getYMax(YAxis.AxisDependency.LEFT);
        float rightMin = mData.getYMin(YAxis.AxisDependency.RIGHT);
        float rightMax = mData.getYMax(YAxis.AxisDependency.RIGHT);
        // An axis with no data of its own follows the other one.
        if (leftMin > leftMax) {
            leftMin = rightMin;
            leftMax = rightMax;
        }
        if (rightMin > rightMax) {
            rightMin = leftMin;
            rightMax = leftMax;
        }
        mAxisLeft.calculate(leftMin, leftMax, 0.1f);
        mAxisRight.calculate(rightMin, rightMax, 0.1f);
        return true;
    }

    private YAxis axisOf(IDataSet<? extends Entry> set) {
        return set.getAxisDependency() == YAxis.AxisDependency.RIGHT ? mAxisRight : mAxisLeft;
    }

    private float xPx(float x) {
        float min = mXAxis.getAxisMinimum();
        float max = mXAxis.getAxisMaximum();
        return mContent.left + (x - min) / (max - min) * mContent.width();
    }

    private float yPx(float y, YAxis axis) {
        float min = axis.getAxisMinimum();
        float max = axis.getAxisMaximum();
        return mContent.bottom - (y - min) / (max - min) * mContent.height();
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    // ---- drawing ----------------------------------------------------------------------------

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!computeRanges()) {
            if (mNoDataText.length() > 0) {
                mTextPaint.setTextSize(dp(12f));
                mTextPaint.setColor(Color.GRAY);
                mTextPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mTextPaint);
            }
            return;
        }
        layoutContent();
        if (mContent.width() <= 0 || mContent.height() <= 0) {
            return;
        }

        if (mDrawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.rgb(240, 240, 240));
            mPaint.setPathEffect(null);
            canvas.drawRect(mContent, mPaint);
        }
        drawGrid(canvas);

        int save = canvas.save();
        canvas.clipRect(mContent);
        List<? extends IDataSet<? extends Entry>> sets = mData.getDataSets();
        float barWidth = barWidth();
        for (IDataSet<? extends Entry> set : sets) {
            if (set instanceof BarDataSet) {
                drawBars(canvas, set, barWidth);
            }
        }
        for (IDataSet<? extends Entry> set : sets) {
            if (set instanceof ILineDataSet) {
                drawLine(canvas, (ILineDataSet) set);
            }
        }
        canvas.restoreToCount(save);

        drawAxisLabels(canvas);
        drawLegendAndDescription(canvas);
        drawHighlight(canvas);
    }

    private boolean xLabelsOnTop() {
        XAxis.XAxisPosition p = mXAxis.getPosition();
        return p == XAxis.XAxisPosition.TOP || p == XAxis.XAxisPosition.TOP_INSIDE
                || p == XAxis.XAxisPosition.BOTH_SIDED;
    }

    private boolean xLabelsOnBottom() {
        XAxis.XAxisPosition p = mXAxis.getPosition();
        return p == XAxis.XAxisPosition.BOTTOM || p == XAxis.XAxisPosition.BOTTOM_INSIDE
                || p == XAxis.XAxisPosition.BOTH_SIDED;
    }

    private float textHeight(float sizeDp) {
        mTextPaint.setTextSize(dp(sizeDp));
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    private boolean hasLegend() {
        for (IDataSet<? extends Entry> set : mData.getDataSets()) {
            if (set.getLabel().trim().length() > 0) {
                return true;
            }
        }
        return false;
    }

    private float yLabelWidth(YAxis axis) {
        mTextPaint.setTextSize(dp(axis.getTextSize()));
        float widest = 0f;
        for (float v : axis.computeLabelValues()) {
            widest = Math.max(widest, mTextPaint.measureText(axis.getFormattedLabel(v)));
        }
        float width = widest + dp(8f);
        width = Math.max(width, dp(axis.getMinWidth()));
        width = Math.min(width, dp(axis.getMaxWidth()));
        return width;
    }

    /** Works out the plot rectangle left after the axis labels and the legend. */
    private void layoutContent() {
        float pad = dp(4f);
        float xLabels = mXAxis.isEnabled() ? textHeight(mXAxis.getTextSize()) + pad : 0f;
        float legend = hasLegend() ? textHeight(mXAxis.getTextSize()) + pad : 0f;
        float left = mAxisLeft.isEnabled() ? yLabelWidth(mAxisLeft) : pad;
        float right = mAxisRight.isEnabled() ? yLabelWidth(mAxisRight) : pad;
        mContent.set(left,
                pad + (xLabelsOnTop() ? xLabels : 0f),
                getWidth() - right,
                getHeight() - pad - (xLabelsOnBottom() ? xLabels : 0f) - legend);
    }

    private void setLinePaint(int color, float widthDp, android.graphics.PathEffect effect) {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(color);
        mPaint.setStrokeWidth(dp(widthDp));
        mPaint.setPathEffect(effect);
    }

    private void drawGrid(Canvas canvas) {
        if (mXAxis.isEnabled() && mXAxis.isDrawGridLinesEnabled()) {
            setLinePaint(mXAxis.getGridColor(), mXAxis.getGridLineWidth(), mXAxis.getGridDashPathEffect());
            for (float v : mXAxis.computeLabelValues()) {
                float x = xPx(v);
                mPath.reset();
                mPath.moveTo(x, mContent.top);
                mPath.lineTo(x, mContent.bottom);
                canvas.drawPath(mPath, mPaint);
            }
        }
        for (YAxis axis : new YAxis[]{mAxisLeft, mAxisRight}) {
            if (!axis.isEnabled()) {
                continue;
            }
            if (axis.isDrawGridLinesEnabled()) {
                setLinePaint(axis.getGridColor(), axis.getGridLineWidth(), axis.getGridDashPathEffect());
                for (float v : axis.computeLabelValues()) {
                    float y = yPx(v, axis);
                    mPath.reset();
                    mPath.moveTo(mContent.left, y);
                    mPath.lineTo(mContent.right, y);
                    canvas.drawPath(mPath, mPaint);
                }
            }
            if (axis.isDrawZeroLineEnabled() && axis.getAxisMinimum() <= 0f && axis.getAxisMaximum() >= 0f) {
                setLinePaint(Color.GRAY, 1f, null);
                float y = yPx(0f, axis);
                canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
            }
        }
    }

    private void drawBars(Canvas canvas, IDataSet<? extends Entry> set, float barWidth) {
        YAxis axis = axisOf(set);
        float half = Math.abs(xPx(barWidth) - xPx(0f)) / 2f;
        float base = Math.max(axis.getAxisMinimum(), Math.min(axis.getAxisMaximum(), 0f));
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setPathEffect(null);
        mPaint.setColor(set.getColor());
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            float cx = xPx(e.getX());
            float top = yPx(Math.max(e.getY(), base), axis);
            float bottom = yPx(Math.min(e.getY(), base), axis);
            canvas.drawRect(cx - half, top, cx + half, bottom, mPaint);
        }
    }

    private void drawLine(Canvas canvas, ILineDataSet set) {
        int count = set.getEntryCount();
        if (count == 0) {
            return;
        }
        YAxis axis = axisOf(set);
        mPath.reset();
        mFillPath.reset();
        float firstX = 0f;
        float lastX = 0f;
        for (int i = 0; i < count; i++) {
            Entry e = set.getEntryForIndex(i);
            float x = xPx(e.getX());
            float y = yPx(e.getY(), axis);
            if (i == 0) {
                firstX = x;
                mPath.moveTo(x, y);
                mFillPath.moveTo(x, mContent.bottom);
            } else {
                mPath.lineTo(x, y);
            }
            mFillPath.lineTo(x, y);
            lastX = x;
        }
        mFillPath.lineTo(lastX, mContent.bottom);
        mFillPath.lineTo(firstX, mContent.bottom);
        mFillPath.close();

        if (set.isDrawFilledEnabled() && count > 1) {
            Drawable fill = set.getFillDrawable();
            if (fill != null) {
                int save = canvas.save();
                canvas.clipPath(mFillPath);
                fill.setBounds((int) mContent.left, (int) mContent.top, (int) mContent.right, (int) mContent.bottom);
                fill.draw(canvas);
                canvas.restoreToCount(save);
            } else {
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setPathEffect(null);
                mPaint.setColor(set.getFillColor());
                mPaint.setAlpha(FILL_ALPHA);
                canvas.drawPath(mFillPath, mPaint);
            }
        }

        setLinePaint(set.getColor(), set.getLineWidth(), set.getDashPathEffect());
        canvas.drawPath(mPath, mPaint);

        if (set.isDrawCirclesEnabled()) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setPathEffect(null);
            float radius = dp(set.getCircleRadius());
            for (int i = 0; i < count; i++) {
                Entry e = set.getEntryForIndex(i);
                float x = xPx(e.getX());
                float y = yPx(e.getY(), axis);
                mPaint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, radius, mPaint);
                if (set.isDrawCircleHoleEnabled()) {
                    mPaint.setColor(Color.WHITE);
                    canvas.drawCircle(x, y, radius / 2f, mPaint);
                }
            }
        }
    }

    private void drawAxisLabels(Canvas canvas) {
        float pad = dp(4f);
        if (mXAxis.isEnabled()) {
            mTextPaint.setTextSize(dp(mXAxis.getTextSize()));
            mTextPaint.setColor(mXAxis.getTextColor());
            mTextPaint.setTextAlign(Paint.Align.LEFT);
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            for (float v : mXAxis.computeLabelValues()) {
                String text = mXAxis.getFormattedLabel(v);
                float w = mTextPaint.measureText(text);
                float x = Math.max(0f, Math.min(getWidth() - w, xPx(v) - w / 2f));
                if (xLabelsOnTop()) {
                    canvas.drawText(text, x, mContent.top - pad - fm.descent, mTextPaint);
                }
                if (xLabelsOnBottom()) {
                    canvas.drawText(text, x, mContent.bottom + pad - fm.ascent, mTextPaint);
                }
            }
        }
        for (YAxis axis : new YAxis[]{mAxisLeft, mAxisRight}) {
            if (!axis.isEnabled()) {
                continue;
            }
            boolean left = axis == mAxisLeft;
            mTextPaint.setTextSize(dp(axis.getTextSize()));
            mTextPaint.setColor(axis.getTextColor());
            mTextPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            float x = left ? mContent.left - pad : mContent.right + pad;
            for (float v : axis.computeLabelValues()) {
                float y = yPx(v, axis) - (fm.ascent + fm.descent) / 2f;
                canvas.drawText(axis.getFormattedLabel(v), x, y, mTextPaint);
            }
        }
    }

    /** One legend row (colour square and label per labelled set) under the plot. */
    private void drawLegendAndDescription(Canvas canvas) {
        float pad = dp(4f);
        // Legend rows take the x axis's text size and colour; MPAndroidChart styles them through
        // the chart's own Legend object, with its own size, colour and placement.
        mTextPaint.setTextSize(dp(mXAxis.getTextSize()));
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float baseline = getHeight() - pad - fm.descent;
        if (hasLegend()) {
            float x = mContent.left;
            for (IDataSet<? extends Entry> set : mData.getDataSets()) {
                String label = set.getLabel();
                if (label.trim().length() == 0) {
                    continue;
                }
                float size = dp(set.getFormSize());
                float middle = baseline + (fm.ascent + fm.descent) / 2f;
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setPathEffect(null);
                mPaint.setColor(set.getColor());
                canvas.drawRect(x, middle - size / 2f, x + size, middle + size / 2f, mPaint);
                x += size + pad;
                mTextPaint.setColor(mXAxis.getTextColor());
                canvas.drawText(label, x, baseline, mTextPaint);
                x += mTextPaint.measureText(label) + 2 * pad;
            }
        }
        if (mDescription.isEnabled() && mDescription.getText().length() > 0) {
            mTextPaint.setTextSize(dp(mDescription.getTextSize()));
            mTextPaint.setColor(mDescription.getTextColor());
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription.getText(), mContent.right, mContent.bottom - pad, mTextPaint);
        }
    }

    private void drawHighlight(Canvas canvas) {
        if (mHighlight == null || mHighlightEntry == null) {
            return;
        }
        IDataSet<? extends Entry> set = mData.getDataSetByIndex(mHighlight.getDataSetIndex());
        if (set == null) {
            return;
        }
        float x = xPx(mHighlightEntry.getX());
        float y = yPx(mHighlightEntry.getY(), axisOf(set));
        setLinePaint(Color.LTGRAY, 1f,
                set instanceof ILineDataSet ? ((ILineDataSet) set).getDashPathEffectHighlight() : null);
        mPath.reset();
        mPath.moveTo(x, mContent.top);
        mPath.lineTo(x, mContent.bottom);
        canvas.drawPath(mPath, mPaint);
        if (mMarker != null) {
            mMarker.refreshContent(mHighlightEntry, mHighlight);
            mMarker.draw(canvas, x, y);
        }
    }

    // ---- touch ------------------------------------------------------------------------------

    /** Selects the value nearest to the touched point, optionally clearing it if already selected. */
    private void selectAt(float px, float py, boolean toggle) {
        if (!computeRanges()) {
            return;
        }
        layoutContent();
        Entry best = null;
        int bestSet = -1;
        float bestDistance = Float.MAX_VALUE;
        List<? extends IDataSet<? extends Entry>> sets = mData.getDataSets();
        for (int s = 0; s < sets.size(); s++) {
            IDataSet<? extends Entry> set = sets.get(s);
            YAxis axis = axisOf(set);
            Entry nearest = null;
            float nearestDx = Float.MAX_VALUE;
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float dx = Math.abs(xPx(e.getX()) - px);
                if (dx < nearestDx) {
                    nearestDx = dx;
                    nearest = e;
                }
            }
            if (nearest != null) {
                float dy = yPx(nearest.getY(), axis) - py;
                float distance = nearestDx * nearestDx + dy * dy;
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = nearest;
                    bestSet = s;
                }
            }
        }
        if (best == null || (toggle && best == mHighlightEntry)) {
            boolean had = mHighlightEntry != null;
            mHighlight = null;
            mHighlightEntry = null;
            if (had && mSelectionListener != null) {
                mSelectionListener.onNothingSelected();
            }
        } else if (best != mHighlightEntry) {
            mHighlightEntry = best;
            mHighlight = new Highlight(best.getX(), best.getY(), bestSet);
            if (mSelectionListener != null) {
                mSelectionListener.onValueSelected(best, mHighlight);
            }
        }
        invalidate();
    }

    private void allowParentIntercept(boolean allow) {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(!allow);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = event.getX();
                mDownY = mLastY = event.getY();
                mMoved = false;
                mLastGesture = ChartGesture.NONE;
                // Keep horizontal drags for ourselves; given back below if the drag is vertical.
                allowParentIntercept(!mDragEnabled);
                if (mGestureListener != null) {
                    mGestureListener.onChartGestureStart(event, ChartGesture.NONE);
                }
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dx = event.getX() - mDownX;
                float dy = event.getY() - mDownY;
                if (!mMoved && Math.hypot(dx, dy) > mTouchSlop) {
                    mMoved = true;
                    mLastGesture = ChartGesture.DRAG;
                    if (Math.abs(dy) > Math.abs(dx)) {
                        allowParentIntercept(true);
                    }
                }
                // A drag with dragging on only re-selects the nearest value and reports
                // onChartTranslate while nothing moves; in MPAndroidChart a drag on a zoomed-in
                // chart pans its viewport.
                if (mMoved && mDragEnabled) {
                    selectAt(event.getX(), event.getY(), false);
                    if (mGestureListener != null) {
                        mGestureListener.onChartTranslate(event, event.getX() - mLastX, event.getY() - mLastY);
                    }
                }
                mLastX = event.getX();
                mLastY = event.getY();
                return true;
            }
            case MotionEvent.ACTION_UP:
                if (!mMoved) {
                    mLastGesture = ChartGesture.SINGLE_TAP;
                    if (mGestureListener != null) {
                        mGestureListener.onChartSingleTapped(event);
                    }
                    selectAt(event.getX(), event.getY(), true);
                    performClick();
                }
                allowParentIntercept(true);
                if (mGestureListener != null) {
                    mGestureListener.onChartGestureEnd(event, mLastGesture);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                allowParentIntercept(true);
                if (mGestureListener != null) {
                    mGestureListener.onChartGestureEnd(event, mLastGesture);
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
