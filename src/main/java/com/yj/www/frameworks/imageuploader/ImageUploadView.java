/*
 * A composite view for one uploaded image: it shows a default drawable or a picked local image,
 * and keeps the local file together with its server path. A caller usually calls showLoading
 * before an upload, applyImage or bindImage when it is done, and hideLoading. applyImage stores
 * both paths and notifies the uploaded listener. A tap on the container goes to the preview
 * listener when both paths are set, and otherwise to the listener given through
 * setOnClickListener. The clear icon asks for confirmation and then resets to the default
 * drawable.
 */
package com.yj.www.frameworks.imageuploader;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.yj.www.frameworks.R;

import java.io.File;

/**
 * 图片上传控件
 */
public class ImageUploadView extends RelativeLayout {

    RelativeLayout container;
    ImageView clearView;
    ImageView imageView;
    ProgressBar loadingBar;

    private OnImageUploadedListener uploadedListener;
    private OnPreviewClickListener previewListener;
    private View.OnClickListener clickListener;

    /**
     * Passed to setImageResource by every resetState; stays 0 until setDefaultImage is called.
     */
    private int defaultImageRes;
    private File localPath;
    private String serverPath;

    public ImageUploadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initViews();
    }

    public ImageUploadView(Context context) {
        super(context);
        this.initViews();
    }

    public void setOnImageUploadedListener(OnImageUploadedListener listener) {
        this.uploadedListener = listener;
    }

    public void setOnPreviewClickListener(OnPreviewClickListener listener) {
        this.previewListener = listener;
    }

    public void bindImage(File path, String serverPath) {
        this.applyImage(path, serverPath);
    }

    public File getLocalPath() {
        return this.localPath;
    }

    public String getServerPath() {
        return this.serverPath;
    }

    /**
     * Also clears both paths and hides the clear icon, so it drops any image already shown.
     */
    public void setDefaultImage(int resId) {
        this.defaultImageRes = resId;
        this.resetState();
    }

    /**
     * Resets first, so the paths are null while loading; the spinner stays until hideLoading, and
     * applyImage brings the clear icon back.
     */
    public void showLoading() {
        this.resetState();
        this.clearView.setVisibility(View.GONE);
        this.loadingBar.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        this.loadingBar.setVisibility(View.GONE);
    }

    /**
     * localPath must not be null, since getAbsolutePath is called on it; the listener runs after
     * the bitmap is set, so it also fires through bindImage.
     */
    public void applyImage(File localPath, String serverPath) {
        this.clearView.setVisibility(View.VISIBLE);
        this.localPath = localPath;
        this.serverPath = serverPath;
        this.setImage(this.localPath.getAbsolutePath());
        if (this.uploadedListener != null) {
            this.uploadedListener.onImageUploaded(this);
        }
    }

    /**
     * Both paths non-null means an image is present, so the tap previews it; otherwise the tap is
     * treated as a request to pick or upload.
     */
    public void handleClick() {
        if (this.serverPath != null && this.localPath != null) {
            if (this.previewListener != null) {
                this.previewListener.onPreviewClick(this.localPath.getAbsolutePath());
            }
        } else {
            if (this.clickListener != null) {
                this.clickListener.onClick(this);
            }
        }
    }

    public void confirmDelete() {
        new AlertDialog.Builder(this.getContext()).setTitle("提示").setMessage("是否删除图片？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ImageUploadView.this.resetState();
                        dialog.dismiss();
                    }

                }).setNegativeButton("取消", null).show();
    }

    /**
     * Stores the listener instead of attaching it to this view; the container's own listener
     * forwards to it through handleClick, and only when no image is present.
     */
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        this.clickListener = l;
    }

    /**
     * Decodes twice: once for the size only, then at a reduced size. Example: screen 1080x1920
     * gives limits 540x1920; a 2000x3000 image gives width factor ceil(3.70)=4 and height factor
     * ceil(1.56)=2, raised to 4, so inSampleSize is 4.
     */
    private void setImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With this flag the first decode only fills outWidth/outHeight and returns no bitmap.
        options.inJustDecodeBounds = true;
        NBSBitmapFactoryInstrumentation.decodeFile(path, options);

        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        int maxWidth = metrics.widthPixels / 2;
        int maxHeight = metrics.heightPixels;

        int scalingW = 1;
        if (options.outWidth > maxWidth) {
            scalingW = (int) Math.ceil(options.outWidth / (double) maxWidth);
            scalingW = Math.max(scalingW, 1);
        }
        // Starting the height factor at the width factor makes the final sample size the larger of
        // the two.
        int scalingH = scalingW;
        if (options.outHeight > maxHeight) {
            scalingH = (int) Math.ceil(options.outHeight / (double) maxHeight);
            scalingH = Math.max(scalingH, scalingW);
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = scalingH;
        this.imageView.setImageBitmap(NBSBitmapFactoryInstrumentation.decodeFile(path, options));
    }

    private void resetState() {
        this.localPath = null;
        this.serverPath = null;
        this.clearView.setVisibility(View.GONE);
        this.imageView.setImageResource(this.defaultImageRes);
    }

    /**
     * The inflated layout must contain all four ids, or the casts and later calls fail; the NBS
     * calls wrap each handler for event tracing.
     */
    private void initViews() {
        LayoutInflater.from(this.getContext()).inflate(R.layout.common_widget_imageview_uploader, this);

        this.container = (RelativeLayout) this.findViewById(R.id.common_widget_imageview_uploader_container_rl);
        this.clearView = (ImageView) this.findViewById(R.id.common_widget_imageview_uploader_clear_iv);
        this.imageView = (ImageView) this.findViewById(R.id.common_widget_imageview_uploader_img_iv);
        this.loadingBar = (ProgressBar) this.findViewById(R.id.common_widget_imageview_uploader_loading_pb);

        this.container.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                ImageUploadView.this.handleClick();
                NBSEventTraceEngine.onClickEventExit();
            }

        });

        this.clearView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                ImageUploadView.this.confirmDelete();
                NBSEventTraceEngine.onClickEventExit();
            }

        });
    }

    public static interface OnImageUploadedListener {
        void onImageUploaded(ImageUploadView v);
    }

    public static interface OnPreviewClickListener {
        /**
         * Receives the absolute path of the local file.
         */
        void onPreviewClick(String src);
    }

}
