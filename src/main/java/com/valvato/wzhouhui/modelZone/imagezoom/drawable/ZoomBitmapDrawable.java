/*
 * Draws one bitmap at the canvas origin through a dithering, bitmap-filtering Paint, and fills the
 * canvas gray instead whenever BitmapUtils judges the bitmap invalid. Alpha and the color filter
 * reach only that Paint, so they change the bitmap path but not the gray fill. Every size query
 * reports the bitmap's own pixel width or height.
 */
package com.valvato.wzhouhui.modelZone.imagezoom.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.valvato.wzhouhui.logic.util.BitmapUtils;

/**
 * 绘制位图的Drawable，位图不可用时绘制灰色
 *
 */
public class ZoomBitmapDrawable extends Drawable {

    protected Bitmap bitmap;
    protected Paint paint;

    /**
     * The bitmap is kept by reference. Dithering and filtering smooth the image when the canvas
     * matrix scales it.
     */
    public ZoomBitmapDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        paint = new Paint();
        paint.setDither(true);
        paint.setFilterBitmap(true);
    }

    @Override
    public void draw(android.graphics.Canvas canvas) {
        // 画
        if (BitmapUtils.isInvalid(bitmap)) {
            canvas.drawColor(Color.GRAY);
        } else {
            // The bitmap is drawn at (0, 0) without regard to getBounds, so any placement or zoom
            // must come from the canvas transform.
            canvas.drawBitmap(bitmap, 0, 0, paint);
        }
    }

    @Override
    public int getOpacity() {
        return -3;// pixelformat.translucent
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.graphics.drawable.Drawable#getIntrinsicWidth()
     */
    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.graphics.drawable.Drawable#getIntrinsicHeight()
     */
    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.graphics.drawable.Drawable#getMinimumWidth()
     */
    @Override
    public int getMinimumWidth() {
        return bitmap.getWidth();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.graphics.drawable.Drawable#getMinimumHeight()
     */
    @Override
    public int getMinimumHeight() {
        return bitmap.getHeight();
    }

}
