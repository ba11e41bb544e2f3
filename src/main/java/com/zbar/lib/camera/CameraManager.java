/*
 * Drives the device's default camera for scanning. openDriver opens it once on the given surface,
 * picks the supported preview size with the largest area, turns the on-screen preview by 90
 * degrees and starts the preview, and closeDriver undoes all of this. One instance is created by
 * init and fetched with get, so every caller shares one camera, one preview size and one
 * previewing flag. requestPreviewFrame only works between openDriver and closeDriver, and it
 * delivers one frame per call, so a decoder must ask again after each frame.
 */
package com.zbar.lib.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * The back camera for the QR scanner: opened on a preview surface at the largest preview size,
 * turned to portrait, with its torch, and handing single preview frames to the decoder.
 */
@SuppressWarnings("deprecation")
public final class CameraManager {
    /**
     * Null until init runs, so get returns null before that.
     */
    private static CameraManager cameraManager;

    private final Context context;
    private Camera camera;
    private Point cameraResolution;
    private boolean previewing;

    private CameraManager(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        if (cameraManager == null) {
            // The application context is kept rather than the caller's, and later init calls keep
            // the first instance.
            cameraManager = new CameraManager(context.getApplicationContext());
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        // No reopening happens while a camera is held, so a second openDriver with a new surface
        // only restarts the preview.
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no camera");
            }
            camera.setPreviewDisplay(holder);
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size best = null;
            List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
            if (sizes != null) {
                for (Camera.Size size : sizes) {
                    // Sizes are compared by pixel area: 1920x1080 (2073600) beats 1280x720
                    // (921600). On equal areas the earlier size is kept.
                    if (best == null || size.width * size.height > best.width * best.height) {
                        best = size;
                    }
                }
            }
            if (best != null) {
                parameters.setPreviewSize(best.width, best.height);
                camera.setParameters(parameters);
            }
            // Read back after setParameters so that cameraResolution holds the size the frames
            // will really have, also when the camera gave no list.
            Camera.Size previewSize = camera.getParameters().getPreviewSize();
            cameraResolution = new Point(previewSize.width, previewSize.height);
            // This turns only the displayed preview; the frame bytes stay landscape, which is why
            // the decoder rotates them.
            camera.setDisplayOrientation(90);
        }
        if (!previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void closeDriver() {
        if (camera != null) {
            if (previewing) {
                // Clears a pending one-shot request so no frame reaches a handler after the
                // preview stops.
                camera.setOneShotPreviewCallback(null);
                camera.stopPreview();
                previewing = false;
            }
            camera.release();
            // Cleared so the next openDriver opens and configures a fresh camera.
            camera = null;
        }
    }

    /**
     * The preview size, landscape (width greater than height) as the camera gives it.
     */
    public Point getCameraResolution() {
        return cameraResolution;
    }

    /**
     * Hands the next preview frame to handler as message what, with the frame's bytes as obj and
     * its width and height as arg1 and arg2.
     */
    public void requestPreviewFrame(final Handler handler, final int what) {
        // Does nothing while the preview is off, so a request made before openDriver or after
        // closeDriver yields no frame.
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override public void onPreviewFrame(byte[] data, Camera camera) {
                    if (handler != null && cameraResolution != null) {
                        handler.obtainMessage(what, cameraResolution.x, cameraResolution.y, data).sendToTarget();
                    }
                }
            });
        }
    }

    public void openLight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void offLight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    private void setFlashMode(String mode) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            List<String> modes = parameters.getSupportedFlashModes();
            // A null list or an unsupported mode leaves the camera unchanged and reports nothing.
            if (modes != null && modes.contains(mode)) {
                parameters.setFlashMode(mode);
                camera.setParameters(parameters);
            }
        }
    }
}
