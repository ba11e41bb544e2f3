/*
 * Shows the user's after-sale requests and lets them withdraw one. onCreate builds the views and
 * the fixed reason list, then loadApplyList sends a request. The reply comes back to
 * onRequestSuccess or onRequestFailure, tagged so the two request kinds can be told apart. A
 * withdrawal runs in order: the adapter calls showCancelReasonPopup, picking a reason leads to
 * showCancelConfirmDialog, confirming leads to cancelApply, and the reply marks the row as
 * withdrawn. The static helpers reach into the activity's package-visible fields, so the list
 * bean, dialog and reason list are state they share.
 */
package com.valvato.wzhouhui.ui.mine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.wzhouhui.BaseNetActivity;
import com.valvato.wzhouhui.MainApplication;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.adapter.AfterSaleAdapter;
import com.valvato.wzhouhui.bean.AfterSaleListBean;
import com.valvato.wzhouhui.bean.AftersaleInfo;
import com.valvato.wzhouhui.util.ApiUtils;
import com.valvato.wzhouhui.util.GsonUtils;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class AfterSaleManager extends BaseNetActivity implements View.OnClickListener,
        AfterSaleAdapter.AfterSaleActionListener {

    /**
     * Request tags passed to sendRequest and handed back to the result callbacks; each must stay
     * distinct.
     */
    private final static int USER_APPLY_LIST = 1;
    private final static int USER_APPLY_CENCEL = 2;

    /**
     * Last parsed list reply; cancelApply reads the after-sale id from it by list position, so it
     * must match what the adapter shows.
     */
    AfterSaleListBean afterSaleListBean;
    private TextView titleView;
    private View leftLayout;
    private View loadingLayout;
    private View loadingDataLayout;
    private View refreshLayout;
    private View refreshButton;
    private ListView afterSaleListView;
    private PopupWindow popupWindow;
    private ListView popupListView;
    private AfterSaleAdapter adapter;
    /**
     * Row chosen when the reason popup opened; a successful withdrawal updates it in place instead
     * of reloading.
     */
    private AftersaleInfo selectedInfo;
    /**
     * Order matters: the chosen index plus one is sent to the server as the reason code, and the
     * confirm dialog shows the entry at that same index.
     */
    List<String> cancelReasons;

    /**
     * Package-visible so the static showCancelConfirmDialog can build and keep the dialog;
     * onRequestSuccess later dismisses it.
     */
    AlertDialog.Builder dialogBuilder;
    AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.after_sale_manager);

        loadingLayout = findViewById(R.id.layout_loading);
        loadingDataLayout = findViewById(R.id.loading_data_layout);
        refreshLayout = findViewById(R.id.click_to_refresh_layout);
        refreshButton = findViewById(R.id.click_to_refresh_button);
        refreshButton.setOnClickListener(this);
        afterSaleListView = (ListView) findViewById(R.id.after_sale_managered_list);

        titleView = (TextView) findViewById(R.id.left_title);
        titleView.setText("售后管理");

        leftLayout = findViewById(R.id.left_layout);
        leftLayout.setOnClickListener(this);

        cancelReasons = new ArrayList<String>();
        cancelReasons.add("我不想退了");
        cancelReasons.add("商品勉强可以接受");
        cancelReasons.add("退货/退款太麻烦了");
        cancelReasons.add("与客服协商一致");
        cancelReasons.add("其他");
        // 获取售后list
        loadApplyList();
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
     * Shows the overlay container with its progress part and hides the retry part; called before
     * every request.
     */
    final void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadingDataLayout.setVisibility(View.VISIBLE);
        refreshLayout.setVisibility(View.GONE);
    }

    /**
     * Reuses the overlay container for an empty or error message; passing false makes the retry
     * button invisible but still laid out, for the case where the list is truly empty and retrying
     * would not help.
     */
    private void showNoData(String tip, boolean visibility) {
        ((TextView) findViewById(R.id.tv_nodata_tip)).setText(tip);
        loadingLayout.setVisibility(View.VISIBLE);
        loadingDataLayout.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);
        refreshButton.setVisibility(visibility ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Hides the whole overlay, progress and retry panel alike, so the list underneath shows.
     */
    private void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Fetches only page 1 with a page size of 999, so entries past the 999th are never shown; the
     * inner map is packed by ApiUtils into the single data field, while cmd selects the server
     * action.
     */
    private void loadApplyList() {
        showLoading();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("cmd", "user.applyList");

        HashMap<String, Object> paramsForData = new HashMap<String, Object>();
        paramsForData.put("ver", MainApplication.getVersionName());
        paramsForData.put("uid", UID);
        paramsForData.put("page", "1");
        paramsForData.put("page_size", "999");

        params.put("data", ApiUtils.encodeData(paramsForData));

        sendRequest(USER_APPLY_LIST, "http://www.shop.example/api/index.php", params);
    }

    // 提交撤销售后申请，reasonIndex 为撤销原因下标，position 为售后列表中的位置
    static void cancelApply(AfterSaleManager manager, int reasonIndex, int position) {
        manager.showLoading();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("cmd", "user.applyCencel");

        HashMap<String, Object> paramsForData = new HashMap<String, Object>();
        paramsForData.put("ver", MainApplication.getVersionName());
        paramsForData.put("uid", manager.UID);
        // The id comes from afterSaleListBean at position, so position must index the same list
        // the adapter displays.
        paramsForData.put("afterSaleId",
                manager.afterSaleListBean.getData().getData().getAfterSaleList().get(position).getAfterSaleId());
        // The reason index is sent one-based: picking the first reason (index 0) sends "1", and
        // the fifth sends "5".
        paramsForData.put("cencel", String.valueOf(reasonIndex + 1));

        params.put("data", ApiUtils.encodeData(paramsForData));

        manager.sendRequest(USER_APPLY_CENCEL, "http://www.shop.example/api/index.php", params);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_layout:
                finish();
                break;
            case R.id.click_to_refresh_button:
                // Retry reloads page 1 and brings the progress overlay back.
                loadApplyList();
                break;
        }
    }

    // 弹出确认撤销的对话框
    static void showCancelConfirmDialog(AfterSaleManager manager, int reasonIndex, int position) {
        manager.dialogBuilder = new AlertDialog.Builder(manager);
        manager.dialogBuilder.setMessage("撤销原因:" + manager.cancelReasons.get(reasonIndex));
        manager.dialogBuilder.setTitle("确认取消退货?");
        // Listeners are null here; the real ones are attached to the buttons after show(), because
        // getButton returns null until the dialog is shown, and a listener set directly on a
        // button replaces the default dismiss-on-click.
        manager.dialogBuilder.setPositiveButton("确认", null);
        manager.dialogBuilder.setNegativeButton("取消", null);
        manager.dialog = manager.dialogBuilder.create();
        manager.dialog.show();
        manager.dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(new ConfirmCancelClickListener(manager, reasonIndex, position));
        manager.dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                .setOnClickListener(new DialogDismissClickListener(manager));
    }

    /**
     * Undoes the dimming from showCancelReasonPopup by restoring window alpha to 1.0, then drops
     * the popup reference so onKeyDown and later calls see it as closed; it does nothing when no
     * popup is showing.
     */
    final void dismissCancelPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            getWindowManager();
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.alpha = 1.0f;
            getWindow().setAttributes(params);
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    @Override
    protected final void onRequestSuccess(int tag, String result) {
        ApiUtils.logResponse(result);
        // Stays null when the body is not valid JSON, and optString yields an empty string when
        // code is absent, so both cases fall to the failure branch.
        String status = null;
        try {
            JSONObject jsonObject = new JSONObject(result);
            status = jsonObject.optString("code");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if ("0".equals(status)) {
            switch (tag) {
                case USER_APPLY_CENCEL:
                    hideLoading();
                    Toast.makeText(this, "撤销成功", Toast.LENGTH_SHORT).show();
                    // Closes the confirm dialog from showCancelConfirmDialog, which therefore must
                    // exist before a withdrawal reply arrives.
                    dialog.dismiss();
                    if (selectedInfo != null && adapter != null) {
                        // Marks the remembered row locally with status "4" and redraws, avoiding a
                        // full reload; without a remembered row or an adapter, the list is fetched
                        // again instead.
                        selectedInfo.setApply_status("4");
                        adapter.notifyDataSetChanged();
                    } else {
                        loadApplyList();
                    }
                    break;
                case USER_APPLY_LIST:
                    // The body is parsed once only to check that the list is non-empty; any parse
                    // error leaves list null and leads to the empty message.
                    ArrayList<AftersaleInfo> list = null;
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        Gson gson = new Gson();
                        list = ((AfterSaleListBean) GsonUtils.fromJson(result, gson,
                                new AfterSaleBeanTypeToken(this).getType())).getData().getData().getAfterSaleList();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (list != null && list.size() > 0) {
                        Gson gson = new Gson();
                        // Parsed a second time to keep the whole bean, which cancelApply later
                        // reads by position.
                        afterSaleListBean = (AfterSaleListBean) GsonUtils.fromJson(result, gson,
                                new AfterSaleBeanTypeToken(this).getType());
                        if (afterSaleListBean != null) {
                            ListAdapter tempAdapter = afterSaleListView.getAdapter();
                            ArrayList<AftersaleInfo> aftersaleInfoList = afterSaleListBean.getData().getData()
                                    .getAfterSaleList();
                            // An adapter already attached is refilled through setList; only the
                            // first successful load creates one and keeps it in the adapter field
                            // used for in-place updates.
                            if (tempAdapter != null) {
                                AfterSaleAdapter afterSaleAdapter = (AfterSaleAdapter) tempAdapter;
                                afterSaleAdapter.setList(aftersaleInfoList);
                            } else {
                                adapter = new AfterSaleAdapter(this, aftersaleInfoList, this);
                                afterSaleListView.setAdapter(adapter);
                            }
                        }

                        hideLoading();
                    } else {
                        // An empty list is a valid reply, so the retry button is hidden.
                        showNoData("您没有售后数据哦", false);
                    }

                    break;
            }
        } else {
            hideLoading();
            // A list request with a non-zero code shows the message with retry, while a withdrawal
            // shows a toast, worded differently when no code could be read.
            if (tag == USER_APPLY_LIST) {
                showNoData("没有获取到数据哦", true);
            } else if (status == null) {
                Toast.makeText(this, "请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "返回失败 code=" + status, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected final void onRequestFailure(int tag, String result) {
        // On a transport failure, a withdrawal leaves the list as it is and only shows a toast,
        // while a list load shows the retry panel.
        switch (tag) {
            case USER_APPLY_CENCEL:
                hideLoading();
                Toast.makeText(this, "提交失败，请稍后再试", Toast.LENGTH_SHORT).show();
                break;
            case USER_APPLY_LIST:
            default:
                showNoData("没有获取到数据哦", true);
                break;
        }
    }

    @Override
    protected final void onRequestFinished() {

    }

    @Override
    public final void showCancelReasonPopup(int position, AftersaleInfo selectedInfo) {
        // Dims the activity to alpha 0.7 while the popup is up; dismissCancelPopup sets it back to
        // 1.0.
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.alpha = 0.7f;
        this.getWindow().setAttributes(params);

        LayoutInflater layoutInflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout popRelativeLayout = (RelativeLayout) layoutInflater.inflate(
                R.layout.popwindow_coupon_select, null, true);

        popupListView = (ListView) popRelativeLayout.findViewById(R.id.coupon_list);
        // Passing true makes the popup focusable, so it takes key and touch focus while open.
        popupWindow = new PopupWindow(popRelativeLayout, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 将撤销原因绑定到列表
        popupListView.setAdapter(new ArrayAdapter(this,
                android.R.layout.simple_expandable_list_item_1, cancelReasons));
        popupListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Each item click gets the position of the row being withdrawn, so the reason index and
        // row position travel together to the confirm step.
        popupListView.setOnItemClickListener(new CancelReasonItemClickListener(this, position));

        popRelativeLayout.setOnTouchListener(new PopupTouchListener2(this));
        Button cancel = (Button) popRelativeLayout.findViewById(R.id.cancel);
        cancel.setOnClickListener(new PopupCancelClickListener(this));

        // Anchored to the list view at the bottom of the screen, centred horizontally.
        popupWindow.showAtLocation(findViewById(R.id.after_sale_managered_list),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        popupWindow.update();
        // Stored after the popup is shown; the withdrawal success branch uses it to update this
        // row in place.
        this.selectedInfo = selectedInfo;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A child screen that reports a change triggers a full reload; otherwise request code 3
        // refreshes a single row at the returned position, which is -1 when the extra is missing.
        if (resultCode == RESULT_OK) {
            if (data != null && data.getBooleanExtra("aftersalechanged", false)) {
                // 提交成功之后返回刷新申请售后列表
                loadApplyList();
            } else {
                switch (requestCode) {
                    case 3:
                        int position = data.getIntExtra("position", -1);
                        if (adapter != null) {
                            adapter.updateItem(position);
                        }
                        break;
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open reason popup and consumes the key; only when no popup is open
        // does the key reach the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && popupWindow != null && popupWindow.isShowing()) {
            dismissCancelPopup();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
