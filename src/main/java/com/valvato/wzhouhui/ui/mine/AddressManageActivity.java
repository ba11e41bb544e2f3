/*
 * Shows the delivery addresses for userId in a list and lets the user delete one, make one the
 * default, or open AddAddressActivity to add one. onCreate calls loadAddressList; its reply (id 1)
 * is parsed, then the region tree is requested (id 4) unless RegionData already holds it, and
 * showAddressList fills the list once both are ready. Every server call goes through sendRequest
 * with a numeric id, and onRequestSuccess and onRequestFailure branch on that id. Leaving by the
 * back key or the left title area hands the current default address back to the caller.
 */
package com.valvato.wzhouhui.ui.mine;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.wzhouhui.BaseNetActivity;
import com.valvato.wzhouhui.MainApplication;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.adapter.AddressListAdapter;
import com.valvato.wzhouhui.model.cart.bean.AddressBean;
import com.valvato.wzhouhui.modelCart.bean.AddressInfo;
import com.valvato.wzhouhui.logic.data.AddressStorage;
import com.valvato.wzhouhui.region.RegionData;
import com.valvato.wzhouhui.util.ApiUtils;
import com.valvato.wzhouhui.util.GsonUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class AddressManageActivity extends BaseNetActivity implements
        View.OnClickListener, AddressListAdapter.AddressActionListener {

    /**
     * Rebuilt in showAddressList each time a list reply is shown; its count is passed as "total"
     * when opening the add screen, and 0 is sent while it is still null.
     */
    private AddressListAdapter addressAdapter;

    private ListView addressListView;

    private TextView titleView;

    private View leftLayout;
    private Button createButton;

    /**
     * Holds the last parsed address.list reply; showAddressList and onSetDefaultAddress read the
     * address list out of it.
     */
    private AddressBean addressBean;
    private View noAddressLayout;
    
    /**
     * Replaces the spinner when the list request fails, or when the region tree request fails and
     * no cached tree exists, so the user can retry.
     */
    private View refreshLayout;
    private View loadingLayout;
    private Button refreshButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        leftLayout = findViewById(R.id.left_layout);
        noAddressLayout = findViewById(R.id.address_no_address);
        refreshLayout = findViewById(R.id.click_to_refresh_layout);
        loadingLayout = findViewById(R.id.loading_data_layout);
        refreshButton = (Button) findViewById(R.id.click_to_refresh_button);
        refreshButton.setOnClickListener(new RefreshClickListener(this));
        leftLayout.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.center_title);
        titleView.setText(R.string.address_manage);
        addressListView = (ListView) findViewById(R.id.address_list_view);
        createButton = (Button) findViewById(R.id.address_create_address);
        createButton.setOnClickListener(this);
        // Loading starts at once; the list stays hidden until showAddressList runs.
        loadAddressList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the screen to the Umeng analytics session, paired with the call in onPause.
        MobclickAgent.onResume(getApplicationContext());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(getApplicationContext());
    }

    /**
     * Covers the screen with the loading overlay tinted with the light background colour and hides
     * the retry layout, so spinner and retry never show together.
     */
    final void showLoading() {
        findViewById(R.id.address_info_loading).setVisibility(View.VISIBLE);
        findViewById(R.id.address_info_loading).setBackgroundColor(getResources().getColor(R.color.light_background_color));
        loadingLayout.setVisibility(View.VISIBLE);
        refreshLayout.setVisibility(View.GONE);
    }

    /**
     * Hides overlay, spinner and retry layout together; used once a result is shown or a delete
     * ends.
     */
    private void hideLoading() {
        findViewById(R.id.address_info_loading).setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.GONE);
    }
    
    /**
     * Only page 1 with a page size of 20 is requested, so at most the first page of up to 20
     * addresses is fetched; the reply comes back under id 1.
     */
    final void loadAddressList(){
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("cmd", "address.list");

        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("ver", MainApplication.getVersionName());
        data.put("uid", userId);
        data.put("page", 1);
        data.put("page_size", 20);
        params.put("data", ApiUtils.toJson(data));
        sendRequest(1, "https://www.shop.example/api/index.php", params);
        showLoading();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back hands the default address to the caller before finishing; while addressList is
        // still null the activity finishes without setting a result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (addressList != null) {
                AddressInfo addrInfo = null;
                for (int i = 0; i < addressList.size(); i++) {
                    // Keeps the last entry flagged "1", so if several are flagged the later one
                    // wins; flags 1,0,1 return the third address.
                    addrInfo = addressList.get(i).getIs_default_address().equals("1") ? addressList.get(i) : addrInfo;
                }
                Intent mIntent = getIntent();
                Bundle mBundle = new Bundle();
                // The bundle is always attached but holds "addressInfo" only when a default
                // exists, so callers must handle an empty bundle.
                if (addrInfo != null && addressList != null && addressList.size() > 0) {
                    mBundle.putSerializable("addressInfo", addrInfo);
                }
                mIntent.putExtra("bundle", mBundle);
                // Result code 1 is used here rather than RESULT_OK.
                setResult(1, mIntent);
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Same default-address hand-back as the back key in onKeyDown; the two copies must be
            // changed together.
            case R.id.left_layout:
                if (addressList != null) {
                    AddressInfo addrInfo = null;
                    for (int i = 0; i < addressList.size(); i++) {
                        addrInfo = addressList.get(i).getIs_default_address().equals("1") ? addressList.get(i) : addrInfo;
                    }
                    Intent mIntent = getIntent();
                    Bundle mBundle = new Bundle();
                    if (addrInfo != null && addressList != null && addressList.size() > 0) {
                        mBundle.putSerializable("addressInfo", addrInfo);
                    }
                    mIntent.putExtra("bundle", mBundle);
                    setResult(1, mIntent);
                }
                finish();
                break;
            case R.id.address_create_address:
                Intent intent = new Intent();
                // The current address count tells the add screen how many already exist; request
                // code 1 is matched in onActivityResult.
                intent.putExtra("total", addressAdapter != null ? addressAdapter.getCount() : 0);
                intent.setClass(AddressManageActivity.this, AddAddressActivity.class);
                startActivityForResult(intent, 1);
                break;

        }
    }

    @Override
    protected void onRequestFinished() {
        
    }
    
    @Override
    protected final void onRequestSuccess(int id, String content) {
        // Null content is treated as empty, so the JSON parse below fails and code stays null.
        if (content == null) {
            content = "";
        }
        ApiUtils.logResponse(content);
        String code = null;
        try {
            JSONObject jsonObject = new JSONObject(content);
            code = jsonObject.optString("code");
        } catch (Exception ex) {
            ex.printStackTrace();
            new StringBuilder(String.valueOf(id)).append(",").append(content).toString();
        }
        
        if (code != null) {
            // Only code "0" counts as success; any other code shows a toast with the code and
            // changes nothing.
            if ("0".equals(code)) {
                switch (id) {
                    case 1://地址列表
                        parseAddressList(content);
                        break;
                    case 2: //删除地址
                    	hideLoading();
                        // Removes the entry at deletePosition, which must still hold the index
                        // that was sent for deletion; resetting the adapter redraws the list.
                        AddressInfo deleted = addressList.remove(deletePosition);
                        addressListView.setAdapter(addressAdapter);
                        Toast.makeText(AddressManageActivity.this, "删除地址成功", Toast.LENGTH_SHORT).show();
                        if(addressList.size()>0){
                        	noAddressLayout.setVisibility(View.GONE);
                        	// If the removed address was the default, the first remaining address
                        	// becomes default and the server is told through request 3.
                        	if("1".equals(deleted.getIs_default_address())){
                        		onSetDefaultAddress(0);
                        	}
                        }else{
                        	noAddressLayout.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Local flags were already updated in onSetDefaultAddress before the request
                    // was sent, so nothing more is done here.
                    case 3: //设置默认地址
                        break;
                    case 4: //区域信息树
                        // The region tree reply goes to showAddressList, which parses and caches
                        // it.
                        showAddressList(content);
                        break;

                }
            } else if (null == code) {
                Toast.makeText(AddressManageActivity.this, "请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(AddressManageActivity.this, "返回失败 code=" + code, Toast.LENGTH_SHORT).show();
            }
        } else if (id == 1) {
            //无法读取code时仍按地址列表解析
            parseAddressList(content);
        }
    }
    
    /**
     * Parses an address.list reply, keeps at most one address marked default, then either fetches
     * the region tree or shows the list.
     */
    private void parseAddressList(String content) {
        // Strips a leading "int(...)" prefix up to the first ")", so "int(5){...}" becomes "{...}"
        // and Gson sees only the JSON.
        if (!TextUtils.isEmpty(content) && content.startsWith("int(") && content.contains(")")) {
            content = content.substring(content.indexOf(")") + 1);
        }
        Gson gson = new Gson();
        TypeToken<AddressBean> typeToken = new AddressBeanTypeToken(this);
        addressBean = (AddressBean) GsonUtils.fromJson(content, gson, typeToken.getType());
        try {
            // If parsing failed or the reply has no data, the exception is caught below and the
            // region tree step still runs.
            ArrayList<AddressInfo> addressInfos = addressBean.getData().getAddress_list();
            if (addressInfos.size() <= 0) {
                noAddressLayout.setVisibility(View.VISIBLE);
            } else {
                noAddressLayout.setVisibility(View.GONE);
            }
            int total = 0;
            // The first address flagged "1" is kept; each later one is reset to "0" locally and
            // sent with status "0" as request 5. Flags 1,1,0,1 keep the first and reset the second
            // and fourth. Request 5 has no case in onRequestSuccess, so its reply changes nothing
            // on screen.
            for (AddressInfo addressInfo : addressInfos) {
                if ("1".equals(addressInfo.getIs_default_address())) {
                    if (total > 0) {
                        addressInfo.setIs_default_address("0");
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("cmd", "address.add");

                        HashMap<String, Object> data = new HashMap<String, Object>();
                        data.put("ver", MainApplication.getVersionName());
                        data.put("uid", userId);
                        data.put("address_id", addressInfo.getAddress_id());
                        data.put("username", addressInfo.getUsername());
                        data.put("province", addressInfo.getProvinceId());
                        data.put("city", addressInfo.getCityId());
                        data.put("district", addressInfo.getRegionId());
                        data.put("addressline", addressInfo.getAddressline());
                        data.put("zipcode", addressInfo.getZipcode());
                        data.put("tel", addressInfo.getTel());
                        data.put("areacode", addressInfo.getCode());
                        data.put("telephone", addressInfo.getFix_tel());
                        data.put("ext", "01");
                        data.put("card_id", addressInfo.getCard_id());
                        data.put("status", "0");
                        params.put("data", ApiUtils.toJson(data));
                        sendRequest(5, "https://www.shop.example/api/index.php", params);
                        continue;
                    } else {
                        total++;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // RegionData is shared across screens; when it is already loaded the list is shown without
        // another request.
        if (!RegionData.isLoaded()) {
            //区域树尚未加载，先请求区域树
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("cmd", "address.tree");
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("ver", MainApplication.getVersionName());
            data.put("uid", userId);
            params.put("data", ApiUtils.toJson(data));
            sendRequest(4, "https://www.shop.example/api/index.php", params);
            showLoading();
        } else {
            //区域树已加载，直接显示地址
            showAddressList(null);
        }
    }
    
    /**
     * The list the adapter displays; it stays null until showAddressList runs, which the back
     * handlers check before reading it.
     */
    ArrayList<AddressInfo> addressList;
    /**
     * Builds the adapter from addressBean and, when content holds a region tree, parses it into
     * RegionData and caches it with AddressStorage so onRequestFailure can reuse it. The create
     * button container and its divider appear only once RegionData is loaded, so adding an address
     * needs the region tree.
     */
    private void showAddressList(String content) {
        if (addressBean != null) {
            addressList = addressBean.getData().getAddress_list();

            addressAdapter = new AddressListAdapter(this, addressList);
            addressAdapter.setActionListener(this);
            addressListView.setAdapter(addressAdapter);
            addressListView.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(content)) {
            RegionData.parse(content);
            if (RegionData.isLoaded()) {
                View container = findViewById(R.id.address_create_bt_container);
                container.setVisibility(View.VISIBLE);
                findViewById(R.id.view_line).setVisibility(View.VISIBLE);
                AddressStorage.saveAddressTree(this, content);
            }
        } else {
            if (RegionData.isLoaded()) {
                View container = findViewById(R.id.address_create_bt_container);
                container.setVisibility(View.VISIBLE);
                findViewById(R.id.view_line).setVisibility(View.VISIBLE);
            }
        }
        hideLoading();
    }
    
    @Override
    protected final void onRequestFailure(int id, String errMsg) {
        // A failed region tree request falls back to the copy cached by showAddressList; with no
        // cache the retry layout replaces the spinner and nothing is shown.
        if (4 == id) {
            String content = AddressStorage.getAddressTree(this);
            if (TextUtils.isEmpty(content)) {
                loadingLayout.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.VISIBLE);
                return;
            }
            showAddressList(content);
            if (RegionData.isLoaded()) {
                View container = findViewById(R.id.address_create_bt_container);
                container.setVisibility(View.VISIBLE);
                findViewById(R.id.view_line).setVisibility(View.VISIBLE);
                hideLoading();
            }
        } else if (1 == id) {
            Toast.makeText(this, "访问失败", Toast.LENGTH_SHORT).show();
            // The overlay stays visible but the spinner is swapped for the retry layout.
            findViewById(R.id.address_info_loading).setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
        } else if (2 == id) {
            hideLoading();
        }
    }

    @Override
    public final void onDeleteAddress(int position) {
        // Nothing is sent until the user confirms in the dialog; the position is handed to the
        // confirm listener.
        new AlertDialog.Builder(this).setTitle("我的提示")
                .setMessage("确定要删除吗？")
                .setPositiveButton("确定", new ConfirmDeleteListener(this, position))
                .setNegativeButton("取消", new CancelDeleteListener(this))
                .show();
    }

    /**
     * Index read by the id 2 success branch to remove the deleted entry from addressList.
     */
    int deletePosition;
    @Override
    public final void onSetDefaultAddress(int position) {
        // Marks only the chosen row "1" and every other row "0" before the server is told.
        // addressList must be loaded and position must be a valid index into it.
        for (int i = 0; i < addressList.size(); i++) {
            if (i == position) {
                addressList.get(i).setIs_default_address("1");
            } else {
                addressList.get(i).setIs_default_address("0");
            }
        }

        addressListView.setAdapter(addressAdapter);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("cmd", "address.add");

        HashMap<String, Object> data = new HashMap<String, Object>();

        data.put("ver", MainApplication.getVersionName());
        data.put("uid", userId);
        // Each field is read from addressBean's list at position and resent through address.add;
        // status "1" here, against "0" in parseAddressList, is what separates setting the default
        // from clearing it.
        data.put("address_id", addressBean.getData().getAddress_list().get(position).getAddress_id());
        data.put("username", addressBean.getData().getAddress_list().get(position).getUsername());
        data.put("province", addressBean.getData().getAddress_list().get(position).getProvinceId());
        data.put("city", addressBean.getData().getAddress_list().get(position).getCityId());
        data.put("district", addressBean.getData().getAddress_list().get(position).getRegionId());
        data.put("addressline", addressBean.getData().getAddress_list().get(position).getAddressline());
        data.put("zipcode", addressBean.getData().getAddress_list().get(position).getZipcode());
        data.put("tel", addressBean.getData().getAddress_list().get(position).getTel());
        data.put("areacode", addressBean.getData().getAddress_list().get(position).getCode());
        data.put("telephone", addressBean.getData().getAddress_list().get(position).getFix_tel());
        data.put("ext", "01");
        data.put("card_id", addressBean.getData().getAddress_list().get(position).getCard_id());
        data.put("status", "1");
        params.put("data", ApiUtils.toJson(data));
        sendRequest(3, "https://www.shop.example/api/index.php", params);
        addressAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK from the add screen (request code 1) triggers a reload; cancelling leaves
        // the list as it is.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    //添加地址后重新请求地址列表来更新显示
                    loadAddressList();
                    break;
            }
        }
    }
}
