/*
 * A layout-less screen (id 0) opens the system content chooser for the MIME type in its "type"
 * extra. It passes the picked Uri, or null when the pick is cancelled, to the
 * ServiceWebViewActivity instance held by ActivityTracker, then starts ServiceWebViewActivity and
 * finishes itself.
 */
package com.valvato.wzhouhui.model.mine.activity;

import android.content.Intent;
import android.net.Uri;

import com.valvato.wzhouhui.modelOthers.activity.BaseActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.support.network.ActivityTracker;

public class ServiceWebImageActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        Intent intent=getIntent();
        if (intent!=null){
            openImageChooser();
        }
    }
    public void openImageChooser() {
        String type = getIntent().getStringExtra("type");
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType(type);
        // Request code 1 is the value checked in onActivityResult.
        startActivityForResult(Intent.createChooser(i,
                getString(R.string.choose_image)),
                1);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 1) {
            // Null when no web view is tracked; the result is then dropped, but
            // ServiceWebViewActivity is still started.
            ServiceWebViewActivity serviceWebActivity = (ServiceWebViewActivity) ActivityTracker.getServiceWebView();
            if (resultCode == RESULT_OK) {
                if (intent != null) {
                    Uri result = intent.getData();
                    Intent serviceWebIntent = new Intent(ServiceWebImageActivity.this, ServiceWebViewActivity.class);
                    if (serviceWebActivity != null) {
                        serviceWebActivity.deliverUploadResult(result);
                    }
                    startActivity(serviceWebIntent);
                    finish();
                }

            } else { //取消了
                // Any result other than RESULT_OK delivers null, so the web view is answered with
                // no file.
                Intent serviceWebIntent = new Intent(ServiceWebImageActivity.this, ServiceWebViewActivity.class);
                startActivity(serviceWebIntent);
                if (serviceWebActivity != null) {
                    serviceWebActivity.deliverUploadResult(null);
                }
                finish();
            }
        }
    }
}
