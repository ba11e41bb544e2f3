/*
 * Creates or edits a real-name identity record, made of a name, an ID number and an optional front
 * and back photo. The "IdCardPerson" extra selects the mode: null means add, otherwise the fields
 * are pre-filled and the stored images are loaded. Photos flow from a picker or preview, through
 * the camera or album, to onActivityResult and handleCapturedImage, which compresses the file and
 * reloads both slots. imageIndex is the shared state that tells a returning result which slot it
 * belongs to. Saving validates the inputs, encodes the photo files on a background task, and then
 * sends "realname.add" from the UI thread.
 */
package com.valvato.wzhouhui.model.mine.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.global.team.library.utils.camera.CameraTakerActivity;
import com.global.team.library.utils.common.BackgroundTask;
import com.global.team.library.utils.common.DeviceUtils;
import com.global.team.library.utils.common.FileUtils;
import com.global.team.library.utils.common.TaskExecutor;
import com.global.team.library.utils.common.ValidateUtils;
import com.global.team.library.utils.http.ResponseCallback;
import com.global.team.library.utils.image.CustomDraweeView;
import com.global.team.library.widget.CustomTitleBar;
import com.global.team.library.widget.LoadingDialog;
import com.global.team.library.widget.ToastUtil;
import com.valvato.wzhouhui.modelOthers.activity.BaseActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.model.mine.bean.IdCardPerson;
import com.valvato.wzhouhui.support.config.AppPaths;
import com.valvato.wzhouhui.support.user.UserSession;
import com.valvato.wzhouhui.support.network.ApiClient;
import com.valvato.wzhouhui.logic.util.BitmapUtils;
import com.valvato.wzhouhui.support.network.PageTracker;
import com.valvato.wzhouhui.support.widget.AvatarPickerDialog;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 新增或编辑身份证信息页面
 */
@NBSInstrumented
public class IdCardAddOrEditActivity extends BaseActivity implements
        OnClickListener, ResponseCallback {
    private EditText nameInput, cardNumberInput;
    private CustomDraweeView frontImage, backImage;
    private View frontPlaceholder, backPlaceholder;
    /**
     * Set by any edit to the ID field after initView. While it stays false, submit sends the
     * stored person.cardId instead of the shown displayCardId.
     */
    private boolean cardNumberChanged;
    private CustomTitleBar titleBar;
    /**
     * 0 means the front slot and 1 the back slot. It is set before the picker or camera opens and
     * read when the result comes back.
     */
    private int imageIndex;
    /**
     * An image path holds either a URL loaded for an existing record or a local file path produced
     * by handleCapturedImage. An empty value means that side has no photo.
     */
    private String frontImagePath, backImagePath, cardId;
    public IdCardPerson person;

    /**
     * Codes 1 to 3 are activity-result codes, and REQUEST_SUBMIT is the ApiClient request code;
     * the two groups are matched in different callbacks.
     */
    private final int REQUEST_CAMERA = 1;
    private final int REQUEST_ALBUM = 2;
    private final int REQUEST_PREVIEW = 3;
    private final int REQUEST_SUBMIT = 4;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine_idcard_editor;
    }

    @Override
    protected void readIntentExtras() {
        Serializable serializable = getIntent().getSerializableExtra(
                "IdCardPerson");
        person = (serializable == null) ? null : (IdCardPerson) serializable;
    }

    @Override
    protected void initView() {
        titleBar = (CustomTitleBar) findViewById(R.id.headview);

        titleBar.setOnClickLeftViewListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();

            }
        });
        titleBar.setTextRight(R.string.save);
        titleBar.setOnClickRightTextListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();

            }
        });

        nameInput = (EditText) findViewById(R.id.et_name);
        cardNumberInput = (EditText) findViewById(R.id.et_card);
        TextView tipsText = (TextView) findViewById(R.id.tv_idcard_bitian_tip);
        tipsText.setText(Html
                .fromHtml(getString(R.string.mine_id_card_shenfen_tip)));
        frontImage = (CustomDraweeView) findViewById(R.id.iv_icon1);
        backImage = (CustomDraweeView) findViewById(R.id.iv_icon2);
        frontPlaceholder = findViewById(R.id.icon1_font);
        backPlaceholder = findViewById(R.id.icon2_font);

        if (person == null) {
            titleBar.setTextCenter(R.string.add_id_card_check_msg);

        } else {
            titleBar.setTextCenter(R.string.edit_id_card_check_msg);
            nameInput.setText(person.name);
            cardNumberInput.setText(person.displayCardId);
            loadImages(person.frontImageUrl, person.backImageUrl);
        }

        frontImage.setOnClickListener(this);
        backImage.setOnClickListener(this);
        // The watcher is attached after the pre-fill, so loading displayCardId into the field does
        // not mark the number as changed.
        cardNumberInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                cardNumberChanged = true;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The tracked page label differs between add mode and edit mode.
        if (person == null) {
            PageTracker.onPageStart(this, "新增地址");
        } else {
            PageTracker.onPageStart(this, "编辑地址");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (person == null) {
            PageTracker.onPageEnd(this, "新增地址");
        } else {
            PageTracker.onPageEnd(this, "编辑地址");
        }
    }

    /**
     * Reloads both slots every time. A path is recorded only when its image actually resolves. A
     * null result shows the placeholder and leaves the path unchanged, and onFailure does nothing.
     */
    private void loadImages(final String frontItem, final String backItem) {
        frontImage.loadImage(frontItem, new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String s, @Nullable ImageInfo imageInfo,
                    @Nullable Animatable animatable) {
                if (imageInfo == null) {
                    frontPlaceholder.setVisibility(View.VISIBLE);
                } else {
                    frontImagePath = frontItem;
                    frontPlaceholder.setVisibility(View.GONE);
                }
            }

            @Override
            public void onIntermediateImageSet(String s, @Nullable ImageInfo imageInfo) {
            }

            @Override
            public void onFailure(String s, Throwable e) {
            }
        });

        backImage.loadImage(backItem, new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String s, @Nullable ImageInfo imageInfo,
                    @Nullable Animatable animatable) {
                if (imageInfo == null) {
                    backPlaceholder.setVisibility(View.VISIBLE);
                } else {
                    backImagePath = backItem;
                    backPlaceholder.setVisibility(View.GONE);
                }
            }

            @Override
            public void onIntermediateImageSet(String s, @Nullable ImageInfo imageInfo) {
            }

            @Override
            public void onFailure(String s, Throwable e) {
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_icon1:
            // A filled slot opens a preview instead of the picker. The preview is given index 1 or
            // 2, and onActivityResult maps that back to imageIndex 0 or 1.
            if (!TextUtils.isEmpty(frontImagePath)) {
                Intent intent = new Intent(this, DisplayAddrImgActivity.class);
                intent.putExtra("imgPath", frontImagePath);
                intent.putExtra("index", 1);
                startActivityForResult(intent, REQUEST_PREVIEW);
            } else {
                showImagePicker(0);
            }
            break;
        case R.id.iv_icon2:
            if (!TextUtils.isEmpty(backImagePath)) {
                Intent intent = new Intent(this, DisplayAddrImgActivity.class);
                intent.putExtra("imgPath", backImagePath);
                intent.putExtra("index", 2);
                startActivityForResult(intent, REQUEST_PREVIEW);
            } else {
                showImagePicker(1);
            }
            break;
        }

    }

    private void submit() {
        String name = nameInput.getText().toString().trim();
        // Defaults to the stored number, or "" for a new record, and is replaced by the field text
        // only after the user edits it.
        cardId = (person == null || TextUtils.isEmpty(person.cardId)) ? ""
                : person.cardId;
        if (cardNumberChanged) {
            cardId = cardNumberInput.getText().toString();
        }

        String problem = null;
        if (TextUtils.isEmpty(name)) {
            problem = "姓名不能为空";
        } else if (name.length() < 2 || name.length() > 15) {
            problem = "联系人需在2-15个字符之间";
        } else if (name.contains("先生") || name.contains("小姐")
                || !ValidateUtils.isValidName(name)) {
            problem = "请输入真实姓名";
        } else if (TextUtils.isEmpty(cardId)) {
            problem = "身份证号不能为空";
        } else if (!ValidateUtils.isValidIdCard(cardId)) {
            problem = "请填写正确的身份证号码";
        } else if ((!TextUtils.isEmpty(frontImagePath) && TextUtils
                .isEmpty(backImagePath))
                || (TextUtils.isEmpty(frontImagePath) && !TextUtils
                        .isEmpty(backImagePath))) {
            problem = "请上传正反面身份证照片";
        }

        if (problem != null) {
            ToastUtil.show(this, problem);
            return;
        }

        LoadingDialog.show(this, R.string.submiting, true);
        // File encoding runs on a background task. The request is then posted back to the UI
        // thread, where ApiClient is called with this activity as the callback.
        TaskExecutor.getInstance().execute(new BackgroundTask() {
            @Override
            public void run() {
                final HashMap<String, Object> params = new HashMap<>();
                params.put("user_id", UserSession.getUserId());
                // "0" is sent as the id when there is no existing record id, which is the add
                // case.
                params.put("id", (person == null || TextUtils
                        .isEmpty(person.id)) ? "0" : person.id);
                params.put("username", nameInput.getText().toString());
                // Lower-cased before sending, so a trailing "X" check character is sent as "x".
                params.put("card_id", cardId.toLowerCase());
                // A side with no path yields a null File, and an empty encoded result is sent as
                // "".
                File frontFile = TextUtils.isEmpty(frontImagePath) ? null
                        : new File(frontImagePath);
                File backFile = TextUtils.isEmpty(backImagePath) ? null
                        : new File(backImagePath);
                String frontStr = FileUtils.encodeFile(frontFile);
                String backStr = FileUtils.encodeFile(backFile);
                params.put("image1", TextUtils.isEmpty(frontStr) ? "" : frontStr);
                params.put("image2", TextUtils.isEmpty(backStr) ? "" : backStr);
                runOnUiThread(new Runnable() {
                    public void run() {
                        ApiClient.request(REQUEST_SUBMIT, "realname.add",
                                params, IdCardAddOrEditActivity.this);
                    }
                });
            }
        });
    }

    private void showImagePicker(int index) {
        imageIndex = index;
        // Only the camera option needs imageIndex passed in; the album result reads imageIndex
        // later in handleCapturedImage.
        AvatarPickerDialog.show(this, new OnClickListener() {

            @Override
            public void onClick(View view) {
                openCamera(imageIndex);
            }
        }, new OnClickListener() {

            @Override
            public void onClick(View view) {
                openAlbum();
            }
        }, true);
    }

    private void openCamera(int type) {
        Intent intent = new Intent(this, CameraTakerActivity.class);
        intent.putExtra("isShowShenfen", true);
        // The camera overlay title tells the user which side of the card to frame.
        intent.putExtra("showTitle", (type == 0) ? "请对准身份证的正面" : "请对准身份证的反面");
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    private void openAlbum() {
        DeviceUtils.pickImage(this, REQUEST_ALBUM);
    }

    /**
     * Compresses the chosen image into a new, randomly named JPEG under AppPaths.imageDir. If that
     * output file does not exist afterwards, the original path is used instead. The result goes to
     * the slot chosen by imageIndex, and any other index value assigns nothing.
     */
    private void handleCapturedImage(String imagePath) {
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }
        String path = imagePath;
        File outFile = new File(AppPaths.imageDir, UUID.randomUUID() + ".jpg");
        BitmapUtils.compress(imagePath, outFile.getAbsolutePath(), 960,
                Bitmap.CompressFormat.JPEG);
        if (outFile.exists()) {
            path = outFile.getAbsolutePath();
        }

        if (imageIndex == 0) {
            frontImagePath = path;
        } else if (imageIndex == 1) {
            backImagePath = path;
        }
        loadImages(frontImagePath, backImagePath);
    }

    /**
     * The code is read as a string and only "0" counts as success, which sets RESULT_OK and closes
     * the screen. Either way, the server message is preferred over the built-in text. The loading
     * dialog is dismissed here because onComplete does nothing.
     */
    private void handleSubmitResult(String result) {
        String code = null;
        String codeInfo = null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            code = jsonObject.optString("code");
            codeInfo = jsonObject.optString("msg");
        } catch (Exception e) {
            e.printStackTrace();
        }
        LoadingDialog.dismiss();
        if ("0".equals(code)) {
            ToastUtil.show(this,
                    TextUtils.isEmpty(codeInfo) ? getString(R.string.sucsave)
                            : codeInfo);
            setResult(RESULT_OK);
            finish();
        } else {
            ToastUtil.show(
                    this,
                    TextUtils.isEmpty(codeInfo) ? getString(R.string.requestfailed)
                            : codeInfo);
        }
    }

    @Override
    public void onSuccess(int requestCode, Object tag, String result) {
        switch (requestCode) {
        case REQUEST_SUBMIT:
            handleSubmitResult(result);
            break;
        default:
            break;
        }
    }

    @Override
    public void onError(int type, Object tag) {
        switch (type) {
        case REQUEST_SUBMIT:
            LoadingDialog.dismiss();
            ToastUtil.show(this, R.string.network_error);
            break;
        default:
            break;
        }
    }

    @Override
    public void onComplete(int requestCode, Object tag) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // Cancelled or failed results are ignored, which leaves both photo slots as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case REQUEST_CAMERA:
                String imagePath = (data == null) ? null : data
                        .getStringExtra("outputPath");
                handleCapturedImage(imagePath);
                break;
            case REQUEST_ALBUM:
                String path = DeviceUtils.getImagePath(this, data);
                handleCapturedImage(path);
                break;
            case REQUEST_PREVIEW:
                // The preview returns which action the user chose ("camera" or "image") and the
                // slot as index 1 or 2. Any other index keeps the current imageIndex.
                String type = data.getStringExtra("type");
                int index = data.getIntExtra("index", 1);
                if (index == 1) {
                    imageIndex = 0;
                }
                if (index == 2) {
                    imageIndex = 1;
                }
                if ("camera".equals(type)) {
                    openCamera(imageIndex);
                } else if ("image".equals(type)) {
                    openAlbum();
                }
                break;
            }
        }
        // super is called for every request code, whether or not it was handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
