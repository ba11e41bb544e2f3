/*
 * Shows the user's shipping addresses in a list and returns the default one to the screen that
 * opened it. Loading runs in two steps: a region tree is needed first, taken from the copy stored
 * by UserSession or else fetched as "address.tree", and only then is page 1 of "address.list"
 * requested and parsed into the adapter. Results arrive through the ResponseCallback methods,
 * which pick the next step by request code. Adding or editing happens in AddressEditorActivity,
 * and an OK result from it triggers a full reload. Leaving through the back key or the title bar's
 * left button hands back the current default address.
 */
package com.valvato.wzhouhui.model.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.global.team.library.utils.http.ResponseCallback;
import com.global.team.library.widget.CustomTitleBar;
import com.global.team.library.widget.ActivityBinder;
import com.global.team.library.widget.ToastUtil;
import com.valvato.wzhouhui.modelOthers.activity.BaseActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.model.cart.bean.AddressBean;
import com.valvato.wzhouhui.modelCart.bean.AddressInfo;
import com.valvato.wzhouhui.model.cart.helper.AddressCache;
import com.valvato.wzhouhui.modelPersonal.adapter.AddressAdapter;
import com.valvato.wzhouhui.support.user.UserSession;
import com.valvato.wzhouhui.support.network.ApiClient;
import com.valvato.wzhouhui.logic.util.JsonParser;
import com.valvato.wzhouhui.support.network.PageTracker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 地址列表
 */
public class AddressListActivity extends BaseActivity implements
        View.OnClickListener, ResponseCallback {

	private CustomTitleBar titleBar;
    private View addAddrLayout;

    private RecyclerView addressList;

    /**
     * Request codes given to ApiClient and switched on in onResponse and onFailure; neither switch
     * has a case for addRequest, so replies to "address.add" cause no UI change.
     */
    private final int treeRequest = 1;
    private final int listRequest = 2;
    private final int addRequest = 3;
    private AddressAdapter adapter;

    /**
     * Holds the bean from the most recent list parse and is replaced on every parse.
     */
    private AddressBean addressBean;

    /**
     * The "from" extra; the value "editDefault" makes a successful list parse open the editor for
     * the default address.
     */
    private String source;

    /**
     * Set only when the editor opened with request code 5 returns OK, and it stays set for the
     * rest of this activity's life.
     */
    private boolean finishAfterReload;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine_addr_list;
    }

    @Override
    protected void initData() {

        if (getIntent() != null) {
            source = getIntent().getStringExtra("from");
        }
    }

    @Override
    protected void initView() {

        // Retry handler for the status view; the retry button is shown only by showNoData and
        // showNetworkError.
        ActivityBinder.with(this).init(this, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadAddresses();
            }
        });

        titleBar = (CustomTitleBar) findViewById(R.id.headview);
        titleBar.setTextCenter(R.string.address_manage);
        titleBar.setOnClickLeftViewListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same exit path as the back key, so the default address is returned here too.
                selectDefaultAndFinish();
            }
        });
        addAddrLayout = findViewById(R.id.layout_add_addr);

        addressList = (RecyclerView) findViewById(R.id.recyclerview);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        addressList.setLayoutManager(manager);

        adapter = new AddressAdapter(this);
        addressList.setAdapter(adapter);

        addAddrLayout.setOnClickListener(this);
        // 访问接口
        loadAddresses();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PageTracker.onPageStart(this, "收货地址列表");
    }

    @Override
    protected void onPause() {
        super.onPause();
        PageTracker.onPageEnd(this, "收货地址列表");
    }

    public String getSource() {
        return source;
    }

    /**
     * Hides retry but keeps the add-address entry visible, so the user can create a first address;
     * the other two status states below do the opposite.
     */
    public void showNoAddress() {
        ActivityBinder.with(this).showStatusView();
        ActivityBinder.with(this).setStatusText(getString(R.string.noaddrtip));
        ActivityBinder.with(this).hideRetryButton();
        addAddrLayout.setVisibility(View.VISIBLE);
    }

    private void showNoData() {
        ActivityBinder.with(this).showStatusView();
        ActivityBinder.with(this).setStatusText(getString(R.string.nodatafound));
        ActivityBinder.with(this).showRetryButton();
        addAddrLayout.setVisibility(View.GONE);
    }

    private void showNetworkError() {
        ActivityBinder.with(this).showStatusView();
        ActivityBinder.with(this).setStatusText(getString(R.string.tlib_network_error));
        ActivityBinder.with(this).showRetryButton();
        addAddrLayout.setVisibility(View.GONE);
    }

    /**
     * Despite its name, this shows the list content and the add entry; it is called only once
     * parsing has produced a non-empty list.
     */
    private void showLoading() {
        ActivityBinder.with(this).showContent();
        addAddrLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the progress view and hides the add entry; it is called at the start of every load.
     */
    private void hideLoading() {
        ActivityBinder.with(this).showProgress();
        addAddrLayout.setVisibility(View.GONE);
    }

    // 把默认地址带回上一页并关闭本页面
    public void selectDefaultAndFinish() {
            // Takes the first entry whose default flag is "1", puts it as a serializable
            // "addressInfo" inside a bundle under "bundle" on the launching intent, and sets
            // RESULT_OK. With a null list or no default the activity finishes without setting a
            // result, so the caller sees Android's default RESULT_CANCELED.
            ArrayList<AddressInfo> list = adapter.getAddresses();
            if (list != null) {
                for (AddressInfo data : list) {
                    if ("1".equals(data.getIs_default_address())) {
                        Intent intent = getIntent();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("addressInfo", data);
                        intent.putExtra("bundle", bundle);
                        setResult(RESULT_OK, intent);
                        break;
                    }
                }
            }
            finish();
    }

    // 访问地址接口
    private void loadAddresses() {
        hideLoading();
        // Loading the stored tree string into AddressCache first means a saved tree skips the
        // network request.
        String strAddress = UserSession.getAddressCache();
        if(!TextUtils.isEmpty(strAddress)){
            AddressCache.store(strAddress);
        }
        if (!AddressCache.hasAddress()) {
            // Empty params; the reply goes to saveAddressAndReload, and a failure goes to the
            // stored-tree fallback in onFailure.
            ApiClient.request(treeRequest, "address.tree", new HashMap<String, Object>(), this);
        } else {
            requestAddressList();
        }
    }

    /***
     * 地址列表
     */
    private void requestAddressList() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Only page 1 with at most 20 entries is ever requested; later pages are never fetched.
        params.put("page", 1);
        params.put("page_size", 20);
        ApiClient.request(listRequest, "address.list", params, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.layout_add_addr:
            // Editing needs the region tree, so without it the editor is not opened and a toast is
            // shown instead.
            if (AddressCache.hasAddress()) {
                Intent intent = new Intent();
                // Passes the current entry count as "total"; request code 4 makes an OK result
                // reload the list.
                intent.putExtra("total", adapter != null ? adapter.getItemCount() : 0);
                intent.setClass(this, AddressEditorActivity.class);
                startActivityForResult(intent, 4);
            } else {
                ToastUtil.show(this, R.string.requestfailedandback);
            }
            break;
        }
    }

    private void saveAddressAndReload(String strAddressTree){
        // The tree is stored first and then checked, so it is saved to UserSession only if
        // AddressCache finds it usable; otherwise the no-data state with retry is shown.
        AddressCache.store(strAddressTree);
        if(AddressCache.hasAddress()) {
            //保存地址到cache
            UserSession.saveAddressCache(strAddressTree);
            requestAddressList();
        }else{
            showNoData();
        }
    }

    private void parseAddressList(String response){
        // Drops everything up to and including the first ")" when the reply starts with "int(", so
        // "int(3){...}" becomes "{...}" before it is parsed as JSON.
        if (!TextUtils.isEmpty(response) && response.startsWith("int(") && response.contains(")")) {
            response = response.substring(response.indexOf(")") + 1);
        }
        ArrayList<AddressInfo> listData = null;
        try{
            Type type = new TypeToken<AddressBean>() {}.getType();
            addressBean = (AddressBean) JsonParser.fromJson(response, new Gson(), type);
            // listData stays null if the bean or its data part is missing.
            if (addressBean != null && null != addressBean.getData()) {
                listData = addressBean.getData().getAddress_list();
            }

            // 只保留第一个默认地址，其余的改为非默认并提交
            int addrDefaultIndex = 0;
            for (AddressInfo data : listData) {
                if ("1".equals(data.getIs_default_address())) {
                    if (addrDefaultIndex > 0) {
                        data.setIs_default_address("0");
                        HashMap<String, Object> params = new HashMap<String, Object>();
                        params.put("address_id", data.getAddress_id());
                        params.put("username", data.getUsername());
                        params.put("province", data.getProvinceId());
                        params.put("city", data.getCityId());
                        params.put("district", data.getRegionId());
                        params.put("addressline", data.getAddressline());
                        params.put("zipcode", data.getZipcode());
                        params.put("tel", data.getTel());
                        params.put("areacode", data.getCode());
                        params.put("telephone", data.getFix_tel());
                        params.put("ext", "01");
                        params.put("card_id", data.getCard_id());
                        params.put("status", "0");
                        ApiClient.request(addRequest, "address.add", params, this);
                    } else {
                        addrDefaultIndex++;
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // Null or empty list leads to the no-address state, where the add entry stays visible.
        if (listData == null || listData.size() == 0) {
            showNoAddress();
        } else {
            showLoading();
            adapter.setAddresses(listData);

            // 从编辑默认地址进入时，直接打开默认地址的编辑页
            if (finishAfterReload) {
                selectDefaultAndFinish();
            } else if ("editDefault".equals(source)) {
                // Opens the editor for the first default address, passing it under the key
                // "AddressInfo" along with the list size as "total"; request code 5 leads back to
                // onActivityResult.
                for (AddressInfo data : listData) {
                    if ("1".equals(data.getIs_default_address())) {
                        Intent intent = new Intent();
                        intent.setClass(context, AddressEditorActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("AddressInfo", data);
                        intent.putExtra("total", listData.size());
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 5);
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onResponse(int requestCode, Object tag, String response) {
        // Only tree and list replies are handled; any other request code is ignored.
        switch (requestCode){
            case treeRequest:
                saveAddressAndReload(response);
                break;
            case listRequest:
                parseAddressList(response);
                break;
        }
    }

    @Override
    public void onFailure(int requestCode, Object tag) {
        switch (requestCode){
            case treeRequest:
                // On tree failure the tree stored by UserSession is tried instead; the network
                // error is shown only when that copy is empty or AddressCache finds no address in
                // it.
                String strAddress = UserSession.getAddressCache();
                boolean isLoaded = false;
                if(!TextUtils.isEmpty(strAddress)){
                    //初始化地址
                    AddressCache.store(strAddress);
                    if(AddressCache.hasAddress()) {
                        requestAddressList();
                        isLoaded = true;
                    }
                }
                if(!isLoaded){
                    showNetworkError();
                }
                break;
            case listRequest:
                // A failed list request shows the no-address state with the add entry, not a retry
                // button.
                showNoAddress();
                break;
        }
    }

    @Override
    public void onRequestStart(int requestCode, Object tag) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results are acted on: code 4 just reloads, while code 5 reloads and then returns
        // the default address and closes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 4:
                loadAddresses();
                break;
            case 5:
                finishAfterReload = true;
                loadAddresses();
                break;
            default:
                break;
            }

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here, so the normal back handling never runs and the default
        // address is returned instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            selectDefaultAndFinish();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
