/*
 * Opens the camera as soon as the screen is created, shows no interface of its own, and always
 * finishes once the camera returns. When the result is OK and the returned path names a file that
 * exists, the photo is handed to CropPhotoActivity, as a file URI and as the "select_result" path.
 */
package com.valvato.wzhouhui.modelZone.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.activity.BaseActivity;
import com.valvato.wzhouhui.model.zone.activity.CropPhotoActivity;
import com.valvato.wzhouhui.logic.util.AppUtils;

import java.io.File;

/*
 *拍照activity
 */
public class UserCameraActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_empty_layout);
        openCamera();
    }

    private void openCamera() {
        // The value 2 is the request code handed to AppUtils.takePhoto; onActivityResult handles
        // every result without checking it.
        AppUtils.takePhoto(this, 2);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling the camera, getting no path, or getting a path to a missing file all simply
        // close this screen.
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }
        String cur_file_path = AppUtils.getPhotoPath(this, data);
        if (cur_file_path == null) {
            finish();
            return;
        }
        File curFile = new File(cur_file_path);
        if (!curFile.exists()) {
            finish();
            return;
        }
        //裁剪图片
        Intent intent = new Intent(this, CropPhotoActivity.class);
        intent.setData(Uri.fromFile(curFile));
		// The crop screen gets the photo both as a URI in the intent data and as a plain path in
		// this extra.
		intent.putExtra("select_result", cur_file_path);
        startActivity(intent);
        finish();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
