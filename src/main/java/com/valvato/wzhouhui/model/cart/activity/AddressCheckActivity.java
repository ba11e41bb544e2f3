/*
 * Shows the user's shipping addresses so one can be picked, and hands the default address back to
 * the caller. initViews calls loadAddressData, which either requests the address tree first or
 * goes straight to the address list, depending on AddressCache. Every server reply comes back
 * through onResponse or onFailure and is routed by its request-type constant. Both the title bar's
 * left button and the back key end in returnSelectedAddress. That method reads the list the
 * adapter was last given by parseAddressResponse. The fromPage extra is read first and later
 * decides whether the editor opens on its own.
 */
package com.valvato.wzhouhui.model.cart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import cn.jiajixin.nuwa.Hack;

import com.global.team.library.utils.http.ResponseCallback;
import com.global.team.library.widget.ActivityBinder;
import com.global.team.library.widget.CustomTitleBar;
import com.global.team.library.widget.ToastUtil;
import com.valvato.wzhouhui.modelOthers.activity.BaseActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.modelCart.adapter.holder.AddressViewHolder;
import com.valvato.wzhouhui.modelCart.adapter.AddressAdapter;
import com.valvato.wzhouhui.model.cart.bean.AddressBean;
import com.valvato.wzhouhui.modelCart.bean.AddressInfo;
import com.valvato.wzhouhui.model.cart.helper.AddressCache;
import com.valvato.wzhouhui.model.mine.activity.AddressEditorActivity;
import com.valvato.wzhouhui.model.mine.activity.AddressListActivity;
import com.valvato.wzhouhui.support.user.UserSession;
import com.valvato.wzhouhui.support.network.ApiClient;
import com.valvato.wzhouhui.support.network.PageTracker;
import com.valvato.wzhouhui.logic.util.JsonParser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.ArrayList;
import java.util.HashMap;

@NBSInstrumented
public class AddressCheckActivity extends BaseActivity implements View.OnClickListener, ResponseCallback, AddressViewHolder.AddressCallback, TraceFieldInterface {
    /**
     * Request-type tags passed to ApiClient so onResponse and onFailure can tell the tree, list
     * and default-reset calls apart; onResponse ignores replies tagged requestTypeAdd.
     */
    private final int requestTypeTree = 1;
    private final int requestTypeList = 2;
    private final int requestTypeAdd = 3;
    private CustomTitleBar titleBar;
    private View addAddressLayout;
    private RecyclerView recyclerView;
    private AddressAdapter adapter;
    /**
     * Holds the most recently parsed list response; it is replaced on every successful list reply.
     */
    private AddressBean addressBean;
    /**
     * Taken from the "from" extra; returned by getSource, and the value "editDefault" makes
     * parseAddressResponse open the editor on the default address.
     */
    private String fromPage;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine_addr_list;
    }

    @Override
    protected void readIntentExtras() {
        fromPage = getIntent().getStringExtra("from");
    }

    @Override
    protected void initViews() {
        // The listener bound here re-runs loadAddressData, so the empty or error view can trigger
        // a reload.
        ActivityBinder.with(this).bind(this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                loadAddressData();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        titleBar = (CustomTitleBar) findViewById(R.id.headview);
        titleBar.setTextCenter(R.string.address_check);
        titleBar.setOnClickLeftViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                returnSelectedAddress();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        titleBar.setTextRight(R.string.manage);
        titleBar.setOnClickRightTextListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                Intent intent = new Intent(context, AddressListActivity.class);
                intent.putExtra("from","selectedDefaultAddr");
                // Request code 6; onActivityResult reloads the list when the management screen
                // returns RESULT_OK.
                startActivityForResult(intent,6);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        addAddressLayout = findViewById(R.id.layout_add_addr);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AddressAdapter(this,this);
        recyclerView.setAdapter(adapter);

        addAddressLayout.setOnClickListener(this);
        // Starts the first load once the adapter exists, since parseAddressResponse writes into
        // it.
        loadAddressData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PageTracker.onPageStart(this, "收货地址选择列表");
    }

    @Override
    protected void onPause() {
        super.onPause();
        PageTracker.onPageEnd(this, "收货地址选择列表");
    }

    @Override
    public String getSource() {
        return fromPage;
    }

    /**
     * Empty state for a user with no addresses, shown both for an empty list and for a failed list
     * request; the add-address row stays visible.
     */
    public void showNoAddress() {
        ActivityBinder.with(this).showEmpty();
        ActivityBinder.with(this).setEmptyText(getString(R.string.noaddrtip));
        ActivityBinder.with(this).showEmptyAction();
        addAddressLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Empty state used when the fetched address tree yields no address; the add row is hidden.
     */
    private void showNoData(){
        ActivityBinder.with(this).showEmpty();
        ActivityBinder.with(this).setEmptyText(getString(R.string.tlib_no_data_found));
        ActivityBinder.with(this).hideEmptyAction();
        addAddressLayout.setVisibility(View.GONE);
    }

    private void showNetworkError(){
        ActivityBinder.with(this).showEmpty();
        ActivityBinder.with(this).setEmptyText(getString(R.string.tlib_network_error));
        ActivityBinder.with(this).hideEmptyAction();
        addAddressLayout.setVisibility(View.GONE);
    }

    /**
     * Despite the name, this switches the binder to the content view and shows the add row; it is
     * called once a non-empty list is ready.
     */
    private void showLoading(){
        ActivityBinder.with(this).showContent();
        addAddressLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Despite the name, this puts the binder into its loading state and hides the add row;
     * loadAddressData calls it before any request.
     */
    private void hideLoading(){
        ActivityBinder.with(this).showLoading();
        addAddressLayout.setVisibility(View.GONE);
    }

    /**
     * 将默认地址作为结果返回
     */
    @Override
    public void returnSelectedAddress() {
        // The result is the first address flagged "1". If none is flagged, or the adapter holds no
        // list, the activity finishes without calling setResult, so the caller receives
        // RESULT_CANCELED. The activity's own launch intent is reused as the result data, so its
        // extras go back as well.
        ArrayList<AddressInfo> lists = adapter.getAddresses();
        if (lists != null) {
            for (AddressInfo info : lists) {
                if ("1".equals(info.getIs_default_address())) {
                    Intent data = getIntent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("addressInfo",info);
                    data.putExtra("bundle",bundle);
                    setResult(RESULT_OK,data);
                    break;
                }
            }
        }
        finish();
    }

    private void loadAddressData() {
        // The tree stored in UserSession seeds AddressCache first; the network tree request is
        // made only when the cache still reports no address.
        hideLoading();
        //请求用户地址树，判断用户是否有地址
        String userId = UserSession.getAddressTree();
        if(!TextUtils.isEmpty(userId)) {
            AddressCache.store(userId);
        }
        if (!AddressCache.hasAddress()) {
            HashMap<String, Object> params = new HashMap<>();
            ApiClient.request(requestTypeTree, "address.tree", params, this);
        } else {
            fetchAddressList();
        }
    }

    private void fetchAddressList() {
        //请求用户地址列表，判断用户地址列表数量
        HashMap<String, Object> params = new HashMap<>();
        // Only the first page of 20 addresses is requested, so the adapter never holds more than
        // 20.
        params.put("page", 1);
        params.put("page_size", 20);
        ApiClient.request(requestTypeList, "address.list", params, this);
    }

    /**
     * This method will be invoked when a view is clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.layout_add_addr:
                // The editor is not opened until the address tree is cached. The current item
                // count is passed as "total", or 0 if there is no adapter.
                if (!AddressCache.hasAddress()) {
                    ToastUtil.show(this, R.string.requestfailedandback);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("total", adapter != null ? adapter.getItemCount() : 0);
                    intent.setClass(this, AddressEditorActivity.class);
                    // Request code 4; a RESULT_OK return reloads the list.
                    startActivityForResult(intent, 4);
                }
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    private void saveAddressAndRefresh(String response) {
        //保存用户地址树
        AddressCache.store(response);
        if (!AddressCache.hasAddress()) {
            showNoData();
        }else{
            UserSession.saveAddressTree(response);
            fetchAddressList();
        }
    }

    private void parseAddressResponse(String response) {
        if (!TextUtils.isEmpty(response)) {
            // Strips a leading "int(...)" prefix before the JSON is parsed. For example,
            // "int(3){...}" is cut after the first ")" and becomes "{...}".
            if (response.startsWith("int(") && response.contains(")")) {
                response = response.substring(response.indexOf(")") + 1);
            }
        }

        ArrayList<AddressInfo> addressList = null;
        try {
            addressBean = (AddressBean) JsonParser.parse(response, new Gson(), new TypeToken<AddressBean>() {
            }.getType());
            if(addressBean != null && addressBean.getData() != null){
                addressList = addressBean.getData().getAddress_list();
            }else{
                addressList = null;
            }
            //如果返回的列表存在多个默认地址，则在客户端去掉其余的默认地址
            int sum = 0;
            // Only the first address flagged "1" keeps its default flag. For flags "1","0","1",
            // sum becomes 1 at the first address, and the third address is set to "0" locally. An
            // address.add request with status "0" is also sent for it, carrying all of its fields.
            for (AddressInfo info:addressList) {
                if("1".equals(info.getIs_default_address())){
                    if(sum > 0){
                        info.setIs_default_address("0");
                        //server取消默认地址
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("address_id",info.getAddress_id());
                        params.put("username",info.getUsername());
                        params.put("province",info.getProvinceId());
                        params.put("city",info.getCityId());
                        params.put("district",info.getRegionId());
                        params.put("addressline",info.getAddressline());
                        params.put("zipcode",info.getZipcode());
                        params.put("tel",info.getTel());
                        params.put("areacode",info.getCode());
                        params.put("telephone",info.getFix_tel());
                        params.put("ext","01");
                        params.put("card_id",info.getCard_id());
                        params.put("status","0");
                        ApiClient.request(requestTypeAdd,"address.add",params,this);
                    }else{
                        sum++;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(addressList == null || addressList.size() == 0){
            showNoAddress();
        }else{
            showLoading();
            // The adapter receives the list after local default demotion, so returnSelectedAddress
            // sees a single default.
            adapter.setAddresses(addressList);
            // When launched with "editDefault", the editor opens at once on the default address.
            // Its RESULT_OK return (code 5) goes straight to returnSelectedAddress.
            if("editDefault".equals(fromPage)){
                for (AddressInfo info:addressList) {
                    if("1".equals(info.getIs_default_address())){
                        Intent intent = new Intent();
                        intent.setClass(context, AddressEditorActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("AddressInfo",info);
                        intent.putExtra("total",addressList.size());
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 5);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onResponse(int requestType, Object requestData, String response) {

        switch (requestType){
            case requestTypeTree:
                saveAddressAndRefresh(response);
                break;
            case requestTypeList:
                parseAddressResponse(response);
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailure(int requestType, Object requestData) {
        switch (requestType) {
            case requestTypeTree:
                boolean isSaved = false;
                //请求地址树失败，判断用户地址树缓存，如果不存在则显示网络错误
                String userId = UserSession.getAddressTree();
                if(!TextUtils.isEmpty(userId)) {
                    AddressCache.store(userId);
                    if(AddressCache.hasAddress()){
                        isSaved = true;
                        fetchAddressList();
                    }
                }
                if(!isSaved){
                   showNetworkError();
                }
                break;
            // Failures tagged requestTypeAdd match no case and are ignored.
            case requestTypeList:
                //请求地址列表失败，显示无地址提示
                showNoAddress();
                break;
        }
    }

    @Override
    public void onRequestStart(int requestType, Object requestData) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK skip both the reload and the super call.
        if (resultCode == RESULT_OK) {
            switch (requestCode){
                case 4:
                    loadAddressData();
                    break;
                case 5:
                    returnSelectedAddress();
                    break;
                case 6:
                    loadAddressData();
                    break;
                default:
                    break;

            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so leaving by back always passes through
        // returnSelectedAddress.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnSelectedAddress();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    static void _yong_ge_inject() {
        System.out.println(Hack.class);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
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
