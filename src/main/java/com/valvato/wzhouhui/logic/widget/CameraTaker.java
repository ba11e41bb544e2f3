/*
 * Camera preview surface that captures one JPEG file per request. The surface callbacks drive the
 * camera's lifecycle: surfaceCreated opens it and starts preview, surfaceChanged applies format,
 * orientation, focus, preview and picture sizes, and surfaceDestroyed releases it. startCapture
 * records the output path and listener, autofocuses and then takes a picture. The bytes arrive in
 * onPictureTaken, which turns landscape frames to portrait, writes the file and reports onSaved or
 * onFailed. The camera and outputPath fields are shared across these callbacks, so a capture can
 * only succeed while the surface exists. Tapping the view refocuses.
 */
package com.valvato.wzhouhui.logic.widget;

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
import android.widget.Toast;

import com.valvato.wzhouhui.logic.config.AppConfig;
import com.valvato.wzhouhui.logic.util.BitmapLoader;
import com.valvato.wzhouhui.logic.util.BitmapUtils;
import com.valvato.wzhouhui.logic.util.DisplayUtils;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.io.File;
import java.util.List;
import java.util.regex.Pattern;

public class CameraTaker extends SurfaceView implements Camera.PictureCallback, SurfaceHolder.Callback, View.OnClickListener {

	private SurfaceHolder holder;
	/**
	 * Null until the surface is created and the camera opens, and null again once released.
	 */
	private Camera camera;
	private CaptureListener captureListener;
	/**
	 * Target of the current capture; onPictureTaken writes to it and then checks it to decide the
	 * result.
	 */
	private String outputPath;

	public CameraTaker(Context context) {
		super(context);
		init();
	}

	public CameraTaker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CameraTaker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * The listener gets onStart first, then onFailed at once if no camera is open; otherwise the
	 * result arrives later through onPictureTaken, or through onFailed if takePicture throws.
	 */
	public void startCapture(String outputPath, CaptureListener listener) {
		this.captureListener = listener;
		if(captureListener != null) {
			captureListener.onStart();
		}
		if(camera == null) {
			if(captureListener != null) {
				captureListener.onFailed();
			}
			return;
		}
		// With no path given, falls back to a file named by the current milliseconds plus ".jpg"
		// in the app storage directory.
		if(TextUtils.isEmpty(outputPath)) {
			final String fileName = System.currentTimeMillis()+".jpg";
			outputPath = new File(AppConfig.storageDir, fileName).getAbsolutePath();
		}
		// Creates missing parent directories so the later save has somewhere to write.
		new File(outputPath).getParentFile().mkdirs();
		this.outputPath = outputPath;
		// The picture is taken after focusing ends, whether it succeeded or not; autoFocus itself
		// reports a throwing focus call as an unsuccessful focus, so capture still proceeds.
		autoFocus(new Camera.AutoFocusCallback() {
			
			@Override
			public void onAutoFocus(boolean success, Camera camera) {
				try {
					// Only the JPEG callback is given, so onPictureTaken receives compressed JPEG
					// bytes.
					camera.takePicture(null, null, CameraTaker.this);
				} catch(Throwable e) {
					e.printStackTrace();
					if(captureListener != null) {
						captureListener.onFailed();
					}
				}
			}
		});
	}
	
	public static interface CaptureListener {
		void onStart();
		void onSaved(String path);
		void onFailed();
	}

	/**
	 * Registers this view for its own surface callbacks and taps; push-buffer type is what camera
	 * preview required on early Android versions.
	 */
	private void init() {
		holder = getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		setOnClickListener(this);
	}

	/**
	 * Opens the camera only if none is open and binds its preview to this surface. On any failure
	 * it releases what was opened and shows a toast, leaving camera null.
	 */
	private void onCaptureFailed() {
		try {
			if( camera == null ) {
				camera = Camera.open();
				camera.setPreviewDisplay(holder);
				autoFocus(null);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			releaseCamera();
			Toast.makeText(getContext(), "Can not open your camera!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Does nothing without a camera. If starting focus throws, the callback is still told focus
	 * failed, so waiting flows continue.
	 */
	private void autoFocus(Camera.AutoFocusCallback callback) {
		if (camera != null) {
			try {
				camera.autoFocus(callback);
			} catch (Exception ex) {
				ex.printStackTrace();
				if (callback != null) {
					callback.onAutoFocus(false, camera);
				}
			}
		}
	}

	/**
	 * Clears the preview callback, stops preview, releases and nulls the field so later calls see
	 * no camera; if a step throws, the field keeps its old value.
	 */
	private void releaseCamera() {
		if (camera != null) {
			try {
				camera.setPreviewCallback(null);
				camera.stopPreview();
				camera.release();
				camera = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Puts the display size in landscape order, with the longer side as x, before matching preview
	 * sizes; e.g. a 1080x1920 display becomes 1920x1080.
	 */
	private Point getPreviewSize() {
		Display display = ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point cameraResolution = new Point(display.getWidth(), display.getHeight());
		Point theScreenResolution = new Point();
		theScreenResolution.x = cameraResolution.x;
		theScreenResolution.y = cameraResolution.y;
		if (cameraResolution.x < cameraResolution.y) {
			theScreenResolution.x = cameraResolution.y;
			theScreenResolution.y = cameraResolution.x;
		}
		Camera.Parameters parameters = camera.getParameters();
		return findBestPreviewSize(parameters, theScreenResolution);
	}

	/**
	 * Reads the raw list of supported sizes, trying the plural key and then the singular one. If
	 * no size can be parsed, it uses the screen size rounded down to multiples of 8; e.g. 1280x725
	 * becomes 1280x720.
	 */
	private static Point findBestPreviewSize(Camera.Parameters parameters, Point screenResolution) {
		String previewSizeValueString = parameters.get("preview-size-values");
		if (previewSizeValueString == null) {
			previewSizeValueString = parameters.get("preview-size-value");
		}
		Point cameraResolution = null;
		if (previewSizeValueString != null) {
			cameraResolution = parseBestSize(previewSizeValueString, screenResolution);
		}
		if (cameraResolution == null) {
			// Ensure that the camera resolution is a multiple of 8, as the
			// screen may not be.
			cameraResolution = new Point((screenResolution.x >> 3) << 3, (screenResolution.y >> 3) << 3);
		}
		return cameraResolution;
	}
	
	/**
	 * Parses entries such as "1280x720, 640x480" and scores each by |dx|+|dy| against the screen
	 * size, keeping the lowest. An exact match stops the search, and malformed entries are
	 * skipped. E.g. for 1920x1080, 1920x1088 scores 8 and beats 1280x720 at 1000. Returns null if
	 * no positive size was parsed.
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
			} catch (NumberFormatException ignored) {
			}
		}
		if (bestX > 0 && bestY > 0) {
			return new Point(bestX, bestY);
		}
		return null;
	}

	/**
	 * Decode or save errors are only logged; the listener's result is decided afterwards by the
	 * file on disk.
	 */
	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		if(data != null && data.length > 0) {
			Bitmap picture = null;
			try {
				picture = NBSBitmapFactoryInstrumentation.decodeByteArray(data, 0, data.length);
				if(picture.getWidth() > picture.getHeight()) {
					final Bitmap bitmap = BitmapLoader.rotateBitmap90(picture);
					// Frees the unrotated bitmap right away; the finally block frees the rotated
					// one.
					BitmapUtils.recycle(picture);
					picture = bitmap;
				}
				BitmapLoader.saveBitmap(picture, Bitmap.CompressFormat.JPEG, outputPath);
			} catch (Throwable e) {
				e.printStackTrace();
			} finally {
				BitmapUtils.recycle(picture);
			}
		}
		try {
			// Preview stops after takePicture, so it is restarted for the next shot.
			camera.startPreview();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		if(captureListener != null) {
			// Counts as saved only if the file exists and is non-empty.
			final File file = new File(outputPath);
			if(file.exists() && file.length() > 0) {
				captureListener.onSaved(outputPath);
			} else {
				captureListener.onFailed();
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		onCaptureFailed();
		if (camera != null) {
			try {
				camera.startPreview();
			} catch (Throwable e) {
				e.printStackTrace();
				Toast.makeText(getContext(), "Camera error!", Toast.LENGTH_SHORT).show();
				if(captureListener != null) {
					captureListener.onFailed();
				}
			}
		}
	}
	
	/**
	 * Applies settings once the surface has its size; the width and height arguments are not used.
	 * Orientation 90 shows the preview upright on a portrait screen. The picture size is the first
	 * supported size whose width is within 200 px of the screen width; e.g. for a 1080 px screen a
	 * listed 1200-wide size (diff 120) qualifies. If none qualifies, the camera's default is kept.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
		if (camera != null) {
			Camera.Parameters parameters = camera.getParameters();
			parameters.setPictureFormat(ImageFormat.JPEG);
			camera.setDisplayOrientation(90);
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			int expectWidth = DisplayUtils.getCachedScreenWidth(getContext());
			final Point resolution = getPreviewSize();
			parameters.setPreviewSize(resolution.x, resolution.y);
			final List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();
			if (pictureSizes != null && pictureSizes.size() > 0) {
				for(int i3=0; i3<pictureSizes.size(); i3++) {
					final Camera.Size size = pictureSizes.get(i3);
					if(Math.abs(size.width - expectWidth) < 200) {
						parameters.setPictureSize(size.width, size.height);
						break;
					}
				}
			}
			try {
				// A rejected parameter set is only logged, and preview still starts with the
				// settings the camera kept.
				camera.setParameters(parameters);
			} catch (Exception e) {
				e.printStackTrace();
			}
			camera.startPreview();
			autoFocus(null);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		releaseCamera();
	}

	/**
	 * A tap only refocuses and does not take a picture.
	 */
	@Override
	public void onClick(View view) {
		NBSEventTraceEngine.onClickEventEnter(view, this);
		autoFocus(null);
		NBSEventTraceEngine.onClickEventExit();
	}
}
