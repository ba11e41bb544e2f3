/*
 * Loads an image from a resource ID, file, path string or Uri into a Fresco drawee view, and can
 * resize the view to fit the image's aspect ratio once the image arrives. Every setImage and
 * loadImage overload ends in setImageSource. That method turns the source into a Uri, wraps any
 * caller listener in its own listener, and sets a new controller built on top of the current one.
 * When the display width is above zero, the final image's size is passed to setWidthWithAspect,
 * which rewrites the layout params.
 */
package com.global.team.library.utils.image;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

import java.io.File;

/**
 * 自定义DraweeView
 */
public class CustomDraweeView extends SimpleDraweeView {

    /**
     * 构造方法
     *
     * @param context
     * @param attrs
     * @param defStyle
     */
    public CustomDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 构造方法
     *
     * @param context
     * @param attrs
     */
    public CustomDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 构造方法
     *
     * @param context
     */
    public CustomDraweeView(Context context) {
        super(context);
    }

    /**
     * 设置图片
     *
     * @param uri
     */
    public void setImage(Uri uri) {
        // A width of 0 and no listener mean the view keeps its current layout size.
        setImageSource(uri, 0, null);
    }

    /**
     * 设置图片
     *
     * @param resId 图片资源ID
     */
    public void setImage(@DrawableRes int resId) {
        setImageSource(resId, 0, null);
    }

    /**
     * 设置图片
     *
     * @param file 加载指定文件
     */
    public void setImage(File file) {
        setImageSource(file, 0, null);
    }

    /**
     * 设置图片
     *
     * @param path 可以是本地路径又可以是远程Uri
     */
    public void setImage(String path) {
        setImageSource(path, 0, null);
    }

    /**
     * 设置图片，监听器
     *
     * @param path 可以是本地路径又可以是远程Uri
     */
    public void loadImage(String path, ControllerListener listener) {
        setImageSource(path, 0, listener);
    }

    /**
     * 设置图片
     *
     * @param path              图片路径
     * @param displayImageWidth 需要根据图片的比例设置适当的高度,0表示不用
     */
    public void loadImage(String path, int displayImageWidth) {
        // Uses the same rule as the String branch of setImageSource: an existing file is loaded
        // from disk, and anything else is parsed. A null path leaves uri null, which
        // setImageSource turns into an empty Uri.
        Uri uri = null;
        if (path != null) {
            File file = new File(path);
            if (file.exists()) {
                uri = Uri.fromFile(file);
            } else {
                uri = Uri.parse(path);
            }
        } else {
            uri = null;
        }
        setImageSource(uri, displayImageWidth, null);
    }

    /**
     * @param source            图片资源文件,可以是uri,resid,文件路径,文件
     * @param displayImageWidth 需要根据图片的比例设置适当的高度,0表示不用
     */
    public void setImageSource(Object source, final int displayImageWidth, final ControllerListener userListener) {
        // A source of any other type, such as a Long, matches no branch and leaves uri null.
        Uri uri = null;
        if (source != null) {
            if (source instanceof Integer) {
                uri = Uri.parse("res://" + getContext().getPackageName() + "/" + source);
            } else if (source instanceof String) {
                String sourceUrl = (String) source;
                File file = new File(sourceUrl);
                // A string naming an existing file is loaded from disk. Anything else, such as an
                // http address, is parsed as it stands.
                if (file.exists()) {
                    uri = Uri.fromFile(file);
                } else {
                    uri = Uri.parse(sourceUrl);
                }
            } else if (source instanceof File) {
                uri = Uri.fromFile((File) source);
            } else if (source instanceof Uri) {
                uri = (Uri) source;
            }
        }

        // A null or blank Uri is replaced by an empty one, so a new controller is still built and
        // set even when there is nothing to load.
        if (uri == null || TextUtils.isEmpty(uri.toString())) {
            uri = Uri.parse("");
        }

        // Wraps the caller's listener. It adds the aspect resize and forwards each event only when
        // userListener is non-null.
        ControllerListener controllerListener = new BaseControllerListener() {
            @Override
            public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable anim) {
                notifyFinalImage(id, (ImageInfo) imageInfo, anim);
            }

            @Override
            public void onIntermediateImageSet(String id, @Nullable Object imageInfo) {
                notifyIntermediateImage(id, (ImageInfo) imageInfo);
            }

            public void notifyFinalImage(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
                // With a null ImageInfo, neither the resize nor the caller's onFinalImageSet runs.
                if (imageInfo != null) {
                    if (displayImageWidth > 0) {
                        // The arguments are the image width, the image height, then the wanted
                        // display width.
                        setWidthWithAspect(imageInfo.getWidth(), imageInfo.getHeight(), displayImageWidth);
                    }
                    if (userListener != null) {
                        userListener.onFinalImageSet(id, imageInfo, anim);
                    }
                }
            }

            public void notifyIntermediateImage(String id, @Nullable ImageInfo imageInfo) {
                if (userListener != null) {
                    userListener.onIntermediateImageSet(id, imageInfo);
                }
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                if (userListener != null)
                    userListener.onFailure(id, throwable);
            }
        };

        // setOldController hands the current controller to the builder. Animations play on their
        // own and tap-to-retry is off.
        DraweeController draweeController = Fresco.newDraweeControllerBuilder().setCallerContext(null)
                .setAutoPlayAnimations(true)
                .setUri(uri)
                .setOldController(getController())
                .setTapToRetryEnabled(false)
                .setControllerListener(controllerListener)
                .build();
        setController(draweeController);
    }

    /**
     * 设置view大小
     *
     * @param params
     */
    public void setLayoutSize(int params, int params2) {
        // getLayoutParams can be null before the view has params, so call this only after the view
        // is inflated or added to a parent.
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.width = params;
        lp.height = params2;
        setLayoutParams(lp);
    }

    /**
     * 更新宽度的时候会跟随原始比例调整高度
     *
     * @param width
     * @param realHeight
     * @param realWidth
     */
    public void setWidthWithAspect(int width, int realHeight, int realWidth) {
        // Here width is the image's own width, realHeight is its height and realWidth is the
        // target display width. The guard skips only a zero target width.
        if (realWidth == 0) return;
        // The height keeps the image's ratio. For example, an 800x600 image at display width 400
        // gives 400*600/800.0 = 300. The Double divisor makes the division floating point before
        // the cast truncates it.
        int displayImageHeight = (int) (realWidth * realHeight / Double.valueOf(width));
        ViewGroup.LayoutParams lp = getLayoutParams();
        // The params are reset only when the height differs, which avoids an extra layout request.
        if (lp.height != displayImageHeight) {
            lp.width = realWidth;
            lp.height = displayImageHeight;
            setLayoutParams(lp);
        }
    }

    /**
     * Mirrors setWidthWithAspect with the axes swapped: realWidth is the target height and the
     * width is derived from it. For example, width 800 and realHeight 600 with target 300 give a
     * width of 300*800/600.0 = 400. The params are updated when either dimension differs.
     */
    public void setHeightWithAspect(int width, int realHeight, int realWidth) {
        if (realWidth == 0) return;
        int displayImageHeight = (int) (realWidth * width / Double.valueOf(realHeight));
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp.height != realWidth || lp.width != displayImageHeight) {
            lp.width = displayImageHeight;
            lp.height = realWidth;
            setLayoutParams(lp);
        }
    }
}
