/*
 * Picks an image through the system content chooser for an ImageUploadView, copies it into a
 * private cache folder and hands the copy to the ImageUploadListener. selectImage remembers the
 * target view and starts the chooser. The host activity must forward its onActivityResult here,
 * where the picked image is copied and uploaded, and the upload callback drives the view's loading
 * state and passes it the server path. init must run before a result arrives so the cache folder
 * exists, and the waiting view's id survives activity recreation through the two instance-state
 * methods.
 */
package com.yj.www.frameworks.imageuploader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 为{@link ImageUploadView}选图（系统相册）并上传：选中的图片先复制到缓存目录，再交给上传监听
 */
public class ImageUploader {
    /**
     * Request code matched in onActivityResult; the host's other request codes must use different
     * values.
     */
    private static final int REQUEST_PICK_IMAGE = 0x3a1;

    private Context context;
    private View rootView;
    private ImageUploadListener uploadListener;
    private ImageUploadView pendingView;
    private File cacheDir;

    public ImageUploader(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;
    }

    public void setUploadListener(ImageUploadListener uploadListener) {
        this.uploadListener = uploadListener;
    }

    public void init() {
        // The result of mkdirs is not checked. If the folder is missing, the copy fails and the
        // read-failed toast appears.
        cacheDir = new File(context.getCacheDir(), "image_upload");
        cacheDir.mkdirs();
    }

    public void release() {
        // After release, onActivityResult returns early because no view is waiting, and upload
        // returns because there is no listener.
        pendingView = null;
        uploadListener = null;
    }

    public void selectImage(ImageUploadView view) {
        pendingView = view;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        ((Activity) context).startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores other request codes, a cancelled pick, a result without data, and the case where
        // no view is waiting, for example after release.
        if (requestCode != REQUEST_PICK_IMAGE || resultCode != Activity.RESULT_OK || data == null
                || data.getData() == null || pendingView == null) {
            return;
        }
        // null here means the copy failed for any reason.
        File file = copyToCache(data.getData());
        if (file == null) {
            Toast.makeText(context, "读取图片失败", Toast.LENGTH_SHORT).show();
        } else {
            upload(pendingView, file);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        if (pendingView != null) {
            // Only the view id is saved, so the view needs an id that is unique under rootView for
            // the restore to find it.
            outState.putInt("imageUploaderPendingView", pendingView.getId());
        }
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey("imageUploaderPendingView")) {
            // Finds the view again under rootView after recreation; an id that is no longer
            // present gives null.
            pendingView = (ImageUploadView) rootView.findViewById(savedInstanceState.getInt("imageUploaderPendingView"));
        }
    }

    private void upload(final ImageUploadView view, final File file) {
        // Without a listener the copied file is kept but nothing is uploaded.
        if (uploadListener == null) {
            return;
        }
        uploadListener.onUpload(file, new ImageUploadListener.Callback() {
            @Override
            public void onStart() {
                view.showLoading();
            }

            @Override
            public void onFinish() {
                view.hideLoading();
            }

            @Override
            public void onSuccess(String serverPath) {
                // The view receives both the local copy and the server path.
                view.applyImage(file, serverPath);
            }

            @Override
            public void onFailure(Exception error) {
                // On failure the view's image is left unchanged.
                Toast.makeText(context, "图片上传失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private File copyToCache(Uri uri) {
        try {
            // Names the file after the current time in milliseconds and always ends it in .jpg,
            // whatever type was picked.
            File file = new File(cacheDir, "img_" + System.currentTimeMillis() + ".jpg");
            InputStream in = context.getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buf = new byte[8192];
                int n;
                // read returns -1 at the end of the stream; the loop also stops on 0.
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
            return file;
        } catch (Exception e) {
            return null;
        }
    }
}
