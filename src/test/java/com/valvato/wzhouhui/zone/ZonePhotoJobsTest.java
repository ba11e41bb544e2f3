/*
 * Drives the zone photo flow screen by screen under Robolectric, with no real camera, gallery or
 * GPU. Each helper builds on the one before it: chooser, then crop page, then process page, then
 * goods binding. Each step takes the Intent the last screen started and builds the next activity
 * from it, so a test can begin at the stage it needs. Before each test, a green 400x300 PNG is
 * written and listed by a fake media provider, and the device reports OpenGL ES 2.0. The GPU
 * view's capture is shadowed so that it returns the bitmap GPUImage holds.
 */
package com.valvato.wzhouhui.zone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.global.team.library.utils.camera.CameraTakerActivity;
import com.valvato.wzhouhui.ServerTestBase;
import com.valvato.wzhouhui.MainActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.model.zone.activity.CropPhotoActivity;
import com.valvato.wzhouhui.modelZone.activity.PhotoAddGoodsInfo;
import com.valvato.wzhouhui.modelZone.activity.PhotoProcessActivity;
import com.valvato.wzhouhui.modelZone.activity.UserCameraActivity;
import com.valvato.wzhouhui.modelZone.activity.ZoneRealeseActivity;
import com.valvato.wzhouhui.modelZone.customview.LabelView;
import com.valvato.wzhouhui.modelZone.imagezoom.ImageViewTouch;
import com.valvato.wzhouhui.support.widget.imgselector.MultiImageSelectorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;

/**
 * The zone's photo jobs from the zone tab's photo button: choose a photo (or take one), crop it, process it
 * (filters, goods label), bind goods to it, release the post.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ZonePhotoJobsTest.ShadowGPUImageView.class, instrumentedPackages = "jp.co.cyberagent.android.gpuimage")
public class ZonePhotoJobsTest extends ServerTestBase {

    /** This host has no OpenGL: the GPU view's capture (which waits for its GL thread) gives back the picture it shows. */
    @Implements(GPUImageView.class)
    public static class ShadowGPUImageView extends ShadowViewGroup {
        /**
         * Robolectric injects the GPUImageView being shadowed here, which gives capture a way to
         * reach its GPUImage.
         */
        @RealObject
        GPUImageView view;

        @Implementation
        public Bitmap capture() throws Exception {
            // Reads GPUImage's private currentBitmap by reflection. If the field is renamed in the
            // instrumented library, getDeclaredField throws NoSuchFieldException.
            Field image = GPUImage.class.getDeclaredField("currentBitmap");
            image.setAccessible(true);
            // Copying as an immutable ARGB_8888 bitmap hands the caller a new bitmap, separate
            // from the one GPUImage keeps showing. If no image has been set yet, the field is null
            // and the copy throws.
            return ((Bitmap) image.get(view.getGPUImage())).copy(Bitmap.Config.ARGB_8888, false);
        }
    }

    /** The phone's gallery: the media provider lists one picture file. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself. It must be set before the
         * provider is created, and every query returns it.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One column (MediaStore DATA) and one row, whatever the uri, projection, selection or
            // order. So any image query sees exactly the one file the @Before step wrote.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every uri reports PNG, which matches the format of the file written in phone().
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The writes are no-ops: insert gives no uri, and delete and update touch 0 rows. The
            // gallery stays that single photo.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A 400x300 photo in the gallery; the phone runs OpenGL ES 2.0. */
    @Before
    public void phone() throws Exception {
        // Wider than tall on purpose. The centre-square crop keeps the shorter side, so 400x300
        // becomes 300x300, with 50px cut from each side.
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        // DCIM does not exist yet in a fresh files dir. Without mkdirs, the FileOutputStream would
        // throw FileNotFoundException.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "DCIM/photo.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Gallery.path = file.getAbsolutePath();
        // Registers the fake under the "media" authority, the one MediaStore uses. Image queries
        // through the content resolver then reach Gallery.
        Robolectric.buildContentProvider(Gallery.class).create("media");
        ConfigurationInfo gl = new ConfigurationInfo();
        // reqGlEsVersion keeps the major version in the upper 16 bits and the minor in the lower
        // 16, so this value means 2.0. It is what ActivityManager.getDeviceConfigurationInfo
        // returns from now on.
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(gl);
    }

    /** Signed in, the zone tab's photo button opens the photo chooser. */
    private MultiImageSelectorActivity chooser() throws Exception {
        // Signing in comes before MainActivity is built, so the activity starts already signed in.
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The zone tab is selected first; the photo button clicked next belongs to the zone page.
        main.findViewById(R.id.layout_zone).performClick();
        main.findViewById(R.id.iv_zonephoto).performClick();
        // getNextStartedActivity takes the intent off Robolectric's queue, so later calls only see
        // activities started after this one.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MultiImageSelectorActivity.class.getName(), next.getComponent().getClassName());
        // Building the chooser from that same Intent keeps whatever extras the main screen put on
        // it.
        return Robolectric.buildActivity(MultiImageSelectorActivity.class, next).setup().get();
    }

    private static GridView grid(Activity chooser) {
        // image_grid is a container whose first child is the actual GridView.
        return (GridView) ((ViewGroup) chooser.findViewById(R.id.image_grid)).getChildAt(0);
    }

    /** The photo picked in the chooser, on the crop page. */
    private CropPhotoActivity cropPage() throws Exception {
        MultiImageSelectorActivity chooser = chooser();
        // Position 1 is the gallery photo; position 0 is the camera tile, as
        // choosePhotoFromTheZoneTab asserts.
        grid(chooser).performItemClick(null, 1, 1);
        return Robolectric.buildActivity(CropPhotoActivity.class, shadowOf(chooser).getNextStartedActivity()).setup().get();
    }

    private static Intent nextScreen(Activity activity) throws Exception {
        // A one-element array lets the lambda hand out the intent, since a lambda can only capture
        // effectively final locals. The same call that polls also stores it, so the dequeued
        // intent is not lost.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The cropped photo on the process page, its filters made. */
    private PhotoProcessActivity processPage() throws Exception {
        CropPhotoActivity crop = cropPage();
        // The process page's intent is not there right after the click, so nextScreen waits for
        // it.
        crop.findViewById(R.id.nextStep).performClick();
        PhotoProcessActivity process = Robolectric.buildActivity(PhotoProcessActivity.class, nextScreen(crop)).setup().get();
        RecyclerView filters = (RecyclerView) process.findViewById(R.id.filt_recycle);
        // The process page counts as ready only once its filter list has an adapter holding all 15
        // filters.
        waitFor(() -> filters.getAdapter() != null && filters.getAdapter().getItemCount() == 15);
        return process;
    }

    /** The viewed goods 1001 picked for the photo. */
    private void bindGoods(PhotoProcessActivity process) throws Exception {
        process.findViewById(R.id.add_goods_info).performClick();
        Intent pick = shadowOf(process).getNextStartedActivity();
        PhotoAddGoodsInfo picker = Robolectric.buildActivity(PhotoAddGoodsInfo.class, pick).setup().get();
        RecyclerView goods = (RecyclerView) picker.findViewById(R.id.home_goods_listView);
        // Waits until the goods picker's list holds its single viewed item, goods 1001.
        waitFor(() -> goods.getAdapter() != null && goods.getAdapter().getItemCount() == 1);
        // A RecyclerView binds no view holders before measure and layout. Without this,
        // findViewHolderForAdapterPosition(0) returns null.
        goods.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        goods.layout(0, 0, 480, 800);
        goods.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Picking a goods item sets a result and closes the picker.
        assertTrue(picker.isFinishing());
        // Robolectric does not pass a finished activity's result back by itself. This feeds the
        // picker's result code and intent to the process page, as onActivityResult would.
        shadowOf(process).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The goods info layout becomes visible once the result has been handled; that marks the
        // binding as complete.
        waitFor(() -> process.findViewById(R.id.visi_view_layout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void choosePhotoFromTheZoneTab() throws Exception {
        MultiImageSelectorActivity chooser = chooser();
        GridView grid = grid(chooser);
        assertEquals("the camera, then the gallery's photo", 2, grid.getAdapter().getCount());
        grid.performItemClick(null, 1, 1);
        Intent crop = shadowOf(chooser).getNextStartedActivity();
        assertEquals(CropPhotoActivity.class.getName(), crop.getComponent().getClassName());
        // The crop page gets the picked file as the intent's data uri, and its path is the gallery
        // file's path.
        assertEquals(Gallery.path, crop.getData().getPath());
    }

    @Test
    public void takePhotoWithTheCamera() throws Exception {
        MultiImageSelectorActivity chooser = chooser();
        // Position 0 is the camera tile, so this opens the camera taker, not the crop page.
        grid(chooser).performItemClick(null, 0, 0);
        Intent camera = shadowOf(chooser).getNextStartedActivity();
        assertEquals(CameraTakerActivity.class.getName(), camera.getComponent().getClassName());
        // The camera's answer carries the photo's path in the outputPath extra. The chooser then
        // passes it on to cropping, just as a gallery pick would.
        shadowOf(chooser).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("outputPath", Gallery.path));
        Intent crop = shadowOf(chooser).getNextStartedActivity();
        assertEquals(CropPhotoActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(Gallery.path, crop.getData().getPath());

        // the user camera screen asks the phone's camera app and crops what it answers
        UserCameraActivity user = Robolectric.buildActivity(UserCameraActivity.class).setup().get();
        Intent capture = shadowOf(user).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera app answers with a file uri as its data, and the screen passes that path on
        // in select_result.
        shadowOf(user).receiveResult(capture, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(Gallery.path))));
        assertEquals(Gallery.path, shadowOf(user).getNextStartedActivity().getStringExtra("select_result"));
        assertTrue(user.isFinishing());

        // cancelled in the camera app, the screen closes and crops nothing
        UserCameraActivity cancelled = Robolectric.buildActivity(UserCameraActivity.class).setup().get();
        // A cancel comes back with no data intent at all, and nothing further is started.
        shadowOf(cancelled).receiveResult(shadowOf(cancelled).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals(null, shadowOf(cancelled).getNextStartedActivity());
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void cropPhotoToTheCentreSquare() throws Exception {
        CropPhotoActivity crop = cropPage();
        ImageViewTouch photo = (ImageViewTouch) crop.findViewById(R.id.crop_image);
        RectF shown = photo.getBitmapRect();
        // The photo fills the square view's height and overflows it sideways, centred. For a view
        // of side S, 400x300 scales by S/300 to 4S/3 wide. Then left is -S/6 and right is 7S/6, so
        // left + right = S and left < 0.
        assertTrue("the photo covers the square, its sides cut off evenly: " + shown, shown.top <= 0.01f && shown.bottom >= photo.getHeight() - 0.01f
                && Math.abs(shown.left + shown.right - photo.getWidth()) < 0.01f && shown.left < 0);
        crop.findViewById(R.id.nextStep).performClick();
        Intent process = nextScreen(crop);
        assertEquals(PhotoProcessActivity.class.getName(), process.getComponent().getClassName());
        // The process page receives the cropped file as its data uri. Its 300x300 size is the
        // centre square of the 400x300 photo.
        Bitmap square = BitmapFactory.decodeFile(process.getData().getPath());
        assertEquals(300, square.getWidth());
        assertEquals(300, square.getHeight());
    }

    @Test
    public void processPhotoWithAFilterAndSaveIt() throws Exception {
        PhotoProcessActivity process = processPage();
        GPUImageView gpu = (GPUImageView) process.findViewById(R.id.gpuimage);
        assertEquals(View.VISIBLE, gpu.getVisibility());
        // Picks filter 3 directly; this test expects that entry to be a tone curve filter.
        process.onItemClick(3);
        assertTrue("a curve filter on the photo", gpu.getFilter() instanceof GPUImageToneCurveFilter);

        process.findViewById(R.id.filter_btn).performClick();
        Intent release = nextScreen(process);
        assertEquals(ZoneRealeseActivity.class.getName(), release.getComponent().getClassName());
        // The release screen gets the saved file's path in the bitmap extra. The file is square
        // because capture returns the cropped bitmap the GPU view shows.
        Bitmap saved = BitmapFactory.decodeFile(release.getStringExtra("bitmap"));
        assertEquals(saved.getWidth(), saved.getHeight());
    }

    @Test
    public void addGoodsInfoToThePhoto() throws Exception {
        PhotoProcessActivity process = processPage();
        bindGoods(process);
        assertEquals("Lanmei 保湿面霜 50ml", ((TextView) process.findViewById(R.id.goods_title)).getText().toString());
        assertEquals(View.GONE, process.findViewById(R.id.add_goods_info).getVisibility());
        ViewGroup drawing = (ViewGroup) process.findViewById(R.id.drawing_view_container);
        // Keeps the last visible LabelView. If none is visible, label stays null and the later
        // getTagInfo call fails the test.
        LabelView label = null;
        for (int i = 0; i < drawing.getChildCount(); i++) {
            if (drawing.getChildAt(i) instanceof LabelView && drawing.getChildAt(i).getVisibility() == View.VISIBLE) {
                label = (LabelView) drawing.getChildAt(i);
            }
        }
        assertEquals("the goods label on the photo", "Lanmei 保湿面霜 50ml", label.getTagInfo().getName());
        process.findViewById(R.id.filter_btn).performClick();
        // The release intent carries the goods binding in a serializable RecordData under the bean
        // extra.
        assertEquals("1001", ((com.valvato.wzhouhui.modelZone.bean.RecordData) nextScreen(process).getSerializableExtra("bean")).getGoods_id());
    }

    @Test
    public void releaseThePostWithItsPhoto() throws Exception {
        PhotoProcessActivity process = processPage();
        bindGoods(process);
        process.findViewById(R.id.filter_btn).performClick();
        ZoneRealeseActivity release = Robolectric.buildActivity(ZoneRealeseActivity.class, nextScreen(process)).setup().get();
        ((EditText) release.findViewById(R.id.text_input)).setText("今天晒一下这款面霜，用了一个月，很滋润。");
        // The new post is expected to be appended, so it sits at index before.
        int before = server.state().table("posts").size();
        release.findViewById(R.id.release_button).performClick();
        waitFor(() -> release.isFinishing());
        // The post row stores the signed-in uid, the bound goods, the typed text and the URLs of
        // its images.
        JsonObject post = server.state().table("posts").get(before);
        assertEquals("10001", post.get("uid").getAsString());
        assertEquals("1001", post.get("goods_id").getAsString());
        assertEquals("今天晒一下这款面霜，用了一个月，很滋润。", post.get("message").getAsString());
        // Fetches the first stored image URL from the test server and compares its width with the
        // local file the release screen was given.
        Bitmap served = BitmapFactory.decodeStream(new java.net.URL(post.getAsJsonArray("images").get(0).getAsString()).openStream());
        assertEquals("the photo is served at the post's picture",
                BitmapFactory.decodeFile(release.getIntent().getStringExtra("bitmap")).getWidth(), served.getWidth());
        // Releasing also closes the process page behind it, not only the release screen.
        assertTrue("the photo screens close", process.isFinishing());
    }
}
