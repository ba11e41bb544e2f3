/*
 * Shows a drawable through a matrix made of two parts, and lets the user pinch to zoom, drag to
 * pan and tap. baseMatrix fits and centres the picture in the view. suppMatrix holds the user's
 * zoom and pan on top of that fit. applyMatrix multiplies the two into the image matrix. Every
 * touch goes to the scale detector first; only when no pinch is in progress does the gesture
 * detector pan or report a tap. The fit is rebuilt, and the minimum zoom enforced, whenever a
 * bitmap is set or the layout size changes.
 */
package com.valvato.wzhouhui.modelZone.imagezoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image that fits its view and can be zoomed by pinching (between the given minimum and maximum)
 * and moved by dragging. A single tap is reported to the tap listener, with its place kept in
 * mLastMotionScrollX/Y.
 */
public class ImageViewTouch extends ImageView {

    /**
     * Single-tap listener.
     */
    public interface OnImageViewTouchSingleTapListener {
        /**
         * The listener receives no coordinates; the tap's position is stored in
         * mLastMotionScrollX/Y just before this is called.
         */
        void onSingleTapConfirmed();
    }

    /**
     * Fits and centres the picture in the view; only fitBaseMatrix changes it, gestures never do.
     */
    protected final Matrix baseMatrix = new Matrix();
    /**
     * Applied after baseMatrix, so its zoom is relative to the fitted picture and its pan is in
     * view pixels.
     */
    protected final Matrix suppMatrix = new Matrix();
    /**
     * Scratch matrix for baseMatrix times suppMatrix, reused on every step; getBitmapRect
     * overwrites it too.
     */
    private final Matrix displayMatrix = new Matrix();
    private final float[] values = new float[9];
    protected float maxZoom = 4f;
    protected float minZoom;
    /**
     * The factor used to fit the picture, or 0 while there is no picture or the view has no size;
     * minScale then falls back to 1.
     */
    private float baseScale;
    protected float mLastMotionScrollX, mLastMotionScrollY;
    private OnImageViewTouchSingleTapListener singleTapListener;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;

    public ImageViewTouch(Context context) {
        this(context, null);
    }

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true marks the gesture as handled from its first touch.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                mLastMotionScrollX = e.getX();
                mLastMotionScrollY = e.getY();
                onSingleTap();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Panning works only while zoomed past the fitted size. The distances are the
                // finger's movement reversed, so negating them moves the picture with the finger.
                if (getScale() > 1f) {
                    suppMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Example: at scale 2, factor 1.5 gives 3, which stays under maxZoom 4. Factor 3
                // would give 6, clamped to 4, so the factor applied is 4 / 2 = 2 and the scale
                // lands exactly on the limit.
                float target = Math.max(minScale(), Math.min(maxZoom, getScale() * detector.getScaleFactor()));
                float factor = target / getScale();
                suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    protected void onSingleTap() {
        if (singleTapListener != null) {
            singleTapListener.onSingleTapConfirmed();
        }
    }

    public void setSingleTapListener(OnImageViewTouchSingleTapListener listener) {
        singleTapListener = listener;
    }

    /**
     * Shows the bitmap fitted to the view, with matrix as the starting zoom and pan (null for none),
     * minZoom as the smallest size a picture pixel is drawn at (view pixels; the picture is zoomed up
     * to it about the view's centre, e.g. to cover a square view) and maxZoom as the largest zoom.
     */
    public void setImageBitmap(Bitmap bitmap, Matrix matrix, float minZoom, float maxZoom) {
        // The bitmap is set first so that getDrawable in fitBaseMatrix sees the new picture.
        super.setImageBitmap(bitmap);
        // Keeping maxZoom at 1 or more keeps the fitted size reachable, because minScale never
        // goes below 1.
        this.maxZoom = Math.max(1f, maxZoom);
        this.minZoom = minZoom;
        // The reset means a null matrix drops any zoom left from the previous picture.
        suppMatrix.reset();
        if (matrix != null) {
            suppMatrix.set(matrix);
        }
        // The fit must come before keepMinZoom, because minScale reads baseScale.
        fitBaseMatrix();
        keepMinZoom();
        applyMatrix();
    }

    /** The smallest zoom over the fitted picture: minZoom over the fitting scale, not below 1. */
    private float minScale() {
        // Example: a picture 2000 pixels wide fitted into 500 view pixels gives baseScale 0.25.
        // With minZoom 1 this returns 4, so each picture pixel covers at least one view pixel. A
        // minZoom below baseScale gives less than 1, which is raised to 1.
        return baseScale > 0 ? Math.max(1f, minZoom / baseScale) : 1f;
    }

    private void keepMinZoom() {
        float min = minScale();
        // The zoom is only ever raised, about the view centre. For example, scale 1 with a minimum
        // of 4 is multiplied by 4.
        if (getScale() < min) {
            float factor = min / getScale();
            suppMatrix.postScale(factor, factor, getWidth() / 2f, getHeight() / 2f);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The fit depends on the view's width and height, so it is rebuilt only when the bounds
        // change.
        if (changed) {
            fitBaseMatrix();
            keepMinZoom();
            applyMatrix();
        }
    }

    private void fitBaseMatrix() {
        baseMatrix.reset();
        baseScale = 0;
        Drawable drawable = getDrawable();
        // With no picture, a view of zero size, or a drawable without an intrinsic size,
        // baseMatrix stays identity and baseScale stays 0.
        if (drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float w = drawable.getIntrinsicWidth();
        float h = drawable.getIntrinsicHeight();
        // The smaller ratio makes the whole picture fit. Example: 1000×500 in a 400×400 view gives
        // min(0.4, 0.8) = 0.4, so the picture is drawn 400×200 and moved down (400 − 200) / 2 =
        // 100 to centre it.
        float scale = Math.min(getWidth() / w, getHeight() / h);
        baseScale = scale;
        baseMatrix.postScale(scale, scale);
        baseMatrix.postTranslate((getWidth() - w * scale) / 2f, (getHeight() - h * scale) / 2f);
    }

    private void applyMatrix() {
        // baseMatrix comes first and suppMatrix is post-concatenated, so zoom and pan act in view
        // coordinates on the already fitted picture.
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        setImageMatrix(displayMatrix);
    }

    /**
     * The zoom over the fitted picture (1 when not zoomed).
     */
    public float getScale() {
        // Reads only the x scale of suppMatrix; the gestures here always scale x and y alike.
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Where the picture is drawn in the view, or null with no picture.
     */
    public RectF getBitmapRect() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return null;
        }
        // Maps the intrinsic bounds through the same base-then-supp product that applyMatrix
        // builds.
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        displayMatrix.mapRect(rect);
        return rect;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event so it can notice a second finger. While a pinch is
        // in progress the gesture detector is skipped, so a pinch does not also pan or tap.
        // Returning true keeps the rest of the touch stream coming.
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        return true;
    }
}
