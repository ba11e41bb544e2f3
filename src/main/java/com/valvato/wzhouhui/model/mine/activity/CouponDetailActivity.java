/*
 * Shows one coupon's details, identified by the "code_id" intent extra, and draws a scannable QR
 * code with a logo in its center. initView wires the views and sends a "coupon.detail" request, or
 * closes at once when the id is empty. A response with code 0 is turned into a Coupon by
 * parseCoupon and shown by bindCoupon, which fills the texts, picks a state badge and builds the
 * QR bitmap. createQrCode encodes the content with ZXing, copies the matrix into a pixel array
 * with a scaled logo painted over the center, and turns that into a bitmap. The QR bitmap is kept
 * in a field so onDestroy can recycle it.
 */
package com.valvato.wzhouhui.model.mine.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.global.team.library.utils.http.ResponseCallback;
import com.global.team.library.utils.common.BitmapRecycler;
import com.global.team.library.utils.common.Logger;
import com.global.team.library.utils.image.CustomDraweeView;
import com.global.team.library.widget.ActivityBinder;
import com.global.team.library.widget.CustomTitleBar;
import com.global.team.library.widget.ToastUtil;
import com.valvato.wzhouhui.modelOthers.activity.BaseActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.model.mine.bean.Coupon;
import com.valvato.wzhouhui.support.user.UserSession;
import com.valvato.wzhouhui.support.network.ApiClient;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 优惠卷详情布局
 */
public class CouponDetailActivity extends BaseActivity implements ResponseCallback {
    private CustomTitleBar titleBar;

    private ScrollView contentScroll;
    private TextView moneyText, expireText, shopNameText, declareText, promoCodeText,
            useReasonText, useTimeText, useDeclareText;
    private CustomDraweeView qrImageView;
    private ImageView typeImage;

    private Bitmap qrBitmap;
    /**
     * Requested width and height for the encoder; the drawing loops use the matrix's own width and
     * height rather than this value.
     */
    private int qrSize = 400;
    /**
     * Half the side of the logo square: the logo is scaled to 2 × 45 = 90 pixels and centered on
     * the code.
     */
    private final int logoSize = 45;
    private int qrColor = Color.BLACK;// 二维码颜色
    private int backgroundColor = Color.WHITE;// 二维码背景颜色
    private int couponType = -1;//优惠券类型
    /**
     * Passed as the encoder's MARGIN hint, the quiet zone around the code.
     */
    private final int margin = 1;

    private String codeId = "";//优惠券id

    @Override
    protected int getLayoutId() {
        return R.layout.activity_coupon_detail;
    }

    @Override
    protected void initData() {
        codeId = getIntent().getStringExtra("code_id");
        // -1 means no type was passed, so bindCoupon falls back to the type in the response.
        couponType = getIntent().getIntExtra("type", -1);
    }

    @Override
    protected void initView() {
        // The status view's action retries the detail request, for example after the network error
        // shown in onFailure.
        ActivityBinder.with(this).attachWithAction(CouponDetailActivity.this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestDetail();
            }
        });
        contentScroll = (ScrollView) this.findViewById(R.id.scroll_content);

        titleBar = (CustomTitleBar) this.findViewById(R.id.view_title);
        titleBar.setTextCenter(R.string.mine_coupon_detail_str);
        titleBar.setOnClickLeftViewListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        moneyText = (TextView) this.findViewById(R.id.txt_money);
        expireText = (TextView) this.findViewById(R.id.txt_time_over);

        shopNameText = (TextView) this.findViewById(R.id.txt_shop_name);
        declareText = (TextView) this.findViewById(R.id.txt_declare);

        promoCodeText = (TextView) this.findViewById(R.id.txt_cuxiaoma);
        useReasonText = (TextView) this.findViewById(R.id.txt_use_reason);
        useTimeText = (TextView) this.findViewById(R.id.txt_use_time);
        useDeclareText = (TextView) this.findViewById(R.id.txt_use_declare);
        qrImageView = (CustomDraweeView) this.findViewById(R.id.iv_icon);
        typeImage = (ImageView) this.findViewById(R.id.img_type);

        // A null or empty id sends no request; a toast is shown and the screen closes.
        if (TextUtils.isEmpty(codeId)) {
            ToastUtil.show(this, R.string.missing_coupon_data);
            this.finish();
        } else {
            requestDetail();
        }
    }

    private void requestDetail() {
        // Hidden again in onSuccess; a failure shows the network error instead.
        ActivityBinder.with(this).showLoading();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("codeId", codeId);
        ApiClient.request(
                1, "coupon.detail", params, this);// 获取详情
    }

    private void bindCoupon(Coupon coupon) {
        this.moneyText.setText(coupon.getShowDiscountMoney());
        this.expireText.setText(String.format(this.getString(R.string.mine_coupon_yxq), coupon.getStartTime(), coupon.getExpTime()));

        this.shopNameText.setText(coupon.getShowAimTitle());
        this.declareText.setText(coupon.getShowDiscountTitle());

        this.promoCodeText.setText(String.format(this.getString(R.string.mine_coupon_pcode), coupon.getCode()));
        this.useReasonText.setText(coupon.getCodeDesc());
        this.useTimeText.setText(String.format(this.getString(R.string.mine_coupon_yxq), coupon.getStartTime(), coupon.getExpTime()));
        this.useDeclareText.setText(coupon.getCouponRule());

        // A type passed in the intent takes precedence over the one returned by the server.
        if (couponType == -1) {
            couponType = coupon.getType();
        }
        // Types 3 and 2 each show a badge image (2 is marked as used); any other value hides the
        // badge.
        if (couponType == 3) {
            this.typeImage.setImageResource(R.drawable.yhq_yiguoqi);
            this.typeImage.setVisibility(View.VISIBLE);
        } else if (couponType == 2) {// 已使用
            this.typeImage.setImageResource(R.drawable.yhq_yishiyong);
            this.typeImage.setVisibility(View.VISIBLE);
        } else {
            this.typeImage.setVisibility(View.GONE);
        }
        // The QR content is qrcodeStr when the server sends one, otherwise code + "||" + user id;
        // code "A1" and user id "42" give "A1||42".
        if (!TextUtils.isEmpty(coupon.getQrcodeStr())) {
            Logger.log("createQRCode:" + coupon.getQrcodeStr());
            qrBitmap = this.createQrCode(coupon.getQrcodeStr(), R.drawable.logo_circle_250);
        } else {
            Logger.log("createQRCode:" + coupon.getCode() + "||" + UserSession.getUserId());
            qrBitmap = this.createQrCode(coupon.getCode() + "||" + UserSession.getUserId(), R.drawable.logo_circle_250);
        }
        // createQrCode returns null when encoding failed early, and the user then sees a toast
        // instead of an image.
        if (!BitmapRecycler.isNullOrRecycled(qrBitmap)) {
            qrImageView.setImageBitmap(qrBitmap);
        } else {
            ToastUtil.show(this, R.string.fail_create_coupon_qrcode);
        }
    }

    /**
     * 生成二维码Bitmap
     *
     * @param content 内容
     * @param resId   logo的ID
     */
    public Bitmap createQrCode(String content, int resId) {
        Bitmap res = null;
        Bitmap logo = null;
        Bitmap bitmap = null;
        try {
            // 中间图标
            res = BitmapFactory.decodeResource(getResources(), resId);
            // The decoded resource is only a source for scaling; both bitmaps are recycled in the
            // finally block.
            logo = scaleBitmap(res, logoSize);

            Hashtable<EncodeHintType, Object> hint = new Hashtable<EncodeHintType, Object>();
            // High error correction lets the code still scan after its center is covered by the
            // logo.
            hint.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            hint.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hint.put(EncodeHintType.MARGIN, margin);

            MultiFormatWriter writer = new MultiFormatWriter();

            BitMatrix bitMatrix = writer.encode(content, BarcodeFormat.QR_CODE,
                    qrSize, qrSize, hint);

            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();

            int halfW = width / 2;
            int halfH = height / 2;

            int[] pixels = new int[width * height];

            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // 该区域为logo区域，扫描时忽略这个区域
                    if (x + 10 > halfW - logoSize
                            && x - 10 < halfW + logoSize
                            && y + 10 > halfH - logoSize
                            && y - 10 < halfH + logoSize) {
                        // Inner box, strictly inside halfW ± 45: x from 156 to 244 with halfW 200.
                        if (x > halfW - logoSize && x < halfW + logoSize
                                && y > halfH - logoSize
                                && y < halfH + logoSize) {
                            // Maps the center box onto the 90-pixel logo: x 156 becomes logo
                            // column 1 and x 244 becomes column 89.
                            pixels[y * width + x] = logo.getPixel(x - halfW
                                    + logoSize, y - halfH + logoSize);
                        } else {
                            pixels[y * width + x] = backgroundColor;
                        }
                    } else if (bitMatrix.get(x, y)) {
                        pixels[y * width + x] = qrColor;
                    } else {
                        pixels[y * width + x] = backgroundColor;
                    }
                }
            }

            // The pixel array is laid out row by row with stride width, which matches the y *
            // width + x indexing above.
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            BitmapRecycler.recycle(res);
            BitmapRecycler.recycle(logo);
        }
        return bitmap;
    }


    /**
     * 缩放Bitmap
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int newSize) {
        // Scales each axis separately to 2 × newSize, so any source becomes square: a 300×200
        // bitmap gets factors 0.3 and 0.45 and comes out 90×90.
        Matrix matrix = new Matrix();
        matrix.setScale(((float) newSize * 2) / bitmap.getWidth(),
                ((float) newSize * 2) / bitmap.getHeight());

        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Only the QR bitmap outlives createQrCode, so it is the only one recycled here.
        BitmapRecycler.recycle(qrBitmap);
    }

    private void parseDetailResponse(String responseMsg) {
        // An empty response changes nothing on screen; the loading view was already hidden in
        // onSuccess.
        if (!TextUtils.isEmpty(responseMsg)) {
            try {
                final JSONObject ret = new JSONObject(responseMsg);
                int code = ret.optInt("code");
                String msg = ret.optString("msg");
                // Code 0 means success; any other code shows the empty state and the server's
                // message.
                if (code == 0) {
                    JSONObject job = ret.optJSONObject("data");
                    // A missing "data" object makes parseCoupon return null, bindCoupon then
                    // throws, and the catch shows the data error.
                    bindCoupon(parseCoupon(job));
                    contentScroll.setVisibility(View.VISIBLE);
                } else {
                    showEmpty();
                    ToastUtil.show(context, msg);
                }
            } catch (Exception e) {
                ActivityBinder.with(this).showDataError();
                e.printStackTrace();
            }
        }
    }

    private void showEmpty() {
        // Hides the content so only the status view shows, with its retry action removed.
        if (contentScroll.getVisibility() == View.VISIBLE) {
            contentScroll.setVisibility(View.GONE);
        }
        ActivityBinder.with(this).setIcon(R.drawable.mine_empty_icon);
        ActivityBinder.with(this).setMessage(context.getString(R.string.nodatafound));
        ActivityBinder.with(this).hideAction();
        ActivityBinder.with(this).showStatus();
    }

    /**
     * Returns null for a null object; otherwise copies each field, and absent keys become "" or 0
     * through the opt getters.
     */
    private Coupon parseCoupon(JSONObject job) {
        Coupon t = null;
        if (job != null) {
            t = new Coupon();
            t.setId(job.optString("id"));// id
            t.setQrcodeStr(job.optString("qrcodeStr"));
            t.setCode(job.optString("code"));// code
            t.setCodeDesc(job.optString("code_desc"));// code_desc
            t.setStartTime(job.optString("start_time"));// start_time
            t.setExpTime(job.optString("exp_time"));// exp_time
            t.setYouhuilv(job.optString("youhuilv"));// youhuilv
            t.setUsers(job.optString("users"));// users
            t.setGoods(job.optString("goods"));// goods
            t.setGoodsId(job.optString("goods_id"));// goods_id
            t.setBrand(job.optString("brand"));// brand
            t.setCatId(job.optString("cat_id"));// cat_id
            t.setFangshi(job.optString("fangshi"));// fangshi
            t.setName(job.optString("name"));// name
            // Read by bindCoupon when the intent did not supply a type.
            t.setType(job.optInt("type"));// state
            t.setLinkUrl(job.optString("linkUrl"));// linkUrl
            t.setMobileLinkUrl(job.optString("m_linkUrl"));// mobile_link_url
            t.setShowAimTitle(job.optString("showAimTitle"));// showAimTitle
            t.setShowDiscountTitle(job.optString("showDiscountTitle"));// showDiscountTitle
            t.setShowDiscountMoney(job.optString("showDiscountMoney"));// showDiscountMoney
            t.setDiscountMoney(job.optString("discountMoney"));// discountMoney
            t.setStartDate(job.optString("startDate"));// startDate
            t.setEndDate(job.optString("endDate"));// endDate
            t.setTag(job.optString("tag"));// tag

            JSONObject object = job.optJSONObject("link");

            // Link fields are set only when a "link" object is present; non-string values in
            // "link_value" come back as their string form.
            if (object != null) {
                int linkType = object.optInt("link_type");
                String link_url = object.optString("link_url");
                ArrayList<String> link_value = new ArrayList<>();
                JSONArray array = object.optJSONArray("link_value");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        link_value.add(array.optString(i));
                    }
                }
                t.setLinkType(linkType);
                t.setLinkTargetUrl(link_url);
                t.setLinkValues(link_value);
            }
            t.setCouponRule(job.optString("coupon_rule"));//coupon_rule
            t.setExpSoon(job.optInt("exp_soon"));

        }
        return t;
    }

    @Override
    public void onSuccess(int requestId, Object tag, String message) {
        // Loading is hidden before parsing, so a parse failure can still show the data error
        // status.
        ActivityBinder.with(this).hideLoading();
        parseDetailResponse(message);
    }

    @Override
    public void onFailure(int requestId, Object tag) {
        ActivityBinder.with(this).showNetworkError();
    }

    @Override
    public void onComplete(int requestId, Object tag) {

    }
}
