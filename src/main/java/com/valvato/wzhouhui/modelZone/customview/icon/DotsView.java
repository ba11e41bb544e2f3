/*
 * Draws a burst of two rings of seven colored dots around the view center, driven by a single
 * progress value. An animator sets progress through PROGRESS, and setCurrentProgress then
 * recomputes dot distances, radii, paint colors and alpha before requesting a redraw. onDraw only
 * paints from those stored values. Orbit and dot radii are set in onSizeChanged and stay zero
 * before the first size change. setFixedSize and onMeasure let a caller force the measured size.
 */
package com.valvato.wzhouhui.modelZone.customview.icon;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.util.Property;
import android.view.View;

/**
 * 向外扩散的彩色圆点View
 */
public class DotsView extends View {

    /**
     * Four colors are cycled through dotPaints; setColors replaces them with two colors, each used
     * twice.
     */
    private int colorOne = 0xFFFFC107;
    private int colorTwo = 0xFFFF9800;
    private int colorThree = 0xFFFF5722;
    private int colorFour = 0xFFF44336;
    private int fixedWidth = 0;
    private int fixedHeight = 0;

    /**
     * One paint per color slot; each dot picks its paint by index modulo four.
     */
    private final Paint[] dotPaints = new Paint[4];

    private float currentProgress = 0;

    private int centerX, centerY;
    private float orbitRadius, dotRadius;

    private float outerDotDistance = 0;
    private float outerDotRadius = 0;

    private float innerDotRadius = 0;
    private float innerDotDistance = 0;
    private float innerOrbitRadius;

    private ArgbEvaluator colorEvaluator = new ArgbEvaluator();

    public DotsView(Context context) {
        super(context);
        initPaints();
    }

    public DotsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public DotsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        for (int i = 0; i < dotPaints.length; i++) {
            dotPaints[i] = new Paint();
            dotPaints[i].setStyle(Paint.Style.FILL);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2;
        centerY = h / 2;
        // The dot radius is fixed at 5 px. Example: a width of 100 gives center 50, orbit
        // 100/2−10=40 and inner orbit 32.
        dotRadius = 5;
        orbitRadius = (w / 2) - dotRadius * 2;
        innerOrbitRadius = orbitRadius * 0.8f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawOuterDots(canvas);
        drawInnerDots(canvas);
    }

    private void drawOuterDots(Canvas canvas) {
        // Seven dots spaced 51 degrees apart span 357 degrees, close to a full circle.
        for (int i = 0; i < 7; i++) {
            int cX = (int) (centerX + outerDotDistance * Math.cos(i * 51 * Math.PI / 180));
            int cY = (int) (centerY + outerDotDistance * Math.sin(i * 51 * Math.PI / 180));
            canvas.drawCircle(cX, cY, outerDotRadius, dotPaints[i % 4]);
        }
    }

    private void drawInnerDots(Canvas canvas) {
        for (int i = 0; i < 7; i++) {
            // The inner ring is turned back 10 degrees and starts one paint later, so its dots sit
            // between the outer ones and differ in color from them.
            int cX = (int) (centerX + innerDotDistance * Math.cos((i * 51 - 10) * Math.PI / 180));
            int cY = (int) (centerY + innerDotDistance * Math.sin((i * 51 - 10) * Math.PI / 180));
            canvas.drawCircle(cX, cY, innerDotRadius, dotPaints[(i + 1) % 4]);
        }
    }

    public void setCurrentProgress(float currentProgress) {
        this.currentProgress = currentProgress;

        // The order matters: updateAlpha runs after updateColors because setting a paint's color
        // also resets its alpha.
        updateInnerDots();
        updateOuterDots();
        updateColors();
        updateAlpha();

        // postInvalidate lets this be called from a thread other than the UI thread.
        postInvalidate();
    }

    public float getCurrentProgress() {
        return currentProgress;
    }

    private void updateInnerDots() {
        // Inner dots travel out to innerOrbitRadius during the first 0.3 of progress and then stay
        // there.
        if (currentProgress < 0.3f) {
            innerDotDistance = (float) ProgressMapper.map(currentProgress, 0, 0.3f, 0f, innerOrbitRadius);
        } else {
            innerDotDistance = innerOrbitRadius;
        }

        // Inner dots keep full size until 0.2, shrink toward 0.3 of it by 0.5, then toward zero by
        // 1.
        if (currentProgress < 0.2) {
            innerDotRadius = dotRadius;
        } else if (currentProgress < 0.5) {
            innerDotRadius = (float) ProgressMapper.map(currentProgress, 0.2f, 0.5, dotRadius, dotRadius * 0.3);
        } else {
            innerDotRadius = (float) ProgressMapper.map(currentProgress, 0.5f, 1, 0.3f * dotRadius, 0);
        }
    }

    private void updateOuterDots() {
        // Outer dots reach 0.8 of the orbit by 0.3 and the full orbit by 1, and only start
        // shrinking at 0.7.
        if (currentProgress < 0.3f) {
            outerDotDistance = (float) ProgressMapper.map(currentProgress, 0f, 0.3f, 0f, orbitRadius * 0.8f);
        } else {
            outerDotDistance = (float) ProgressMapper.map(currentProgress, 0.3f, 1f, orbitRadius * 0.8f, orbitRadius);
        }

        if (currentProgress < 0.7) {
            outerDotRadius = dotRadius;
        } else {
            outerDotRadius = (float) ProgressMapper.map(currentProgress, 0.7f, 1f, dotRadius, 0);
        }
    }

    private void updateColors() {
        float fraction;

        // Each slot blends from one color to the next over each half of progress; in the second
        // half every slot carries on from the color it reached, one step further along the cycle.
        if (currentProgress < 0.5f) {
            fraction = (float) ProgressMapper.map(currentProgress, 0f, 0.5f, 0f, 1f);
            dotPaints[0].setColor((Integer) colorEvaluator.evaluate(fraction, colorOne, colorTwo));
            dotPaints[1].setColor((Integer) colorEvaluator.evaluate(fraction, colorTwo, colorThree));
            dotPaints[2].setColor((Integer) colorEvaluator.evaluate(fraction, colorThree, colorFour));
            dotPaints[3].setColor((Integer) colorEvaluator.evaluate(fraction, colorFour, colorOne));
        } else {
            fraction = (float) ProgressMapper.map(currentProgress, 0.5f, 1f, 0f, 1f);
            dotPaints[0].setColor((Integer) colorEvaluator.evaluate(fraction, colorTwo, colorThree));
            dotPaints[1].setColor((Integer) colorEvaluator.evaluate(fraction, colorThree, colorFour));
            dotPaints[2].setColor((Integer) colorEvaluator.evaluate(fraction, colorFour, colorOne));
            dotPaints[3].setColor((Integer) colorEvaluator.evaluate(fraction, colorOne, colorTwo));
        }
    }

    public void setColors(@ColorInt int colorOne, @ColorInt int colorTwo) {
        this.colorOne = colorOne;
        this.colorTwo = colorTwo;
        // After this only two distinct colors remain. The paints are recolored only on the next
        // setCurrentProgress, because invalidate alone does not run updateColors.
        this.colorThree = colorOne;
        this.colorFour = colorTwo;
        invalidate();
    }

    /**
     * 更新透明度
     */
    private void updateAlpha() {
        // Progress below 0.6 is clamped up to 0.6, so the dots stay fully opaque until then and
        // fade to transparent by 1.
        float fraction = (float) ProgressMapper.clamp(currentProgress, 0.6f, 1f);
        int alpha = (int) ProgressMapper.map(fraction, 0.6f, 1f, 255f, 0f);

        dotPaints[0].setAlpha(alpha);
        dotPaints[1].setAlpha(alpha);
        dotPaints[2].setAlpha(alpha);
        dotPaints[3].setAlpha(alpha);
    }

    /**
     * Animators use this under the name "dotsProgress"; get and set go through the progress
     * accessors, so each animated step triggers the full recompute.
     */
    public static final Property<DotsView, Float> PROGRESS =
            new Property<DotsView, Float>(Float.class, "dotsProgress") {
                @Override
                public Float get(DotsView object) {
                    return object.getCurrentProgress();
                }

                @Override
                public void set(DotsView object, Float value) {
                    object.setCurrentProgress(value);
                }
            };


    /**
     * 设置view的宽高
     * @param width 宽度
     * @param height 高度
     */
    public void setFixedSize(int width, int height) {
        fixedWidth = width;
        fixedHeight = height;
        invalidate();
    }

    /**
     * 设置了固定宽高时，使用固定宽高作为测量结果
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Both fixed dimensions must be non-zero; otherwise the measurement from the superclass
        // stands.
        if (fixedWidth != 0 && fixedHeight != 0) {
            setMeasuredDimension(fixedWidth, fixedHeight);
        }
    }
}
