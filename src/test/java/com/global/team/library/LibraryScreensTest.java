/*
 * Runs the library's own screens under Robolectric: the photo taker, the image viewer and the
 * network diagnosis page. Native graphics mode makes bitmaps really encode and decode, which the
 * photo test needs to read back the saved image's size. Each test builds the screen from an intent
 * and drives it through clicks or direct callbacks. It then checks the result code, the returned
 * extras or what is shown.
 */
package com.global.team.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.TextView;

import com.albetor.sdk.proxy.MaaDiagnoseActivity;
import com.global.team.library.utils.camera.CameraTakerActivity;
import com.global.team.library.utils.camera.CameraView;
import com.global.team.library.utils.imgviewer.ImageViewerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;

/** The library's own screens: taking a photo, viewing images, the network diagnosis. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BasicFrameTest.App.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryScreensTest {

    @Test
    public void photoIsSavedPortraitAndReturnedOnConfirm() throws Exception {
        // The shots folder is not created by the test, so saving must create it.
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shots/shot.jpg");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraTakerActivity.class)
                .putExtra("outputPath", out.getAbsolutePath());
        CameraTakerActivity activity = Robolectric.buildActivity(CameraTakerActivity.class, intent).setup().get();
        CameraView cameraView = activity.findViewById(R.id.camera_tacker);
        // There is no real camera surface under Robolectric, so the surface callback is called by
        // hand.
        cameraView.surfaceCreated(cameraView.getHolder());

        activity.findViewById(R.id.btn_take).performClick();
        // A 40 by 20 landscape JPEG is passed in as if the camera had just taken it.
        Bitmap landscape = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        landscape.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        cameraView.onPictureTaken(jpeg.toByteArray(), null);

        // After a picture, the confirm view appears.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_right).getVisibility());
        byte[] bytes = java.nio.file.Files.readAllBytes(out.toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(20, saved.getWidth());
        // The saved image is 20 wide and 40 high: the landscape shot was turned to portrait before
        // writing.
        assertEquals(40, saved.getHeight());

        activity.findViewById(R.id.tv_right).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Confirming returns the same output path the caller supplied.
        assertEquals(out.getAbsolutePath(), shadowOf(activity).getResultIntent().getStringExtra("outputPath"));
    }

    @Test
    public void withoutCameraTheCaptureIsCancelled() {
        // The screen starts with no extras and no surface created, so a take press finishes it as
        // cancelled.
        CameraTakerActivity activity = Robolectric.buildActivity(CameraTakerActivity.class).setup().get();
        activity.findViewById(R.id.btn_take).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void viewerOpensAtTheGivenImageAndCountsPages() {
        String[] paths = {"/sdcard/a.jpg", "/sdcard/b.jpg", "/sdcard/c.jpg"};
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Index 7 is past the three paths, and the pager opens on index 2, the last page.
        ImageViewerActivity.start(caller, paths, 7);
        Intent started = shadowOf(caller).getNextStartedActivity();
        ActivityController<ImageViewerActivity> controller = Robolectric.buildActivity(ImageViewerActivity.class, started).setup();
        ImageViewerActivity activity = controller.get();
        android.support.v4.view.ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(0);
        // The indicator shows the one-based page over the total.
        assertEquals("1/3", ((TextView) activity.findViewById(R.id.indicator)).getText().toString());

        // Without paths, the viewer finishes at once.
        ImageViewerActivity empty = Robolectric.buildActivity(ImageViewerActivity.class).setup().get();
        assertTrue(empty.isFinishing());
    }

    @Test
    public void diagnosisShowsItsReportWhenAllStepsAreDone() throws Exception {
        MaaDiagnoseActivity activity = Robolectric.buildActivity(MaaDiagnoseActivity.class).setup().get();
        // Polls up to 100 rounds of 50 ms, about five seconds. Each round sleeps real time and
        // then runs posted main-thread work, until the completion toast appears.
        for (int i = 0; i < 100 && !"检测完成".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertEquals("检测完成", ShadowToast.getTextOfLatestToast());
        // The report's web view is found under id 100, which the activity gives it.
        android.webkit.WebView webView = activity.findViewById(100);
        // A non-empty page loaded with a base URL means the report was written.
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.length() > 0);
    }
}
