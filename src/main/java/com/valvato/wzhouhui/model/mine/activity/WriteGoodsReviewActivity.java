/*
 * Lets the user rate and review each product of one order, optionally with up to three photos per
 * product, and sends all reviews in one "review.write" request. The order arrives as a
 * serializable "data" extra; initData builds one adapter row per product with a default rate of 5
 * and then, only if the views were set up, requests a top banner. Photo rows report back through
 * ItemChangeListener: onItemChanged remembers the row and opens a camera or gallery choice,
 * onActivityResult passes the chosen path to addPhoto, and onRangeChanged removes a photo.
 * Submitting encodes photo files in a background task and posts from the UI thread; the reply
 * leads to a toast, a restriction dialog or closing the screen.
 */
package com.valvato.wzhouhui.model.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.global.team.library.utils.http.ResponseCallback;
import com.global.team.library.utils.camera.CameraTakerActivity;
import com.global.team.library.utils.common.BackgroundTask;
import com.global.team.library.utils.common.FileUtils;
import com.global.team.library.utils.common.DeviceUtils;
import com.global.team.library.utils.common.Logger;
import com.global.team.library.utils.common.TaskExecutor;
import com.global.team.library.utils.image.CustomDraweeView;
import com.global.team.library.widget.CustomTitleBar;
import com.global.team.library.widget.LoadingDialog;
import com.global.team.library.widget.ToastUtil;
import com.global.team.library.widget.AlertDialogBuilder;
import com.valvato.wzhouhui.modelOthers.activity.BaseActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.modelCart.bean.OrderBeanStockGoods;
import com.valvato.wzhouhui.activity.WebViewActivity;
import com.valvato.wzhouhui.modelPersonal.adapter.WriteGoodsCommentAdapter;
import com.valvato.wzhouhui.modelPersonal.bean.BeanWriteGoodsComment;
import com.valvato.wzhouhui.modelPersonal.bean.OrderBeanStock;
import com.valvato.wzhouhui.modelPersonal.ItemChangeListener;
import com.valvato.wzhouhui.support.config.AppPaths;
import com.valvato.wzhouhui.support.config.AppConfig;
import com.valvato.wzhouhui.support.user.UserSession;
import com.valvato.wzhouhui.support.network.ActivityTracker;
import com.valvato.wzhouhui.support.network.ApiClient;
import com.valvato.wzhouhui.logic.util.AppUtils;
import com.valvato.wzhouhui.logic.util.BitmapUtils;
import com.valvato.wzhouhui.support.network.PageTracker;
import com.valvato.wzhouhui.logic.widget.DialogHelper;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

@NBSInstrumented
public class WriteGoodsReviewActivity extends BaseActivity implements View.OnClickListener, ResponseCallback, ItemChangeListener,TraceFieldInterface{
    private CustomTitleBar titleBar;
    private ListView listView;
    private CheckBox anonymousCheckBox;
    private Button submitButton;

    private ArrayList<OrderBeanStockGoods> products;
    private OrderBeanStock orderInfo;
    private WriteGoodsCommentAdapter reviewAdapter;

    /**
     * Index of the adapter row that the next picked photo is added to; onItemChanged sets it
     * before the photo dialog opens, and addPhoto reads it after the result returns.
     */
    private int selectedPhotoPosition;

    private CustomDraweeView bannerImage;
    private final int REQUEST_REVIEW = 1;

    private final int REQUEST_CAMERA = 2;
    private final int REQUEST_GALLERY = 3;
    private final int REQUEST_BANNER = 4;

    /**
     * Banner link and title filled in by parseBanner; while linkUrl is empty, clicking the banner
     * does nothing.
     */
    private String linkUrl = "";
    private String linkTitle = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_write_goods_comment;
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {
        loadOrderProducts();
        // bannerImage is assigned only after loadOrderProducts passes its checks, so a missing
        // order also skips the banner request.
        if (bannerImage != null) {
            requestBanner();
        }
    }

    private void loadOrderProducts(){
        try {
            // The "data" extra must be an OrderBeanStock with at least one product. A missing or wrong
            // extra is caught here, and the check below shows a toast and closes the screen.
            orderInfo = (OrderBeanStock) getIntent().getSerializableExtra("data");
            products = orderInfo.getOrderBeanStockGoodses();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(products == null || products.size() == 0){
            ToastUtil.show(this, R.string.missingparams);
            finish();
            return ;
        }

        titleBar = (CustomTitleBar) findViewById(R.id.headview);
        titleBar.setTextCenter(R.string.goodsreviews);
        titleBar.setOnClickLeftViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                finish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        bannerImage = (CustomDraweeView) findViewById(R.id.vp_top);
        listView = (ListView) findViewById(R.id.listView);
        anonymousCheckBox = (CheckBox) findViewById(R.id.checkbox);
        submitButton = (Button) findViewById(R.id.btn_submit);

        reviewAdapter = new WriteGoodsCommentAdapter(this, this);
        listView.setAdapter(reviewAdapter);

        ArrayList<BeanWriteGoodsComment> list = new ArrayList<>();
        BeanWriteGoodsComment item;
        for(OrderBeanStockGoods goods : products){
            item = new BeanWriteGoodsComment();
            // Each product starts at rate 5, which submission scales by 20 to 100.
            item.setRate(5);
            item.setGoodsId(goods.getGoods_id());
            item.setGoodsTitle(goods.getGoods_name());
            item.setIconUrl(goods.getGoods_img());
            list.add(item);
        }
        reviewAdapter.setComments(list);

        submitButton.setOnClickListener(this);
        bannerImage.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PageTracker.onPageStart(this, "写商品评论页面");
    }

    @Override
    protected void onPause() {
        super.onPause();
        PageTracker.onPageEnd(this, "写商品评论页面");
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.btn_submit:
                LoadingDialog.show(context, R.string.loading, true);
                // File encoding runs in a background task; only the post itself returns to the UI
                // thread via runOnUiThread.
                TaskExecutor.getInstance().execute(new BackgroundTask(){
                    @Override
                    public void doInBackground() {
                        ArrayList<BeanWriteGoodsComment> list = reviewAdapter.getComments();
                        final HashMap<String, Object> params = new HashMap<>();
                        // Fallback nickname used when the session has none; every review item
                        // carries the same nickname.
                        String nickname = UserSession.getString("nickname", "默认用户");
                        // isAnonymous is sent as the string "1" or "0", taken from the checkbox
                        // state.
                        params.put("isAnonymous", anonymousCheckBox.isChecked() ? "1" : "0");
                        params.put("order_id", orderInfo.getOrder_id());

                        JSONObject obj_reviews = new JSONObject();
                        for(BeanWriteGoodsComment item : list){
                            try {
                                JSONObject obj_item = new JSONObject();
                                //图片处理
                                if (item.getIcons() != null && item.getIcons().size() != 0) {
                                    if (item.getIcons().size() == 1) {
                                        obj_item.put("image1", FileUtils.encodeFile(new File(item.getIcons().get(0))));
                                        obj_item.put("image2", "");
                                        obj_item.put("image3", "");
                                    } else if (item.getIcons().size() == 2) {
                                        obj_item.put("image1", FileUtils.encodeFile(new File(item.getIcons().get(0))));
                                        obj_item.put("image2", FileUtils.encodeFile(new File(item.getIcons().get(1))));
                                        obj_item.put("image3", "");
                                    } else if (item.getIcons().size() == 3) {
                                        obj_item.put("image1", FileUtils.encodeFile(new File(item.getIcons().get(0))));
                                        obj_item.put("image2", FileUtils.encodeFile(new File(item.getIcons().get(1))));
                                        obj_item.put("image3", FileUtils.encodeFile(new File(item.getIcons().get(2))));
                                    }
                                } else {
                                    obj_item.put("image1", "");
                                    obj_item.put("image2", "");
                                    obj_item.put("image3", "");
                                }

                                //内容处理
                                if (item.getComment() == null || item.getComment().trim().length() == 0) {
                                    obj_item.put("content", "该用户未发表评论");
                                } else {
                                    obj_item.put("content", item.getComment());
                                }
                                obj_item.put("nickname", nickname);
                                // The rate is scaled by 20 and cast to int, e.g. a rate of 4 is
                                // sent as 80.
                                obj_item.put("rate", (int)(item.getRate() * 20));
                                obj_item.put("goods_id", item.getGoodsId());

                                // Reviews are keyed by goods id, so two rows with the same id
                                // leave only the later one in the request. An exception inside one
                                // row skips the put, which drops just that row.
                                obj_reviews.put(item.getGoodsId(), obj_item);
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                        }
                        Logger.log("goodscomment obj_reviews:" + NBSJSONObjectInstrumentation.toString(obj_reviews));
                        params.put("reviews", obj_reviews);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The post goes out from the UI thread; its callbacks return to
                                // this activity, whose onHttpFinish dismisses the loading dialog
                                // shown on submit.
                                ApiClient.post(REQUEST_REVIEW, "review.write", params, WriteGoodsReviewActivity.this);
                            }
                        });
                    }
                });
                break;
            case R.id.vp_top:
                if(!TextUtils.isEmpty(linkUrl)){
                    Intent intent = new Intent(this, WebViewActivity.class);
                    intent.putExtra("title", linkTitle);
                    intent.putExtra("url", linkUrl);
                    startActivity(intent);
                }
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public void onItemChanged(int position) {
        // Remembers the row before opening the choice dialog, because the photo arrives later in
        // onActivityResult without a row index.
        selectedPhotoPosition = position;
        DialogHelper.showModifyPhotoDialog(this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                openCamera();
                NBSEventTraceEngine.onClickEventExit();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                openGallery();
                NBSEventTraceEngine.onClickEventExit();
            }
        }, true);
    }

    private void openCamera(){
        Intent intent = new Intent(this, CameraTakerActivity.class);
        // The camera screen returns the photo path in the "outputPath" extra, which
        // onActivityResult reads.
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    private void openGallery(){
        // The result comes back under REQUEST_GALLERY and is turned into a file path by
        // DeviceUtils.getImagePath.
        DeviceUtils.pickImage(this, REQUEST_GALLERY);
    }

    private void addPhoto(String path) {
        // Null or empty paths, such as a camera result without data, are ignored.
        if (!TextUtils.isEmpty(path)) {
            // A random UUID file name gives each compressed copy its own file in the image cache
            // directory.
            File file = new File(AppPaths.IMAGE_CACHE_DIR, UUID.randomUUID() + ".jpg");
            //压缩
            BitmapUtils.compress(path, file.getAbsolutePath(), 720, Bitmap.CompressFormat.JPEG);
            // If compression produced no file, the original picture path is used instead.
            if (file.exists()) {
                path = file.getAbsolutePath();
            }
            try{
                // The row's icon list is created on the first photo. A bad selectedPhotoPosition
                // throws inside the try, and the photo is only logged and not added.
                ArrayList<String> paths = reviewAdapter.getComments().get(selectedPhotoPosition).getIcons();
                if(paths == null) {
                    paths = new ArrayList<>();
                    reviewAdapter.getComments().get(selectedPhotoPosition).setIcons(paths);
                }
                paths.add(path);
            }catch(Exception e){
                e.printStackTrace();
            }
            reviewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRangeChanged(int pos, int index){
        selectedPhotoPosition = pos;
        try{
            // Removes by index within the row's list; a null list or an out-of-range index is
            // caught and only logged.
            reviewAdapter.getComments().get(pos).getIcons().remove(index);
        }catch(Exception e){
            e.printStackTrace();
        }
        reviewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onHttpSuccess(int requestType, Object tag, String result) {
        switch(requestType){
            case REQUEST_REVIEW:
                // Stays -1 when the body cannot be parsed, which leads to the failure toast below.
                int code = -1;
                String msg = null;
                try {
                    JSONObject jsonObject = NBSJSONObjectInstrumentation.init(result);
                    code = jsonObject.optInt("code", -1);
                    msg = jsonObject.optString("msg");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Code 0 is success: show a toast, ask ActivityTracker to refresh the order list
                // and the mine page, then close.
                if(code == 0){
                    ToastUtil.show(getApplicationContext(), TextUtils.isEmpty(msg) ? getString(R.string.sucreviews) : msg);
                    ActivityTracker.refreshOrderList();
                    ActivityTracker.refreshMinePage();
                    finish();
                }else if(code == 3333){
                    new AlertDialogBuilder(this)
                            .setTitle("评论受限")
                            .setMessage(TextUtils.isEmpty(msg) ? "您的发布内容违规，评论已受限" : msg)
                            .setPositiveButton(R.string.iknow, null)
                            .show();
                }else{
                    ToastUtil.show(getApplicationContext(), TextUtils.isEmpty(msg) ? getString(R.string.failedreviews) : msg);
                }
                break;
            case REQUEST_BANNER:
                Log.d("ludas", "onHttpSuccess: jsonBanner");
                parseBanner(result);
                break;
        }
    }

    @Override
    public void onHttpFail(int requestType, Object tag) {
        switch(requestType){
            case REQUEST_REVIEW:
                // A network failure on submit only shows a toast; the reviews stay in the adapter
                // and can be submitted again.
                ToastUtil.show(this, R.string.network_error);
                break;
            case REQUEST_BANNER:
                Log.d("ludas", "onHttpFail: reqBanner");
                break;
        }
    }

    @Override
    public void onHttpFinish(int requestType, Object tag) {
        // Dismisses the loading dialog after either request type finishes, whether it succeeded or
        // failed.
        LoadingDialog.dismiss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored; super still runs for every result.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CAMERA:
                    // The camera result carries the path in an extra; data may be null, which
                    // addPhoto then treats as nothing to add.
                    String photoPath = data == null ? null : data.getStringExtra("outputPath");
                    addPhoto(photoPath);
                    break;
                case REQUEST_GALLERY:
                    photoPath = DeviceUtils.getImagePath(this, data);
                    addPhoto(photoPath);
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void requestBanner(){
        // Sent to AppConfig.BASE_URL with no parameters; the reply is handled in parseBanner.
        ApiClient.postToUrl(REQUEST_BANNER, AppConfig.BASE_URL, "user.orderProductEvaluate", null, this);
    }

    private void parseBanner(String result){
        try {
            JSONObject json = NBSJSONObjectInstrumentation.init(result);
            int code = json.optInt("code");
            // Only the first banner in data is used. A non-zero code or a parse error hides the
            // banner view, while an empty list leaves it visible with no image loaded.
            if(code == 0){
                JSONArray list = json.optJSONArray("data");
                if(list!= null && list.length() > 0){
                    JSONObject banner = list.optJSONObject(0);
                    // The image is loaded at the screen width.
                    bannerImage.loadImage(banner.optString("imgUrl"), AppUtils.getScreenWidth((Context) this));
                    linkUrl = banner.optString("link");
                    linkTitle = banner.optString("title");
                }
            }else{
                bannerImage.setVisibility(View.GONE);
                Log.d("ludas", "jsonBanner:get top banner error");
            }
        }catch(Exception e){
            bannerImage.setVisibility(View.GONE);
            e.printStackTrace();
            Log.d("ludas", "jsonBanner:get top banner error");
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Starts the NBS trace for this activity after the base onCreate; the lifecycle overrides
        // below only forward events to the NBS engine and state monitor around the super calls.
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
