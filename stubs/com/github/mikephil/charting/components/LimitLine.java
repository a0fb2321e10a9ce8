// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), written for this app because
// no package registry reachable from this build serves that library. Own minimal code covering only
// what the app's chart fragments and MyMarkerView call; it is not the library's source.
package com.github.mikephil.charting.components;

import android.graphics.DashPathEffect;

/** A labelled line at a fixed value of an axis (vertical for the x axis, horizontal for y). */
public class LimitLine extends ComponentBase {

    public enum LimitLabelPosition {
        LEFT_TOP, LEFT_BOTTOM, RIGHT_TOP, RIGHT_BOTTOM
    }

    private final float mLimit;
    private final String mLabel;
    private float mLineWidth = 2f;
    private DashPathEffect mDashPathEffect;
    private LimitLabelPosition mLabelPosition = LimitLabelPosition.RIGHT_TOP;

    public LimitLine(float limit, String label) {
        mLimit = limit;
        mLabel = label == null ? "" : label;
    }

    /** Line width in dp, kept between 0.2 and 12. */
    public void setLineWidth(float widthDp) {
        mLineWidth = Math.max(0.2f, Math.min(12f, widthDp));
    }

    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        mDashPathEffect = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    public void setLabelPosition(LimitLabelPosition position) {
        mLabelPosition = position;
    }
}
