/*
 * Fresco image view that can set its own height from its width. Loading goes through a Fresco
 * controller whose listener takes the final image's pixel size and the given view width and turns
 * them into a height-to-width ratio. onMeasure then uses that ratio, or one set directly through
 * setAspectRatio, to derive the measured height from the measured width. A separate listener
 * reports visibility changes as a boolean.
 */
package com.valvato.wzhouhui.logic.widget;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

/**
 * 自定义Fresco<br />
 * 功能：
 * 1.根据图片显示区域宽度，自适应调整视图高度
 */
public class MDraweeView extends SimpleDraweeView {

    private Uri imageUri;

    /**
     * Height divided by width; it stays 0 until set, and any value not above 0 leaves measuring to
     * the superclass.
     */
    private double aspectRatio;


    public void setOnVisibilityChangedListener(OnVisibilityChangedListener onVisibilityChangedListener) {
        this.visibilityListener = onVisibilityChangedListener;
    }

    private OnVisibilityChangedListener visibilityListener;


    public MDraweeView(Context context) {
        super(context);
    }

    public MDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A null string returns at once without touching the stored URI or the controller; an empty
     * string is parsed and then stopped by the check in the Uri overload.
     */
    public void loadImage(String uri, int viewWidth) {
        if (uri != null)
            loadImage(Uri.parse(uri), viewWidth);
    }


    /**
     * 载入图片
     *
     * @param uri       图片地址
     * @param viewWidth 图片所在视图的宽度
     */
    public void loadImage(Uri uri, final int viewWidth) {
        // The URI is stored before the guard, so a null or empty URI clears the stored value but
        // leaves the current controller and image on screen.
        imageUri = uri;
        if (uri == null || TextUtils.isEmpty(uri.toString())) return;

        BaseControllerListener controllerListener = new BaseControllerListener() {

            @Override
            public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable animatable) {
                onFinalImageInfo(id, (ImageInfo) imageInfo, animatable);
            }

            @Override
            public void onIntermediateImageSet(String id, @Nullable Object imageInfo) {
                onIntermediateInfo(id, (ImageInfo) imageInfo);
            }

            public void onFinalImageInfo(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                // A viewWidth of 0, as passed by setImage, turns off resizing; intermediate images
                // and failures are ignored.
                if (imageInfo != null && viewWidth > 0) {
                    fitHeightToWidth(imageInfo.getWidth(), imageInfo.getHeight(), viewWidth);
                }
            }

            public void onIntermediateInfo(String id, @Nullable ImageInfo imageInfo) {
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
            }
        };

        // Passing the current controller lets Fresco reuse it instead of building a new one;
        // tap-to-retry is off and no caller context is attached.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setCallerContext(null)
                .setUri(uri)
                .setOldController(getController())
                .setTapToRetryEnabled(false)
                .setControllerListener(controllerListener)
                .build();
        setController(controller);

        ImageUriRecorder.record(uri);
    }

    /**
     * Unlike loadImage, the caller's listener takes the place of the resizing one, so no height
     * fitting happens here. An empty or null string reports failure to that listener at once, with
     * id emptyUrl, and leaves the controller unchanged.
     */
    public void loadImageWithListener(String uri, ControllerListener controllerListener) {
        if (TextUtils.isEmpty(uri)) {
            controllerListener.onFailure("emptyUrl", new NullPointerException("emptyUrl"));
        } else {
            imageUri = Uri.parse(uri);
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setCallerContext(null)
                    .setUri(imageUri)
                    .setOldController(getController())
                    .setTapToRetryEnabled(false)
                    .setControllerListener(controllerListener)
                    .build();
            setController(controller);
            ImageUriRecorder.record(imageUri);
        }
    }


    public void setImage(Uri uri) {
        loadImage(uri, 0);
    }

    public void setImage(String uri) {
        loadImage(uri, 0);
    }

    /**
     * 根据宽高比设定视图尺寸大小
     *
     * @param ratioWidth  宽高比中的宽
     * @param ratioHeight 宽高比中的高
     */
    public void setAspectRatio(int ratioWidth, int ratioHeight) {
        // For example 16 by 9 gives 9 / 16.0 = 0.5625, so a 720-pixel-wide view measures 405
        // pixels high; dividing by a Double keeps this from being integer division.
        aspectRatio = ratioHeight / Double.valueOf(ratioWidth);
        requestLayout();
    }

    /**
     * 根据原图尺寸及显示区域宽度，设定显示区域的高度
     *
     * @param srcWidth             原图宽度
     * @param srcHeight            原图高度
     * @param contentWidthPortrait 显示区域宽度
     */
    public void fitHeightToWidth(int srcWidth, int srcHeight, int contentWidthPortrait) {
        // A zero area width leaves nothing to scale against, so the current ratio is kept.
        if (contentWidthPortrait == 0) {
            return;
        }

        // Example: an 800x600 image in a 1080-wide area gives 600*1080/800.0 = 810, so the ratio
        // becomes 810/1080 = 0.75 and the view measures 1080 by 810.
        int destHeight = Double.valueOf(srcHeight * contentWidthPortrait / Double.valueOf(srcWidth)).intValue();
        // The check compares against the layout params height, but the new size takes effect
        // through aspectRatio in onMeasure, not by writing the params.
        if (getLayoutParams().height != destHeight) {
            aspectRatio = destHeight / Double.valueOf(contentWidthPortrait);
            requestLayout();
        }
    }

    /**
     * 按高度不变，横向拉伸的方式显示图片
     *
     * @param srcWidth            原图宽度
     * @param srcHeight           原图高度
     * @param contentHeightLandSea 显示区域的高度
     */
    public void setFixedAspectSize(int srcWidth, int srcHeight, int contentHeightLandSea) {
        // Keeps the given height and derives the width from the source ratio, writing both into
        // the layout params. For example, a 400x300 source at height 150 gives width 150*400/300.0
        // = 200. A zero height returns without change.
        if (contentHeightLandSea == 0) {
            return;
        }
        int destWidth = Double.valueOf(contentHeightLandSea * srcWidth / Double.valueOf(srcHeight)).intValue();
        ViewGroup.LayoutParams lp = getLayoutParams();
        // setLayoutParams, which requests a new layout, runs only when either dimension differs.
        if (!(lp.height == contentHeightLandSea && lp.width == destWidth)) {
            lp.width = destWidth;
            lp.height = contentHeightLandSea;
            setLayoutParams(lp);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height comes from the width spec's size whatever its mode, and the int cast
        // truncates it.
        if (aspectRatio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = (int) (width * aspectRatio);
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Android also calls this when an ancestor's visibility changes; INVISIBLE and GONE both
        // report false.
        if (visibilityListener != null) {
            visibilityListener.onVisibleChanged(visibility == View.VISIBLE);
        }
    }

    public interface OnVisibilityChangedListener {
        void onVisibleChanged(boolean visible);
    }
}
