/*
 * Shows one address image passed in by the caller and lets the user either keep it or ask for a
 * replacement. initData reads the image path and slot index from the launching Intent. initView
 * expects those fields to be set already, and it either loads the image or closes the screen when
 * no path was given. Tapping reset opens a picker whose two choices both finish with RESULT_OK,
 * carrying "camera" or "image" under "type" plus the unchanged index, so the caller decides how to
 * obtain the new picture.
 */
package com.valvato.wzhouhui.model.mine.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.global.team.library.utils.image.CustomDraweeView;
import com.global.team.library.widget.CustomTitleBar;
import com.global.team.library.widget.ToastUtil;
import com.valvato.wzhouhui.modelOthers.activity.BaseActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.support.widget.AvatarPickerDialog;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

/**
 *  添加地址时，显示图片
 */
@NBSInstrumented
public class DisplayAddrImgActivity extends BaseActivity implements View.OnClickListener,TraceFieldInterface{

    private CustomDraweeView imageView;
    private String imagePath;
    private CustomTitleBar titleBar;
    private TextView resetView, sureView;

    /**
     * Slot of the image in the caller's list. It is echoed back unchanged in the result Intent so
     * the caller knows which picture to replace, and it defaults to 1 when the extra is absent.
     */
    private int index;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine_addrimg;
    }

    @Override
    protected void initData() {
        imagePath = getIntent().getStringExtra("imgPath");

        index = getIntent().getIntExtra("index", 1);
    }

    @Override
    protected void initView() {

        titleBar = (CustomTitleBar)findViewById(R.id.headview);
        titleBar.setTextCenter(R.string.display);
        // Back closes without calling setResult, so the caller sees Android's default
        // RESULT_CANCELED.
        titleBar.setOnClickLeftViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                finish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        resetView = (TextView) findViewById(R.id.tv_reset);
        sureView = (TextView) findViewById(R.id.tv_sure);

        imageView = (CustomDraweeView)findViewById(R.id.iv);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // An absent or empty path leaves reset and sure unbound and closes the screen right after
        // the toast.
        if (!TextUtils.isEmpty(imagePath)) {
            if (imagePath.toLowerCase().startsWith("http")) {
                imageView.setImage(imagePath);
            } else {
                imageView.setImage(Uri.parse("file://" + imagePath));
            }
            resetView.setOnClickListener(this);
            sureView.setOnClickListener(this);
        } else {
            ToastUtil.show(this, R.string.displayerror);
            finish();
        }
    }

    /**
     * The two listeners differ only in the "type" value. Each sets RESULT_OK with the index and
     * finishes, so either picker choice ends this screen.
     */
    private void showChooseDialog() {
        AvatarPickerDialog.show(this, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                Intent intent = new Intent();
                intent.putExtra("type", "camera");
                intent.putExtra("index", index);
                setResult(RESULT_OK, intent);
                finish();
                NBSEventTraceEngine.onClickEventExit();
            }
        }, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                Intent intent = new Intent();
                intent.putExtra("type", "image");
                intent.putExtra("index", index);
                setResult(RESULT_OK, intent);
                finish();
                NBSEventTraceEngine.onClickEventExit();
            }
        },true);
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
        case R.id.tv_reset:
            showChooseDialog();
            break;
        // Confirming keeps the current image: the screen finishes without a result Intent, so the
        // caller again gets the default RESULT_CANCELED.
        case R.id.tv_sure:
            finish();
            break;
        default:
            break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    static void _yong_ge_inject() {
        System.out.println(Hack.class);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // This and the lifecycle overrides below report the class name to the monitoring agent.
        // This one starts a trace once the base creation has run.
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
