// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), written for this app because
// no package registry reachable from this build serves that library. Own minimal code covering only
// what the app's chart fragments and MyMarkerView call; it is not the library's source.
package com.github.mikephil.charting.components;

/** A vertical axis on the left or right of the plot; data sets say which one they use. */
public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT, RIGHT
    }

    private final AxisDependency mDependency;
    private boolean mDrawZeroLine = false;
    private float mMinWidth = 0f;
    private float mMaxWidth = Float.POSITIVE_INFINITY;

    public YAxis(AxisDependency dependency) {
        mDependency = dependency;
    }

    public AxisDependency getAxisDependency() {
        return mDependency;
    }

    public void setDrawZeroLine(boolean enabled) {
        mDrawZeroLine = enabled;
    }

    public boolean isDrawZeroLineEnabled() {
        return mDrawZeroLine;
    }

    /** Minimum width of the label column, in dp. */
    public void setMinWidth(float widthDp) {
        mMinWidth = widthDp;
    }

    public float getMinWidth() {
        return mMinWidth;
    }

    /** Maximum width of the label column, in dp. */
    public void setMaxWidth(float widthDp) {
        mMaxWidth = widthDp;
    }

    public float getMaxWidth() {
        return mMaxWidth;
    }
}
