/*
 * Wraps Fresco's SimpleDraweeView. Every setImage and load overload funnels into loadImage, which
 * turns a resource id, path, File or Uri into one Uri. It then builds a pipeline controller that
 * reuses the current one and forwards image events to an optional listener. When a width is
 * requested, the final image's size sets aspectRatio, and onMeasure then derives the height from
 * the measured width.
 */
package com.valvato.wzhouhui.logic.widget;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

import java.io.File;

public class DraweeView extends SimpleDraweeView{

    /**
     * Height divided by width; 0 means measure normally.
     */
    private double aspectRatio;

    public DraweeView(Context context) {
        super(context);
    }

    public DraweeView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    public DraweeView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setImage(Uri uri) {
        loadImage(uri, 0, null);
    }

    public void setImage(int resourceId) {
        loadImage(resourceId, 0, null);
    }

    public void setImage(File file) {
        loadImage(file, 0, null);
    }

    public void setImage(String url) {
        loadImage(url, 0, null);
    }

    public void loadImageWithListener(String url, ControllerListener listener) {
        loadImage(url, 0, listener);
    }

    public void loadFileWithListener(File file, ControllerListener listener) {
        loadImage(file, 0, listener);
    }

    /**
     * A null path does nothing and reports nothing; an existing file loads from disk, and any
     * other path is parsed as a URI.
     */
    public void loadPathWithWidth(String path, int width) {
        if (path != null) {
            File file = new File(path);
            loadImage(file.exists() ? Uri.fromFile(file) : Uri.parse(path), width, null);
        }
    }

    private void loadImage(Object res, final int reqWidth,
                           final ControllerListener listener) {
        Uri uri = null;
        if (res != null) {
            if (res instanceof Integer) {
                int resId = (int) res;
                uri = Uri.parse("res://"
                        + getContext().getPackageName() + "/"
                        + resId);
            } else if (res instanceof String) {
                String path = (String) res;
                File file = new File(path);
                uri = file.exists() ? Uri.fromFile(file) : Uri
                        .parse(path);
            } else if (res instanceof File) {
                uri = Uri.fromFile((File) res);
            } else if (res instanceof Uri) {
                uri = (Uri) res;
            }
        }
        if (uri == null || TextUtils.isEmpty(uri.toString())) {
            if (listener != null) {
                listener.onFailure("emptyUri", new NullPointerException(
                        "emptyUri"));
            }
            return;
        }
        // This wrapper is always installed, so the size step in handleFinalImage runs even when
        // the caller passes no listener; the Object values are cast to ImageInfo.
        ControllerListener controlListener = new BaseControllerListener<Object>() {
            @Override
            public void onFinalImageSet(String id,
                                        @Nullable Object imageInfo, @Nullable Animatable animatable) {
                handleFinalImage(id, (ImageInfo) imageInfo, animatable);
            }

            @Override
            public void onIntermediateImageSet(String id,
                                               @Nullable Object imageInfo) {
                handleIntermediateImage(id, (ImageInfo) imageInfo);
            }

            public void handleFinalImage(String id,
                                         @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                // Without image info neither the size step nor the caller's listener runs.
                if (imageInfo == null) {
                    return;
                }
                if (reqWidth > 0) {
                    applyHeightRatio(imageInfo.getWidth(), imageInfo.getHeight(), reqWidth);
                }

                if (listener != null) {
                    listener.onFinalImageSet(id, imageInfo, animatable);
                }
            }

            public void handleIntermediateImage(String id,
                                                @Nullable ImageInfo imageInfo) {
                if (listener != null) {
                    listener.onIntermediateImageSet(id, imageInfo);
                }
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                if (listener != null) {
                    listener.onFailure(id, throwable);
                }
            }
        };

        // Handing over the current controller lets the builder reuse it; animations start on their
        // own and tap-to-retry is off.
        PipelineDraweeControllerBuilder controller = Fresco
                .newDraweeControllerBuilder()
                .setCallerContext(null)
                .setAutoPlayAnimations(true)
                .setUri(uri)
                .setOldController(getController())
                .setTapToRetryEnabled(false)
                .setControllerListener(controlListener);

        setController(controller.build());
    }

    /**
     * Width 400 and height 300 give 0.75, so a view measured 1080 wide becomes 810 tall.
     */
    public void setRatioFromDimensions(int width, int height) {
        aspectRatio = Double.valueOf(height)/Double.valueOf(width);
        requestLayout();
    }

    /**
     * An 800 by 600 image with reqWidth 400 gives newHeight 300 and ratio 0.75. Only aspectRatio
     * changes, not the layout params, and the new height applies on the relayout.
     */
    public void applyHeightRatio(int width, int height, int reqWidth) {
        if (reqWidth == 0) {
            return;
        }
        int newHeight = (int) (reqWidth * height / Double.valueOf(width));

        ViewGroup.LayoutParams params = getLayoutParams();
        if (params.height != newHeight) {
            double ratio = Double.valueOf(newHeight)/Double.valueOf(reqWidth);
            aspectRatio = ratio;
            requestLayout();
        }
    }

    /**
     * The height is fixed to bmpHeight and the width kept in the image's proportion, so an 800 by
     * 600 image with bmpHeight 300 gets 400 by 300. Layout params must already exist and are
     * rewritten only when a side differs.
     */
    public void fitLayoutSize(int imgWidth, int imgHeight, int bmpHeight) {
        if (bmpHeight == 0) {
            return;
        }
        int imgShowHeight = bmpHeight;

        int imgShowWidth = (int) (imgShowHeight * imgWidth / Double.valueOf(imgHeight));

        ViewGroup.LayoutParams params = getLayoutParams();
        if (params.height != imgShowHeight || params.width != imgShowWidth) {
            params.width = imgShowWidth;
            params.height = imgShowHeight;
            setLayoutParams(params);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A positive ratio ignores the height spec and takes the width spec's size, whatever its
        // mode.
        if (aspectRatio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = (int) (width * aspectRatio);
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
