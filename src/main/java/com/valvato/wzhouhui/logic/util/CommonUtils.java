/*
 * Static Android helpers used across the app, with no instances and almost no shared state. They
 * cover image capture, picking, cropping and cache eviction; routing of numeric link types to
 * screens; login gating; phone-number and Chinese-text checks; keyboard and screen metrics; and
 * duration formatting. The camera, gallery and crop helpers only start activities for a result.
 * The caller must later pass the returned Intent to saveCapturedPhoto or getPickedImagePath in
 * onActivityResult. The only cached value is the screen width held in a static field.
 */
package com.valvato.wzhouhui.logic.util;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.valvato.wzhouhui.MainActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.config.AppConfig;
import com.valvato.wzhouhui.logic.widget.SelectedPhotos;
import com.valvato.wzhouhui.activity.GoodsDetailsActivity;
import com.valvato.wzhouhui.model.category.activity.BrandZoneActivity;
import com.valvato.wzhouhui.model.category.activity.GoodsListActivity;
import com.valvato.wzhouhui.model.category.activity.ThemeHomeActivity;
import com.valvato.wzhouhui.model.home.activity.SanRenBuyActivity;
import com.valvato.wzhouhui.activity.WebViewActivity;
import com.valvato.wzhouhui.modelPersonal.LoginManager;
import com.valvato.wzhouhui.activity.LoginActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {

	/**
	 * 清除GC上的图片缓存
	 */
	public static void evictImageCaches(){
		//清除所有选中图片缓存
		ArrayList<Uri> selectedUriList = SelectedPhotos.getSelectedUris();
		// The selected URIs are evicted one by one before the whole memory cache is cleared. A
		// null list skips the loop.
		if(null != selectedUriList){
			for(Uri uri : selectedUriList){
				Fresco.getImagePipeline().evictFromMemoryCache(uri);
			}
		}
		
		//清除所有经过缓存的ImageRequest
		Fresco.getImagePipeline().clearMemoryCaches();
		
		//调用系统GC
		System.gc();
	}
	
	/**
	 * Recurses into subdirectories and deletes only regular files. The directories themselves,
	 * including dir, are left in place as empty folders. A null, missing or non-directory argument
	 * does nothing.
	 */
	public static void deleteDirectory(File dir){
		if(dir != null && dir.exists() && dir.isDirectory()){
			File[] files = dir.listFiles();
			if(files != null && files.length != 0){
				for(File file : files){
					if(file.isFile()){
						file.delete();
					}else if(file.isDirectory()){
						deleteDirectory(file);
					}
				}
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	public static void copyToClipboard(Context context, String text) {
		ClipboardManager clipboard = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(text);
	}
	
	public static void pickImageFromGallery(Activity activity, int requestCode) {
		Intent i = new Intent(Intent.ACTION_PICK, null);
		i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		activity.startActivityForResult(i, requestCode);
	}
	
	/**
	 * Any exception from starting the camera, for example when no app handles
	 * ACTION_IMAGE_CAPTURE, is printed and ignored, so the caller gets no result callback.
	 */
	public static void takePhoto(Activity activity, int requestCode) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			activity.startActivityForResult(intent, requestCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null with a toast when external storage is not mounted. This must be called with the
	 * Intent returned by the camera started via takePhoto.
	 */
	public static String saveCapturedPhoto(Activity activity, Intent data) {
		DebugLog.logValue("afterTakePicture 1111");
		
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Toast.makeText(activity, R.string.nosd, Toast.LENGTH_SHORT).show();
			return null;
		}

		DebugLog.logValue("afterTakePicture 2");
		
		// A name based on the current millisecond means two captures in the same millisecond would
		// write to the same file.
		String fileName = System.currentTimeMillis() + ".png";

		File dir = new File(AppConfig.storageDir, "imgTaken");
		dir.mkdirs();
		File file = new File(dir, fileName);
		FileOutputStream fos = null;
		
		DebugLog.logValue("afterTakePicture 3");
		
		try {
			// Reads the bitmap from the result's "data" extra. Any failure here or while writing,
			// including a missing extra, falls to the outer catch, and the method then reports by
			// file state alone.
			Bitmap bitmap = (Bitmap) data.getExtras().get("data");
			
			DebugLog.logValue("afterTakePicture 4");
			
			try {
				if (BitmapUtils.isRecycled(bitmap)) {
					return null;
				}
				fos = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				
				DebugLog.logValue("afterTakePicture 5");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				
				DebugLog.logValue("afterTakePicture 6");
			} finally {
				DebugLog.logValue("afterTakePicture 7");
				
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
			
			DebugLog.logValue("afterTakePicture 8");
		}

		DebugLog.logValue("afterTakePicture 9");
		
		// Success is judged only by a non-empty file on disk, so a partly written file larger than
		// zero bytes still counts.
		if (file.exists() && file.length() > 0){
			return file.getAbsolutePath();
		}else{
			DebugLog.logValue("afterTakePicture 0");
			return null;
		}
	}
	
	public static String getPickedImagePath(Activity activity, Intent data) {
		if (data == null || data.getData() == null) {
			DebugLog.logValue("afterChosePicture error0");
			return null;
		}
		
		String chosePicturePath = data.getData().toString().replace("file://", "");
		if(new File(chosePicturePath).exists()){
			return chosePicturePath;
		}else{
			DebugLog.logValue("afterChosePicture intent:" + data);
			
			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			// For content URIs, the file path is read from the DATA column of the first row. A
			// null or empty cursor gives a toast and null.
			Cursor cursor = activity.managedQuery(data.getData(),
					filePathColumn, null, null, null);

			if (cursor == null || cursor.getCount() == 0) {
				DebugLog.logValue("afterChosePicture error1");
				Toast.makeText(activity, R.string.nullimg, Toast.LENGTH_SHORT)
						.show();
				return null;
			}

			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();

			String img_path = cursor.getString(column_index);			
			if (img_path != null) {
				// 给路径加上 file:// 协议后再解析
				Uri uri =  Uri.fromFile(new File(img_path));
				if ( Uri.parse(uri.toString())!= null) {   
					String chostPic = uri.toString().replace("file://", "");
					
					try {
						chostPic = URLDecoder.decode(chostPic,"UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					
					if(new File(chostPic).exists()){
						return chostPic;
					}
				}
			} else {
				DebugLog.logValue("afterChosePicture error2");
				Toast.makeText(activity, R.string.nullimg, Toast.LENGTH_SHORT).show();
			}
		}
		
		return null;
	}
	
	/**
	 * Fetches the URL after it passes through ApiUrls.resolve and decodes the stream. Any error is
	 * printed and null is returned. Null also results when the bytes are not a decodable image.
	 */
	public static Bitmap downloadBitmap(String pictureUrl) {
		Bitmap bitmapRet = null;
		InputStream is = null;

		try {
			URL url = new URL(com.valvato.wzhouhui.logic.api.ApiUrls.resolve(pictureUrl));
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			is = connection.getInputStream();
			bitmapRet = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return bitmapRet;
	}
	
	
	public static void openLink(Context context, int linkType, String name, String linkUrl) {
		handleLinkType(context, linkType, name, linkUrl, null);
	}

	/**
	 * Nothing happens when linkUrl is null, and types outside 1–8 are ignored. A null name falls
	 * back to the app name, which is used only as the web page title. Type 1 opens a web view
	 * unless the URL is empty or starts with "#". Types 2 and 5 open a goods list with mode "1" or
	 * "2". Type 5 goes to the brand zone instead when brandId is non-empty. Type 3 opens a theme
	 * page and type 4 opens goods details. Type 6 passes linkUrl as a later list argument. Type 7
	 * opens the three-person-buy screen, and type 8 switches the live main activity to its
	 * category view.
	 */
	public static void handleLinkType(Context context, int linkType, String name, String linkUrl, String brandId){
		if (linkUrl != null) {
			if(name == null){
				name = context.getString(R.string.app_name);
			}
			if (linkType == 1) {
				
				if (!TextUtils.isEmpty(linkUrl) && !"#".equals(linkUrl) && !linkUrl.startsWith("#")) {
					Intent intent = new Intent(context, WebViewActivity.class);
					intent.putExtra("title", name);
					intent.putExtra("url", linkUrl);
					context.startActivity(intent);
				}
			}else if (linkType == 2){
				GoodsListActivity.start(context, null, linkUrl, "1", null, null);
			}else if (linkType == 3){
				Intent intent = new Intent(context, ThemeHomeActivity.class);
				intent.putExtra("zhutiguanID", linkUrl);
				context.startActivity(intent);
			}else if (linkType == 4) {
				Intent intent = new Intent(context, GoodsDetailsActivity.class);
				intent.putExtra("goodsId", linkUrl);
				context.startActivity(intent);
			}else if (linkType == 5) {
				if(!TextUtils.isEmpty(brandId)){
					Intent intent = new Intent(context, BrandZoneActivity.class);
					intent.putExtra("brandId", brandId);
					context.startActivity(intent);
				}else{
					GoodsListActivity.start(context, null, linkUrl, "2", null, null);
				}
			}else if (linkType == 6) {
				GoodsListActivity.start(context, null, null, null, linkUrl, null);
			}else if (linkType == 7) {
				Intent intent = new Intent(context, SanRenBuyActivity.class);
				context.startActivity(intent);
			}else if (linkType == 8) {
				MainActivity mainActivity = ActivityStack.getMainActivity();
				if(mainActivity != null && !mainActivity.isFinishing()){
					mainActivity.openCategory();
				}
			}
		}
	}
	
	/**
	 * Returns false after launching the login screen when no user is logged in. The caller should
	 * then stop the action it was guarding.
	 */
	public static boolean checkLoggedIn(Context ctx) {
		boolean loggedIn = true;

		if (!LoginManager.getInstance().isLoggedIn()) {
			Intent intent = new Intent(ctx, LoginActivity.class);
			ctx.startActivity(intent);
			loggedIn = false;
		}

		return loggedIn;
	}

	
	
	public static boolean isValidPhoneNumber(String phoneNum){
		// Accepts a string only if one whole pattern matches. For example, "13812345678" (11
		// digits) passes the first pattern, "1412345" passes the second (7 digits), and
		// "88812345678" passes the last. Null or empty input is rejected.
		if (!TextUtils.isEmpty(phoneNum) && 
				(phoneNum.matches("[1][34578]\\d{9}") ||//1开头，第二位34578，剩下9位都是0~9之间的字符
				phoneNum.matches("[1][4]\\d{5,7}") ||//1开头，第二位4，剩下5~7位都是0~9之间的字符
				phoneNum.matches("[1][7]\\d{6,8}")||//1开头，第二位7，剩下6~8位都是0~9之间的字符
				phoneNum.matches("888\\d{8}")//888开头，剩下8位都是0~9之间的字符
				
		)){
			return true;
		}else{
			return false;
		}
	}
	
	//检验字符串中是否含有中文[\u4e00-\u9fa5]，在这个范围的都是汉字
	public static boolean containsChinese(String str){
		// Returns true on the first CJK character in the given range. A null str would throw from
		// matcher.
		Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
		Matcher m = p.matcher(str);
		return m.find();
	}
	
	/**
	 * Returns true only when the hash of the lower-cased input comes back empty. Empty input, a
	 * non-empty hash or a ParseException all return false.
	 */
	public static boolean isEmptyAfterHash(String input){
		if(!TextUtils.isEmpty(input)){
			try {
				String hashedViaMD5 = HashUtils.hash(input.toLowerCase());
				if(TextUtils.isEmpty(hashedViaMD5)){
					return true;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		return false;
	}
	
	/** 
	 * 打开系统截图工具 
	 */  
	public static void startPhotoCrop(Activity activity, Uri uri, int reqCode) {  
	    DebugLog.logValue("startPhotoZoom:"+uri);
	    // With "return-data" set, the cropped 100x100 bitmap comes back in the result Intent's
	    // extras rather than in a file.
	    Intent intent = new Intent("com.android.camera.action.CROP");  
	    intent.setDataAndType(uri, "image/*");  
	    // 下面这个crop=true是设置在开启的Intent中设置显示的view可以剪切  
	    intent.putExtra("crop", "true");  

	    // aspectX aspectY 是宽高的比例，这里设置正方形
	    intent.putExtra("aspectX", 1);  
	    intent.putExtra("aspectY", 1);  

	    // outputX,outputY 是剪切的图片的宽高
	    intent.putExtra("outputX", 100);  
	    intent.putExtra("outputY", 100);  
	    intent.putExtra("return-data", true);  
	    activity.startActivityForResult(intent, reqCode);  
	}  
	
	/**
	 * The crop is written to cropedFile as JPEG through EXTRA_OUTPUT, at width x height with a 1:1
	 * selection box. The result Intent therefore carries no bitmap.
	 */
	public static void cropImageToFile(Activity activity, File imgPhoto, File cropedFile, int width, int height, int reqCode) { 
		//原文件中的图片，最终裁剪后的图片（裁剪比例、裁剪图片大小，压缩图片格式）
		Intent intent = new Intent("com.android.camera.action.CROP")
		.setDataAndType(Uri.fromFile(imgPhoto), "image/*")
		.putExtra("crop", "true")
		.putExtra("aspectX", 1)
		.putExtra("aspectY", 1)
		.putExtra("outputX", width)
		.putExtra("outputY", height)
		.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropedFile))  
		.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());  

		activity.startActivityForResult(intent, reqCode);  
	}  
	
	public static boolean hasStoragePermission(final Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        }
        return true;
    }
	
	public static void requestStoragePermission(final Activity activity,
			boolean goToSettingIfDenied, int requestId) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
		}
	}
    
	/**
	 * 检查网络连接
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network, as in airplane mode, counts as disconnected.
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		boolean isConnected = activeNetInfo != null
				&& activeNetInfo.isConnected();
		
		if (isConnected)
			DebugLog.logValue("Network connnected...");
		else
			DebugLog.logValue("Network disconnected...");

		return isConnected;
	}
	
	/**
	 * 退出应用程序
	 * 
	 * @param shouldKill
	 */
	public static void exitApp(boolean shouldKill) {
		// Finishes every activity tracked by ActivityStack first. The process is killed only when
		// shouldKill is true and the device runs API 21 or above. Otherwise the process stays
		// alive with no activities.
		ActivityStack.finishAll();
		
		if (shouldKill && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// 杀死该应用进程
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}
	}

	/**
	 * dip换算成px
	 * 
	 * @param context
	 * @param dip
	 * @return px
	 */
	public static int dipToPx(Context context, float dip) {
		// Multiplies by display density and adds 0.5 before truncating, which rounds to the
		// nearest pixel for positive values. For example, 10.3dip at density 2.0 gives 20.6 + 0.5
		// = 21.1, so 21.
		final float scale = context.getResources().getDisplayMetrics().density;
		int px = (int) (dip * scale + 0.5f);
		return px;
	}
	
	/**
	 * 获取屏幕宽度
	 * 
	 * @param activity
	 * @return 屏幕宽度（单位px）
	 */
	@SuppressWarnings("deprecation")
	public static int getScreenWidth(Activity activity) {
		int width;

		width = activity.getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();

		return width;
	}

	/**
	 * 获取屏幕高度
	 * 
	 * @param activity
	 * @return 屏幕高度（单位px）
	 */
	@SuppressWarnings("deprecation")
	public static int getScreenHeight(Activity activity) {
		return activity.getWindow().getWindowManager().getDefaultDisplay()
				.getHeight();
	}
	
	/**
	 * 获取可视区域高度
	 * 
	 * @param activity
	 * @return 可视区域高度
	 */
	public static int getContentHeight(Activity activity) {
		// Uses the drawing rectangle of the content view, so the height excludes the status bar
		// and title area that lie outside that view.
		Rect rectangle = new Rect();
		Window window = activity.getWindow();
		window.findViewById(Window.ID_ANDROID_CONTENT).getDrawingRect(
				rectangle);

		return rectangle.height();
	}

	/**
	 * A value of 0 means not yet measured. After the first call, the width is kept for the life of
	 * the process and is not refreshed on rotation.
	 */
	static int cachedScreenWidth = 0;
	private static int cachedScreenHeight = 0;
	public static int getCachedScreenWidth(Context context) {
		if (cachedScreenWidth == 0) {
			WindowManager wm = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();

			Point point = new Point();
			display.getSize(point);
			cachedScreenWidth = point.x;
		}

		return cachedScreenWidth;
	}
	
	/**
	 * Makes two attempts and reports true if either one hid the keyboard. The first uses the
	 * focused view's window token, and its exceptions, such as when nothing has focus, are
	 * swallowed. The second runs only if the input method is active and funcView is given.
	 */
	public static boolean hideKeyboard(Activity activity, View funcView) {
		boolean isKeyboardHidden = false;

		if (activity != null) {
			try {
				InputMethodManager imm = (InputMethodManager) activity
						.getSystemService(Activity.INPUT_METHOD_SERVICE);
				isKeyboardHidden = imm.hideSoftInputFromWindow(activity
						.getCurrentFocus().getApplicationWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			} catch (Throwable t) {
			}

			try {
				InputMethodManager imm2 = (InputMethodManager) activity
						.getSystemService(Activity.INPUT_METHOD_SERVICE);
				if (imm2.isActive() && funcView != null) {
					isKeyboardHidden = imm2.hideSoftInputFromWindow(
							funcView.getApplicationWindowToken(),
							InputMethodManager.RESULT_UNCHANGED_SHOWN) || isKeyboardHidden;
				}
			} catch (Throwable t) {
			}
		}

		return isKeyboardHidden;
	}
	
	/**
	 * Returns false for a null context or on any exception.
	 */
	public static boolean isKeyboardActive(Context ctx) {
		boolean isKeyboardActive = false;

		try {
			if (ctx != null) {
				InputMethodManager imm = (InputMethodManager) ctx
						.getSystemService(Activity.INPUT_METHOD_SERVICE);
				isKeyboardActive = imm.isActive();
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}

		return isKeyboardActive;
	}
	
	public static void showKeyboard(Context ctx, View view) {
		try {
			if ((null != view) && (null != ctx)) {
				InputMethodManager imm = ((InputMethodManager) ctx
						.getSystemService(Context.INPUT_METHOD_SERVICE));
				imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	/**
	 * 获取设备号
	 * 
	 * @param context
	 * @return 设备号
	 */
	public static String getDeviceId2(Context context) {
		// Any failure, or a null or empty id, is normalised to "", so callers never get null.
		String deviceId = null;

		try {
			deviceId = ((TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (TextUtils.isEmpty(deviceId)) {
			deviceId = "";
		}

		return deviceId;
	}
	
	
	 /**
	 * 将毫秒数拆分为天、时、分、秒
	 * @param duration
	 */
	 public static String[] splitDurationParts(long duration){
		   // Each unit is taken from what remains after the larger units. For example, 90061000 ms
		   // is 1 day (86400000), leaving 3661000, which is 1 hour, then 61000, which is 1 minute,
		   // then 1000, which is 1 second. The result is {"1","01","01","01"}. Hours, minutes and
		   // seconds are padded to two digits, and any negative unit becomes "00", or "0" for
		   // days.
		   long day = duration / (24 * 60 * 60 * 1000);  
	        long hour = (duration - day * (24 * 60 * 60 * 1000)) / (60 * 60 * 1000);  
	        long min = ((duration - day * (24 * 60 * 60 * 1000) - hour * (60 * 60 * 1000)) / (60 * 1000));  
	        long second = (duration - day * (24 * 60 * 60 * 1000) - hour * (60 * 60 * 1000) - min * (60 * 1000))/1000;  
	        
	        String[] timeStr = new String[4];
	        timeStr[0] = (day < 0 ? 0:day)+"";
	        timeStr[1] = hour < 0?"00":hour+"";
	        timeStr[1] = timeStr[1].length() < 2 ? "0"+timeStr[1] : timeStr[1];
	        timeStr[2] = min < 0?"00":min+"";
	        timeStr[2] = timeStr[2].length() < 2 ? "0"+timeStr[2] : timeStr[2];
	        timeStr[3] = second < 0?"00":second+"";
	        timeStr[3] = timeStr[3].length() < 2 ? "0"+timeStr[3] : timeStr[3];

	        return timeStr;
	}
	 
	 /**
	 * 将毫秒数格式化为 时:分:秒
	 * @param duration
	 */
	 public static String formatDuration(long duration){
	        // Hours are not wrapped into days and are not capped at two digits. For example,
	        // 3723000 ms gives "01:02:03", and 100 hours gives "100:00:00".
	        long h = duration / (60 * 60 * 1000);  
	        long m = (duration % (60 * 60 * 1000) / (60 * 1000));  
	        long s = duration % (60 * 60 * 1000) % (60 * 1000) / 1000;  

	        String hh = h+"";
	        hh = hh.length()<2?"0"+hh:hh;
	        String mm = m+"";
	        mm = mm.length()<2?"0"+mm:mm;
	        String ss = s+"";
	        ss = ss.length()<2?"0"+ss:ss;
	        
	   return hh+":"+mm+":"+ss;
	}
	 
	 public static String formatDurationWithTenths(long duration){
		 // Negative input is clamped to 0 here, so it gives "00:00:00:0".
		 duration = duration < 0 ? 0 : duration;
		 
		 long h = duration / (60 * 60 * 1000);  
		 long m = (duration % (60 * 60 * 1000) / (60 * 1000));  
		 long s = duration % (60 * 60 * 1000) % (60 * 1000) / 1000;
		 // Keeps one tenth-of-second digit by truncation. For example, 3723450 ms gives 450 * 10 /
		 // 1000 = 4, so "01:02:03:4".
		 long tenth =  duration % 1000 * 10 / 1000;  
		 
		 String hh = h+"";
		 hh = hh.length()<2?"0"+hh:hh;
		 String mm = m+"";
		 mm = mm.length()<2?"0"+mm:mm;
		 String ss = s+"";
		 ss = ss.length()<2?"0"+ss:ss;
		 
		 return hh+":"+mm+":"+ss+":"+tenth;
	 }
	 
	public static boolean isInTimeRange(String startTime, String endTime, String is_soneout, long currentTime){
		boolean result = false;
		try{
			// 秒转毫秒，并加上 8 小时偏移
			long startTimeLong = Long.valueOf(startTime) * 1000 + 28800000;
			long endTimeLong = Long.valueOf(endTime) * 1000 + 28800000;
			Double is_soneout_bool = Double.valueOf(is_soneout);
			
			// Both bounds are exclusive, and is_soneout must parse to a number above 0. Any parse
			// failure or null argument is caught and gives false.
			if(startTimeLong < currentTime && currentTime < endTimeLong && is_soneout_bool > 0){
				result = true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return result;
	}
}
