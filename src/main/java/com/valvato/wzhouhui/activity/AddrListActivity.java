/*
 * Lists the user's delivery addresses and lets them delete one, mark one as default, or open the
 * add/edit screen, then returns the default address to the caller. Every server call goes through
 * sendRequest with a numeric id that onRequestSuccess and onRequestFailure switch on: 1 list, 2
 * delete, 3 set default, 4 region tree, 5 demote a duplicate default. Loading runs as a chain.
 * Request 1 is parsed into addressBean, handleAddressData then fetches or reuses the region tree,
 * and showAddressList binds the list and reveals the create button only once the tree is cached.
 * The "from" extra decides whether the screen closes itself after a default change.
 */
package com.valvato.wzhouhui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.adapter.AddressListAdapter;
import com.valvato.wzhouhui.model.cart.bean.AddressBean;
import com.valvato.wzhouhui.modelCart.bean.AddressInfo;
import com.valvato.wzhouhui.logic.AddressCache;
import com.valvato.wzhouhui.logic.api.ApiUrls;
import com.valvato.wzhouhui.logic.data.AddressStorage;
import com.valvato.wzhouhui.logic.util.DialogUtils;
import com.valvato.wzhouhui.logic.util.JsonParser;
import com.valvato.wzhouhui.logic.util.JsonUtils;
import com.global.team.library.widget.LoadingDialog;
import com.valvato.wzhouhui.logic.util.Logger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 描    述： 地址管理界面
 */
public class AddrListActivity extends BaseActivity implements View.OnClickListener, AddressListAdapter.AddressActionListener {

    private TextView titleView;
    private View backButton;
    private AddressListAdapter addressAdapter;
    /**
     * Holds the list bound to addressAdapter. It is set in showAddressList and changed in place by
     * delete and set-default, and it stays null until the first list is shown.
     */
    private ArrayList<AddressInfo> addressList;
    private ListView addressListView;
    /**
     * Index of the address whose delete request is in flight; written just before request 2 is
     * sent and read when that request succeeds.
     */
    private int deletePosition;
    private View noAddressView;
    private TextView createAddressButton;
    private View refreshLayout;
    private View loadingLayout;
    private Button refreshButton;
    private AddressBean addressBean;
    /**
     * The caller's "from" extra. "selectedDefaultAddr" closes the screen after a default change
     * succeeds, and "editDefault" opens the editor on the default address once the list loads.
     */
    private String fromSource;
    /**
     * Set when the editor opened with request code 2 returns OK, so the next showAddressList
     * returns the default and closes the screen.
     */
    private boolean finishAfterReload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        initViews();
        loadAddressList();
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

    private void initViews() {
        Intent intent = getIntent();
        if (intent != null) {
            fromSource = intent.getStringExtra("from");
        }
        backButton = findViewById(R.id.left_layout);
        noAddressView = findViewById(R.id.address_no_address);
        refreshLayout = findViewById(R.id.click_to_refresh_layout);
        loadingLayout = findViewById(R.id.loading_data_layout);
        refreshButton = (Button)findViewById(R.id.click_to_refresh_button);
        refreshButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retrying after a failed list request restarts the whole load chain from request
                // 1.
                loadAddressList();
            }
        });
        
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.center_title);
        titleView.setText(R.string.address_manage);
        addressListView = (ListView) findViewById(R.id.address_list_view);
        createAddressButton = (TextView) findViewById(R.id.address_create_address);
        createAddressButton.setOnClickListener(this);
    }

    private void showLoading() {
        findViewById(R.id.address_info_loading).setVisibility(View.VISIBLE);
        // The loading container doubles as the retry area, so both child layouts are toggled
        // alongside it.
        findViewById(R.id.address_info_loading).setBackgroundColor(getResources().getColor(R.color.light_background_color));
        loadingLayout.setVisibility(View.VISIBLE);
        refreshLayout.setVisibility(View.GONE);
    }
    
    private void hideLoading() {
        findViewById(R.id.address_info_loading).setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.GONE);
    }

    /**
     * First link of the load chain. Only page 1 with 20 entries is requested, so addresses beyond
     * the twentieth are not fetched.
     */
    private void loadAddressList() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("cmd", "address.list");
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("uid", userId);
        data.put("page", 1);
        data.put("page_size", 20);
        params.put("data", JsonUtils.toJson(data));
        sendRequest(1, ApiUrls.API_URL, params);
        showLoading();
    }

    private void loadAddressTree() {
        // When AddressCache already holds the tree, the list is shown at once without sending
        // request 4.
        if (!AddressCache.isLoaded()) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("cmd", "address.tree");
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put("uid", userId);
            params.put("data", JsonUtils.toJson(data));
            sendRequest(4, ApiUrls.API_URL, params);
            showLoading();
        } else {
            showAddressList(null);
        }
    }

    /**
     * Builds the activity result from the last address flagged "1", so flags 0,1,0,1 pick index 3.
     * With no default the bundle is empty but result code 1 is still set; if the list never
     * loaded, no result is set at all.
     */
    private void saveSelectedAddress() {
        if (addressList != null) {
            AddressInfo selectedAddress = null;
            for (int i = 0; i < addressList.size(); i++) {
                selectedAddress = addressList.get(i).getIs_default_address().equals("1") ? this.addressList.get(i) : selectedAddress;
            }
            Intent intent = getIntent();
            Bundle b = new Bundle();
            if (selectedAddress != null && addressList != null && addressList.size() > 0) {//有地址
                b.putSerializable("addressInfo", selectedAddress);
            }
            intent.putExtra("bundle", b);
            setResult(1, intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandled = false;
        // The back key behaves like the title-bar back button, so the caller still receives the
        // selected default.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveSelectedAddress();
            finish();
            isHandled = true;
        } else {
            isHandled = super.onKeyDown(keyCode, event);
        }
        return isHandled;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_layout:
                saveSelectedAddress();
                finish();
                break;
            case R.id.address_create_address:
                Intent intent = new Intent();
                // The editor gets the current count, which is 0 while the list has not loaded yet.
                int total = addressAdapter != null ? addressAdapter.getCount() : 0;
                intent.putExtra("total", total);
                intent.setClass(this, AddOrEditAddrActivity.class);
                startActivityForResult(intent, 1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRequestSuccess(int requestCode, String response) {
        LoadingDialog.dismiss();
        // A null body becomes empty, which makes the JSON parse fail and leaves codeStr null.
        if (response == null) {
            response = "";
        }
        JSONObject obj;
        String codeStr = null;
        try {
			obj = new JSONObject(response);
			codeStr = obj.optString("code");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
        // codeStr is null only when the body is not parseable JSON, because optString gives an
        // empty string for a missing code. For request 1 such a body still goes to
        // handleAddressData, which strips a leading "int(...)" prefix before parsing.
        if (codeStr != null) {
            if ("0".equals(codeStr)) {
                switch (requestCode) {
                    case 1:
                        handleAddressData(response);
                        break;
                    case 2:
                        hideLoading();
                        // deletePosition was stored by confirmDelete; resetting the adapter
                        // redraws the shortened list.
                        AddressInfo deleted = addressList.remove(deletePosition);
                        addressListView.setAdapter(addressAdapter);
                        Toast.makeText(this, "删除地址成功", Toast.LENGTH_SHORT).show();
                        if (addressList.size() > 0) {
                            noAddressView.setVisibility(View.GONE);
                            // After the default address is deleted, the first remaining address
                            // becomes the default, which sends request 3.
                            if ("1".equals(deleted.getIs_default_address())) {
                                onSetDefaultAddress(0); 
                            }
                        } else {
                            noAddressView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 3:
                        // The screen closes after the default is saved only for a caller that
                        // passed "selectedDefaultAddr".
                        if ("selectedDefaultAddr".equals(fromSource)) {
                            saveSelectedAddress();
                            finish();
                        }                        
                        break;
                    case 4:
                        showAddressList(response);
                        break;
                    // Request 5 lands here and needs no UI update.
                    default:
                        break;
                }
            } else {
                if (codeStr == null) {
                    Toast.makeText(this, "请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
                } else {
                    // Any code other than "0" shows that code in a toast, and no request-specific
                    // handling runs.
                    Toast.makeText(this, "返回失败" + " code=" + codeStr, Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            if (requestCode == 1) {
                handleAddressData(response);
            }
        }
    }

    @Override
    protected void onRequestFailure(int requestCode, String response) {
        LoadingDialog.dismiss();
        // If the tree request fails, the tree saved last time is used. The list is shown either
        // way, but the create button only when the tree loads.
        if (4 == requestCode) {
            // AddressStorage holds the tree that showAddressList saved after the last successful
            // request 4.
            String data = AddressStorage.getAddressTree(this);
            if (!TextUtils.isEmpty(data)) {
                AddressCache.load(data);
                if (AddressCache.isLoaded()) {
                    findViewById(R.id.address_create_bt_container).setVisibility(View.VISIBLE);
                    findViewById(R.id.view_line).setVisibility(View.VISIBLE);
                    showAddressList(null);
                    return;
                }
            }
            showAddressList(null);
        } else if (1 == requestCode) {
            // The list area stays visible, with the retry layout in place of the spinner.
            findViewById(R.id.address_info_loading).setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
        } else if (2 == requestCode) {
            hideLoading();
        } else if (3 == requestCode) {
            Toast.makeText(this, "修改失败，请重试！", Toast.LENGTH_SHORT).show();
        }
        Logger.debug("AddressManageActivity", (Object) "onNetFail---------");
    }

    private void handleAddressData(String response) {
        Logger.print(response);
        // When the body starts with "int(", everything up to the first ")" is dropped, so
        // "int(3){...}" becomes "{...}".
        if (!TextUtils.isEmpty(response) && (response.startsWith("int(") && response.contains(")"))) {
            response = response.substring(response.indexOf(")") + 1);
        }
        addressBean = (AddressBean) JsonParser.fromJson(response, new Gson(), new TypeToken<AddressBean>() {
        }.getType());
        // A parse failure or missing data throws here and is caught, so the tree is still loaded
        // below.
        try {
            ArrayList<AddressInfo> dataList = addressBean.getData().getAddress_list();
            int flag = 0;
            if (dataList.size() < 1) {
                noAddressView.setVisibility(View.VISIBLE);//没有地址时
            } else {
                noAddressView.setVisibility(View.GONE);//有地址时
            }
            // flag counts the first default met. Each later entry flagged "1" is reset to "0"
            // locally and resubmitted with status "0" as request 5. With defaults at indexes 1 and
            // 3, index 1 stays default and index 3 is demoted.
            for (AddressInfo addressInfo : dataList) {
                if ("1".equals(addressInfo.getIs_default_address())) {//有多个默认的地址，保留一个默认地址
                    if (flag > 0) {
                        addressInfo.setIs_default_address("0");
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("cmd", "address.add");
                        HashMap<String, Object> data = new HashMap<String, Object>();
                        data.put("uid", userId);
                        data.put("address_id", addressInfo.getAddress_id());// 收货地址ID
                        data.put("username", addressInfo.getUsername());
                        data.put("province", addressInfo.getProvinceId());// 收货人省份，(省份ID)
                        data.put("city", addressInfo.getCityId());// 收货人城市，(城市ID)
                        data.put("district", addressInfo.getRegionId());// 收货人区/县,(区/县id)
                        data.put("addressline", addressInfo.getAddressline());// 收货详细地址
                        data.put("zipcode", addressInfo.getZipcode());// 邮政编码
                        data.put("tel", addressInfo.getTel());
                        data.put("areacode", addressInfo.getCode());// 固定电话区号
                        data.put("telephone", addressInfo.getFix_tel());// 固定电话号码
                        data.put("ext", "01");// 分机号码
                        data.put("card_id", addressInfo.getCard_id());// 身份证号
                        data.put("status", "0");
                        params.put("data", JsonUtils.toJson(data));
                        sendRequest(5, ApiUrls.API_URL, params);
                    } else {
                        flag++;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after parsing, so showAddressList finds addressBean already set.
        loadAddressTree();
    }

    private void showAddressList(String response) {
        // A fresh adapter is built over the list from addressBean each time; when addressBean is
        // null, the list view is left as it was.
        if (addressBean != null) {
            this.addressList = addressBean.getData().getAddress_list();
            addressAdapter = new AddressListAdapter(this, this.addressList);
            addressAdapter.setActionListener(this);
            addressListView.setAdapter(addressAdapter);
            addressListView.setVisibility(View.VISIBLE);
        }
        // A non-empty response comes only from a successful request 4. It is loaded into memory,
        // and it is persisted for the failure fallback only if it loads.
        if(!TextUtils.isEmpty(response)) {
            AddressCache.load(response);
            if (AddressCache.isLoaded()) {
	            findViewById(R.id.address_create_bt_container).setVisibility(View.VISIBLE);
	            findViewById(R.id.view_line).setVisibility(View.VISIBLE);
	            AddressStorage.saveAddressTree(this, response);
            }
        } else {
        	  if (AddressCache.isLoaded()) {
  	            findViewById(R.id.address_create_bt_container).setVisibility(View.VISIBLE);
  	            findViewById(R.id.view_line).setVisibility(View.VISIBLE);
          }
        }
        hideLoading();
        // When the default was just edited, this reload ends the screen and returns the new
        // default.
        if (finishAfterReload) {
            saveSelectedAddress();
            finish();
            return;
        }
        // For "editDefault" the editor opens at once on the first default address with request
        // code 2, and its OK result sets finishAfterReload.
        if ("editDefault".equals(fromSource) && addressList!=null) {
            for (int i = 0; i < addressList.size(); i++) {
                AddressInfo addressInfo = addressList.get(i);
                if(addressInfo.getIs_default_address().equals("1")){
                    Intent intent = new Intent();
                    intent.setClass(activityContext, AddOrEditAddrActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("AddressInfo", addressInfo);
                    intent.putExtra("total", addressList.size());
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 2);
                    return;
                }
            }
        }
    }

    /**
     * Asks for confirmation first. Only the OK button sends request 2, with the position captured
     * for the success handler.
     */
    public void confirmDelete(final int position) {
        DialogUtils.showDialog(this, null, getString(R.string.suredeladdr), getString(R.string.dialog_ok), null,
                getString(R.string.dialog_cancel), new View.OnClickListener() {


                    @Override
                    public void onClick(View arg0) {
                        showLoading();
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("cmd", "address.delete");
                        HashMap<String, Object> data = new HashMap<String, Object>();
                        data.put("uid", userId);
                        data.put("address_id", addressList.get(position).getAddress_id());
                        params.put("data", JsonUtils.toJson(data));
                        deletePosition = position;
                        sendRequest(2, ApiUrls.API_URL, params);
                    }
                }, null, null);
    }

    @Override
    public void onDeleteAddress(int position) {
        confirmDelete(position);
    }

    @Override
    public void onSetDefaultAddress(int position) {
        // The dialog is dismissed at the start of both request callbacks.
        LoadingDialog.show(this, R.string.loading, true);
        // Flags change locally before the server replies, so the list shows the new default at
        // once; only the address at position gets "1".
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
        data.put("uid", userId);
        data.put("address_id", addressBean.getData().getAddress_list().get(position).getAddress_id());// 收货地址ID
        data.put("username", addressBean.getData().getAddress_list().get(position).getUsername());
        data.put("province", addressBean.getData().getAddress_list().get(position).getProvinceId());// 收货人省份，(省份ID)
        data.put("city", addressBean.getData().getAddress_list().get(position).getCityId());// 收货人城市，(城市ID)
        data.put("district", addressBean.getData().getAddress_list().get(position).getRegionId());// 收货人区/县,(区/县id)
        data.put("addressline", addressBean.getData().getAddress_list().get(position).getAddressline());// 收货详细地址
        data.put("zipcode", addressBean.getData().getAddress_list().get(position).getZipcode());// 邮政编码
        data.put("tel", addressBean.getData().getAddress_list().get(position).getTel());
        data.put("areacode", addressBean.getData().getAddress_list().get(position).getCode());// 固定电话区号
        data.put("telephone", addressBean.getData().getAddress_list().get(position).getFix_tel());// 固定电话号码
        data.put("ext", "01");// 分机号码
        data.put("card_id", addressBean.getData().getAddress_list().get(position).getCard_id());// 身份证号
        // The whole address is resent through address.add with status "1", the same command that
        // request 5 sends with status "0" to demote.
        data.put("status", "1");
        params.put("data", JsonUtils.toJson(data));
        sendRequest(3, ApiUrls.API_URL, params);
        addressAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the editor reloads. Code 1 is the plain create flow, and code 2
        // is the edit opened for "editDefault".
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                loadAddressList();
            } else if (requestCode == 2) {//设置默认地址
                finishAfterReload = true;
                loadAddressList();
            }
        }
    }
}
