/*
 * Hosts MultiImageSelectorFragment, configures it from intent extras, and keeps the paths the
 * fragment reports through the SelectionCallback methods. In multi-select mode a Done button
 * returns that list to the caller under select_result. openCropPage and the camera result both
 * open CropPhotoActivity with the chosen path. openCamera launches CameraTakerActivity with
 * request code 1, which onActivityResult matches.
 */
package com.valvato.wzhouhui.support.widget.imgselector;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.jiajixin.nuwa.Hack;

import com.global.team.library.utils.camera.CameraTakerActivity;
import com.global.team.library.utils.common.Logger;
import com.valvato.wzhouhui.modelOthers.activity.BaseActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.model.zone.activity.CropPhotoActivity;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.io.File;
import java.util.ArrayList;

/**
 * \u591a\u9009\u6216\u8005\u5355\u9009\u7684\u9875\u9762\u5bb9\u5668
 */
@NBSInstrumented
public class MultiImageSelectorActivity extends BaseActivity
        implements MultiImageSelectorFragment.SelectionCallback, TraceFieldInterface {

    // \u6700\u5927\u53ef\u9009\u56fe\u7247\u6570\u91cf
    private int maxSelectCount;
    // \u9009\u62e9\u56fe\u7247\u5c42\u7ea7
    private String fragmentTag = "MultiImageSelectorActivity";
    private MultiImageSelectorFragment fragment;
    /**
     * Selected paths in the order they were added, kept free of duplicates by addSelectedImage;
     * the Done button returns this list.
     */
    private ArrayList<String> selectedImages = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_zone_multi_image;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        // Defaults when there is no intent: mode 0 with the camera shown, while maxSelectCount
        // keeps its field value of zero. With an intent, a missing max_select_count means one.
        int mode = 0;
        boolean isShow = true;

        Intent intent = getIntent();
        if (intent != null) {
            mode = intent.getIntExtra("select_count_mode", 0);
            isShow = intent.getBooleanExtra("show_camera", true);
            maxSelectCount = intent.getIntExtra("max_select_count", 1);
        }

        // The fragment gets the same settings, plus the current selection as default_result.
        Bundle bundle = new Bundle();
        bundle.putInt("max_select_count", maxSelectCount);
        bundle.putInt("select_count_mode", mode);
        bundle.putBoolean("show_camera", isShow);
        bundle.putStringArrayList("default_result", selectedImages);

        // Fragment.instantiate creates the fragment by class name and attaches this bundle as its
        // arguments.
        fragment = (MultiImageSelectorFragment) Fragment.instantiate(this, MultiImageSelectorFragment.class.getName(), bundle);
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.image_grid, fragment, fragmentTag)
                .commit();

        // In multi mode the Done button returns the picks to the caller as "select_result".
        if (mode == 1) {
            // The button is inserted as the first child of the grid's parent container, ahead of
            // the fragment's grid.
            Button done = new Button(this);
            done.setText(R.string.action_done);
            done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(RESULT_OK, new Intent().putStringArrayListExtra("select_result", selectedImages));
                    finish();
                }
            });
            ((ViewGroup) findViewById(R.id.image_grid).getParent()).addView(done, 0);
        }
    }

    @Override
    public void openCropPage(String path) {
        Uri result;
        if (path.startsWith("file:")) {
            result = Uri.parse(path);
        } else {
            result = Uri.parse("file://" + path);
        }
        Logger.debug("MultiImageSelectorActivity a:" + result.toString());
        Intent intent = new Intent(MultiImageSelectorActivity.this, CropPhotoActivity.class);
        intent.setData(result);
        intent.putExtra("select_result", path);
        startActivity(intent);
    }

    @Override
    public void addSelectedImage(String path) {
        // A path already present is ignored, so repeated reports do not create duplicate entries.
        if (!selectedImages.contains(path)) {
            selectedImages.add(path);
        }
        Logger.debug("MultiImageSelectorActivity b:" + selectedImages);
    }

    @Override
    public void removeSelectedImage(String path) {
        // Removing an absent path does nothing; because additions are unique, a single remove
        // clears the path.
        if (selectedImages.contains(path)) {
            selectedImages.remove(path);
        }
        Logger.debug("MultiImageSelectorActivity c:" + selectedImages);
    }

    public void openCamera() {
        Intent intent = new Intent(this, CameraTakerActivity.class);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request 1 is handled. A null intent or an empty outputPath
        // is ignored; otherwise the photo goes to CropPhotoActivity as a file Uri plus its path.
        // Every result still reaches super afterwards.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 1:
                        String path = data == null ? null : data.getStringExtra("outputPath");
                        if (!TextUtils.isEmpty(path)) {
                            Intent intent1 = new Intent(this, CropPhotoActivity.class);
                            intent1.setData(Uri.fromFile(new File(path)));
                            intent1.putExtra("select_result", path);
                            startActivity(intent1);
                        }
                        break;
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the fragment's callback and cameraCallback references once this activity is
        // destroyed.
        fragment.callback = null;
        fragment.cameraCallback = null;
    }

    static void _yong_ge_inject() {
        System.out.println(Hack.class);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Starts the monitoring agent's trace under the class name; the lifecycle overrides that
        // follow report to the same agent.
        NBSTraceEngine.startTracing(getClass().getName());
    }

    @Override
    public void onPostCreate(Bundle bundle) {
        NBSEventTraceEngine.onPostCreateEvent(getClass().getName());
        super.onPostCreate(bundle);
    }

    @Override
    public void onPostResume() {
        NBSEventTraceEngine.onPostResumeEvent(getClass().getName());
        super.onPostResume();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
