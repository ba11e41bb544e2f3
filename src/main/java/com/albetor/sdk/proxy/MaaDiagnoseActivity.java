/*
 * Runs a device diagnosis and shows its report in a full-screen WebView, and can save the page as
 * screenshots in the photo gallery. DiagnoseManager listener callbacks are posted as messages to
 * ActivityHandler, which passes them to dispatchMessage on the main thread. For each result,
 * updateReport either pushes a progress percentage into the page's JavaScript or renders
 * ReportBuilder HTML for the steps reported so far. When the page navigates to a URL containing
 * auto_capture, capturePicture deletes the images saved last time, draws the window screen by
 * screen into bitmaps, and queues each one to the single-thread executor. There BitmapSaver
 * inserts each bitmap into MediaStore and records its URI in preferences, and a last task on the
 * same executor posts a success or failure toast message.
 */
package com.albetor.sdk.proxy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.albetor.sdk.log.Logger;
import com.albetor.sdk.core.diagnose.DiagnoseListener;
import com.albetor.sdk.core.diagnose.DiagnoseManager;
import com.albetor.sdk.core.diagnose.DiagnoseResult;
import com.albetor.sdk.core.diagnose.DiagnoseTask;
import com.albetor.sdk.core.diagnose.ReportBuilder;
import com.albetor.sdk.util.DeviceInfo;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MaaDiagnoseActivity extends Activity {

    private static final String TAG = "MaaDiagnoseActivity";

    /**
     * Handle returned by DiagnoseManager.start, kept so onDestroy can cancel the running
     * diagnosis.
     */
    private DiagnoseTask diagnoser;

    private WebView webView;

    // One thread, so the capture result is sent after the gallery writes queued before it.
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Set by BitmapSaver on the executor thread when a gallery insert returns null, then read and
     * cleared by the result task that capturePicture queues after the saves.
     */
    volatile boolean saveFailed;

    /**
     * Created in setupWebView before DiagnoseManager.start is called, so it exists by the time
     * listener callbacks or the WebViewClient post to it.
     */
    ActivityHandler handler;
    boolean finished = false;

    private static final int MSG_STEP_1 = 10;
    private static final int MSG_STEP_2 = 40;
    private static final int MSG_STEP_4 = 90;

    private static final int MSG_ALL_DONE = 100;

    private static final int MSG_CAPTURE_PICTURE = 200;
    private static final int MSG_CAPTURE_OK = 201;
    private static final int MSG_CAPTURE_FAIL = 202;

    // Bit set of the diagnosis steps already reported; 0x0F means all done
    private int flags = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupWebView();

        // Each callback only posts its result to handler, so updateReport runs on the main thread
        // that owns the WebView, whichever thread the callback arrives on.
        diagnoser = DiagnoseManager.start(this, new DiagnoseListener() {
            @Override
            public void onStep2(DiagnoseResult diag) {
                handler.obtainMessage(MSG_STEP_2, diag).sendToTarget();
            }

            @Override
            public void onStep4(DiagnoseResult diag) {
                handler.obtainMessage(MSG_STEP_4, diag).sendToTarget();
            }

            @Override
            public void onAllDone(DiagnoseResult diag) {
                handler.obtainMessage(MSG_ALL_DONE, diag).sendToTarget();
            }

            @Override
            public void onStep1(DiagnoseResult diag) {
                handler.obtainMessage(MSG_STEP_1, diag).sendToTarget();
            }
        });
    }

    private void setupWebView() {
        //创建WebView
        webView = new WebView(getApplicationContext());

        WebSettings settings = webView.getSettings();
        //不缓存
        settings.setAppCacheEnabled(false);
        //不使用缓存
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //启用DOM sorage API功能
        settings.setDomStorageEnabled(true);
        //启用javascript
        settings.setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true for every URL keeps the WebView on the report page, and a URL
                // containing auto_capture also triggers capturePicture through the handler.
                if (url != null && url.contains(actionOfAutoCapture)) {
                    Logger.debug(TAG, "capturePicture");
                    handler.obtainMessage(MSG_CAPTURE_PICTURE).sendToTarget();
                }

                return true;
            }
        });

        webView.setId(100);
        webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(webView);
        webView.requestFocusFromTouch();

        //创建Handler用于在主线程中处理UI组件
        handler = new ActivityHandler(this);
    }

    @Override
    public void onDestroy() {
        // diagnoser is null only if start returned null, in which case there is nothing to cancel.
        if (diagnoser != null) {
            Logger.debug(TAG, "diagnosis cancel");
            diagnoser.cancel();
        }

        super.onDestroy();
    }

    static final class ActivityHandler extends Handler {
        /**
         * A weak reference means queued messages do not keep a destroyed activity alive, and
         * handleMessage drops them once the activity has been collected.
         */
        private final WeakReference<MaaDiagnoseActivity> activityRef;

        public ActivityHandler(MaaDiagnoseActivity activity) {
            activityRef = new WeakReference<MaaDiagnoseActivity>(activity);
        }

        @Override
        public final void handleMessage(Message msg) {
            MaaDiagnoseActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.dispatchMessage(msg);
        }
    }

    private void dispatchMessage(Message msg) {
        // Codes not listed here are ignored.
        switch (msg.what) {
            case MSG_STEP_1:
                updateReport((DiagnoseResult) msg.obj, 0x01);
                return;

            case MSG_STEP_2:
                updateReport((DiagnoseResult) msg.obj, 0x02);
                return;

            case MSG_STEP_4:
                updateReport((DiagnoseResult) msg.obj, 0x04);
                return;

            case MSG_ALL_DONE:
                // ALL_DONE passes 0x0F, which marks every step bit at once and makes later step
                // messages return early in updateReport.
                updateReport((DiagnoseResult) msg.obj, 0x0F);
                return;

            case MSG_CAPTURE_PICTURE:
                capturePicture();
                return;

            case MSG_CAPTURE_OK:
                Toast.makeText(this,
                        "截屏成功，保存在手机相册",
                        Toast.LENGTH_LONG).show();
                return;

            case MSG_CAPTURE_FAIL:
                Toast.makeText(this,
                        "截屏失败",
                        Toast.LENGTH_LONG).show();
                return;
        }
    }

    private void updateReport(DiagnoseResult diag, int step) {
        // The first step replaces the empty set, results after 0x0F are ignored, and otherwise the
        // step bit is ORed in; for example, step 1 then step 4 gives 0x05.
        if (flags == 0x00) {
            flags = step;
        } else if (flags == 0x0F) {
            return;
        } else {
            flags |= step;
        }

        // 检测未完成，在过程中显示进度
        if (step == 0x04 && diag.stage4Done < diag.stage4Total) {
            String percent = String.valueOf(10 + 50 * diag.stage4Done / diag.stage4Total);
            webView.loadUrl("javascript:showLoadHint('"+percent+"')");
            return;
        } else if (step == 0x02 && diag.stage2Done < diag.stage2Total) {
            String percent = String.valueOf(60 + 40 * diag.stage2Done / diag.stage2Total);
            webView.loadUrl("javascript:showLoadHint('"+percent+"')");
            return;
        }

        // Reached for steps 1 and ALL_DONE and when stage 2 or 4 is complete; the asset page is
        // used as the base URL so relative references in the report HTML resolve against the app's
        // assets.
        String report = new ReportBuilder(this, diag).build(flags);
        webView.loadDataWithBaseURL("file:///android_asset/diagnose_report.html", report, "text/html", "UTF-8", null);

        if (flags == 0x0f) {
            finished = true;
            Toast.makeText(this, "检测完成", Toast.LENGTH_LONG).show();
        }
    }

    private static final String actionOfAutoCapture = "auto_capture";

    private void capturePicture() {
        Logger.debug(TAG, "capturePicture");
        deleteSavedPictures();

        // y tracks the top of the next screen: with a height of 1000 and content of 2500, shots
        // are taken at 0, 1000 and 2000, then y reaches 3000 and the loop stops.
        int y = 0;
        int height = webView.getHeight();

        // getContentHeight is in CSS pixels, so it is scaled to screen pixels before being
        // compared with y.
        int contentHeight = (int) Math.floor(webView.getContentHeight() * webView.getScale());

        String deviceId = DeviceInfo.getDeviceId(this);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US);
        boolean saved = true;

        // Capture the page screen by screen, at most 10 shots
        for (int i = 0; i < 10; i++) {
            String now = sdf.format(new Date(System.currentTimeMillis()));
            String filename = String.format(Locale.US, "Maa-%s_%s_%d.jpg", now, deviceId, i);
            Logger.debug(TAG, "capture filename: %s", filename);
            // saved stays true only if every bitmap was drawn and queued; the gallery inserts run
            // later and report their failures through saveFailed instead.
            saved &= saveScreenshot(filename);
            y += height;
            if (y < contentHeight) {
                webView.scrollTo(0, y);
            } else {
                break;
            }
        }

        webView.scrollTo(0, 0);
        final boolean captured = saved;
        // Queued after every BitmapSaver task on the single thread, so it runs once they have
        // finished and sees their saveFailed writes, then clears the flag for the next capture.
        executor.execute(new Runnable() {
            public void run() {
                handler.obtainMessage(captured && !saveFailed ? MSG_CAPTURE_OK : MSG_CAPTURE_FAIL).sendToTarget();
                saveFailed = false;
            }
        });
    }

    private boolean saveScreenshot(String filename) {
        try {
            Bitmap bitmap = captureBitmap();
            if (bitmap != null) {
                // The bitmap now belongs to BitmapSaver, which recycles it after saving.
                executor.execute(new BitmapSaver(this, bitmap, filename));
                return true;
            }
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
        }
        return false;
    }

    private Bitmap captureBitmap() {
        Bitmap bitmap = null;
        try {
            final View decorView = getWindow().getDecorView();
            // The bitmap is sized to the whole window, so each shot holds everything the decor
            // view draws, not only the WebView.
            bitmap = Bitmap.createBitmap(decorView.getWidth(), decorView.getHeight(), Bitmap.Config.ARGB_8888);
            if (bitmap == null) {
                return null;
            }

            Canvas canvas = new Canvas(bitmap);
            decorView.draw(canvas);
            return bitmap;
        } catch (Exception e) {
            // Frees the pixel memory if drawing threw after allocation.
            if (bitmap != null) {
                bitmap.recycle();
            }
            return null;
        }
    }

    private void deleteSavedPictures() {
        Preferences prefs = PrefsHelper.getPreferences(this);
        // Holds the semicolon-joined content URIs that savePicUri appended during the previous
        // capture.
        String picUris = prefs.getString("picUris", "");
        if (picUris.equals("")) {
            return;
        }

        String[] uris = picUris.split(";");
        if (uris == null) {
            return;
        }

        for (String uri : uris) {
            Logger.debug(TAG, "Del picture: %s", uri);
            try {
                // A failing URI is skipped so the rest are still tried, and the stored list is
                // cleared afterwards either way.
                int count = getContentResolver().delete(Uri.parse(uri), null, null);
                Logger.debug(TAG, "Del %s %s", uri, count == 1 ? "success" : "fail");
            } catch (Throwable e) {
                // ignore
            }
        }

        prefs.putString("picUris", "");
    }

    static String saveBitmapToGallery(Context context, Bitmap bitmap, String filename) {
        // insertImage returns the new image's content URI as a string, or null when the insert
        // fails.
        String uri = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, filename, "");
        if (uri == null) {
            Logger.debug(TAG, "save picture fail");
            return null;
        }

        // The URI is stored before the path lookup, so the next capture can delete it even if no
        // file path is found.
        savePicUri(context, uri);
        String pathFromUri = getPathFromUri(context, Uri.parse(uri));
        if (pathFromUri != null) {
            Logger.debug(TAG, "save picture path: %s", pathFromUri);
            // Asks the media scanner to index the file behind the new gallery entry.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(pathFromUri))));
        }
        return uri;
    }

    private static void savePicUri(Context context, String uri) {
        Preferences prefs = PrefsHelper.getPreferences(context);
        String picUris = prefs.getString("picUris", "");
        // An empty list takes the URI alone, so the stored string has no leading separator for
        // split to turn into an empty entry.
        if (picUris.equals("")) {
            picUris = uri;
        } else {
            picUris += ";" + uri;
        }

        prefs.putString("picUris", picUris);
    }

    private static String getPathFromUri(Context context, Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            // Reads the file path from the DATA column of the first row.
            cursor.moveToFirst();
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            cursor.close();
            return path;
        }

        return null;
    }

    private static class BitmapSaver implements Runnable {
        private Bitmap bitmap;
        private String filename;
        private Context context;

        BitmapSaver(Context context, Bitmap bitmap, String filename) {
            this.context = context;
            this.bitmap = bitmap;
            this.filename = filename;
        }

        /**
         * Runs on the executor; the finally block recycles the bitmap whether or not the insert
         * succeeded.
         */
        public void run() {
            try {
                String savedAt = saveBitmapToGallery(context, bitmap, filename);
                Logger.debug(TAG, "%s save to %s", filename, savedAt);
                if (savedAt == null && context instanceof MaaDiagnoseActivity) {
                    ((MaaDiagnoseActivity) context).saveFailed = true;
                }
            } catch (Throwable e) {
                // ignore
            } finally {
                bitmap.recycle();
            }
        }
    }
}
