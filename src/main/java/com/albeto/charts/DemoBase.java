package com.albeto.charts;

import android.content.Context;
import android.graphics.Typeface;

import com.albeto.easytrading.MainActivity;
import com.albeto.easytrading.ThemeFragment;

/**
 * Base of the chart pages: holds the light typeface their chart values use.
 */
public abstract class DemoBase extends ThemeFragment {
    protected Typeface mTfLight;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mTfLight = MainActivity.getTypeFace(context);
    }
}
