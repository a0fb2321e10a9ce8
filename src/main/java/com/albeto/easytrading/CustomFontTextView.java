/*
 * Text view that applies the app's regular typeface, but only when it is built with XML
 * attributes. The two shorter constructors delegate to the three-argument one.
 */
package com.albeto.easytrading;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class CustomFontTextView extends TextView {
    protected float mTextSize;

    public CustomFontTextView(Context context) {
        // Null attributes mean the default typeface stays.
        this(context, null);
        init(null);
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
        // init runs twice on this path, once here and once in the chained constructor, with the
        // same effect both times.
        init(attrs);
    }

    public CustomFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Captures the size after style and attributes are applied.
        mTextSize = getTextSize();
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            setTypeface(MainActivity.getTypeFace(getContext()));
        }
    }
}
