/*
 * SurfaceView that holds one android.hardware.Camera for as long as its surface exists.
 * surfaceCreated opens the camera and starts the preview, surfaceChanged sets JPEG output,
 * portrait display, auto focus and the preview and picture sizes, and surfaceDestroyed releases
 * it. takePicture focuses and then captures. onPictureTaken turns the JPEG into a portrait bitmap,
 * writes it to the chosen path, restarts the preview and reports through CaptureCallback. Before
 * the surface is created there is no camera, so takePicture reports failure at once. Tapping the
 * view refocuses.
 */
package com.global.team.library.utils.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.global.team.library.utils.common.BitmapRecycler;
import com.global.team.library.utils.common.BitmapUtils;
import com.global.team.library.utils.common.DeviceUtils;
import com.global.team.library.widget.ToastUtil;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.File;
import java.util.List;
import java.util.regex.Pattern;

@NBSInstrumented
public class CameraView extends SurfaceView implements Camera.PictureCallback, SurfaceHolder.Callback, View.OnClickListener {
  private Camera camera;
  private SurfaceHolder holder;
  private String photoPath;
  /**
   * Set by each takePicture call and used for every later report, including failures from
   * surfaceCreated.
   */
  private CaptureCallback callback;

  public interface CaptureCallback {
    void onCaptureStart();

    void onCaptureFailed();

    void onPhotoSaved(String photoPath);
  }

  public CameraView(Context context) {
    super(context);
    initHolder();
  }

  public CameraView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initHolder();
  }

  public CameraView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initHolder();
  }

  /**
   * onCaptureStart is always reported first, even when no camera is open and onCaptureFailed
   * follows immediately.
   */
  public void takePicture(String imgPath, CaptureCallback callback) {
    this.callback = callback;
    if (this.callback != null) {
      this.callback.onCaptureStart();
    }
    if (camera == null) {
      if (this.callback != null) {
        this.callback.onCaptureFailed();
      }
    } else {
      // With no path given, the photo goes to "<current millis>.jpg" in the app's files directory.
      // The parent directory of the path is created if it is missing.
      if (TextUtils.isEmpty(imgPath)) {
        imgPath = System.currentTimeMillis() + ".jpg";
        File file = new File(getContext().getFilesDir(), imgPath);
        imgPath = file.getAbsolutePath();
      }
      File parent = new File(imgPath).getParentFile();
      parent.mkdirs();
      this.photoPath = imgPath;

      // The picture is taken whether or not focusing succeeded, and a throwing autoFocus still
      // reaches this callback with success false.
      autoFocus(new Camera.AutoFocusCallback() {
        @Override public void onAutoFocus(boolean success, Camera camera) {
          try {
            camera.takePicture(null, null, CameraView.this);
          } catch (Throwable e) {
            e.printStackTrace();
            if (CameraView.this.callback != null) {
              CameraView.this.callback.onCaptureFailed();
            }
          }
        }
      });
    }
  }

  private void initHolder() {
    holder = getHolder();
    holder.addCallback(this);
    // Push buffers are required for camera previews on old platform versions and are ignored on
    // newer ones.
    holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    setOnClickListener(this);
  }

  /**
   * Opens a camera only when none is held. On failure the camera is released and a toast is shown,
   * except when the error message contains "setParameters failed".
   */
  private void openCamera() {
    try {
      if (null == camera) {
        camera = Camera.open();
        camera.setPreviewDisplay(holder);
        autoFocus(null);
      }
    } catch (Exception e) {
      e.printStackTrace();
      releaseCamera();
      if (TextUtils.isEmpty(e.getMessage()) || !e.getMessage().contains("setParameters failed")) {
        ToastUtil.show(getContext(), "Can not open your camera!");
      }
    }
  }

  /**
   * Does nothing without a camera. If the platform call throws, the callback is invoked directly
   * with false, so a waiting capture still proceeds.
   */
  private void autoFocus(Camera.AutoFocusCallback callback) {
    if (camera != null) {
      try {
        camera.autoFocus(callback);
      } catch (Exception e) {
        e.printStackTrace();
        if (callback != null) {
          callback.onAutoFocus(false, camera);
        }
      }
    }
  }

  private void releaseCamera() {
    // The field is cleared only after release succeeds; if any step throws, the old reference
    // stays.
    if (null != camera) {
      try {
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  private Point getPreviewSize() {
    WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

    Display d = wm.getDefaultDisplay();
    Point screenResolution = new Point(d.getWidth(), d.getHeight());
    Point previewScreenResolution = new Point();
    previewScreenResolution.x = screenResolution.x;
    previewScreenResolution.y = screenResolution.y;
    // The screen size is put into landscape order to match camera sizes; for example, a 1080x1920
    // display becomes 1920x1080.
    if (screenResolution.x < screenResolution.y) {
      previewScreenResolution.x = screenResolution.y;
      previewScreenResolution.y = screenResolution.x;
    }

    Point previewSize = findBestPreviewSize(camera.getParameters(), previewScreenResolution);
    return previewSize;
  }

  private static Point findBestPreviewSize(Camera.Parameters parameters, Point screenResolution) {
    // Reads the raw size list, falling back to the single-size key. If neither yields a size, the
    // screen size is rounded down to multiples of 8; for example, 1366x768 becomes 1360x768.
    String previewSizeValueString = parameters.get("preview-size-values");
    if (previewSizeValueString == null) {
      previewSizeValueString = parameters.get("preview-size-value");
    }

    Point cameraResolution = null;

    if (previewSizeValueString != null) {
      cameraResolution = parseBestSize(previewSizeValueString, screenResolution);
    }

    if (cameraResolution == null) {
      // Ensure that the camera resolution is a multiple of 8, as the screen may not be.
      cameraResolution = new Point((screenResolution.x >> 3) << 3, (screenResolution.y >> 3) << 3);
    }

    return cameraResolution;
  }

  /**
   * Picks the comma-separated "WxH" entry with the smallest sum of width and height differences,
   * stopping early on an exact match. For a 1920x1080 target, "1280x720,1920x1088,1440x1080"
   * scores 1560, 8 and 480, so 1920x1088 wins. Entries without an x or with non-numeric parts are
   * skipped, and null is returned when nothing valid is found.
   */
  private static Point parseBestSize(CharSequence previewSizeValueString, Point screenResolution) {
    int bestX = 0;
    int bestY = 0;
    int diff = Integer.MAX_VALUE;
    for (String previewSize : Pattern.compile(",").split(previewSizeValueString)) {

      previewSize = previewSize.trim();
      int dimPosition = previewSize.indexOf('x');
      if (dimPosition < 0) {
        continue;
      }

      try {
        int newX = Integer.parseInt(previewSize.substring(0, dimPosition));
        int newY = Integer.parseInt(previewSize.substring(dimPosition + 1));
        int newDiff = Math.abs(newX - screenResolution.x) + Math.abs(newY - screenResolution.y);
        if (newDiff == 0) {
          bestX = newX;
          bestY = newY;
          break;
        } else if (newDiff < diff) {
          bestX = newX;
          bestY = newY;
          diff = newDiff;
        }
      } catch (NumberFormatException nfe) {
        // Ignore.
      }
    }

    return (bestX > 0 && bestY > 0) ? new Point(bestX, bestY) : null;
  }

  @Override public void onPictureTaken(byte[] data, Camera camera) {

    // A landscape decode is rotated 90 degrees so the saved file is portrait. The original bitmap
    // is recycled right after rotation and the one that was saved is recycled in the finally
    // block.
    if (data != null && data.length > 0) {
      Bitmap bitmap = null;
      try {
        bitmap = NBSBitmapFactoryInstrumentation.decodeByteArray(data, 0, data.length);

        if (bitmap.getWidth() > bitmap.getHeight()) {
          Bitmap rotatedBitmap = BitmapUtils.rotate(bitmap, 90.0F);
          BitmapRecycler.recycle(bitmap);
          bitmap = rotatedBitmap;
        }
        BitmapUtils.save(bitmap, Bitmap.CompressFormat.JPEG, photoPath);
      } catch (Throwable t) {
        t.printStackTrace();
      } finally {
        BitmapRecycler.recycle(bitmap);
      }
    }
    // The camera stops its preview after taking a picture, so it is restarted here for the next
    // shot.
    try {
      camera.startPreview();
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Success is judged by a non-empty file at photoPath, not by whether the decode and save above
    // worked.
    if (callback != null) {
      File file = new File(photoPath);
      if (file.exists() && file.length() > 0) {
        callback.onPhotoSaved(photoPath);
      } else {
        callback.onCaptureFailed();
      }
    }
  }

  @Override public void surfaceCreated(SurfaceHolder holder) {
    openCamera();
    if (camera != null) {
      try {
        camera.startPreview();
      } catch (Throwable e) {
        e.printStackTrace();
        ToastUtil.show(getContext(), "Camera error!");
        if (callback != null) {
          callback.onCaptureFailed();
        }
      }
    }
  }

  @Override public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    if (camera != null) {
      try {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPictureFormat(ImageFormat.JPEG);
        camera.setDisplayOrientation(90);
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        int screenWidth = DeviceUtils.getScreenWidth(getContext());
        Point pictureSizeL = getPreviewSize();
        // The preview size is passed with the longer side first, as the camera reports it.
        int pictureWidth = pictureSizeL.x > pictureSizeL.y ? pictureSizeL.x : pictureSizeL.y;
        int pictureHeight = pictureSizeL.x > pictureSizeL.y ? pictureSizeL.y : pictureSizeL.x;
        parameters.setPreviewSize(pictureWidth, pictureHeight);

        // Pick the first supported picture size whose width is close to the screen width
        List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();

        if (pictureSizes != null && pictureSizes.size() > 0) {

          // For a screen width of 1080 and sizes 4000x3000, 1280x960, 1024x768, the first two
          // differ by 2920 and 200, so 1024x768 is chosen. If none is within 199 pixels, the
          // picture size is left unchanged.
          for (int i = 0; i < pictureSizes.size(); i++) {
            Camera.Size size = pictureSizes.get(i);
            if (Math.abs(size.width - screenWidth) < 200) {
              parameters.setPictureSize(size.width, size.height);
              break;
            }
          }
        }
        camera.setParameters(parameters);
        camera.startPreview();
        autoFocus(null);
      } catch (Throwable e) {
        e.printStackTrace();
        // Failures here are printed and at most shown as a toast; the camera stays open.
        if (TextUtils.isEmpty(e.getMessage()) || !e.getMessage().contains("setParameters failed")) {
          ToastUtil.show(getContext(), "Can not open your camera!");
        }
      }
    }

  }

  @Override public void surfaceDestroyed(SurfaceHolder holder) {
    releaseCamera();
  }

  @Override public void onClick(View v) {
    NBSEventTraceEngine.onClickEventEnter(v, this);
    autoFocus(null);
    NBSEventTraceEngine.onClickEventExit();
  }
}
