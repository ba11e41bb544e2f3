/*
 * Collects an ID card's expiry date (or a long-term flag) and two uploaded card photos, then
 * passes them with the cached user id to CertifyPresenter. Photos go through ImageUploader, which
 * picks an image and uploads it with ImageUploadRequest; a photo view counts as done once it holds
 * the server path from that upload. submitCertify checks the inputs in a fixed order before
 * calling the presenter, which answers through showMessage, finishWithResult and the loading
 * listener. The date, the long-term flag and uploaded photo paths are kept across recreation
 * through the saved-state bundle, and activity results are forwarded to the uploader.
 */
package com.dorrafen.www.paymentcenter.payment.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorrafen.www.data.request.ImageUploadRequest;
import com.dorrafen.www.data.framework.exception.RequestNetworkException;
import com.dorrafen.www.data.model.ImageUploadResponseModel;
import com.dorrafen.www.paymentcenter.AppContext;
import com.dorrafen.www.paymentcenter.R;
import com.dorrafen.www.paymentcenter.frameworks.app.BaseActivity;
import com.dorrafen.www.paymentcenter.payment.view.CertifyView;
import com.dorrafen.www.paymentcenter.payment.presenter.CertifyPresenter;
import com.dorrafen.www.paymentcenter.frameworks.listener.LoadingListener;
import com.yj.www.frameworks.request.OnFinishListener;
import com.yj.www.frameworks.request.OnStartListener;
import com.yj.www.frameworks.request.RequestManager;
import com.yj.www.frameworks.imageuploader.ImageUploadView;
import com.yj.www.frameworks.imageuploader.ImageUploader;
import com.yj.www.frameworks.imageuploader.ImageUploadListener;
import com.yj.www.frameworks.widget.DatetimeEditText;

import java.io.File;
import java.text.ParseException;
import java.util.Date;

public class CertifyActivity extends BaseActivity implements CertifyView {
  private TextView certNoText;

  private DatetimeEditText validDateInput;
  private CheckBox longValidCheckBox;
  private ImageUploadView frontImageView;
  private ImageUploadView backImageView;
  private Button submitButton;
  /**
   * Handles image selection and upload for both photo views; it is created in onCreate, then
   * released and set to null in onDestroy, so nothing may use it after destruction.
   */
  private ImageUploader imageUploader;
  private CertifyPresenter certifyPresenter;

  /**
   * Filled from the runtime cache in onCreate; submitCertify reads the cache again into its own
   * local instead of using this field.
   */
  private String userId;

  /**
   * When context is an Activity the screen is opened for a result, so finishWithResult's RESULT_OK
   * reaches the caller; from any other context requestCode is ignored and no result comes back.
   */
  public static void start(Context context, int requestCode) {
    Intent intent = new Intent(context, CertifyActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    if (context instanceof Activity) {
      ((Activity) context).startActivityForResult(intent, requestCode);
    } else {
      context.startActivity(intent);
    }
  }

  /**
   * Checks run in order (date, front photo, back photo) and stop at the first failure with a
   * toast; only when all pass is the presenter called.
   */
  private void submitCertify() {
    // Either a date must be entered or the long-term box checked; when both are set, the box wins
    // below.
    if (TextUtils.isEmpty(validDateInput.getText()) && !longValidCheckBox.isChecked()) {
      showToast("请选择证件有效期");
    } else {
      String validTime;
      if (longValidCheckBox.isChecked()) {
        // "0" marks a long-term ID card
        validTime = "0";
      } else {
        try {
          // A date at or before the current moment counts as expired, so submission stops here and
          // the photos are not checked.
          if (validDateInput.getDateValue().compareTo(new Date()) <= 0) {
            showToast("身份证已过期");
            return;
          }
          validTime = validDateInput.formatDate("yyyy-MM-dd");
        } catch (ParseException e) {
          // On a parse failure validTime becomes null, which the empty check below turns into the
          // same pick-a-date toast.
          exceptionHandler.handle(e);
          validTime = null;
        }
      }
      if (TextUtils.isEmpty(validTime)) {
        showToast("请选择证件有效期");
      } else if (TextUtils.isEmpty(frontImageView.getServerPath())) {
        showToast("请上传身份证正面照");
      } else if (TextUtils.isEmpty(backImageView.getServerPath())) {
        showToast("请上传身份证背面照");
      } else {
        String userId = (String) AppContext.getFromRuntimeCache("r_user_id");

        String frontPicUrl = frontImageView.getServerPath();
        String backPicUrl = backImageView.getServerPath();

        certifyPresenter.certify(userId, validTime, frontPicUrl, backPicUrl);
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    userId = (String) AppContext.getFromRuntimeCache("r_user_id");
    String certNo = (String) AppContext.getFromRuntimeCache("r_cert_no");

    // The listener shows and hides the shared loading dialog around the presenter's request.
    certifyPresenter = new CertifyPresenter(getActivityContext(), this, new LoadingListener() {
      @Override
      public void onLoadStart() {
        showLoading("");
      }

      @Override
      public void onLoadFinish() {
        hideLoading();
      }
    });
    setContentView(R.layout.paymentcenter_payment_certify_activity);

    imageUploader = new ImageUploader(getActivityContext(), getWindow().getDecorView());

    imageUploader.setUploadListener(new ImageUploadListener() {
      @Override
      public void onUpload(final File file, final ImageUploadListener.Callback callback) {
        try {
          ImageUploadRequest uploadRequest = ImageUploadRequest.create(file.getAbsolutePath(), new Response.Listener() {
            @Override
            public void onResponse(Object response) {
              handleUploadResponse((ImageUploadResponseModel) response);
            }

            public void handleUploadResponse(ImageUploadResponseModel response) {
              // A response without a picture path only shows a toast; this branch calls neither
              // onSuccess nor onFailure on the callback.
              if (response != null && response.getPicPath() != null) {
                String imageUrl = response.getPicPath();
                callback.onSuccess(imageUrl);
              } else {
                showToast("");
              }
            }
          }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
              logger.log(error.getMessage());
              callback.onFailure(error);
            }
          });

          uploadRequest.setOnStartListener(new OnStartListener() {
            @Override
            public void onStart() {
              callback.onStart();
            }
          });
          uploadRequest.setOnFinishListener(new OnFinishListener() {
            @Override
            public void onFinish() {
              callback.onFinish();
            }
          });
          // If create throws, the exception handler receives it and the callback hears no start,
          // success or failure.
          RequestManager.add(uploadRequest, this);
        } catch (RequestNetworkException e) {
          exceptionHandler.handle(e);
        }
      }
    });


    imageUploader.init();

    certNoText = (TextView) findView(R.id.paymentcenter_bindcard_changeuserinfo_activity_certNo_tv);
    validDateInput = (DatetimeEditText) findView(R.id.paymentcenter_bindcard_changeuserinfo_activity_certValidDate_det);
    longValidCheckBox = (CheckBox) findView(R.id.paymentcenter_bindcard_changeuserinfo_activity_certValidDateLong_cb);
    frontImageView = (ImageUploadView) findView(R.id.paymentcenter_bindcard_changeuserinfo_activity_certFrontPath_iuv);
    backImageView = (ImageUploadView) findView(R.id.paymentcenter_bindcard_changeuserinfo_activity_certBackPath_iuv);
    submitButton = (Button) findView(R.id.paymentcenter_bindcard_changeuserinfo_activity_ok_btn);

    certNoText.setText(certNo);
    // Shared by both photo views; because of the cast it may only be attached to ImageUploadView
    // instances, and the picked image comes back through onActivityResult below.
    View.OnClickListener ls = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        imageUploader.selectImage((ImageUploadView) v);
      }
    };

    frontImageView.setDefaultImage(R.drawable.paymentcenter_cert_front_default);
    backImageView.setDefaultImage(R.drawable.paymentcenter_cert_back_default);

    frontImageView.setOnClickListener(ls);
    backImageView.setOnClickListener(ls);
    validDateInput.setOnFocusChangeListener(null);
    // Toggling the box either way clears the typed date, and the clear and date-set listeners
    // below uncheck the box, so a date and the long-term flag are not held together.
    longValidCheckBox
        .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
              validDateInput.setText("");
            } else {
              validDateInput.setText("");
            }
          }
        });
    validDateInput.setClearButton(R.string.paymentcenter_clear, new DatetimeEditText.OnClearListener() {
      @Override
      public void onClear() {
        validDateInput.setText("");
        longValidCheckBox.setChecked(false);
      }
    });
    validDateInput.setOnDateSetListener(new DatetimeEditText.OnDateSetListener() {
      @Override
      public void onDateSet(String date) {
        longValidCheckBox.setChecked(false);
        validDateInput.setText(date);
      }
    });
    submitButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        submitCertify();
      }
    });
  }


  @Override
  public void onDestroy() {
    imageUploader.release();
    imageUploader = null;
    super.onDestroy();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    Log.d("CertifyActivity", "onActivityResult");
    // Forwarded so the uploader receives the image chosen after selectImage.
    imageUploader.onActivityResult(requestCode, resultCode, data);
  }


  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    Log.d("CertifyActivity", "onRestoreInstanceState");
    // The checkbox listener is already attached, so checking the box here clears the date just
    // restored; a saved long-term state therefore comes back with an empty date field.
    if (savedInstanceState != null && savedInstanceState.containsKey("certValidTime")) {
      String savedValidTime = savedInstanceState.getString("certValidTime");
      validDateInput.setText(savedValidTime);
      if (savedInstanceState.getBoolean("certValidLong")) {
        longValidCheckBox.setChecked(true);
      }
    }
    // A photo is rebound only when both its server url and local file path were saved, which
    // happens only for photos that finished uploading.
    if (savedInstanceState != null && savedInstanceState
        .containsKey("certFrontUrl")
        && savedInstanceState.containsKey("certFrontPath")) {
      String certFrontUrl = savedInstanceState.getString("certFrontUrl");
      String certFrontPath = savedInstanceState.getString("certFrontPath");
      frontImageView.bindImage(new File(certFrontPath), certFrontUrl);
    }
    if (savedInstanceState != null && savedInstanceState.containsKey("backFrontUrl") && savedInstanceState
        .containsKey("backFrontPath")) {
      String backFrontUrl = savedInstanceState.getString("backFrontUrl");
      String backFrontPath = savedInstanceState.getString("backFrontPath");
      backImageView.bindImage(new File(backFrontPath), backFrontUrl);
    }

    imageUploader.onRestoreInstanceState(savedInstanceState);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    String validTime = validDateInput.getText().toString();
    outState.putString("certValidTime", validTime);
    outState.putBoolean("certValidLong", longValidCheckBox.isChecked());
    // Only uploaded photos are saved; a local file is expected to exist whenever a server path
    // does.
    String certFrontUrl = frontImageView.getServerPath();
    if (!TextUtils.isEmpty(certFrontUrl)) {
      String certFrontPath = frontImageView.getLocalPath().getAbsolutePath();
      outState.putString("certFrontUrl", certFrontUrl);
      outState.putString("certFrontPath", certFrontPath);
    }

    String backFrontUrl = backImageView.getServerPath();
    if (!TextUtils.isEmpty(backFrontUrl)) {
      String backFrontPath = backImageView.getLocalPath().getAbsolutePath();
      outState.putString("backFrontUrl", backFrontUrl);
      outState.putString("backFrontPath", backFrontPath);
    }

    imageUploader.onSaveInstanceState(outState);
  }

  @Override
  public void showMessage(String msg) {
    showToast(msg);
  }

  @Override
  public void finishWithResult() {
    setResult(RESULT_OK);
    finish();
  }
}
