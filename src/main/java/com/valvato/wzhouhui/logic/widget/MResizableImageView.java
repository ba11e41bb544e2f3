/*
 * ImageView that stretches its drawable to fill its bounds and can set its height from its width
 * by a stored ratio. When detached it drops its drawable. On reattach it reloads imgUrl through
 * Picasso if autoRecycle is on and no drawable is set, so setImgUrl must be called for that reload
 * to happen. Drawing errors are caught and replaced by a solid background fill.
 */
package com.valvato.wzhouhui.logic.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class MResizableImageView extends ImageView {

    private double aspectRatio;  //高宽比
    private Drawable imgDrawable;
    private boolean autoRecycle = true;     //附加到窗口时若无图片，是否自动重新加载图片
    private HashMap<String, SoftReference<Bitmap>> bitmapCache = new HashMap<>();
    private String imgUrl;
    private Context context;

    public boolean isAutoRecycle() {
        return autoRecycle;
    }

    public void setAutoRecycle(boolean autoRecycle) {
        this.autoRecycle = autoRecycle;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public MResizableImageView(Context context) {
        super(context);
        init(context);
    }

    public MResizableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MResizableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    /**
     * The null check means the scale type is set only once per instance, on the first init call.
     */
    private void init(Context con) {
        if (this.context == null) {
            this.context = con;
            setScaleType(ScaleType.FIT_XY);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Any Throwable thrown by the superclass draw, OutOfMemoryError included, is caught here.
        // A garbage collection is requested and the canvas is filled with one fixed colour, so the
        // frame still draws.
        try {
            super.onDraw(canvas);

        } catch (Throwable err) {  //捕捉OutOfMemoryError 等异常，改为绘制背景色

            System.gc();

            canvas.drawColor(Color.parseColor("#EFF3F6"));
            err.printStackTrace();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectRatio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = (int) (width * aspectRatio);
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Tracks the last drawable set; setting null also clears the view tag.
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        imgDrawable = drawable;
        if (drawable == null) {
            setTag(null);
        }
    }

    public Drawable getImgDrawable() {
        return imgDrawable;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing here is what makes getDrawable() return null, which the reload check in
        // onAttachedToWindow depends on.
        setImageDrawable(null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reloads only when all three hold: autoRecycle is on, no drawable is set, and imgUrl is
        // non-empty.
        if (isAutoRecycle() && getDrawable() == null && !TextUtils.isEmpty(imgUrl)) {
            Picasso.with(getContext()).load(imgUrl).into(this);
        }
    }

}
