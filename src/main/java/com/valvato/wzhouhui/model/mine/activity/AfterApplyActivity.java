/*
 * Runs the form for applying for after-sales service on one order item, either as a new
 * application (request_type 1) or as an edit of an existing one (request_type 2). initData reads
 * the order and goods ids, then initView loads the application detail through ApiClient. Every
 * response comes back to onSuccess/onFailure/onFinish, which route by the integer request code
 * passed at each call site: 1 submit, 2 count change, 3/4 detail, 5 image upload. Proof photos
 * live in a five-slot array with a fill counter, shared by the camera, album, delete, preview and
 * submit paths. Submitting first uploads local photos when an upload address is configured, then
 * sends the joined image paths with the form fields.
 */
package com.valvato.wzhouhui.model.mine.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.global.team.library.utils.camera.CameraTakerActivity;
import com.global.team.library.utils.common.BackgroundTask;
import com.global.team.library.utils.common.Logger;
import com.global.team.library.utils.common.TaskExecutor;
import com.global.team.library.utils.http.ResponseCallback;
import com.global.team.library.utils.image.CustomDraweeView;
import com.global.team.library.widget.ActivityBinder;
import com.global.team.library.widget.AlertDialogBuilder;
import com.global.team.library.widget.CustomTitleBar;
import com.global.team.library.widget.LoadingDialog;
import com.global.team.library.widget.ToastUtil;
import com.global.team.library.widget.wheelwiew.CustomWheelView;
import com.global.team.library.widget.wheelwiew.OnWheelChangedListener;
import com.valvato.wzhouhui.modelOthers.activity.BaseActivity;
import com.valvato.wzhouhui.BaseApplication;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.activity.WebViewActivity;
import com.valvato.wzhouhui.model.home.bean.BeanServInfo;
import com.valvato.wzhouhui.model.mine.adapter.ArrayWheelAdapter;
import com.valvato.wzhouhui.model.mine.adapter.BindGoodsAdapter;
import com.valvato.wzhouhui.model.mine.bean.BindGoodsItem;
import com.valvato.wzhouhui.model.mine.bean.Reason;
import com.valvato.wzhouhui.model.mine.bean.RefundApplyInfo;
import com.valvato.wzhouhui.support.config.AppPaths;
import com.valvato.wzhouhui.support.network.ApiClient;
import com.valvato.wzhouhui.logic.util.BitmapUtils;
import com.valvato.wzhouhui.support.widget.AvatarPickerDialog;
import com.valvato.wzhouhui.support.widget.imgselector.ImageDisplayerActivity;
import com.valvato.wzhouhui.support.widget.imgselector.MultiImageSelectorActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 售后申请页面
 */
public class AfterApplyActivity extends BaseActivity implements View.OnClickListener, ResponseCallback {
    /**
     * Stays hidden until a detail response is parsed, so the form is never shown with empty
     * product data.
     */
    private RelativeLayout contentLayout;
    private CustomTitleBar titleBar;
    private CustomDraweeView productImage;
    private TextView titleText;
    private TextView payNumberText;
    private TextView priceText;
    private TextView refundTypeText;
    private TextView maxNumberText;
    private TextView cutButton;
    private TextView countText;
    private TextView addButton;
    private TextView moneyHintText;
    private TextView moneyText;
    private EditText problemEdit;
    private TextView wordCountText;
    private Button commitButton;
    private TextView reasonText;
    private CustomDraweeView proofImage1;
    private CustomDraweeView proofImage2;
    private CustomDraweeView proofImage3;
    private CustomDraweeView proofImage4;
    private CustomDraweeView proofImage5;
    private ImageView addImageButton;
    private ImageView deleteImage1Button;
    private ImageView deleteImage2Button;
    private ImageView deleteImage3Button;
    private ImageView deleteImage4Button;
    private ImageView deleteImage5Button;
    /**
     * Scratch list rebuilt on each preview from the filled proof slots; it is created in findViews
     * so previewImage can clear it.
     */
    private ArrayList<String> selectedImages;
    /**
     * Holds the camera's output path, then is overwritten by the compressed copy's path, or by
     * null when compression produced no file.
     */
    private String cameraImagePath = "";
    /**
     * Album results; the background compression replaces this list with the compressed copies
     * before addPickedImages reads it on the UI thread.
     */
    private ArrayList<String> pickedImagePaths = null;

    private final int maxImageCount = 5;
    /**
     * Proof photo slots. Filled entries stay packed from index 0 because deleteImage shifts later
     * entries left. An entry is either a remote URL (prefilled in edit mode) or a local file path,
     * and an empty slot is null or "".
     */
    private String[] proofImages = new String[maxImageCount];
    /**
     * Number of filled slots; the add paths also use it as the index of the next free slot, so it
     * must match the packed entries in proofImages.
     */
    private int proofCount = 0;
    /**
     * Last wheel position in the reason dialog; it is reset to 0 after each confirm, so confirming
     * without turning the wheel picks the first reason.
     */
    private int reasonIndex = 0;
    /**
     * Sent as aftersales_type on submit; the detail response sets it (defaulting to "1") and the
     * type dialog can replace it.
     */
    private String aftersalesType = "1";
    /**
     * Last wheel position in the type dialog, reset to 0 after each confirm like reasonIndex.
     */
    private int typeIndex = 0;
    private RefundApplyInfo refundInfo;
    private Reason selectedReason;
    private String orderSn;
    private String goodsId;
    private String applySn;
    /**
     * 1 loads through aftersales.applyReturn with code 3; any other value loads through
     * aftersales.modifyReturn with code 4 and also sends apply_sn.
     */
    private int requestType;
    private TextView topHintText;
    private LinearLayout refundCountLayout;
    private LinearLayout refundMoneyLayout;
    private LinearLayout bindGoodsLayout;
    private RecyclerView bindGoodsRecycler;
    private BindGoodsAdapter bindGoodsAdapter;
    private ArrayList<BindGoodsItem> bindGoodsList;
    /**
     * Copied from bind_info.bind_type in the detail response; any value other than bindTypeNone
     * makes submit and modifyApplyNumber send the adapter's bound goods.
     */
    private int bindType = 1;
    private final int bindTypeNone = 1;
    private final int bindTypePartial = 2;
    private final int bindTypeAll = 3;
    private View starView;
    private final int statusSubmitted = 4;
    private final int statusCompleted = 5;
    /**
     * Filled lazily from refundInfo the first time the type dialog opens, then reused for later
     * opens.
     */
    private ArrayList<Reason> refundTypeList;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine_after_apply;
    }

    @Override
    protected void initData() {
        // request_type defaults to 1 when the extra is missing; apply_sn is only read for 2
        // because only the modify request sends it.
        if (null != getIntent()) {
            orderSn = getIntent().getStringExtra("order_sn");
            goodsId = getIntent().getStringExtra("goods_id");
            requestType = getIntent().getIntExtra("request_type", 1);
            if (requestType == 2) {
                applySn = getIntent().getStringExtra("apply_sn");
            }
        }
    }

    @Override
    protected void initView() {
        // Both ids go into every request, so the screen closes at once rather than issuing
        // requests without them.
        if (TextUtils.isEmpty(orderSn) || TextUtils.isEmpty(goodsId)) {
            finish();
        } else {
            findViews();
            setListeners();
            loadApplyInfo();
        }
    }

    private void findViews() {
        // The click listener handed to the binder reruns loadApplyInfo, so the binder's loading,
        // empty and error states can trigger a reload.
        ActivityBinder.with(this).bind(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadApplyInfo();
            }
        });

        contentLayout = (RelativeLayout) findViewById(R.id.rl_content);
        // Hidden here; parseDetailResponse makes it visible once data arrives.
        contentLayout.setVisibility(View.GONE);
        titleBar = (CustomTitleBar) findViewById(R.id.view_title);
        titleBar.setTextCenter(R.string.mine_after_apply_title);
        titleBar.setOnClickLeftViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleBar.setTextRight(R.string.mine_after_tui_dec);
        titleBar.setTextRightColor(getResources().getColor(R.color.txt_notice_color_blue));
        titleBar.setOnClickRightTextListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until a detail has loaded with a non-empty instructions URL,
                // because refundInfo is null before then.
                if (refundInfo != null && !TextUtils.isEmpty(refundInfo.getInstructionsUrl())) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("title", getString(R.string.mine_after_dec_title));
                    intent.putExtra("url", refundInfo.getInstructionsUrl());
                    startActivity(intent);
                }
            }
        });
        productImage = (CustomDraweeView) findViewById(R.id.md_after_detail_pro);
        titleText = (TextView) findViewById(R.id.txt_title);
        payNumberText = (TextView) findViewById(R.id.txt_pay_number);
        priceText = (TextView) findViewById(R.id.txt_pro_price);
        refundTypeText = (TextView) findViewById(R.id.txt_check_type);
        maxNumberText = (TextView) findViewById(R.id.txt_apply_tui_max_number);
        cutButton = (TextView) findViewById(R.id.txt_cut);
        countText = (TextView) findViewById(R.id.txt_tui_count);
        addButton = (TextView) findViewById(R.id.txt_add);
        moneyHintText = (TextView) findViewById(R.id.txt_tui_money_hint);
        moneyText = (TextView) findViewById(R.id.txt_tui_money);
        problemEdit = (EditText) findViewById(R.id.edit_question_dec);
        wordCountText = (TextView) findViewById(R.id.txt_zishu);
        commitButton = (Button) findViewById(R.id.btn_commit_apply);
        reasonText = (TextView) findViewById(R.id.txt_why_tui);
        proofImage1 = (CustomDraweeView) findViewById(R.id.md_img_1);
        proofImage2 = (CustomDraweeView) findViewById(R.id.md_img_2);
        proofImage3 = (CustomDraweeView) findViewById(R.id.md_img_3);
        proofImage4 = (CustomDraweeView) findViewById(R.id.md_img_4);
        proofImage5 = (CustomDraweeView) findViewById(R.id.md_img_5);
        addImageButton = (ImageView) findViewById(R.id.img_add);
        deleteImage1Button = (ImageView) findViewById(R.id.img_del_1);
        deleteImage2Button = (ImageView) findViewById(R.id.img_del_2);
        deleteImage3Button = (ImageView) findViewById(R.id.img_del_3);
        deleteImage4Button = (ImageView) findViewById(R.id.img_del_4);
        deleteImage5Button = (ImageView) findViewById(R.id.img_del_5);
        selectedImages = new ArrayList<>();

        topHintText = (TextView) findViewById(R.id.txt_top);
        refundCountLayout = (LinearLayout) findViewById(R.id.ll_refund_count);
        refundMoneyLayout = (LinearLayout) findViewById(R.id.ll_refund_money);
        bindGoodsLayout = (LinearLayout) findViewById(R.id.ll_bind_goods);
        bindGoodsRecycler = (RecyclerView) findViewById(R.id.recycle_bind_goods);
        // Bound goods are shown as a vertical list; the adapter receives its rows later from
        // parseDetailResponse.
        LinearLayoutManager mgr = new LinearLayoutManager(this);
        bindGoodsRecycler.setLayoutManager(mgr);
        bindGoodsAdapter = new BindGoodsAdapter(this);
        bindGoodsRecycler.setAdapter(bindGoodsAdapter);
        // Its visibility doubles as a flag: commitApply demands at least one proof photo only
        // while this view is visible.
        starView = findViewById(R.id.view_star);
    }

    private void setListeners() {
        refundTypeText.setOnClickListener(this);
        addButton.setOnClickListener(this);
        cutButton.setOnClickListener(this);
        addImageButton.setOnClickListener(this);
        proofImage1.setOnClickListener(this);
        proofImage2.setOnClickListener(this);
        proofImage3.setOnClickListener(this);
        proofImage4.setOnClickListener(this);
        proofImage5.setOnClickListener(this);
        deleteImage1Button.setOnClickListener(this);
        deleteImage2Button.setOnClickListener(this);
        deleteImage3Button.setOnClickListener(this);
        deleteImage4Button.setOnClickListener(this);
        deleteImage5Button.setOnClickListener(this);
        reasonText.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        problemEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the current length through a format string after every edit; the 200 in
                // the resource name is not enforced by this listener.
                wordCountText.setText(String.format(getResources().getString(R.string.mine_zishu_max_200), s.length()));
            }
        });
    }

    /**
     * Fills bindGoodsList from info.bind_goods, reusing and clearing the existing list. A missing
     * or empty array leaves the previous list untouched. is_checked defaults to 0 when absent.
     */
    private void parseBindGoods(JSONObject info) {
        JSONArray bindJary = info.optJSONArray("bind_goods");
        if (null != bindJary && bindJary.length() > 0) {
            if (null == bindGoodsList) {
                bindGoodsList = new ArrayList<>();
            } else {
                bindGoodsList.clear();
            }
            for (int i = 0; i < bindJary.length(); i++) {
                JSONObject goodsJson = bindJary.optJSONObject(i);
                BindGoodsItem item = new BindGoodsItem();
                item.setGoodsId(goodsJson.optString("goods_id"));
                item.setGoodsNumber(goodsJson.optInt("goods_number"));
                item.setGoodsImage(goodsJson.optString("goods_image"));
                item.setGoodsTitle(goodsJson.optString("goods_title"));
                item.setRefundAmount(goodsJson.optString("refund_amount"));
                item.setRefundGoodsNumber(goodsJson.optInt("refund_goods_number"));
                item.setIsChecked(goodsJson.optInt("is_checked", 0));
                bindGoodsList.add(item);
            }
        }
    }

    private void parseDetailResponse(String response) {
        // Cleared first so that a failed or empty response leaves no stale info for the dialogs
        // and the instructions link.
        refundInfo = null;
        try {
            JSONObject responseJson = new JSONObject(response);
            // A missing code reads as -1, so a response without one takes the failure branch.
            int code = responseJson.optInt("code", -1);
            String msg = responseJson.optString("msg");
            JSONObject dObj = responseJson.optJSONObject("data");
            if (code == 0) {
                if (null == dObj) {
                    contentLayout.setVisibility(View.GONE);
                    ActivityBinder.with(this).showEmpty();
                } else {
                    // A missing bind_info gets the same layout as bindTypeNone: the bound-goods
                    // list is hidden and the count and money rows are shown.
                    JSONObject binfo = dObj.optJSONObject("bind_info");
                    if (null == binfo) {
                        topHintText.setText(getString(R.string.mine_after_apple_hint_top));
                        if (bindGoodsLayout.getVisibility() == View.VISIBLE) {
                            bindGoodsLayout.setVisibility(View.GONE);
                        }
                        if (refundCountLayout.getVisibility() == View.GONE) {
                            refundCountLayout.setVisibility(View.VISIBLE);
                        }
                        if (refundMoneyLayout.getVisibility() == View.GONE) {
                            refundMoneyLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // bind_type values other than 1, 2 and 3 match no case, so the three
                        // layouts keep whatever visibility they already had.
                        bindType = binfo.optInt("bind_type", 1);
                        switch (bindType) {
                            case bindTypeNone://显示退货
                                topHintText.setText(getString(R.string.mine_after_apple_hint_top));
                                if (bindGoodsLayout.getVisibility() == View.VISIBLE) {
                                    bindGoodsLayout.setVisibility(View.GONE);
                                }
                                if (refundCountLayout.getVisibility() == View.GONE) {
                                    refundCountLayout.setVisibility(View.VISIBLE);
                                }
                                if (refundMoneyLayout.getVisibility() == View.GONE) {
                                    refundMoneyLayout.setVisibility(View.VISIBLE);
                                }
                                break;
                            case bindTypePartial:
                            case bindTypeAll://显示绑定商品
                                topHintText.setText(getString(R.string.mine_after_apple_hint_top_bind));
                                parseBindGoods(binfo);
                                // The layout only switches to the bound-goods list when at least
                                // one item was parsed; with none, the count and money rows keep
                                // their current state.
                                if (null != bindGoodsList && bindGoodsList.size() > 0) {
                                    bindGoodsAdapter.setData(bindGoodsList);
                                    if (bindGoodsLayout.getVisibility() == View.GONE) {
                                        bindGoodsLayout.setVisibility(View.VISIBLE);
                                    }

                                    if (refundCountLayout.getVisibility() == View.VISIBLE) {
                                        refundCountLayout.setVisibility(View.GONE);
                                    }
                                    if (refundMoneyLayout.getVisibility() == View.VISIBLE) {
                                        refundMoneyLayout.setVisibility(View.GONE);
                                    }
                                }
                                break;
                        }
                    }

                    //退货基本信息
                    String goodsImg = dObj.optString("goods_image");
                    String goodsTitle = dObj.optString("goods_title");
                    String isStoreOrder = dObj.optString("is_store_order");
                    // A store order ("1") hides the star, and with it the proof-photo requirement
                    // in commitApply.
                    starView.setVisibility("1".equals(isStoreOrder) ? View.GONE : View.VISIBLE);
                    int goodsNumber = dObj.optInt("goods_number");
                    double goodsPrice = dObj.optDouble("goods_price", 0);
                    String refundType = dObj.optString("refund_type");
                    int refundGoodsNumber = dObj.optInt("refund_goods_number");
                    double refundAmount = dObj.optDouble("refund_amount", 0);
                    String instructionsUrl = dObj.optString("refund_instructions_url");
                    ArrayList<Reason> reasonList = new ArrayList<>();
                    JSONArray reasonJary = dObj.optJSONArray("reason_list");
                    // Each element of reason_list is an object whose key/value pairs each become
                    // one Reason, e.g. [{"3":"Damaged"}] yields id "3" and name "Damaged"; an
                    // object with two keys yields two reasons, in the JSONObject's key order.
                    if (reasonJary != null && reasonJary.length() > 0) {
                        for (int i = 0; i < reasonJary.length(); i++) {
                            Iterator<String> keys = reasonJary.getJSONObject(i).keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                String value = reasonJary.getJSONObject(i).optString(key);
                                Reason reason = new Reason();
                                reason.setId(key);
                                reason.setName(value);
                                reasonList.add(reason);
                            }
                        }
                    }
                    // aftersales_type_list is read the same way: keys become Reason ids and values
                    // become the names shown in the type wheel.
                    ArrayList<Reason> typeList = new ArrayList<>();
                    JSONArray typeJary = dObj.optJSONArray("aftersales_type_list");
                    if (typeJary != null && typeJary.length() > 0) {
                        for (int k = 0; k < typeJary.length(); k++) {
                            Iterator<String> valueKeys = typeJary.getJSONObject(k).keys();
                            while (valueKeys.hasNext()) {
                                String key = valueKeys.next();
                                String value = typeJary.getJSONObject(k).optString(key);
                                Reason reason = new Reason();
                                reason.setId(key);
                                reason.setName(value);
                                typeList.add(reason);
                            }
                        }
                    }
                    aftersalesType = dObj.optString("aftersales_type", "1");
                    refundInfo = new RefundApplyInfo();
                    refundInfo.setGoodsImage(goodsImg);
                    refundInfo.setIsStoreOrder(isStoreOrder);
                    refundInfo.setGoodsTitle(goodsTitle);
                    refundInfo.setGoodsNumber(goodsNumber);
                    refundInfo.setGoodsPrice(goodsPrice);
                    refundInfo.setRefundType(refundType);
                    refundInfo.setRefundGoodsNumber(refundGoodsNumber);
                    refundInfo.setRefundAmount(refundAmount);
                    refundInfo.setInstructionsUrl(instructionsUrl);
                    refundInfo.setReasonList(reasonList);
                    refundInfo.setAftersalesType(aftersalesType);
                    refundInfo.setAftersalesTypeList(typeList);

                    productImage.setImage(refundInfo.getGoodsImage());
                    titleText.setText(refundInfo.getGoodsTitle());
                    payNumberText.setText(String.valueOf(refundInfo.getGoodsNumber()));
                    priceText.setText(String.valueOf(refundInfo.getGoodsPrice()));
                    // The hint shows the purchased goods_number as the upper limit for the refund
                    // count.
                    maxNumberText.setText(String.format(getString(R.string.mine_after_apply_tui_number_hint),
                            refundInfo.getGoodsNumber()));
                    countText.setText(String.valueOf(refundInfo.getRefundGoodsNumber()));
                    moneyText.setText(String.format(getString(R.string.rmb_str),
                            String.valueOf(refundInfo.getRefundAmount())));
                    // The hint string is chosen by whether the tariff flag on refundInfo equals
                    // "0".
                    moneyHintText.setText(("0".equals(refundInfo.getTariffFlag()))
                            ? getString(R.string.tip_after_msg) : getString(R.string.tip_after_msg_notraiff));
                    // Plus stays enabled while the refund count is below the purchased count, and
                    // minus while it is above 1; e.g. goods 3 with refund 1 enables plus and
                    // disables minus.
                    addButton.setEnabled(refundInfo.getRefundGoodsNumber() < refundInfo.getGoodsNumber());
                    cutButton.setEnabled(refundInfo.getRefundGoodsNumber() > 1);
                    // Edit mode prefills reason, type, description and photos. reason_id is read
                    // as an int and turned into a string, so a missing id becomes "0".
                    if (requestType == 2) {//修改申请
                        selectedReason = new Reason();
                        selectedReason.setId(String.valueOf(dObj.optInt("reason_id")));
                        selectedReason.setName(dObj.optString("reason"));
                        reasonText.setText(dObj.optString("reason"));
                        refundTypeText.setText(dObj.optString("refund_type"));
                        problemEdit.setText(dObj.optString("problem_desc"));
                        JSONArray proofs = dObj.optJSONArray("proof_images_list");
                        if (null != proofs && proofs.length() > 0) {
                            for (int i = 0; i < proofs.length(); i++) {
                                JSONObject proof = proofs.getJSONObject(i);
                                // img_url is preferred, falling back to img_val when img_url is
                                // empty. Entries land in slots from index 0, which keeps the
                                // packed-slot rule.
                                proofImages[i] = TextUtils.isEmpty(proof.optString("img_url"))
                                        ? proof.optString("img_val") : proof.optString("img_url");
                            }
                            // proofCount is set before refreshProofImages because that method only
                            // shows slots below proofCount.
                            proofCount = proofs.length();
                            refreshProofImages();
                        }
                    }
                }
                contentLayout.setVisibility(View.VISIBLE);
            } else {
                contentLayout.setVisibility(View.GONE);
                String message = TextUtils.isEmpty(msg) ? getString(R.string.apply_return_failed) : msg;
                // On a non-zero code the form is hidden and the dialog's dismissal, by OK or
                // otherwise, closes the activity.
                new AlertDialogBuilder(this).setMessage(message)
                        .setPositiveButton(R.string.dialog_ok, null)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {//弹窗消失后再finish页面
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finish();
                            }
                        }).show();
            }
        } catch (Exception e) {
            // Any parse exception, including a malformed body, ends in the empty state with the
            // form hidden.
            e.printStackTrace();
            contentLayout.setVisibility(View.GONE);
            ActivityBinder.with(this).showEmpty();
        }
    }

    //获取服务接口商品详情数据
    private void loadApplyInfo() {
        // The binder shows its loading state; onSuccess switches it to content and onFailure to
        // the error state.
        ActivityBinder.with(this).showLoading();
        HashMap<String, Object> params = new HashMap<>();
        params.put("order_sn", orderSn);
        params.put("goods_id", goodsId);
        if (requestType == 1) {
            // Codes 3 and 4 are handled alike in onSuccess, so both endpoints must return the same
            // detail shape.
            ApiClient.request(3, "aftersales.applyReturn", params, this);
        } else {
            params.put("apply_sn", applySn);
            ApiClient.request(4, "aftersales.modifyReturn", params, this);
        }
    }

    private void commitApply() {
        // The reason text is only set together with selectedReason in this class, so passing this
        // check is what lets submitRequest read selectedReason.
        if (TextUtils.isEmpty(reasonText.getText())) {
            ToastUtil.show(this, R.string.mine_after_tui_reason_hint);
        } else if (TextUtils.isEmpty(problemEdit.getText().toString().trim())) {
            ToastUtil.show(this, R.string.mine_after_question_hint);
        } else if (starView.getVisibility() == View.VISIBLE && TextUtils.isEmpty(proofImages[0])) {
            ToastUtil.show(this, R.string.mine_after_photo_hint);
        } else {
            BeanServInfo servInfo = BaseApplication.getContext().getBeanServInfo();
            String imageUrl, imgType;
            BeanServInfo.BeanServShopInfo shopInfo;
            // The upload address and image type come from the application's shop info; when either
            // level is missing both stay null and the upload step is skipped.
            if (null != servInfo && null != (shopInfo = servInfo.getShopInfo())) {
                imageUrl = shopInfo.getUploadUrl();
                imgType = shopInfo.getImgType();
            } else {
                imageUrl = imgType = null;
            }
            ArrayList<File> fileList = new ArrayList<>();
            // Remote URLs prefilled in edit mode do not exist as local files, so only locally
            // stored photos are collected for upload.
            for (String path : proofImages) {
                if (TextUtils.isEmpty(path))
                    continue;
                File image = new File(path);
                if (image.exists())
                    fileList.add(image);
            }
            // Copied into an array because the upload call receives the files under the
            // uploadImgs[] key.
            File[] fs = new File[fileList.size()];
            for (int i = 0; i < fileList.size(); i++) {
                fs[i] = fileList.get(i);
                Logger.debug("uploadImgs path:" + fs[i]);
            }
            // The loading dialog stays up through the upload and submit; onFinish, or a failure
            // branch, dismisses it.
            LoadingDialog.show(AfterApplyActivity.this, R.string.loading, true);
            // Without upload settings or any local file, the form is submitted directly and
            // buildImagePaths keeps only the remote images.
            if (TextUtils.isEmpty(imageUrl) || TextUtils.isEmpty(imgType) || fs.length <= 0) {
                String imageStr = buildImagePaths(proofImages, null);
                submitRequest(imageStr);
            } else {
                HashMap<String, Object> params = new HashMap<>();
                params.put("imgType", imgType);
                params.put("uploadImgs[]", fs);
                // Request code 5 sends the upload result to onUploadResponse, which then calls
                // submitRequest.
                ApiClient.upload(5, imageUrl, params, this);
            }
        }
    }

    /**
     * Builds the final aftersales.doReturn request (code 1) from the visible form state and the
     * given comma-joined image paths. It needs selectedReason to be set, which commitApply's
     * reason check ensures.
     */
    private void submitRequest(String images) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("order_sn", orderSn);
        params.put("goods_id", goodsId);
        // The count is taken from the displayed text, which only server responses update, never
        // local edits.
        params.put("apply_number", countText.getText().toString().trim());
        params.put("reason_id", selectedReason.getId());
        params.put("reason", selectedReason.getName());
        params.put("problem_desc", problemEdit.getText().toString().trim());
        params.put("proof_images", TextUtils.isEmpty(images) ? "" : images);
        params.put("aftersales_type", aftersalesType);
        // With binding, at least one checked item is required; otherwise the dialog is dismissed,
        // a toast is shown and nothing is sent.
        if (bindType != bindTypeNone) {
            JSONArray jar = bindGoodsAdapter.getCheckedGoods();
            if (null == jar || jar.length() == 0) {
                LoadingDialog.dismiss();
                ToastUtil.show(context, R.string.please_chooice_one_more);
                return;
            }
            params.put("bind_goods", jar);
        }
        ApiClient.request(1, "aftersales.doReturn", params, this);
    }

    /**
     * Steps the displayed count by one and asks the server for it (code 2); countText changes only
     * when handleModifyCountResponse applies the reply. E.g. showing 2 and tapping plus requests
     * 3. The range is kept by the enabled state of the two buttons.
     */
    private void changeApplyNumber(boolean isplus) {
        // parseInt throws if the text is not a number; it always holds a number written by this
        // class once a detail has loaded.
        int count = Integer.parseInt(countText.getText().toString().trim());
        if (isplus) {
            count += 1;
        } else {
            count -= 1;
        }
        LoadingDialog.show(this, R.string.loading, true);
        HashMap<String, Object> params = new HashMap<>();
        params.put("order_sn", orderSn);
        params.put("goods_id", goodsId);
        params.put("apply_number", count);
        ApiClient.request(2, "aftersales.modifyApplyNumber", params, this);
    }

    /**
     * 加减数量，从接口获取绑定商品相关信息
     */
    public void modifyApplyNumber() {
        LoadingDialog.show(this, R.string.loading, true);
        HashMap<String, Object> params = new HashMap<>();
        params.put("order_sn", orderSn);
        params.put("goods_id", goodsId);
        // Reads refundInfo, so it must only run after a detail response has been parsed.
        params.put("apply_number", refundInfo.getGoodsNumber());
        if (bindType != bindTypeNone) {
            params.put("bind_goods", bindGoodsAdapter.getBindGoodsParam());
        }
        ApiClient.request(2, "aftersales.modifyApplyNumber", params, this);
    }

    /**
     * Collects the non-empty local_file values from the upload response's data array. A missing
     * array or other parse error ends in the catch with the list left empty, which takes the
     * failure branch.
     */
    private void onUploadResponse(String response) {
        JSONArray validImage = new JSONArray();
        String msg = null;
        try {
            JSONObject responseJson = new JSONObject(response);
            msg = responseJson.optString("msg");
            JSONArray resultData = responseJson.optJSONArray("data");
            for (int i = 0; i < resultData.length(); i++) {
                JSONObject image = resultData.optJSONObject(i);
                String localIcon = image.optString("local_file");
                if (!TextUtils.isEmpty(localIcon)) {
                    validImage.put(localIcon);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With no accepted paths, the server message (or a generic one) is shown and the dialog is
        // dismissed without submitting.
        if (validImage.length() == 0) {
            ToastUtil.show(AfterApplyActivity.this, TextUtils.isEmpty(msg)
                    ? getString(R.string.requestfailed) : msg);
            LoadingDialog.dismiss();
        } else {
            String imageStr = buildImagePaths(proofImages, validImage);
            submitRequest(imageStr);
        }
    }

    /**
     * Joins the proof image paths with commas: remote images are cut to their relative path,
     * local ones are replaced in order by the uploaded paths.
     */
    private String buildImagePaths(String[] oldImage, JSONArray newImage) {
        StringBuilder sb = new StringBuilder();
        // && binds tighter than ||, so this branch runs when newImage is null, or when it is empty
        // and oldImage is not null. Only remote entries are kept, each cut after its first "com/",
        // e.g. an entry ending "com/up/a.jpg" gives "up/a.jpg"; local paths are dropped.
        if (newImage == null || newImage.length() == 0 && oldImage != null) {
            ArrayList<String> values = new ArrayList<>();
            for (int i = 0; i < oldImage.length; i++) {
                String image = oldImage[i];
                if (image != null && image.toLowerCase().startsWith("http")
                        && image.indexOf("com/") > 0) {
                    values.add(image.substring(image.indexOf("com/") + "com/".length()));
                }
            }
            for (int i = 0, length = values.size(); i < length; i++) {
                sb.append(values.get(i));
                if (i < length - 1) {
                    sb.append(",");
                }
            }
        } else {
            try {
                HashMap<Integer, String> map = new HashMap<>();
                // Backslashes are removed from the first uploaded path, and its text before the
                // first "/" becomes the prefix, e.g. "up/b.jpg" gives "up". Each remote entry is
                // then cut from the first place that prefix appears. A path without "/", or a
                // remote entry lacking the prefix, throws into the catch.
                String url = newImage.optString(0).replace("\\", "");
                String indUrl = url.substring(0, url.indexOf("/"));
                if (oldImage != null) {
                    for (int i = 0, length = oldImage.length; i < length; i++) {
                        String image = oldImage[i];
                        if (image != null && image.toLowerCase().startsWith("http")) {
                            String cutPath = image.substring(image.indexOf(indUrl));
                            map.put(i, cutPath);
                        }
                    }
                }
                // Slot order is kept: a remote slot contributes its cut path and a non-empty local
                // slot a null placeholder, while empty slots contribute nothing.
                ArrayList<String> values = new ArrayList<>();
                for (int i = 0; i < oldImage.length; i++) {
                    if (null != map.get(i)) {
                        values.add(map.get(i));
                    } else if (oldImage[i] != null && oldImage[i].length() > 0) {
                        values.add(null);
                    }
                }

                // Each uploaded path fills the next null placeholder in order. E.g. slots [remote
                // ".../up/a.jpg", local, ""] with upload ["up/b.jpg"] give values [up/a.jpg,
                // null], then [up/a.jpg, up/b.jpg], joined as "up/a.jpg,up/b.jpg".
                for (int i = 0, length = newImage.length(); i < length; i++) {
                    String vmImage;
                    for (int j = 0; j < values.size(); j++) {
                        if (values.get(j) == null) {
                            vmImage = newImage.optString(i);
                            values.set(j, vmImage);
                            break;
                        }
                    }
                }
                for (int i = 0, length = values.size(); i < length; i++) {
                    sb.append(values.get(i));
                    if (i < length - 1) {
                        sb.append(",");
                    }
                }
            } catch (Exception e) {
                // On any failure above, the result falls back to only the uploaded paths,
                // comma-joined, and remote images are left out.
                e.printStackTrace();
                if (newImage != null) {
                    for (int i = 0, length = newImage.length(); i < length; i++) {
                        sb.append(newImage.optString(i));
                        if (i < length - 1) {
                            sb.append(",");
                        }
                    }
                }
            }
        }
        return sb.toString();
    }

    @Override
    public void onSuccess(int type, Object context, String response) {
        // Responses that arrive after the activity started finishing are ignored, so no views of a
        // closing screen are touched.
        if (isFinishing())
            return;
        switch (type) {
            case 1:
                handleSubmitResponse(response);
                break;

            case 2:
                handleModifyCountResponse(response);
                break;

            case 3:
            case 4:
                // Content is shown before parsing; parseDetailResponse may still switch to the
                // empty state or hide the form.
                ActivityBinder.with(this).showContent();
                parseDetailResponse(response);
                break;

            case 5:
                onUploadResponse(response);
                break;
        }
    }

    @Override
    public void onFailure(int type, Object context) {
        if (isFinishing())
            return;
        // Submit, count and upload failures only show a toast. Detail failures show the binder's
        // error state, whose click listener set in findViews reloads.
        switch (type) {
            case 1:
            case 2:
            case 5:
                ToastUtil.show(this, R.string.requestfailed);
                break;

            case 3:
            case 4:
                ActivityBinder.with(this).showError();
                break;
        }
    }

    @Override
    public void onFinish(int type, Object context) {
        // Runs for every request code, so any loading dialog opened by the submit, count, upload
        // or album paths is dismissed once a request ends.
        if (LoadingDialog.isShowing()) {
            LoadingDialog.dismiss();
        }
    }

    private void handleSubmitResponse(String response) {
        // A body that does not parse keeps code -1 and a null message, which falls through to the
        // generic failure toast.
        int code = -1;
        String msg;
        try {
            JSONObject responseJson = new JSONObject(response);
            code = responseJson.optInt("code", -1);
            msg = responseJson.optString("msg");
        } catch (Exception e) {
            e.printStackTrace();
            msg = null;
        }
        if (code == 0) {
            navigateToDetail();
        } else {
            ToastUtil.show(AfterApplyActivity.this,
                    TextUtils.isEmpty(msg) ? getString(R.string.requestfailed) : msg);
        }
    }

    private void navigateToDetail() {
        Intent intent = new Intent(this, AfterDetailActivity.class);
        intent.putExtra("order_sn", orderSn);
        intent.putExtra("goods_id", goodsId);
        startActivity(intent);
        // finish removes the form from the back stack once the detail screen starts, so a
        // submitted application cannot be sent again from it.
        finish();
    }

    /**
     * With no binding, updates the count, the amount and the +/- limits. With binding, the first
     * returned item updates the adapter row at its current position. A missing bind_info is
     * treated as no binding.
     */
    private void handleModifyCountResponse(String response) {
        try {
            JSONObject responseJson = new JSONObject(response);
            String msg = responseJson.optString("msg");
            int code = responseJson.optInt("code", -1);
            if (code == 0) {
                JSONObject resultData = responseJson.optJSONObject("data");

                if (null != resultData) {
                    JSONObject binfo = resultData.optJSONObject("bind_info");
                    // bind_type defaults to 1 when bind_info is present but lacks it, the same as
                    // when bind_info is absent.
                    int bindtype = null == binfo ? bindTypeNone : binfo.optInt("bind_type", 1);
                    if (bindtype == bindTypeNone) {
                        int number = resultData.optInt("refund_goods_number");
                        countText.setText(String.valueOf(number));
                        // The plus/minus limits are recomputed from the returned number with the
                        // same rule as the initial detail.
                        addButton.setEnabled(number < refundInfo.getGoodsNumber());
                        cutButton.setEnabled(number > 1);

                        double money = resultData.optDouble("refund_amount", 0);
                        moneyText.setText(String.valueOf(money));
                    } else {
                        JSONArray bindJres = binfo.optJSONArray("bind_goods");
                        if (null != bindJres && bindJres.length() > 0) {
                            JSONObject bObj = bindJres.optJSONObject(0);
                            if (null != bObj) {
                                // Only the first returned bound item is read, and it updates the
                                // row at the adapter's current position; other rows are left as
                                // they are.
                                int position = bindGoodsAdapter.getCurrentPosition();
                                bindGoodsAdapter.getData().get(position).setRefundGoodsNumber(bObj.optInt("refund_goods_number"));
                                bindGoodsAdapter.getData().get(position).setRefundAmount(bObj.optString("refund_amount"));
                                Logger.debug("tmoss", "position-----" + position);
                                bindGoodsAdapter.notifyItemChanged(position);
                            }
                        }
                    }
                }
            } else {
                ToastUtil.show(this, TextUtils.isEmpty(msg) ? getString(R.string.requestfailed) : msg);
            }
        } catch (Exception e) {
            // A malformed body, or any exception in the updates above, ends with the generic
            // failure toast.
            e.printStackTrace();
            ToastUtil.show(this, R.string.requestfailed);
        }
    }

    @Override
    public void onClick(View v) {
        // Image views md_img_1..5 preview slots 0..4 and delete buttons img_del_1..5 clear the
        // same slots.
        switch (v.getId()) {
            case R.id.txt_check_type:
                showAftersalesTypeDialog();
                break;

            case R.id.txt_cut:
                changeApplyNumber(false);
                break;

            case R.id.txt_add:
                changeApplyNumber(true);
                break;

            case R.id.txt_why_tui:
                showReasonDialog();
                break;

            case R.id.md_img_1:
                previewImage(0);
                break;

            case R.id.img_del_1:
                deleteImage(0);
                break;

            case R.id.md_img_2:
                previewImage(1);
                break;

            case R.id.img_del_2:
                deleteImage(1);
                break;

            case R.id.md_img_3:
                previewImage(2);
                break;

            case R.id.img_del_3:
                deleteImage(2);
                break;

            case R.id.md_img_4:
                previewImage(3);
                break;

            case R.id.img_del_4:
                deleteImage(3);
                break;

            case R.id.md_img_5:
                previewImage(4);
                break;

            case R.id.img_del_5:
                deleteImage(4);
                break;

            case R.id.img_add:
                showImagePickerDialog();
                break;

            case R.id.btn_commit_apply:
                commitApply();
                break;
        }
    }

    /**
     * 售后类型选择
     */
    private void showAftersalesTypeDialog() {
        // Reads refundInfo, which parseDetailResponse fills, so the list is only available once a
        // detail has loaded.
        if (null == refundTypeList) {
            refundTypeList = refundInfo.getAftersalesTypeList();
        }

        if (refundTypeList == null || refundTypeList.size() == 0) {
            ToastUtil.show(this, R.string.nodatafound);
        } else {
            AvatarPickerDialog.showWheelDialog(this, true,
                    getString(R.string.dialog_cancel),
                    getString(R.string.dialog_ok), "", new ArrayWheelAdapter(this,
                            refundTypeList), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirming applies the entry at the last wheel position, then resets the
                    // index so the next dialog starts from entry 0.
                    refundTypeText.setText(refundTypeList.get(typeIndex).getName());
                    aftersalesType = refundTypeList.get(typeIndex).getId();
                    typeIndex = 0;
                }
            }, new OnWheelChangedListener() {
                @Override
                public void onChanged(CustomWheelView wheel, int oldValue,
                                      int newValue) {
                    typeIndex = newValue;
                }
            });
        }
    }

    private void previewImage(int index) {
        selectedImages.clear();
        // Copies the leading filled slots up to the first empty one; since slots are packed this
        // equals all proofCount photos, and index selects the one shown first.
        for (int i = 0, len = proofImages.length; i < len; i++) {
            if (!TextUtils.isEmpty(proofImages[i])) {
                selectedImages.add(proofImages[i]);
            } else {
                break;
            }
        }
        Intent intent = new Intent(this, ImageDisplayerActivity.class);
        intent.putStringArrayListExtra("bitmaps", selectedImages);
        intent.putExtra("index", index);
        intent.putExtra("ediable", false);
        startActivity(intent);
    }

    private void showImagePickerDialog() {
        AvatarPickerDialog.showPhotoDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAlbum();
            }
        }, true);
    }

    private void openCamera() {
        Intent intent = new Intent(this, CameraTakerActivity.class);
        // Request code 100 routes the camera result to compressCameraImage in onActivityResult.
        startActivityForResult(intent, 100);
    }

    private void openAlbum() {
        Intent intent = new Intent(this.getApplicationContext(), MultiImageSelectorActivity.class);
        intent.putExtra("show_camera", false);
        // Recounts the filled slots so the album can only pick what still fits, e.g. 2 filled
        // slots allow 3 more.
        proofCount = 0;
        for (int i = 0; i < maxImageCount; i++) {
            if (!TextUtils.isEmpty(proofImages[i])) {
                proofCount++;
            }
        }
        intent.putExtra("max_select_count", maxImageCount - proofCount);
        intent.putExtra("select_count_mode", 1);
        startActivityForResult(intent, 101);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored. For the album, the loading dialog shown here is dismissed
        // on the UI thread after compression.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:// 相机
                    cameraImagePath = data != null ? data.getStringExtra("outputPath") : null;
                    compressCameraImage();
                    break;

                case 101:// 相册
                    pickedImagePaths = data != null
                            ? data.getStringArrayListExtra("select_result") : null;
                    if (pickedImagePaths != null && pickedImagePaths.size() > 0) {
                        LoadingDialog.show(this, R.string.loading, true);
                        compressPickedImages();
                    }
                    break;
            }
        }
        // The superclass is called for every result, including request codes this class does not
        // handle.
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void compressPickedImages() {
        // Compresses each picked image off the UI thread into a new randomly named JPEG under
        // AppPaths.imageDir; missing or zero-length outputs are skipped, so the list can shrink.
        // UI work is posted back with runOnUiThread.
        TaskExecutor.getInstance().execute(new BackgroundTask() {
            @Override
            public void doInBackground() {
                ArrayList<String> resultImage = new ArrayList<>();
                for (int i = 0; i < pickedImagePaths.size(); i++) {
                    File image = new File(AppPaths.imageDir, UUID.randomUUID() + ".jpg");
                    BitmapUtils.compress(pickedImagePaths.get(i), image.getAbsolutePath(),
                            960, Bitmap.CompressFormat.JPEG);
                    if (image.exists() && image.length() > 0L) {
                        resultImage.add(image.getAbsolutePath());
                    }
                }
                // The list is replaced before the UI runnable is posted, so addPickedImages sees
                // only the compressed copies.
                pickedImagePaths = resultImage;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.dismiss();
                        addPickedImages();
                    }
                });
            }
        });
    }

    public void compressCameraImage() {
        // Compresses the camera image in the same way; cameraImagePath becomes the new file's
        // path, or null when no non-empty file was written, which addCameraImage then ignores.
        TaskExecutor.getInstance().execute(new BackgroundTask() {
            @Override
            public void doInBackground() {
                File image = new File(AppPaths.imageDir, UUID.randomUUID() + ".jpg");
                BitmapUtils.compress(cameraImagePath, image.getAbsolutePath(), 960,
                        Bitmap.CompressFormat.JPEG);
                if (image.exists() && image.length() > 0L) {
                    cameraImagePath = image.getAbsolutePath();
                } else {
                    cameraImagePath = null;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        addCameraImage();
                    }
                });
            }
        });
    }

    /**
     * Drops picked paths ending with an already-filled slot's path, then fills the free slots from
     * proofCount onward. The album's max_select_count, set in openAlbum, keeps the picks within
     * the remaining slots.
     */
    private void addPickedImages() {
        if (pickedImagePaths != null && pickedImagePaths.size() > 0) {
            for (int i = 0; i < proofImages.length; i++) {
                if (!TextUtils.isEmpty(proofImages[i])) {
                    for (int j = 0; j < pickedImagePaths.size(); j++) {
                        if (pickedImagePaths.get(j).endsWith(proofImages[i])) {
                            pickedImagePaths.remove(j);
                            break;
                        }
                    }
                } else {
                    break;
                }
            }
            if (pickedImagePaths.size() > 0) {
                for (int i = 0; i < pickedImagePaths.size(); i++) {
                    // Each picked image is placed only while the next slot is empty and proofCount
                    // is below 5.
                    if (TextUtils.isEmpty(proofImages[proofCount]) && proofCount < 5) {
                        proofImages[proofCount] = pickedImagePaths.get(i);
                        proofCount++;
                    }
                }
                refreshProofImages();
            }
        }
    }

    private void addCameraImage() {
        if (!TextUtils.isEmpty(cameraImagePath)) {
            // Appends at the next free slot given by proofCount.
            proofImages[proofCount] = cameraImagePath;
            proofCount++;
            refreshProofImages();
        }
    }

    /**
     * Removes slot index and shifts later slots left to keep the array packed, e.g. [a,b,c] with
     * count 3, deleting 0, gives [b,c,""] with count 2. The views are hidden first because
     * refreshProofImages only ever makes views visible.
     */
    private void deleteImage(int index) {
        hideProofImages();
        for (int i = index; i < proofCount; i++) {
            if (i != proofCount - 1) {
                proofImages[i] = proofImages[i + 1];
            } else {
                proofImages[i] = "";
            }
        }
        if (proofCount > 0) {
            proofCount--;
        }
        // One slot is now free, so the add button shown again here lets the user add another
        // photo.
        if (addImageButton.getVisibility() == View.GONE) {
            addImageButton.setVisibility(View.VISIBLE);
        }
        refreshProofImages();
    }

    /**
     * Hides the first proofCount photo and delete views; it must run before proofCount is
     * decremented so the last filled view is hidden too.
     */
    private void hideProofImages() {
        if (proofCount > 4) {
            proofImage5.setVisibility(View.GONE);
            deleteImage5Button.setVisibility(View.GONE);
        }

        if (proofCount > 3) {
            proofImage4.setVisibility(View.GONE);
            deleteImage4Button.setVisibility(View.GONE);
        }

        if (proofCount > 2) {
            proofImage3.setVisibility(View.GONE);
            deleteImage3Button.setVisibility(View.GONE);
        }

        if (proofCount > 1) {
            proofImage2.setVisibility(View.GONE);
            deleteImage2Button.setVisibility(View.GONE);
        }

        if (proofCount > 0) {
            proofImage1.setVisibility(View.GONE);
            deleteImage1Button.setVisibility(View.GONE);
        }
    }

    /**
     * Shows each slot below proofCount that holds a path and never hides any, so callers hide
     * views first when slots shrink. Filling the fifth slot hides the add button.
     */
    private void refreshProofImages() {
        if (!TextUtils.isEmpty(proofImages[0]) && proofCount > 0) {
            proofImage1.setImage(proofImages[0]);
            if (proofImage1.getVisibility() == View.GONE) {
                proofImage1.setVisibility(View.VISIBLE);
            }
            if (deleteImage1Button.getVisibility() == View.GONE) {
                deleteImage1Button.setVisibility(View.VISIBLE);
            }
        }
        if (!TextUtils.isEmpty(proofImages[1]) && proofCount > 1) {
            proofImage2.setImage(proofImages[1]);
            if (proofImage2.getVisibility() == View.GONE) {
                proofImage2.setVisibility(View.VISIBLE);
            }
            if (deleteImage2Button.getVisibility() == View.GONE) {
                deleteImage2Button.setVisibility(View.VISIBLE);
            }
        }
        if (!TextUtils.isEmpty(proofImages[2]) && proofCount > 2) {
            proofImage3.setImage(proofImages[2]);
            if (proofImage3.getVisibility() == View.GONE) {
                proofImage3.setVisibility(View.VISIBLE);
            }
            if (deleteImage3Button.getVisibility() == View.GONE) {
                deleteImage3Button.setVisibility(View.VISIBLE);
            }
        }
        if (!TextUtils.isEmpty(proofImages[3]) && proofCount > 3) {
            proofImage4.setImage(proofImages[3]);
            if (proofImage4.getVisibility() == View.GONE) {
                proofImage4.setVisibility(View.VISIBLE);
            }
            if (deleteImage4Button.getVisibility() == View.GONE) {
                deleteImage4Button.setVisibility(View.VISIBLE);
            }
        }
        if (!TextUtils.isEmpty(proofImages[4]) && proofCount > 4) {
            proofImage5.setImage(proofImages[4]);
            if (proofImage5.getVisibility() == View.GONE) {
                proofImage5.setVisibility(View.VISIBLE);
            }
            if (deleteImage5Button.getVisibility() == View.GONE) {
                deleteImage5Button.setVisibility(View.VISIBLE);
            }
            addImageButton.setVisibility(View.GONE);
        }
    }

    private void showReasonDialog() {
        // Reads refundInfo, filled by parseDetailResponse; with no reasons the dialog is not shown
        // and, unlike the type dialog, no toast appears.
        ArrayList<Reason> reasons = refundInfo.getReasonList();
        if (reasons != null && reasons.size() > 0) {
            AvatarPickerDialog.showWheelDialog(this, true, "",
                    "", "", new ArrayWheelAdapter(this, reasons),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The confirmed reason comes from the last wheel position; the index
                            // is then reset so the next dialog starts from the first reason.
                            selectedReason = refundInfo.getReasonList().get(reasonIndex);
                            reasonText.setText(selectedReason.getName());
                            reasonIndex = 0;
                        }
                    }, new OnWheelChangedListener() {
                        @Override
                        public void onChanged(CustomWheelView wheel, int oldValue,
                                              int newValue) {
                            reasonIndex = newValue;
                        }
                    });
        }
    }
}
