// Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting), written for this app because
// no package registry reachable from this build serves that library. Own minimal code covering only
// what the app's chart fragments and MyMarkerView call; it is not the library's source.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.CombinedData;

/** A chart showing bars with lines drawn over them; usable from XML layouts. */
public class CombinedChart extends Chart<CombinedData> {
    public CombinedChart(Context context) {
        super(context);
    }

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CombinedChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
