/*
 * Shows the progress of one after-sale (return) application and lets the user edit or withdraw it.
 * onCreate reads the id from the intent and sends request 1. onRequestSuccess parses the reply
 * into detailBean, and bindDetail writes the times, status steps, type, amount, reason,
 * description and up to three photos into the layout. Withdrawing runs showReasonPopup, then
 * confirmCancel, then requestCancel (request 2), whose success returns the caller's list position
 * and closes the screen. Editing opens GoodsReturnActivity with request code 3; a RESULT_OK there
 * sets afterSaleChanged and reloads, and that flag is reported back when leaving through the
 * title-bar back area or the back key.
 */
package com.valvato.wzhouhui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.bean.AfterSaleDetailBean;
import com.valvato.wzhouhui.logic.api.ApiUrls;
import com.valvato.wzhouhui.logic.util.Logger;
import com.valvato.wzhouhui.logic.util.DialogUtils;
import com.valvato.wzhouhui.logic.util.JsonParser;
import com.valvato.wzhouhui.logic.util.JsonUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 退货进度
 * 
 */
public class AfterSaleDetail extends BaseActivity implements View.OnClickListener {

    /**
     * Parsed reply of request 1; it is null until the first successful load and is handed as-is to
     * the edit screen.
     */
    private AfterSaleDetailBean detailBean;

    /**
     * Read from the "afterSaleId" intent extra and sent with both the detail request and the
     * cancel request.
     */
    private String afterSaleId;

    /**
     * loadingLayout is the overlay; loadingDataLayout and refreshLayout inside it are toggled so
     * that only the spinner or only the retry control shows.
     */
    private View leftLayout, loadingLayout, loadingDataLayout, refreshLayout,
            refreshButton;

    private Button alterButton, cancelButton;

    private TextView applyTimeText, timeTypeText;

    /**
     * Fixed withdraw reasons. The chosen index plus one is the code sent by requestCancel, so the
     * order of entries is part of the request.
     */
    private List<String> cancelReasons;

    private PopupWindow popupWindow;

    private ListView couponListView;

    /**
     * Set once an edit screen returns RESULT_OK and never cleared, so every later exit reports the
     * change.
     */
    private boolean afterSaleChanged;

    private AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aftersaledetail);
        // getExtras() must be non-null here; a missing "afterSaleId" extra leaves afterSaleId
        // null, and it is still sent in the request.
        afterSaleId = (String) getIntent().getExtras().get("afterSaleId");
        Logger.log("AfterSaleDetail", (Object) ("intent get afterSaleId = "
                + afterSaleId));
        // Views must be found before requestDetail runs, because showLoading uses loadingLayout.
        initViews();
        requestDetail();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(getApplicationContext());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(getApplicationContext());
    }

    /**
     * 初始化界面控件
     */
    private void initViews() {
        ((TextView) findViewById(R.id.center_title)).setText("退货进度");
        leftLayout = findViewById(R.id.left_layout);
        leftLayout.setOnClickListener(this);
        applyTimeText = (TextView) findViewById(R.id.apply_time);
        timeTypeText = (TextView) findViewById(R.id.time_type);
        alterButton = (Button) findViewById(R.id.btn_altersq);
        cancelButton = (Button) findViewById(R.id.btn_cancelsq);
        alterButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        loadingLayout = findViewById(R.id.layout_loading);
        loadingLayout.setBackgroundColor(getResources().getColor(
                R.color.light_background_color));
        loadingDataLayout = findViewById(R.id.loading_data_layout);
        refreshLayout = findViewById(R.id.click_to_refresh_layout);
        refreshButton = findViewById(R.id.click_to_refresh_button);
        refreshButton.setOnClickListener(this);

        // The popup and the cancel request read this list by index; for example, tapping "其他"
        // gives position 4 and cancel code "5".
        cancelReasons = new ArrayList<String>();
        cancelReasons.add("我不想退了");
        cancelReasons.add("商品勉强可以接受");
        cancelReasons.add("退货/退款太麻烦了");
        cancelReasons.add("与客服协商一致");
        cancelReasons.add("其他");
    }

    /**
     * 进度窗
     */
    private void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingDataLayout.setVisibility(View.VISIBLE);
        refreshLayout.setVisibility(View.GONE);
    }

    /**
     * 显示刷新控件
     */
    private void showRefreshError() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingDataLayout.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏进度窗
     */
    private void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * 绑定售后详情数据
     */
    private void bindDetail() {
        // bindDetail is only called after a non-null parse, so this branch only logs.
        if (detailBean == null) {
            Logger.log("AfterSaleDetail", (Object) "afterSaleDetailBean is null !");
            return;
        } else {
            // An unparsable create time is caught and leaves the value text empty instead of
            // aborting the rest of the binding.
            try {
                // The three time blocks run in order and each overwrites both label and value, so
                // the last valid one wins: finish time over update time over create time.
                timeTypeText.setText("申请时间:");
                String time = "";
                try {
                    time = JsonUtils.formatTime(Long.valueOf(
                                    detailBean.getData().getData()
                                            .getCreate_time()).longValue());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                applyTimeText.setText(time + "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            String updateTime = detailBean.getData().getData()
                    .getUpdate_time();
            // A value counts only if it is non-null, not "0" and at least 10 characters long; "0"
            // or "12345" is skipped and the earlier time stays shown.
            if (updateTime != null && !updateTime.equals("0")
                    && updateTime.length() >= 10) {
                try {
                    String time = JsonUtils.formatTime(Long
                            .valueOf(updateTime).longValue());
                    timeTypeText.setText("修改时间:");
                    applyTimeText.setText(time + "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            String finishTime = detailBean.getData().getData()
                    .getFinish_time();
            if (finishTime != null && !finishTime.equals("0")
                    && finishTime.length() >= 10) {
                try {
                    String time = JsonUtils.formatTime(Long.valueOf(finishTime)
                            .longValue());
                    timeTypeText.setText("完成时间:");
                    applyTimeText.setText(time + "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            String apply_status = detailBean.getData().getData().getApply_status();
            ImageView imageview_status = (ImageView) findViewById(R.id.imageview_status);
            TextView tv_status = (TextView) findViewById(R.id.tv_status);
            ImageView imageView11 = (ImageView) findViewById(R.id.imageView11);
            ImageView imageView12 = (ImageView) findViewById(R.id.imageView12);
            ImageView imageView13 = (ImageView) findViewById(R.id.imageView13);
            // 1：已申请，2：已审核，3：已完成，4：已撤销，5：审核失败
            if("1".equals(apply_status)){
                imageview_status.setImageResource(R.drawable.tanhao);

                tv_status.setText("已申请");
                imageView11.setImageResource(R.drawable.jindu);
            }else if("2".equals(apply_status)){
                imageview_status.setImageResource(R.drawable.tanhao);
                tv_status.setText("已审核");
                imageView11.setImageResource(R.drawable.jindu);

                findViewById(R.id.view1).setBackgroundResource(R.color.common_red);
                imageView12.setImageResource(R.drawable.jindu);

                View buttom_buttons = findViewById(R.id.buttom_buttons);
                buttom_buttons.setVisibility(View.GONE);
            }else if ("3".equals(apply_status)) {
                imageview_status.setImageResource(R.drawable.aftersale_done);
                tv_status.setText("已完成");
                imageView11.setImageResource(R.drawable.jindu);

                findViewById(R.id.view1).setBackgroundResource(R.color.common_red);
                imageView12.setImageResource(R.drawable.jindu);

                findViewById(R.id.view2).setBackgroundResource(R.color.common_red);
                imageView13.setImageResource(R.drawable.jindu);

                View buttom_buttons = findViewById(R.id.buttom_buttons);
                buttom_buttons.setVisibility(View.GONE);
            }else if("4".equals(apply_status)){
                imageview_status.setImageResource(R.drawable.tanhao_gray);
                tv_status.setText("已撤销");
                View buttom_buttons = findViewById(R.id.buttom_buttons);
                buttom_buttons.setVisibility(View.GONE);
            }else if("5".equals(apply_status)){
                imageview_status.setImageResource(R.drawable.tuihuo);
                tv_status.setText("审核失败");
                imageView11.setImageResource(R.drawable.jindu);
            }


            TextView tv_update_time = (TextView) findViewById(R.id.tv_update_time);
            String st2="";
            // Separate from the label above. finish_time is read as seconds and multiplied by 1000
            // for Date; a null or non-numeric value throws, is caught and leaves the text empty,
            // and so does "0".
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                long finishSeconds = Long.valueOf(finishTime);
                if (finishSeconds != 0) {
                    st2 = sdf.format(new Date(finishSeconds * 1000));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            tv_update_time.setText(st2);

            String apply_type = detailBean.getData().getData().getApply_type();
            TextView tv_applytype = (TextView) findViewById(R.id.tv_applytype);
            // Type codes other than "1" and "2" leave the layout's existing text.
            if("1".equals(apply_type)){
                tv_applytype.setText("退款退货");
            }else if("2".equals(apply_type)){
                tv_applytype.setText("仅退款");
            }

            // Null fields are skipped, keeping whatever the layout already holds.
            String apply_money = detailBean.getData().getData().getApply_money();
            if(apply_money!=null){
                TextView tv_applymoney = (TextView) findViewById(R.id.tv_applymoney);
                tv_applymoney.setText("￥"+apply_money+"(含发货邮费)");
            }

            String apply_reason = detailBean.getData().getData().getApply_reason();
            if(apply_reason!=null){
                TextView tv_quxiaodd = (TextView) findViewById(R.id.reason);
                tv_quxiaodd.setText(apply_reason);
            }

            String apply_desc = detailBean.getData().getData().getApply_desc();
            if(apply_desc!=null){
                TextView tv_quxiaoyy = (TextView) findViewById(R.id.desc);
                tv_quxiaoyy.setText(apply_desc);
            }
            ImageView photo1 = (ImageView) findViewById(R.id.photo1);
            ImageView photo2 = (ImageView) findViewById(R.id.photo2);
            ImageView photo3 = (ImageView) findViewById(R.id.photo3);
            // Each image URL from the bean goes to the shared ImageLoader, which loads it into its
            // slot asynchronously.
            ImageLoader.getInstance().displayImage(detailBean.getData().getData().getImg1(), photo1);
            ImageLoader.getInstance().displayImage(detailBean.getData().getData().getImg2(), photo2);
            ImageLoader.getInstance().displayImage(detailBean.getData().getData().getImg3(), photo3);

        }
    }

    // 请求详情
    private void requestDetail() {
        // The spinner stays up until the reply arrives through onRequestSuccess or
        // onRequestFailure with id 1.
        showLoading();
        HashMap<String, String> pars = new HashMap<String, String>();
        pars.put("cmd", "user.applyDetail");
        HashMap<String, Object> infoMap = new HashMap<String, Object>();
        infoMap.put("uid", userId);
        infoMap.put("afterSaleId", afterSaleId);
        // The request carries cmd plus a JSON-encoded "data" object holding the user id and the
        // after-sale id.
        pars.put("data", JsonUtils.toJson(infoMap));
        sendRequest(1, ApiUrls.API_URL, pars);
    }

    @Override
    protected void onRequestSuccess(int requestId, String resultJson) {
        // code stays null if the body is not JSON, which selects the generic failure toast below.
        String code = null;
        try{
            code = new JSONObject(resultJson).optString("code");
        }catch(Exception e){
            e.printStackTrace();
        }
        // Only code "0" counts as success; any other code, for either request, shows a toast and
        // the retry overlay.
        if ("0".equals(code)) {
            switch (requestId) {
                case 1:
                    // A null parse result only logs and leaves the previous binding; the overlay
                    // is still hidden after the switch.
                    detailBean = (AfterSaleDetailBean) JsonParser.parse(resultJson,
                                    new Gson(),
                                    new TypeToken<AfterSaleDetailBean>() {
                                    }.getType());
                    if (detailBean != null) {
                        Logger.log("AfterSaleDetail", (Object) "prase ok !");
                        bindDetail();
                    } else {
                        Logger.log("AfterSaleDetail",
                                (Object) "afterSaleListBean is null !");
                    }
                    break;
                case 2:
                    hideLoading();
                    Toast.makeText(AfterSaleDetail.this, "撤销成功", Toast.LENGTH_SHORT).show();
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                    }
                    Intent intent = new Intent();
                    // Echoes the "position" extra from the caller (-1 if absent) so the caller can
                    // locate the withdrawn entry in its list.
                    int position = getIntent().getIntExtra("position", -1);
                    intent.putExtra("position", position);
                    Logger.log("USER_APPLY_CENCEL position ", Integer.valueOf(position));
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
            }
            hideLoading();
        } else {
            if (code == null) {
                Toast.makeText(AfterSaleDetail.this, "请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(AfterSaleDetail.this, "返回失败 code="+code, Toast.LENGTH_SHORT).show();
            }
            showRefreshError();
        }
    }

    @Override
    protected void onRequestFailure(int requestId, String msg) {
        // A failed cancel only hides the overlay, so the detail stays visible; a failed detail
        // load (id 1) shows the retry control.
        switch(requestId){
            case 2:
                hideLoading();
                Toast.makeText(AfterSaleDetail.this, "提交失败，请稍后再试", Toast.LENGTH_SHORT).show();
                break;
            default:
                showRefreshError();
                break;
        }
    }

    @Override
    protected void onRequestFinish(int requestId) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_layout:
                // Gives the same result as the back-key handling in onKeyDown, so both exits tell
                // the caller to refresh.
                if (afterSaleChanged) {
                    Intent intent = new Intent();
                    intent.putExtra("aftersalechanged", true);
                    setResult(RESULT_OK, intent);
                }
                finish();
                break;
            case R.id.btn_altersq:
                Intent intent = new Intent(AfterSaleDetail.this,
                        GoodsReturnActivity.class);
                Bundle bundle = new Bundle();
                // Passes the currently loaded bean, which is null if no load has succeeded yet.
                bundle.putSerializable("afterSaleDetailBean", detailBean);
                intent.putExtras(bundle);
                startActivityForResult(intent, 3);
                break;
            case R.id.btn_cancelsq:
                showReasonPopup();
                break;
            case R.id.click_to_refresh_button:
                // 重新请求详情
                requestDetail();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 3 with RESULT_OK is handled; a cancelled edit leaves the screen as it
        // is.
        if(resultCode == RESULT_OK){
            switch(requestCode){
                case 3://修改完成
                    afterSaleChanged = true;
                    // 重新请求详情
                    requestDetail();
                    break;
            }
        }
    }

    /**
     * 显示选择取消原因PopupWindow
     */
    private void showReasonPopup() {
        // Dims the whole window to 0.7 alpha while the popup is open; dismissPopup restores it to
        // 1.0.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.7f;
        getWindow().setAttributes(lp);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout couponLayout = (RelativeLayout) layoutInflater
                .inflate(R.layout.popwindow_coupon_select, null, true);

        couponListView = (ListView) couponLayout
                .findViewById(R.id.coupon_list);

        // The focusable flag (true) lets the popup take touches and the back key.
        popupWindow = new PopupWindow(couponLayout,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        couponListView.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_expandable_list_item_1, cancelReasons));
        couponListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        couponListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        // The popup is dismissed first so the window alpha is restored before the
                        // confirm dialog appears.
                        dismissPopup();
                        confirmCancel(position);
                    }
                });
        // Touches that reach the popup's root layout dismiss it. Returning false leaves the event
        // unconsumed.
        couponLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismissPopup();
                return false;
            }
        });

        // 底部取消按钮
        Button cancelbtn = (Button) couponLayout.findViewById(R.id.cancel);
        // 取消按钮点击事件
        cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
            }
        });
        popupWindow.showAtLocation((View) findViewById(R.id.buttom_buttons),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        popupWindow.update();
    }

    /**
     * 销毁PopupWindow
     */
    private void dismissPopup() {
        // The isShowing guard makes repeat calls harmless, since item click, background touch and
        // the cancel button all call this.
        if (popupWindow != null && popupWindow.isShowing()) {
            WindowManager windowManager = getWindowManager();
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 1f;
            getWindow().setAttributes(lp);
            popupWindow.dismiss();
            // Nulled so the next open builds a fresh popup.
            popupWindow = null;
        }
    }

    private void confirmCancel(final int position) {
        // The listener given here sends the cancel request for the same reason index.
        DialogUtils.showDialog(this, "确认取消退货?",
                "撤销原因:" + cancelReasons.get(position), "确认", null, "取消",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestCancel(position);
                    }
                }, null, null);
    }

    /**
     * 请求取消售后
     * @param position
     */
    private void requestCancel(final int position) {
        showLoading();
        HashMap<String, String> pars = new HashMap<String, String>();
        pars.put("cmd", "user.applyCencel");
        HashMap<String, Object> infoMap = new HashMap<String, Object>();
        infoMap.put("uid", userId);
        infoMap.put("afterSaleId", afterSaleId);
        // The reason code is one-based: position 0 ("我不想退了") sends "1".
        infoMap.put("cencel", String.valueOf(position+1));
        pars.put("data", JsonUtils.toJson(infoMap));
        sendRequest(2, ApiUrls.API_URL, pars);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // Back consumes the key and reports the change only when afterSaleChanged is set;
        // otherwise the default back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && afterSaleChanged){
            Intent intent = new Intent();
            intent.putExtra("aftersalechanged", true);
            setResult(RESULT_OK, intent);
            finish();
        }else{
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
