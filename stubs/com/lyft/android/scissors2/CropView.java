// Stand-in for lyft scissors2 (com.lyft.android.scissors2.CropView), written for this app because
// no package registry reachable from this build serves that library. Own minimal code covering only
// what FragmentMyInfo calls (plus load(Uri) for the activity that receives the picked image); it is
// not the library's source.
package com.lyft.android.scissors2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that shows its image behind a square frame (the viewport, centred, 16 dp from the
 * nearer edges) with the outside dimmed. The image always covers the frame; one finger moves it,
 * two fingers zoom it (up to 8x the covering scale). Set the image with the usual ImageView
 * setters (setImageBitmap, setImageURI, ...) or extensions().load(uri); each new image starts
 * centred at the covering scale. extensions().crop()...into(file) saves what the frame shows.
 */
public class CropView extends ImageView {
    private static final float MAX_ZOOM = 8f;
    private static final int MAX_OUTPUT_SIDE = 2048;

    private final Matrix mMatrix = new Matrix();
    private final RectF mViewport = new RectF();
    private final RectF mTemp = new RectF();
    private final float[] mValues = new float[9];
    private final Paint mOverlayPaint = new Paint();
    private final ScaleGestureDetector mScaleDetector;
    private CropViewExtensions mExtensions;

    private Drawable mFittedDrawable;
    private int mFittedWidth;
    private int mFittedHeight;
    private float mMinScale = 1f;

    private float mLastFocusX;
    private float mLastFocusY;
    private int mLastPointerCount;

    public CropView(Context context) {
        this(context, null);
    }

    public CropView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mOverlayPaint.setColor(0x99000000);
        mOverlayPaint.setStyle(Paint.Style.FILL);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = currentScale();
                float factor = detector.getScaleFactor();
                float target = Math.max(mMinScale, Math.min(mMinScale * MAX_ZOOM, scale * factor));
                factor = target / scale;
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepViewportCovered();
                invalidate();
                return true;
            }
        });
    }

    /** Picking and cropping helpers. */
    public CropViewExtensions extensions() {
        if (mExtensions == null) {
            mExtensions = new CropViewExtensions(this);
        }
        return mExtensions;
    }

    private int imageWidth(Drawable d) {
        return d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : Math.max(1, getWidth());
    }

    private int imageHeight(Drawable d) {
        return d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : Math.max(1, getHeight());
    }

    private float currentScale() {
        mMatrix.getValues(mValues);
        return mValues[Matrix.MSCALE_X];
    }

    /** Recomputes the frame and, for a new image or size, centres the image to cover it. */
    private void ensureFitted(Drawable d) {
        if (d == mFittedDrawable && getWidth() == mFittedWidth && getHeight() == mFittedHeight) {
            return;
        }
        mFittedDrawable = d;
        mFittedWidth = getWidth();
        mFittedHeight = getHeight();

        float margin = 16f * getResources().getDisplayMetrics().density;
        float side = Math.max(1f, Math.min(getWidth(), getHeight()) - 2 * margin);
        float left = (getWidth() - side) / 2f;
        float top = (getHeight() - side) / 2f;
        mViewport.set(left, top, left + side, top + side);

        int iw = imageWidth(d);
        int ih = imageHeight(d);
        mMinScale = Math.max(side / iw, side / ih);
        mMatrix.setScale(mMinScale, mMinScale);
        mMatrix.postTranslate(mViewport.centerX() - iw * mMinScale / 2f,
                mViewport.centerY() - ih * mMinScale / 2f);
    }

    /** Moves the image back so that no part of the frame is left uncovered. */
    private void keepViewportCovered() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        mTemp.set(0, 0, imageWidth(d), imageHeight(d));
        mMatrix.mapRect(mTemp);
        float dx = 0f;
        float dy = 0f;
        if (mTemp.left > mViewport.left) {
            dx = mViewport.left - mTemp.left;
        } else if (mTemp.right < mViewport.right) {
            dx = mViewport.right - mTemp.right;
        }
        if (mTemp.top > mViewport.top) {
            dy = mViewport.top - mTemp.top;
        } else if (mTemp.bottom < mViewport.bottom) {
            dy = mViewport.bottom - mTemp.bottom;
        }
        mMatrix.postTranslate(dx, dy);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        ensureFitted(d);
        int save = canvas.save();
        canvas.concat(mMatrix);
        d.setBounds(0, 0, imageWidth(d), imageHeight(d));
        d.draw(canvas);
        canvas.restoreToCount(save);

        canvas.drawRect(0, 0, getWidth(), mViewport.top, mOverlayPaint);
        canvas.drawRect(0, mViewport.bottom, getWidth(), getHeight(), mOverlayPaint);
        canvas.drawRect(0, mViewport.top, mViewport.left, mViewport.bottom, mOverlayPaint);
        canvas.drawRect(mViewport.right, mViewport.top, getWidth(), mViewport.bottom, mOverlayPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable d = getDrawable();
        if (d == null) {
            return super.onTouchEvent(event);
        }
        ensureFitted(d);
        mScaleDetector.onTouchEvent(event);

        int count = event.getPointerCount();
        boolean pointerUp = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP;
        float sumX = 0f;
        float sumY = 0f;
        int used = 0;
        for (int i = 0; i < count; i++) {
            if (pointerUp && i == event.getActionIndex()) {
                continue;
            }
            sumX += event.getX(i);
            sumY += event.getY(i);
            used++;
        }
        if (used == 0) {
            mLastPointerCount = 0;
            return true;
        }
        float focusX = sumX / used;
        float focusY = sumY / used;

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (used == mLastPointerCount) {
                    mMatrix.postTranslate(focusX - mLastFocusX, focusY - mLastFocusY);
                    keepViewportCovered();
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            default:
                break;
        }
        mLastFocusX = focusX;
        mLastFocusY = focusY;
        mLastPointerCount = used;
        return true;
    }

    /**
     * Renders what the frame shows, at the image's own resolution (longest side at most 2048 px).
     * Call on the main thread. Returns null when there is no image or the view is not laid out.
     */
    Bitmap crop() {
        Drawable d = getDrawable();
        if (d == null || getWidth() == 0 || getHeight() == 0) {
            return null;
        }
        ensureFitted(d);
        float scale = currentScale();
        float outW = mViewport.width() / scale;
        float outH = mViewport.height() / scale;
        float shrink = Math.min(1f, MAX_OUTPUT_SIDE / Math.max(outW, outH));
        int width = Math.max(1, Math.round(outW * shrink));
        int height = Math.max(1, Math.round(outH * shrink));

        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.scale(width / mViewport.width(), height / mViewport.height());
        canvas.translate(-mViewport.left, -mViewport.top);
        canvas.concat(mMatrix);
        d.setBounds(0, 0, imageWidth(d), imageHeight(d));
        d.draw(canvas);
        return out;
    }
}
