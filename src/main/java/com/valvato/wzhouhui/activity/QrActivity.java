/*
 * Scans barcodes with the camera and turns each decoded string into navigation inside the app. The
 * activity owns the camera lifecycle: onResume opens the camera at once or after the preview
 * surface is created, initCamera maps the on-screen crop frame into camera-preview pixels and
 * creates the CaptureActivityHandler, and onPause tears both down. Each decode reaches
 * handleDecodeResult, which beeps and vibrates, then resolves HTTP redirects on a worker thread in
 * resolveAndOpen. openScannedUrl then picks a product, brand, category or specials screen by
 * matching the lower-cased URL, and finishes this activity when it navigates.
 */
package com.valvato.wzhouhui.activity;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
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

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.LoginManager;
import com.valvato.wzhouhui.logic.data.AddressStorage;
import com.global.team.library.widget.LoadingDialog;
import com.valvato.wzhouhui.logic.util.Logger;
import com.valvato.wzhouhui.modelOthers.GoodsListActivity;
import com.zbar.lib.camera.CameraManager;
import com.zbar.lib.decode.CaptureActivityHandler;
import com.zbar.lib.decode.InactivityTimer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class QrActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener{

	/**
	 * Created in initCamera and set back to null in onPause, so a non-null value means the decode
	 * pipeline is running.
	 */
	private CaptureActivityHandler captureHandler;
	/**
	 * True between surfaceCreated and surfaceDestroyed; onResume uses it to decide whether to open
	 * the camera now or wait for the surface callback.
	 */
	private boolean hasSurface;

	private InactivityTimer scanTimer;
	private MediaPlayer beepPlayer;

	/**
	 * Recomputed in every onResume from the ringer mode; false stops the beep from being created
	 * or played.
	 */
	private boolean playBeep;
	private boolean vibrate;

	/**
	 * Crop rectangle in camera-preview pixels, computed in initCamera and exposed through the
	 * getters below; all four stay 0 until the camera has opened.
	 */
	private int cropLeft = 0;
	private int cropTop = 0;
	private int cropWidth = 0;
	private int cropHeight = 0;
	private RelativeLayout captureContainer = null;
	private RelativeLayout cropLayout = null;
	private ImageView offButton;
	private ImageView lightButton;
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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_code_layout);
		// Runs here, before onResume and initCamera call CameraManager.get().
		CameraManager.init(getApplication());
		hasSurface = false;
		scanTimer = new InactivityTimer(this);
		captureContainer = (RelativeLayout) findViewById(R.id.capture_containter);

		cropLayout = (RelativeLayout) findViewById(R.id.capture_crop_layout);
		
		offButton = (ImageView) findViewById(R.id.off_qr_activity);
		offButton.setOnClickListener(this);
		lightButton = (ImageView) findViewById(R.id.on_light_qr_activity);
		lightButton.setOnClickListener(this);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		ImageView scanLine = (ImageView) findViewById(R.id.capture_scan_line);
		// Width stays at full scale while height grows from 0 to 1; with the default top-left
		// pivot the scan line sweeps downward over 1200 ms and restarts from the top each cycle.
		ScaleAnimation animation = new ScaleAnimation(1.0f, 1.0f, 0f, 1.0f);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.RESTART);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(1200);
		scanLine.startAnimation(animation);
	}
	/**
	 * A true value makes the next toggleLight call openLight, so the first tap on the light button
	 * turns the light on and the second turns it off.
	 */
	boolean lightOn = true;
	protected void toggleLight() {
		// 处理点击事件
		if (lightOn) {
			lightOn = false;
			CameraManager.get().openLight();
		} else {
			lightOn = true;
			CameraManager.get().offLight();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.capture_preview);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// If the surface survived a pause, open the camera now; otherwise surfaceCreated calls
		// initCamera once the holder is ready.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Silent or vibrate ringer modes turn the beep off; initBeep relies on playBeep already
		// being set.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}

		initBeep();
		vibrate = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The handler is stopped and nulled first so the next initCamera builds a fresh one; then
		// the camera is released.
		if (captureHandler != null) {
			captureHandler.quitSynchronously();
			captureHandler = null;
		}
		CameraManager.get().closeDriver();
	}

	@Override
	protected void onDestroy() {
		scanTimer.shutdown();
		super.onDestroy();
	}

	/** 获取链接中的来源参数 */
	private String getFromParam(String url, String paramName) {
		String fromParam = null;
		if(url.contains("from=")) {
			String[] split = url.split("\\?");
			if(split != null && split.length == 2){
				String params = split[1];
				String[] paramArray = params.split("&");
				if(paramArray != null && paramArray.length > 0) {
					for(String param : paramArray){
						String[] paramValues = param.split("=");
						if(paramValues != null && paramValues.length == 2){
							if("from".equals(paramValues[0])){
								fromParam = paramValues[1];
							}
						}
					}
				}
			}
		}
		return fromParam;
	}
	
	/**
	 * A non-empty result is handled only while no loading dialog is open, so a scan that arrives
	 * during an earlier resolveAndOpen is dropped, not queued.
	 */
	public void handleDecodeResult(String result) {
		scanTimer.onActivity();
		playBeepAndVibrate();
		captureHandler.sendEmptyMessage(R.id.restart_preview);
		
		// 加载框仍在显示时，上一次的结果还在处理中
		if (!TextUtils.isEmpty(result) && !LoadingDialog.isShowing()) {
			resolveAndOpen(result);
		}
		
	}

	/**
	 * The whole string is lower-cased before matching, so extracted ids and the from value are
	 * lower-case too. Branches are tried as product, brand, category, specials; anything else
	 * becomes a toast and the scanner stays open. For logged-out users each navigating branch
	 * first calls AddressStorage.markFromDownline, which RegisterActivity reads into its
	 * from_downline parameter.
	 */
	private void openScannedUrl(String result) {
		// from 取得
		String fromParam = null;
		String lowerCase = result.toLowerCase();
		if(lowerCase.contains("shop.example") && !lowerCase.contains("http")){
			lowerCase = "http://" + lowerCase;
		}
		if (lowerCase.contains("shop.example/product")) {// 进商品详情
			
			// from 取得
			fromParam = getFromParam(lowerCase, "from");
			String[] split = lowerCase.split("/product");
			String goodsId = null;
			if (split.length > 1) {
				int indexOf = split[1].indexOf(".");
				if (indexOf > 0) {
					goodsId = split[1].substring(0, indexOf);
				}
			}
			if (!TextUtils.isEmpty(goodsId)) {
				// 地址，登录
				if (!LoginManager.getInstance().isLoggedIn()) {
					AddressStorage.markFromDownline(this);
				}
				Intent intent = new Intent(getApplicationContext(), GoodsDetailsActivity.class);
				intent.putExtra("goodsId", goodsId);
				intent.putExtra("from_downline", fromParam);
				startActivity(intent);
				finish();
			}
		} else if (lowerCase.contains("shop.example/brand")) {// 品牌
			// from 取得
			fromParam = getFromParam(lowerCase, "from");
			String brandName = null;
			String brandId = null;
			String[] brandSplit = lowerCase.split("/brand");
			if (brandSplit.length > 1) {
				int indexOf = brandSplit[1].indexOf(".");
				if (indexOf > 0) {
					// Expects '-name-id' before the first '.': '/brand-nike-42.html' leaves
					// '-nike-42', which splits into '', 'nike', '42'. Fewer than three pieces
					// leaves both values null and nothing opens.
					String[] brandIdSplit = brandSplit[1].substring(0, indexOf).split("-");
					if (brandIdSplit != null && brandIdSplit.length > 2) {
						brandName = brandIdSplit[1];
						brandId = brandIdSplit[2];
					}
				}
			}
			if (!TextUtils.isEmpty(brandName) && !TextUtils.isEmpty(brandId)) {
				// 地址，登录
				if (!LoginManager.getInstance().isLoggedIn()) {
					AddressStorage.markFromDownline(this);
				}
				GoodsListActivity.start(activityContext, null, brandId, "2", null, fromParam);
				finish();
			}
		} else if (lowerCase.contains("shop.example/category")) {// 栏目
			// from 取得
			fromParam = getFromParam(lowerCase, "from");
			String catId = null;
			String[] catSplit = lowerCase.split("/category");
			if (catSplit.length > 1) {
				int indexOf = catSplit[1].indexOf(".");
				if (indexOf > 0) {
					// Same shape as brands, but only the third piece is kept:
					// '/category-shoes-7.html' gives catId '7'.
					String[] catIdSplit = catSplit[1].substring(0, indexOf).split("-");
					if (catIdSplit != null && catIdSplit.length > 2) {
						catId = catIdSplit[2];
					}
				}
			}
			if (!TextUtils.isEmpty(catId)) {
				// 地址，登录
				if (!LoginManager.getInstance().isLoggedIn()) {
					AddressStorage.markFromDownline(this);
				}
				GoodsListActivity.start(activityContext, null, catId, "1", null, fromParam);
				finish();
			}
		} else if (lowerCase.contains("shop.example/specials.html") && isShopUrl(lowerCase)) {
			// 地址，登录
			if (!LoginManager.getInstance().isLoggedIn()) {
				AddressStorage.markFromDownline(this);
			}
			// 从ｗｅｂｖｉｅｗ进入
			// from 取得
			fromParam = getFromParam(lowerCase, "from");
			// The web view loads the lower-cased URL, not the scanned text as it was.
			Intent intent = new Intent(activityContext, WebViewActivity.class);
			intent.putExtra("title", getString(R.string.app_name));
			intent.putExtra("url", lowerCase);
			intent.putExtra("from_downline", fromParam);
			activityContext.startActivity(intent);
			finish();
		} else {
			Toast.makeText(getApplicationContext(), lowerCase, Toast.LENGTH_LONG).show();
		}
	}

	private boolean isShopUrl(String url) {
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		String host = uri.getHost();
		if (!"http".equals(scheme) && !"https".equals(scheme)) {
			return false;
		}
		return host != null && (host.equals("shop.example") || host.endsWith(".shop.example"));
	}

	/**
	 * Network I/O runs on a new thread because it may not run on the main thread. Only text
	 * starting with 'http' is resolved, and an empty resolution falls back to the scanned text.
	 * The UI thread then dismisses the dialog and calls openScannedUrl; if the activity is
	 * finishing by then, nothing is posted.
	 */
	private void resolveAndOpen(final String oriUrl) {
		Logger.log("QRActivity oriUrl:" + oriUrl);
		LoadingDialog.show(this, R.string.loading, true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String destUrl = oriUrl;
				if (destUrl.toLowerCase().startsWith("http")) {
					destUrl = resolveRedirect(oriUrl, null);
					// 跳转失败的时候给原地址
					if (TextUtils.isEmpty(destUrl)) {
						destUrl = oriUrl;
					}
				}
				if (!isFinishing()) {
					Logger.log("QRActivity destUrl:" + destUrl);
					final String fd = destUrl;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							LoadingDialog.dismiss();
							openScannedUrl(fd);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * 返回跳转后的地址
	 */
	private String resolveRedirect(String oriUrl, String ua) {
		HttpURLConnection conn = null;
		String resUrl = null;
		try {
			URL url = new URL(oriUrl);
			conn = (HttpURLConnection) url.openConnection();
			if (!TextUtils.isEmpty(ua)) {
				conn.setRequestProperty("User-Agent", ua);
			}
			// getResponseCode sends the request, and getURL then reports the final address after
			// any redirects. Any failure, such as a malformed URL or no network, is printed and
			// yields null. resolveAndOpen passes a null ua, so no User-Agent is set there.
			conn.setInstanceFollowRedirects(true);
			conn.getResponseCode();
			resUrl = conn.getURL().toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			conn = null;
		}
		return resUrl;
	}

	/**
	 * Any IOException or RuntimeException returns before the handler is created. A container not
	 * yet measured (width or height 0) throws ArithmeticException in the division and takes that
	 * path.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.get().openDriver(surfaceHolder);
			Point point = CameraManager.get().getCameraResolution();
			// 相机预览分辨率，横竖互换
			int screenWidth = point.y;
			int screenHeight = point.x;

			// 获取缩放后截取的相对坐标
			int tempLeft = (cropLayout.getLeft() * screenWidth / captureContainer.getWidth());
			int tempTop = (cropLayout.getTop() * screenHeight / captureContainer.getHeight());

			// 获取缩放后截取的宽高
			int tempWidth = screenWidth * cropLayout.getWidth() / captureContainer.getWidth();
			int tempHeight = screenHeight * cropLayout.getHeight() / captureContainer.getHeight();

			setCropLeft(tempLeft);
			setCropTop(tempTop);
			setCropWidth(tempWidth);
			setCropHeight(tempHeight);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}

		if (captureHandler == null) {
			captureHandler = new CaptureActivityHandler(this);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	public Handler getCaptureHandler() {
		return captureHandler;
	}

	/**
	 * Builds the player once, and only when beeps are on. If the raw resource fails to load, the
	 * player goes back to null and playBeepAndVibrate plays no sound.
	 */
	private void initBeep() {
		if (playBeep && beepPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			beepPlayer = new MediaPlayer();
			beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			beepPlayer.setOnCompletionListener(completionListener);
			AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
			try {
				beepPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				file.close();
				beepPlayer.setVolume(0.5f, 0.5f);
				beepPlayer.prepare();
			} catch (IOException e) {
				beepPlayer = null;
			}
		}
	}

	private final MediaPlayer.OnCompletionListener completionListener 
		= new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Rewinds after each play so the next start plays the beep from the beginning.
			mediaPlayer.seekTo(0);
		}
	};

	private void playBeepAndVibrate() {
		if (playBeep && beepPlayer != null) {
			beepPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			// vibrate is set true in every onResume and never cleared, so each decode vibrates for
			// 200 ms.
			vibrator.vibrate(200);
		}
	}

	@Override
	protected void onRequestSuccess(int requestType, String result) {
		
	}

	@Override
	protected void onRequestFailure(int requestType, String errorCode) {
		
	}

	@Override
	protected void onRequestFinish(int requestType) {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.off_qr_activity:
			finish();
			break;
		case R.id.on_light_qr_activity:
			
			// 处理点击事件
			toggleLight();
			
			break;

		default:
			break;
		}
	}
}
