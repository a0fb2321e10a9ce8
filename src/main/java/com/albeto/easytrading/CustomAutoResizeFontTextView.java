package com.albeto.easytrading;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Single-line TextView in the app font that shrinks its text size, never below MIN_TEXT_SIZE_SP,
 * until the text fits its width. Every new text or width starts again from the XML text size, so
 * shorter text grows back. Text still too wide at the minimum is left to ellipsize.
 */
public class CustomAutoResizeFontTextView extends TextView {
    private static final float MIN_TEXT_SIZE_SP = 8;

    // The size set in XML or style, in pixels. Zero while the superclass constructor runs.
    protected float mTextSize;

    public CustomAutoResizeFontTextView(Context context) {
        this(context, null);
    }

    public CustomAutoResizeFontTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomAutoResizeFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTextSize = getTextSize();
        setTypeface(MainActivity.getTypeFace(getContext()));
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        fitText(getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            fitText(w);
        }
    }

    private void fitText(int viewWidth) {
        int available = viewWidth - getCompoundPaddingLeft() - getCompoundPaddingRight();
        CharSequence text = getText();
        if (mTextSize <= 0 || available <= 0 || text == null) {
            return;
        }
        float minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
        TextPaint paint = new TextPaint(getPaint());
        float size = mTextSize;
        paint.setTextSize(size);
        while (size > minSize && paint.measureText(text, 0, text.length()) > available) {
            size = Math.max(minSize, size - 1);
            paint.setTextSize(size);
        }
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
