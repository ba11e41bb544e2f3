/*
 * Screen for publishing a post made of text, one image read from a file path in the launching
 * Intent, and an optional linked goods record passed as a serialized extra. initViews wires the
 * clicks, caps the text length, shows the image and fills the goods panel when a record is
 * present. Pressing release checks the network and disables the button, then submitRelease
 * validates the text, Base64-encodes the image and posts a JSON payload. ReleaseResponseHandler
 * sends three broadcasts on success, shows the server message otherwise, and re-enables the button
 * on failure and in onFinish. CharLimitFilter trims input over the cap and shows a shared toast.
 */
package com.valvato.wzhouhui.modelZone.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.activity.BaseActivity;
import com.valvato.wzhouhui.badge.AppBadgeManager;
import com.valvato.wzhouhui.logic.MyTextRequestParams;
import com.valvato.wzhouhui.logic.ResponseCallback;
import com.valvato.wzhouhui.logic.api.ApiCommands;
import com.valvato.wzhouhui.logic.api.ApiUrls;
import com.valvato.wzhouhui.logic.api.CartCache;
import com.valvato.wzhouhui.logic.util.ActivityHolder;
import com.valvato.wzhouhui.logic.util.AppUtils;
import com.valvato.wzhouhui.logic.util.HttpClient;
import com.valvato.wzhouhui.logic.util.JsonUtils;
import com.global.team.library.widget.LoadingDialog;
import com.valvato.wzhouhui.modelZone.bean.RecordData;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

import org.json.JSONObject;

public class ZoneRealeseActivity extends BaseActivity implements OnClickListener {

    /**
     * Disabled while a release is in flight and re-enabled on every validation failure and
     * response outcome, so its enabled state guards against double submission.
     */
    private Button releaseButton;
    private EditText contentInput;
    private RecordData recordData;
    private View goodsInfoLayout;
    private View imagesLayout;
    /**
     * File path from the "bitmap" extra; it is decoded twice, once for the preview in initViews
     * and again for the upload in submitRelease.
     */
    private String imagePath;
    /**
     * Created once in CharLimitFilter's constructor and reused by filter, so repeated over-limit
     * input shows the same Toast instead of stacking new ones.
     */
    private Toast toast;
    private ImageView goodsImage;
    private TextView goodsTitle, goodsSpec;
    private ImageView bigImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zone_release_view);
        initViews();

    }

    private void initViews() {
        findViewById(R.id.left_button).setOnClickListener(this);
        releaseButton = (Button) findViewById(R.id.release_button);
        releaseButton.setOnClickListener(this);

        goodsInfoLayout = findViewById(R.id.layout_goodinfo);
        imagesLayout = findViewById(R.id.layout_images);

        goodsInfoLayout.setOnClickListener(this);
        imagesLayout.setOnClickListener(this);

        // Hidden by default and shown only when a goods record arrives with the Intent.
        goodsInfoLayout.setVisibility(View.GONE);

        goodsImage = (ImageView) findViewById(R.id.image_goods);
        goodsTitle = (TextView) findViewById(R.id.goods_title);
        goodsSpec = (TextView) findViewById(R.id.goods_guige);
        contentInput = (EditText) findViewById(R.id.text_input);

        // 501 is passed but the filter subtracts one, so content is capped at 500 chars, matching
        // the toast text.
        contentInput.setFilters(new InputFilter[] { new CharLimitFilter(501) });

        // When the "bean" extra is absent, recordData stays null: the goods panel stays hidden and
        // "rid" is left out of the request.
        recordData = (RecordData) getIntent().getSerializableExtra("bean");
        imagePath = getIntent().getStringExtra("bitmap");

        bigImageView = (ImageView) findViewById(R.id.image_view_bigpic);
        bigImageView.setImageBitmap(BitmapFactory.decodeFile(imagePath));

        if (recordData != null) {
            goodsInfoLayout.setVisibility(View.VISIBLE);
            // The thumbnail is loaded only for a non-empty URL; both the placeholder and the error
            // image are empty_photo.
            if (!TextUtils.isEmpty(recordData.getGoods_thumb())) {
                Picasso.with(getApplicationContext())
                        .load(recordData.getGoods_thumb())
                        .config(CartCache.imageConfig)
                        .placeholder(R.drawable.empty_photo)
                        .error(R.drawable.empty_photo)
                        .into(goodsImage);
            }
            goodsTitle.setText(recordData.getGoods_name());
            goodsSpec.setText(recordData.getCountry() + "  " + recordData.getBrand());
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_button:
                finish();
                break;
            // Tapping the image or goods panel only dismisses the soft keyboard.
            case R.id.layout_images:
            case R.id.layout_goodinfo:
                AppUtils.hideKeyboard(this, contentInput);
                break;
            case R.id.release_button:
                if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
                    Toast.makeText(getApplicationContext(), "网络已断开!", Toast.LENGTH_SHORT)
                        .show();
                }
                else {
                    // Disabled before submitting; submitRelease re-enables it on each validation
                    // failure, and the handler does so on its outcomes.
                    releaseButton.setEnabled(false);
                    // submit release
                    submitRelease();
                }
                break;
        }
    }

    private void submitRelease() {
        // The dialog is shown before validation, so each early exit below must dismiss it and
        // re-enable the button.
        LoadingDialog.show(this, R.string.loading, false);
        String contentString = contentInput.getText().toString();
        if (TextUtils.isEmpty(contentString)) {
            Toast.makeText(getApplicationContext(), "内容不能为空！", Toast.LENGTH_SHORT)
                    .show();
            LoadingDialog.dismiss();
            releaseButton.setEnabled(true);
        }
        else if (new StringBuilder(contentString).length() < 15) {
            Toast.makeText(getApplicationContext(), "请输入至少15个汉字！", Toast.LENGTH_SHORT)
                    .show();
            LoadingDialog.dismiss();
            releaseButton.setEnabled(true);
        }
        else {
            // The outer params carry "cmd" and "data", and "data" is the JSON of uid, optional
            // rid, message, share and image.
            MyTextRequestParams params = new MyTextRequestParams();
            params.put("cmd", ApiCommands.ZONE_RELEASE);
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("uid", AppUtils.getUserId(getApplicationContext()));
            if (null != recordData) {
                map.put("rid", recordData.getGoods_id());
            }
            map.put("message", contentString);
            map.put("share", "\'");

            // The value stored under "image" is the Base64 text of the freshly decoded bitmap,
            // sent inline in the JSON.
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            String path = encodeImage(bitmap);
            map.put("image", path);

            params.put("data", JsonUtils.toJson(map));
            ReleaseResponseHandler handler = new ReleaseResponseHandler();
            HttpClient.post(ApiUrls.url, params, handler);
        }

    }

    public String encodeImage(Bitmap bitmap) {
        return AppUtils.toBase64(bitmap);
    }

    class ReleaseResponseHandler extends ResponseCallback {

        @Override
        public void onSuccess(String response) {
            super.onSuccess(response);
            try {
                JSONObject jsonObject = new JSONObject(response);
                // optString yields an empty string when "code" is missing, so such a response
                // falls into the else branch and shows whatever "message" holds.
                if ("0".equals(jsonObject.optString("code"))) {
                    Intent intent = new Intent();
                    Intent intent2 = new Intent();
                    Intent intent3 = new Intent();

                    intent.setAction("zone.filter");
                    intent2.setAction("updata.zonerecommed");
                    intent3.setAction("personacitionup.broadcastfollow");
                    sendBroadcast(intent);
                    sendBroadcast(intent2);
                    sendBroadcast(intent3);
                    // After the broadcasts the badge count is set to 2 and ActivityHolder.clearAll
                    // is called; this branch itself does not re-enable the button.
                    AppBadgeManager.getInstance(getApplication()).setCount(2);
                    ActivityHolder.clearAll();
                }
                else {
                    Toast
                            .makeText(getApplicationContext(),
                                    jsonObject.optString("message"),
                                    Toast.LENGTH_SHORT)
                            .show();
                    releaseButton.setEnabled(true);
                }
            }
            catch (Exception e) {
                // Any exception while parsing or broadcasting also re-enables the button so the
                // user can retry.
                e.printStackTrace();
                releaseButton.setEnabled(true);
            }
        }

        @Override
        public void onFailure(Throwable e) {
            super.onFailure(e);
            releaseButton.setEnabled(true);
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // Of the handler's methods, only this one dismisses the loading dialog.
            LoadingDialog.dismiss();
            releaseButton.setEnabled(true);
        }

    }

    /*
     * 字数限制
     */
    class CharLimitFilter implements InputFilter {

        private int maxLength;

        public CharLimitFilter(int maxLength) {
            // Stores one less than the given value; 501 gives a cap of 500.
            this.maxLength = maxLength - 1;
            toast = Toast.makeText(ZoneRealeseActivity.this, "字符不能超过500个", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 235);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Room left once the replaced range dest[dstart, dend) is taken out; for example, with
            // a cap of 500, 498 chars present and nothing replaced, keep is 2.
            int keep = maxLength - (dest.length() - (dend - dstart));

            // The toast fires whenever the insertion is longer than the room, whether it is
            // trimmed or dropped.
            if (keep < (end - start)) {
                toast.show();
            }

            // No room drops the insertion, enough room returns null so the source is accepted
            // unchanged, and otherwise only the first keep chars are kept: pasting 5 chars with
            // keep 2 inserts the first 2.
            if (keep <= 0) {
                return "";
            }
            else if (keep >= end - start) {
                return null;
            }
            else {
                return source.subSequence(start, start + keep);
            }
        }

    }
}
