/*
 * Lets the user rotate and move a photo inside a square area as wide as the screen, then cuts a
 * square from it, saves it in the cache directory and opens PhotoProcessActivity with that file.
 * initViews decodes the image named by the intent's data Uri into the bitmap field and records its
 * size; rotateBitmap refreshes that size after each 90-degree turn, and cropBitmap uses it to size
 * the output. The next-step button runs cropAndProceed as a background task, which crops from the
 * zoom view's current scale and rectangle, saves, and moves on only when a file path comes back.
 * The bitmap field is recycled in onDestroy.
 */
package com.valvato.wzhouhui.model.zone.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.jiajixin.nuwa.Hack;

import com.global.team.library.utils.common.BackgroundTask;
import com.global.team.library.utils.common.BitmapRecycler;
import com.global.team.library.utils.common.DeviceUtils;
import com.global.team.library.utils.common.TaskExecutor;
import com.global.team.library.widget.LoadingDialog;
import com.global.team.library.widget.ToastUtil;
import com.valvato.wzhouhui.modelOthers.activity.BaseActivity;
import com.valvato.wzhouhui.BaseApplication;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.util.BitmapUtils;
import com.valvato.wzhouhui.support.utils.CacheDirManager;
import com.valvato.wzhouhui.modelZone.imagezoom.ImageViewTouch;
import com.valvato.wzhouhui.modelZone.activity.PhotoProcessActivity;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

@NBSInstrumented
public class CropPhotoActivity extends BaseActivity implements View.OnClickListener, TraceFieldInterface {

    private ImageViewTouch cropImageView;
    private RelativeLayout drawArea;

    private Uri imageUri;
    /**
     * Always the size of the current bitmap field, so after each rotation width and height are
     * swapped.
     */
    private int bitmapWidth, bitmapHeight;
    private Bitmap bitmap;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_zone_photo_crop;
    }

    @Override
    protected void readIntentExtras() {
        imageUri = getIntent().getData();
    }

    @Override
    protected void initViews() {
        findViewById(R.id.rotate).setOnClickListener(this);
        findViewById(R.id.nextStep).setOnClickListener(this);
        findViewById(R.id.left_button).setOnClickListener(this);
        cropImageView = (ImageViewTouch) findViewById(R.id.crop_image);
        drawArea = (RelativeLayout) findViewById(R.id.draw_area);
        int width = DeviceUtils.getScreenWidth(BaseApplication.getContext());
        // The crop area is a square whose side is the screen width; cropBitmap relies on this when
        // it maps view coordinates to bitmap pixels.
        drawArea.setLayoutParams(new LinearLayout.LayoutParams(width, width));
        try {
            String path = imageUri.toString().startsWith("file://") ? imageUri.toString() : imageUri.getPath();
            bitmap = BitmapUtils.decodeBitmap(path, 1680);
            if (bitmap != null) {
                bitmapWidth = bitmap.getWidth();
                bitmapHeight = bitmap.getHeight();
            }
            float scale = BitmapUtils.calculateScale(bitmap);
            cropImageView.setImageBitmap(bitmap, new Matrix(), scale, 10);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void rotateBitmap() {
        // The scale is taken from the bitmap before it is turned.
        float scale = BitmapUtils.calculateScale(bitmap);
        try {
            bitmap = BitmapUtils.rotate(bitmap, 90);
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();
            cropImageView.setImageBitmap(bitmap, new Matrix(), scale, 10);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void cropAndProceed() {
        Bitmap cropedBitmap = cropBitmap(cropImageView);
        String path = saveCroppedBitmap(cropedBitmap);
        // The next screen opens only when a path was saved; otherwise a retry toast is shown and
        // the user stays on this screen.
        if (!TextUtils.isEmpty(path)) {
            LoadingDialog.dismiss();
            Intent intent = new Intent(this, PhotoProcessActivity.class);
            intent.setData(Uri.parse("file://" + path));
            startActivity(intent);
            finish();
        } else {
            ToastUtil.show(this, R.string.img_failed_retry);
        }
    }

    private Bitmap cropBitmap(ImageViewTouch image) {
        // The output is a square with the side of the shorter edge. Example: a 1200x900 bitmap
        // gives side 900.
        int side = bitmapWidth > bitmapHeight ? bitmapHeight : bitmapWidth;
        int displayWidth = DeviceUtils.getScreenWidth(BaseApplication.getContext());
        System.gc();
        Bitmap bitmap = null;
        try {
            // Ratio of the long edge to the short edge, never below 1; for 1200x900 it is about
            // 1.333, and the view scale is divided by it.
            float scale = Math.max(bitmapWidth, bitmapHeight) * 1.0f / Math.min(bitmapWidth, bitmapHeight);
            bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            float scaleDrawable = image.getScale();
            RectF rectF = image.getBitmapRect();
            Matrix matrix = new Matrix();
            matrix.postScale(scaleDrawable / scale, scaleDrawable / scale);
            // The image rectangle is in screen pixels of the square area, so it is rescaled by
            // side / displayWidth. Example: left -120 on a 1080-wide screen with side 900 becomes
            // -100.
            float left = rectF.left * side / displayWidth;
            float top = side * rectF.top / displayWidth;
            matrix.postTranslate(left, top);
            canvas.drawBitmap(this.bitmap, matrix, null);
        } catch (Throwable e) {
            // Catching Throwable also covers an OutOfMemoryError from createBitmap, and the partly
            // built output is recycled.
            e.printStackTrace();
            BitmapRecycler.recycle(bitmap);
            System.gc();
        }

        return bitmap;
    }

    private String saveCroppedBitmap(Bitmap cropedBitmap) {
        if (cropedBitmap != null) {
            try {
                // The file name is fixed, so each crop is written to the same path in the cache
                // directory.
                String path = CacheDirManager.getInstance().getCacheDirPath() + "/croppedcache";
                BitmapUtils.saveBitmap(path, false, cropedBitmap);
                return path;
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.show(getApplicationContext(), "裁剪图片异常！");
            }
        } else {
            ToastUtil.show(getApplicationContext(), "裁剪图片异常！");
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.rotate:
                rotateBitmap();
                break;
            case R.id.left_button:
                finish();
                break;
            case R.id.nextStep:
                LoadingDialog.show(this, R.string.loading, true);
                // Cropping and saving run as a background task while the loading dialog is shown.
                TaskExecutor.getInstance().execute(new BackgroundTask() {
                    @Override
                    public void run() {
                        cropAndProceed();
                    }
                });
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the decoded or rotated bitmap held in the field when the screen is destroyed.
        BitmapRecycler.recycle(bitmap);
    }

    static void _yong_ge_inject() {
        System.out.println(Hack.class);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        NBSTraceEngine.startTracing(getClass().getName());
    }

    @Override
    public void onPostCreate(Bundle bundle) {
        NBSEventTraceEngine.onPostCreateEvent(getClass().getName());
        super.onPostCreate(bundle);
    }

    @Override
    public void onPostResume() {
        NBSEventTraceEngine.onPostResumeEvent(getClass().getName());
        super.onPostResume();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
