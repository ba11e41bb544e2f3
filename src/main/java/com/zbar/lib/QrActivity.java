/*
 * Runs a camera QR scanner screen and decides what to do with each decoded text. The camera opens
 * only once the preview surface exists; the on-screen crop box is then scaled into
 * camera-resolution pixels and stored in the crop fields, and a CaptureHandler is created, to be
 * quit and dropped again on pause. Each decoded result beeps and vibrates, restarts the preview
 * and, while no loading dialog is showing, is passed to a background task that follows HTTP
 * redirects. Back on the UI thread the final URL is matched against shop.example paths to open a
 * product, brand list, category list, web page or register screen. Text matching none of those
 * paths is returned to the caller with RESULT_OK.
 */
package com.zbar.lib;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.global.team.library.utils.common.BackgroundTask;
import com.global.team.library.utils.common.DeviceUtils;
import com.global.team.library.utils.common.Logger;
import com.global.team.library.utils.common.TaskExecutor;
import com.global.team.library.widget.LoadingDialog;
import com.valvato.wzhouhui.modelOthers.activity.BaseActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.activity.GoodsDetailsActivity;
import com.valvato.wzhouhui.model.category.activity.GoodsListActivity;
import com.valvato.wzhouhui.activity.WebViewActivity;
import com.valvato.wzhouhui.activity.RegisterActivity;
import com.valvato.wzhouhui.modelPersonal.LoginManager;
import com.valvato.wzhouhui.support.user.UserSession;
import com.maa.android.agent.instrumentation.Instrumented;
import com.albetor.sdk.instrumentation.HttpInstrumentation;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.zbar.lib.camera.CameraManager;
import com.zbar.lib.decode.CaptureHandler;
import com.zbar.lib.decode.InactivityTimer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Implements the surface callback so camera start waits for the preview surface, and the click
 * listener for the close and torch buttons.
 */
@Instrumented
@NBSInstrumented
public class QrActivity extends BaseActivity implements
		SurfaceHolder.Callback,View.OnClickListener,TraceFieldInterface {

	
	/**
	 * Set to true on every resume and never cleared here, so each decode vibrates.
	 */
	private boolean vibrate;

	/**
	 * Null until initCamera opens the camera successfully, and set back to null in onPause;
	 * getHandler hands out this same reference.
	 */
	private CaptureHandler captureHandler;
    /**
     * Lets onResume open the camera at once when the surface survived a pause, instead of waiting
     * for surfaceCreated.
     */
    private boolean hasSurface;

    /**
     * The crop values are in camera-resolution pixels as computed by initCamera, and stay 0 until
     * the camera has opened.
     */
    public int getCropLeft() {
		return cropLeft;
	}

	public void setCropLeft(int cropLeft) {
		this.cropLeft = cropLeft;
	}

	public int getCropTop() {
		return cropTop;
	}

	public void setCropTop(int cropTop) {
		this.cropTop = cropTop;
	}

	public int getCropWidth() {
		return cropWidth;
	}

	public void setCropWidth(int cropWidth) {
		this.cropWidth = cropWidth;
	}

	public int getCropHeight() {
		return cropHeight;
	}

	public void setCropHeight(int cropHeight) {
		this.cropHeight = cropHeight;
	}

	/**
	 * Flips the torch; since lightOff starts true, the first press turns the light on.
	 */
	protected void toggleLight() {

		if (lightOff) {

			lightOff = false;

			CameraManager.get().openLight();

		} else {

			lightOff = true;

			CameraManager.get().offLight();

		}

	}

	/**
	 * Notified on every decode and shut down in onDestroy.
	 */
	private InactivityTimer inactivityTimer;
	/**
	 * Stays null when the ringer is not in normal mode or the beep resource failed to load, which
	 * silences playBeepAndVibrate.
	 */
	private MediaPlayer beepPlayer;
	/**
	 * Recomputed on every resume from the current ringer mode.
	 */
	private boolean playBeep;
	private int cropLeft = 0;
	private int cropTop = 0;
	private int cropWidth = 0;
	private int cropHeight = 0;

	private RelativeLayout captureContainer = null;

	private RelativeLayout cropLayout = null;

	private ImageView offButton;
	private ImageView lightButton;
	
	/**
	 * True means the torch is off; only toggleLight changes it.
	 */
	boolean lightOff = true;


	@Override
	protected int getLayoutId() {
		return R.layout.activity_category_qr_code_layout;
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void initViews() {
		// Must run before any CameraManager.get() call in initCamera, onPause or toggleLight.
		CameraManager.init(getApplication());

		hasSurface = false;

		inactivityTimer = new InactivityTimer(this);

		captureContainer = (RelativeLayout) findViewById(R.id.capture_containter);
		cropLayout = (RelativeLayout) findViewById(R.id.capture_crop_layout);

		offButton = (ImageView) findViewById(R.id.off_qr_activity);
		offButton.setOnClickListener(this);

		lightButton = (ImageView) findViewById(R.id.on_light_qr_activity);

		lightButton.setOnClickListener(this);

		// Keeps the display awake while the preview is scanning.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		ImageView mQrLineView = (ImageView) findViewById(R.id.capture_scan_line);

		// X scale stays at 1 while Y grows from 0 to 1, so the scan line sweeps down from its top
		// edge every 1200 ms and restarts.
		ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.0f,
				0.0f, 1.0f);

		scaleAnimation.setRepeatCount(Animation.INFINITE);
		scaleAnimation.setRepeatMode(Animation.RESTART);

		scaleAnimation.setInterpolator(new LinearInterpolator());
		scaleAnimation.setDuration(1200);
		mQrLineView.startAnimation(scaleAnimation);
	}

	@Override
	protected void onResume() {
		super.onResume();

		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.capture_preview);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// A surface kept from before the pause can take the camera directly; otherwise initCamera
		// runs later from surfaceCreated.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Silent or vibrate ringer modes turn the beep off, but vibration stays on.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		// Must follow the playBeep decision, because initBeep builds the player only when playBeep
		// is true.
		initBeep();
		vibrate = true;

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Quits the decode loop before the camera closes, and clears the field so initCamera
		// creates a fresh handler after resume.
		if (captureHandler != null) {
			captureHandler.quitSynchronously();
			captureHandler = null;
		}

        // Releases the camera on every pause; initCamera opens it again.
        CameraManager.get().closeDriver();
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		super.onDestroy();
	}

    /**
     * Handler scan result
	 *
	 * @param result
	 */
	public void handleDecodeResult(String result) {
		inactivityTimer.onActivity();
		playBeepAndVibrate();

		// Restarts the preview before the URL work starts, so the camera keeps scanning while the
		// lookup runs.
		captureHandler.sendEmptyMessage(R.id.restart_preview);

		if (!TextUtils.isEmpty(result)) {

            //防止重复请求
            if (!LoadingDialog.isShowing()) {
                resolveScannedUrl(result);
            }
        }

	}

    private void handleScanResult(String result) {
        // Everything below matches and extracts from lowercased text, so goods ids, brand names
        // and category ids arrive lowercase.
        String lowerCaseUrl = result.toLowerCase();

        if (lowerCaseUrl.contains("shop.example") && !lowerCaseUrl.contains("http")) {
            lowerCaseUrl = "http://" + lowerCaseUrl;
        }

        boolean shopUrl = isShopUrl(lowerCaseUrl);

        // Path checks run in order and only apply to shop hosts; any other host goes straight to
        // the last branch.
        if (shopUrl && lowerCaseUrl.contains("shop.example/product")) {
            String from = DeviceUtils.getUrlParam(lowerCaseUrl, "from");
            String storeId = DeviceUtils.getUrlParam(lowerCaseUrl, "store_id");
            String staffId = DeviceUtils.getUrlParam(lowerCaseUrl, "staff_id");

            String fromDownline = buildExtraJson(from, storeId, staffId);

            String goodsId = null;

            String[] arr = lowerCaseUrl.split("/product");
            if (arr.length > 1) {
                int index = arr[1].indexOf(".");
                if (index > 0) {
                    goodsId = arr[1].substring(0, index);
                }
            }

            // If no id was parsed, nothing opens and the scanner stays on screen.
            if (!TextUtils.isEmpty(goodsId)) {
                // Stores the store and staff ids taken from the query before leaving the scanner.
                UserSession.saveStoreInfo(storeId, staffId);
                Intent intent = new Intent(getApplicationContext(), GoodsDetailsActivity.class);
                intent.putExtra("goodsId", goodsId);
                intent.putExtra("from_downline", fromDownline);
                startActivity(intent);
                finish();
            }
         } else if (shopUrl && lowerCaseUrl.contains("shop.example/brand")) {
            String from = DeviceUtils.getUrlParam(lowerCaseUrl, "from");
            String storeId = DeviceUtils.getUrlParam(lowerCaseUrl, "store_id");
            String staffId = DeviceUtils.getUrlParam(lowerCaseUrl, "staff_id");

            String fromDownline = buildExtraJson(from, storeId, staffId);

            String brandId = null;
            String brandName = null;
            // For ".../brand-45-nike.html", the text before the dot is "-45-nike"; splitting on
            // "-" gives ["", "45", "nike"], so brandId is "45" and brandName "nike".
            String[] arr = lowerCaseUrl.split("/brand");
            if (arr.length > 1) {
                int index = arr[1].indexOf(".");
                if (index > 0) {
                    String subStr = arr[1].substring(0, index);
                    String[] brandArr = subStr.split("-");
                    if (brandArr != null && brandArr.length > 2) {
                        brandId = brandArr[1];
                        brandName = brandArr[2];
                    }
                }
            }

            if (!TextUtils.isEmpty(brandId) && !TextUtils.isEmpty(brandName)) {
                UserSession.saveStoreInfo(storeId, staffId);
                // Opens the goods list keyed by brand name with type "2"; brandId is only checked
                // for presence.
                GoodsListActivity.launch(context, null, brandName, "2", null, fromDownline,null);
                finish();
            }
        } else if (shopUrl && lowerCaseUrl.contains("shop.example/category")) {
            String from = DeviceUtils.getUrlParam(lowerCaseUrl, "from");
            String storeId = DeviceUtils.getUrlParam(lowerCaseUrl, "store_id");
            String staffId = DeviceUtils.getUrlParam(lowerCaseUrl, "staff_id");

            String fromDownline = buildExtraJson(from, storeId, staffId);

            String categoryId = null;
            // For ".../category-1-7.html", the split gives ["", "1", "7"] and categoryId is the
            // third part, "7".
            String[] arr = lowerCaseUrl.split("/category");
            if (arr.length > 1) {
                int index = arr[1].indexOf(".");
                if (index > 0) {
                    String subStr = arr[1].substring(0, index);
                    String[] brandArr = subStr.split("-");
                    if (brandArr != null && brandArr.length > 2) {
                        categoryId = brandArr[2];
                    }
                }
            }

            if (!TextUtils.isEmpty(categoryId)) {
                UserSession.saveStoreInfo(storeId, staffId);
                // Opens the goods list keyed by category id with type "1".
                GoodsListActivity.launch(context, null, categoryId, "1", null, fromDownline,null);
                finish();
            }
        } else if (shopUrl && lowerCaseUrl.contains("shop.example/specials.html")) {
            String from = DeviceUtils.getUrlParam(lowerCaseUrl, "from");
            String storeId = DeviceUtils.getUrlParam(lowerCaseUrl, "store_id");
            String staffId = DeviceUtils.getUrlParam(lowerCaseUrl, "staff_id");

            String fromDownline = buildExtraJson(from, storeId, staffId);

            UserSession.saveStoreInfo(storeId, staffId);
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("title", getString(R.string.app_name));
            intent.putExtra("url", lowerCaseUrl);
            intent.putExtra("from_downline", fromDownline);
            context.startActivity(intent);
            finish();

        } else if (shopUrl && lowerCaseUrl.contains("shop.example/user/login")) {
            String from = DeviceUtils.getUrlParam(lowerCaseUrl, "from");
            String storeId = DeviceUtils.getUrlParam(lowerCaseUrl, "store_id");
            String staffId = DeviceUtils.getUrlParam(lowerCaseUrl, "staff_id");

            buildExtraJson(from, storeId, staffId);

            UserSession.saveStoreInfo(storeId, staffId);
           if (LoginManager.getInstance().isLoggedIn()) {
                Toast.makeText(context, R.string.alreadylogined, Toast.LENGTH_LONG).show();
            } else {
                context.startActivity(new Intent(context, RegisterActivity.class));
                finish();
            }
        } else {
			// Fallback returns the original, un-lowercased text with RESULT_OK.
			Intent intent = new Intent();
			intent.putExtra("result", result);
			setResult(RESULT_OK, intent);
			finish();
        }
    }

    /**
     * Returns true only for an http or https URI whose host is shop.example or one of its
     * subdomains; text that does not parse as a URI gives false.
     */
    private static boolean isShopUrl(String url) {
        try {
            URI uri = new URI(url);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            if (host == null || scheme == null
                    || !(scheme.equals("http") || scheme.equals("https"))) {
                return false;
            }
            return host.equals("shop.example") || host.endsWith(".shop.example");
        } catch (URISyntaxException e) {
            return false;
        }
    }

    /**
     * Joins the three values into a JSON object string; a null value is written as the text null
     * inside quotes, e.g. {"from":"null",...}.
     */
    private String buildExtraJson(String from, String storeId, String staffId) {
        StringBuilder sb = new StringBuilder();
        sb.append("{\"from\":\"").append(from).append("\",");
        sb.append("\"store_id\":\"").append(storeId).append("\",");
        sb.append("\"staff_id\":\"").append(staffId).append("\"}");

        return sb.toString();
    }

    /**
     * Shows the loading dialog first, and handleDecodeResult checks that dialog to skip new scans
     * while a lookup is running.
     */
    private void resolveScannedUrl(final String oriUrl) {
        Logger.log("QRActivity oriUrl:" + oriUrl);

        //弹出提示框，提示用户正在查找商品
        LoadingDialog.show(this, R.string.loading, true);

        TaskExecutor.getInstance().execute(new BackgroundTask() {
            @Override
            public void run() {
                //耗时操作
                String destString;
                // Only text starting with "http" goes to the network; any other text is routed
                // unchanged.
                if (oriUrl.toLowerCase().startsWith("http")) {
                    String resolvedUrl = QrActivity.this.followRedirects(oriUrl, null);
                    // A failed lookup returns null, so the original text is used instead.
                    destString = TextUtils.isEmpty(resolvedUrl) ? oriUrl : resolvedUrl;
                } else {
                    destString = oriUrl;
                }

                // Skips routing when the activity is already closing.
                if (QrActivity.this.isFinishing()) {
                    return;
                }

                Logger.log("QRActivity destUrl:" + destString);
                final String finalUrl = destString;
                // handleScanResult starts activities and touches views, so it runs on the UI
                // thread.
                QrActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.dismiss();
                        //退出提示框
                        QrActivity.this.handleScanResult(finalUrl);
                    }
                });
            }
        });
    }

    /**
     * Returns the URL the connection ends at after redirects, or null on any exception; ua is a
     * User-Agent and is set only when non-empty, which the one caller here never passes.
     */
    private String followRedirects(String stringUrl, String ua) {
        HttpsURLConnection https = null;
        HttpURLConnection http = null;
        try {
            if (stringUrl.toLowerCase().startsWith("https")) {
                URL url = new URL(stringUrl);

                https = (HttpsURLConnection) (url instanceof URL?
                        HttpInstrumentation.openConnection(url):
                        NBSInstrumentation.openConnection(url.openConnection()));
                if (!TextUtils.isEmpty(ua)) {
                    https.setRequestProperty("User-Agent", ua);
                }
                https.setInstanceFollowRedirects(true);
                // getResponseCode sends the request, so getURL afterwards reports the address
                // reached after redirects were followed.
                int responseCode = https.getResponseCode();
                return https.getURL().toString();
            } else {
                URL url = new URL(stringUrl);
                http = (HttpURLConnection) (url instanceof URL?
                        HttpInstrumentation.openConnection(url):
                        NBSInstrumentation.openConnection(url.openConnection()));
                if (!TextUtils.isEmpty(ua)) {
                    http.setRequestProperty("User-Agent", ua);
                }
                http.setInstanceFollowRedirects(true);
                int responseCode = http.getResponseCode();
                return http.getURL().toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success and failure alike, so each opened connection is disconnected before
            // returning.
            if (http != null) {
                http.disconnect();
            }

            if (https != null) {
                https.disconnect();
            }
        }

        return null;
    }


	/**
	 * Opens the camera and maps the crop box from view pixels into camera-resolution pixels for
	 * the crop fields.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.get().openDriver(surfaceHolder);

            Point point = CameraManager.get().getCameraResolution();
			// The camera resolution's axes are swapped before scaling, e.g. a 1920x1080 result
			// gives width 1080 and height 1920.
			int width = point.y;
			int height = point.x;

			// With that width, a crop box left of 240 in a 720-wide container gives x = 240 * 1080
			// / 720 = 360; multiplying before dividing keeps the integer result exact.
			int x = cropLayout.getLeft() * width / captureContainer.getWidth();
			int y = cropLayout.getTop() * height / captureContainer.getHeight();

			int cropWidth = cropLayout.getWidth() * width
					/ captureContainer.getWidth();
			int cropHeight = cropLayout.getHeight() * height
					/ captureContainer.getHeight();

			setCropLeft(x);
			setCropTop(y);
			setCropWidth(cropWidth);
			setCropHeight(cropHeight);

		} catch (IOException ioe) {
			ioe.printStackTrace();
			return;
		} catch (RuntimeException e) {
			e.printStackTrace();
			return;
		}
		// Reuses an existing handler; onPause clears it so each resume builds a new one.
		if (captureHandler == null) {
			captureHandler = new CaptureHandler(this);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Guards against opening the camera twice for the same surface.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Makes the next onResume wait for surfaceCreated again.
		hasSurface = false;
	}

	/**
	 * Returns null while the camera is not open.
	 */
	public Handler getHandler() {
		return captureHandler;
	}

	private void initBeep() {
		// Builds the player at most once per activity; later resumes reuse it.
		if (playBeep && beepPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			beepPlayer = new MediaPlayer();
			beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			beepPlayer.setOnCompletionListener(beepCompletionListener);

			try {
				AssetFileDescriptor file = getResources().openRawResourceFd(
						R.raw.beep);
				// The offset and length pick out the beep within the app package, since raw
				// resources are not stand-alone files.
				beepPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
                beepPlayer.setVolume(0.5f, 0.5f);
                // Prepares synchronously, so a later start() can play at once.
                beepPlayer.prepare();
			} catch (Throwable e) {
				e.printStackTrace();
				beepPlayer = null;
			}

		}
	}

	private void playBeepAndVibrate() {
		if (playBeep && beepPlayer != null) {
			beepPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			// Vibrates for 200 milliseconds.
			vibrator.vibrate(200);
		}

	}

	private final MediaPlayer.OnCompletionListener beepCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Rewinds after each play so the next start() plays the beep from the beginning.
			mediaPlayer.seekTo(0);
		}
	};

	@Override
	public void onClick(View v) {
		// The enter and exit calls bracket the switch, so both buttons are traced.
		NBSEventTraceEngine.onClickEventEnter(v, this);

		switch (v.getId()) {

            case R.id.off_qr_activity:
                finish();
                break;

            case R.id.on_light_qr_activity:

                toggleLight();

                break;
        }

		NBSEventTraceEngine.onClickEventExit();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts the trace for this screen, named by its class.
		NBSTraceEngine.startTracing(getClass().getName());
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		// Reports the post-create event before the superclass handles it.
		NBSEventTraceEngine.onPostCreateEvent(getClass().getName());
		super.onPostCreate(savedInstanceState);
	}

	@Override
	public void onPostResume() {
		// Reports the post-resume event before the superclass handles it.
		NBSEventTraceEngine.onPostResumeEvent(getClass().getName());
		super.onPostResume();
	}

	@Override
	public void onStart() {
		// Reports the start to the application state monitor before the superclass start.
		NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
		super.onStart();
	}

	@Override
	public void onStop() {
		// Reports the stop to the application state monitor before the superclass stop.
		NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
		super.onStop();
	}
}
