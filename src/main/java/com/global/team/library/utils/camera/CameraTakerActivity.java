/*
 * Photo capture screen that drives CameraView and returns the photo path to its caller. takeButton
 * calls takePicture with this activity as the callback. onCaptureStart shows a loading dialog and
 * arms an eight-second timeout, onPhotoSaved switches to a preview of the saved file, and
 * onCaptureFailed finishes with RESULT_CANCELED. In preview, cancelText returns to the camera, and
 * retakeText finishes with RESULT_OK and the path under "outputPath", the same key read from the
 * launching intent. inCameraMode and photoPath record which of the two states is showing.
 */
package com.global.team.library.utils.camera;

import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.global.team.library.R;
import com.global.team.library.base.BasicActivity;
import com.global.team.library.utils.image.CustomDraweeView;
import com.global.team.library.widget.LoadingDialog;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

@NBSInstrumented
public class CameraTakerActivity extends BasicActivity implements CameraView.CaptureCallback, TraceFieldInterface {

  private CameraView cameraView;
  private Button takeButton;
  private TextView cancelText;
  private TextView retakeText;
  private CustomDraweeView photoPreview;
  private Animation fadeAnimation;
  /**
   * True while the live camera is shown and false while a photo is previewed; it decides what
   * cancelText does.
   */
  private boolean inCameraMode = true;
  /**
   * Null in camera mode; a non-empty value is what confirmPhoto returns as a success.
   */
  private String photoPath;

  /**
   * Created on the main thread, so its message runs there. Message 0 is posted 8000 ms after a
   * capture starts and is removed when the capture ends or the activity is destroyed. If it fires
   * in camera mode, photoPath is null, so confirmPhoto ends in onCaptureFailed.
   */
  private android.os.Handler timeoutHandler = new android.os.Handler() {
    @Override public void handleMessage(Message msg) {
      switch (msg.what) {
        case 0:
          Toast.makeText(CameraTakerActivity.this, "Not support!!!", Toast.LENGTH_SHORT).show();
          confirmPhoto();
          break;
      }
    }
  };

  protected int getLayoutResId() {
    return R.layout.tlib_activity_camera_taker;
  }


  @Override
  protected void initViews() {

  }

  /**
   * Views are looked up here rather than in the empty initViews; BasicActivity calls this after
   * setting the layout.
   */
  @Override
  protected void initData() {
    cameraView = (CameraView) findViewById(R.id.camera_tacker);
    takeButton = (Button)findViewById(R.id.btn_take);
    cancelText = (TextView)findViewById(R.id.tv_left);
    retakeText = (TextView)findViewById(R.id.tv_right);
    photoPreview = (CustomDraweeView)findViewById(R.id.iv_img);

    takeButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        capture();
        NBSEventTraceEngine.onClickEventExit();
      }
    });
    cancelText.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        onCancelOrRetake();
        NBSEventTraceEngine.onClickEventExit();
      }
    });

    retakeText.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        confirmPhoto();
        NBSEventTraceEngine.onClickEventExit();
      }
    });

    fadeAnimation = AnimationUtils.loadAnimation(this, R.anim.tlib_anim_alpha_hide);

    // Starts in camera mode with the preview hidden and no animation.
    resetUi(false);
  }

  private void capture() {
    // A missing or empty outputPath extra leaves the path null, and CameraView then picks a file
    // name itself.
    String photoPath = null;
    Intent intent = getIntent();
    if (intent != null) {
      photoPath = intent.getStringExtra("outputPath");
    }
    cameraView.takePicture(photoPath, this);
  }

  private void onCancelOrRetake() {
    if (inCameraMode) {
      onCaptureFailed();
    } else {
      resetUi(true);
    }
  }

  private void resetUi(boolean withAnimation){
    cancelText.setText(R.string.tlib_cancel);
    retakeText.setVisibility(View.GONE);
    takeButton.setVisibility(View.VISIBLE);
    if (withAnimation){
      // With animation, the preview fades and is hidden only when the fade ends, and the camera
      // view is shown again at that point. Without animation, only the preview is hidden.
      fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
        @Override public void onAnimationStart(Animation animation) {
        }

        @Override public void onAnimationEnd(Animation animation) {
          photoPreview.setVisibility(View.GONE);
          cameraView.setVisibility(View.VISIBLE);
        }

        @Override public void onAnimationRepeat(Animation animation) {

        }
      });
      photoPreview.startAnimation(fadeAnimation);
    }else {
      photoPreview.setVisibility(View.GONE);
    }
    inCameraMode = true;
    photoPath = null;

  }

  private void showPhotoPreview(String photoPath) {
    this.photoPath = photoPath;
    cancelText.setText(R.string.tlib_re_camera);
    retakeText.setVisibility(View.VISIBLE);
    photoPreview.setVisibility(View.VISIBLE);
    cameraView.setVisibility(View.GONE);
    takeButton.setVisibility(View.GONE);

    inCameraMode = false;

    BaseControllerListener<ImageInfo> listener = new BaseControllerListener<ImageInfo>() {
      @Override public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
      }

      @Override public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {
      }

      // If the preview cannot load, the saved photo is still returned through confirmPhoto,
      // because photoPath is already set.
      @Override public void onFailure(String id, Throwable throwable) {
        confirmPhoto();
      }
    };
    photoPreview.loadImage(this.photoPath, listener);
  }

  private void confirmPhoto(){
    // An empty path is treated as a failed capture and cancels the screen.
    if (!TextUtils.isEmpty(photoPath)) {
      Intent intent = new Intent();
      intent.putExtra("outputPath", photoPath);
      setResult(RESULT_OK, intent);
      LoadingDialog.dismiss();
      finish();
    }else {
      onCaptureFailed();
    }
  }

  @Override public void onCaptureStart() {
    LoadingDialog.show(this, R.string.tlib_cameraing, true);
    timeoutHandler.sendEmptyMessageDelayed(0, 8000L);
  }

  @Override public void onPhotoSaved(String photoPath) {
    // The isFinishing checks make late callbacks do nothing, for example a save that arrives after
    // the timeout has already finished the screen.
    if (!isFinishing()) {
      timeoutHandler.removeMessages(0);
      LoadingDialog.dismiss();
      showPhotoPreview(photoPath);
    }
  }

  @Override public void onCaptureFailed() {
    if (!isFinishing()) {
      timeoutHandler.removeMessages(0);
      setResult(RESULT_CANCELED);
      LoadingDialog.dismiss();
      finish();
    }
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // Removing the pending timeout keeps its toast and result from running after destruction.
    timeoutHandler.removeMessages(0);
  }

  /**
   * This and the following lifecycle overrides only report to the tracing library around the
   * parent's calls.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    NBSTraceEngine.startTracing(this.getClass().getName());
  }

  @Override public void onPostCreate(Bundle savedInstanceState) {
    NBSEventTraceEngine.onPostCreateEvent(this.getClass().getName());
    super.onPostCreate(savedInstanceState);
  }

  @Override public void onPostResume() {
    NBSEventTraceEngine.onPostResumeEvent(this.getClass().getName());
    super.onPostResume();
  }

  @Override public void onStart() {
    NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
    super.onStart();
  }

  @Override public void onStop() {
    NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
    super.onStop();
  }
}
