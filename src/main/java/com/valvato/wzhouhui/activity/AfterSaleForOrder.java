/*
 * Lets the user start an after-sale request for an order by choosing a reason from a popup, typing
 * a description of at most 120 characters and attaching photos through a PhotoPicker grid.
 * onCreate takes the "orderBean" extra or, if that is absent, the "afterSaleDetailBean" extra,
 * then builds the views and the photo grid. The reason popup dims the window and records the
 * tapped index in selectedReason. Request codes 60000 and 60001 in onActivityResult call back into
 * the photo adapter. The request callbacks and onPicChanged have empty bodies.
 */
package com.valvato.wzhouhui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.adapter.PhotoPicker;
import com.valvato.wzhouhui.bean.AfterSaleDetailBean;
import com.valvato.wzhouhui.bean.OrderDetailItemBean;
import com.valvato.wzhouhui.logic.util.AppUtils;
import com.valvato.wzhouhui.logic.widget.MultiGridView;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 订单申请售后
 */
public class AfterSaleForOrder extends BaseActivity implements View.OnClickListener,
        PhotoPicker.Listener {

    private TextView goodsStatusText, titleText;
    private MultiGridView picGrid;
    private PhotoPicker picAdapter;
    private ArrayList<Bitmap> picBitmaps;
    private EditText returnDescEdit;
    /**
     * Set only when the "orderBean" extra is present, and detailBean only otherwise, so at most
     * one of the two is non-null.
     */
    private OrderDetailItemBean orderItem;
    private AfterSaleDetailBean detailBean;

    private PopupWindow popupWindow;

    private ListView reasonList;

    private ArrayList<String> reasons;

    /**
     * Index into reasons; it stays -1 until the user taps an entry.
     */
    private int selectedReason = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.after_sale_order);
        // getExtras() must be non-null here; if both extras are missing, both beans stay null.
        Serializable sa = getIntent().getExtras().getSerializable("orderBean");
        if(sa!=null){
            orderItem = (OrderDetailItemBean) sa;
        }else{
            sa = getIntent().getExtras().getSerializable("afterSaleDetailBean");
            if(sa!=null){
                detailBean = (AfterSaleDetailBean) sa;
            }
        }
        initViews();
        initPicGrid();
    }

    /**
     * 初始化所有视图控件
     */
    private void initViews() {
        goodsStatusText = (TextView) findViewById(R.id.goods_status);
        goodsStatusText.setOnClickListener(this);
        findViewById(R.id.left_layout).setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.center_title);
        titleText.setText("申请售后");
        returnDescEdit = (EditText) findViewById(R.id.et_return_desc);
        picGrid = (MultiGridView) findViewById(R.id.uploadPicGridView);
        returnDescEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Trims the text and cuts it to 120 characters, so 125 typed characters become the
                // first 120. setText fires this watcher again, but the second pass sees 120 and
                // stops.
                String content = returnDescEdit.getText().toString().trim();
                if (content.length() > 120) {
                    returnDescEdit.setText(content.subSequence(0, 120));
                    Toast.makeText(AfterSaleForOrder.this, "退货说明限120字以内",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void initPicGrid(){
        picBitmaps = new ArrayList<Bitmap>();
        // The bitmap list is handed to the adapter, and this activity is registered as its
        // listener.
        picAdapter = new PhotoPicker(this, picBitmaps, null, 0);
        picAdapter.setListener(this);
        picGrid.setAdapter(picAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goods_status:
                showReasonPopup();
                break;
            case R.id.left_layout:
                finish();
                break;
        }
    }

    /**
     * 显示选择退货原因Popup
     */
    private void showReasonPopup() {
        // The list is rebuilt on every open, so selectedReason always indexes the entries the user
        // just saw.
        reasons = new ArrayList<String>();
        reasons.add("我不想买了");
        reasons.add("信息填写错误，重新拍");
        reasons.add("重复下单");
        reasons.add("忘记使用优惠券");
        reasons.add("其他原因");
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.7f;
        getWindow().setAttributes(lp);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout couponLayout = (RelativeLayout) layoutInflater
                .inflate(R.layout.popwindow_coupon_select, null, true);

        reasonList = (ListView) couponLayout.findViewById(R.id.coupon_list);

        popupWindow = new PopupWindow(couponLayout,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        reasonList.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_expandable_list_item_1, reasons));
        reasonList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        reasonList
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        selectedReason = position;
                        // The chosen text replaces the goods_status label, which is also the
                        // control that reopens the popup.
                        goodsStatusText.setText(reasons.get(position));
                        dismissPopup();
                    }
                });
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
        // rl_bottom supplies the window to attach to; the gravity pins the popup to the bottom
        // centre.
        popupWindow.showAtLocation((View) findViewById(R.id.rl_bottom),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        popupWindow.update();
    }

    /**
     * 销毁PopupWindow
     */
    private void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            WindowManager windowManager = getWindowManager();
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 1f;
            getWindow().setAttributes(lp);
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    @Override
    protected void onRequestSuccess(int requestId, String resultJson) {
    }

    @Override
    protected void onRequestFailure(int requestId, String msg) {
    }

    @Override
    protected void onRequestFinish(int requestId) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Photo requests are forwarded only when AppUtils.isAvailable passes: 60000 calls
        // takePhoto and 60001 calls pickPhoto, whatever the resultCode.
        if (AppUtils.isAvailable(this)) {
            switch (requestCode) {
                case 60000:
                    if (picAdapter != null) {
                        picAdapter.takePhoto();
                    }
                    break;
                case 60001:
                    if (picAdapter != null) {
                        picAdapter.pickPhoto();
                    }
                    break;
            }
        }
        // super runs in every case, after the adapter handling.
        super.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void onPicChanged(BaseAdapter adapter, ArrayList<Bitmap> list, int type) {

    }
}
