/*
 * Shows a store's home screen with four bottom tabs (home, category, orders, stores) whose
 * fragments share one container. Setup reads the target store and coordinates from the launching
 * intent. loadStoreData then asks the "store.show" API either for that one store or for stores
 * near the current city, and the answer returns through onDataSuccess or onDataError. Only when
 * the parsed list starts with a StoreBean does the screen show its content and open the requested
 * tab; the fragments then read the list through the public getters. The ActivityBinder overlay
 * moves between the loading, empty, error and content states, and its retry click reloads.
 */
package com.valvato.wzhouhui.model.store.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.valvato.wzhouhui.modelOthers.web.BaseFragment;
import com.global.team.library.utils.http.ResponseCallback;
import com.global.team.library.widget.ActivityBinder;
import com.global.team.library.widget.ToastUtil;
import com.valvato.wzhouhui.modelOthers.activity.BaseActivity;
import com.valvato.wzhouhui.BaseApplication;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.activity.LoginActivity;
import com.valvato.wzhouhui.modelPersonal.LoginManager;
import com.valvato.wzhouhui.model.store.bean.StoreBean;
import com.valvato.wzhouhui.model.store.bean.CityBean;
import com.valvato.wzhouhui.model.store.fragment.ClassifyFragment;
import com.valvato.wzhouhui.model.store.fragment.HomeFragment;
import com.valvato.wzhouhui.model.store.fragment.OrderFragment;
import com.valvato.wzhouhui.model.store.fragment.StoresFragment;
import com.valvato.wzhouhui.model.store.helper.StoreListParser;
import com.valvato.wzhouhui.support.network.ApiClient;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

@NBSInstrumented
public class StoreHomeActivity extends BaseActivity implements View.OnClickListener, ResponseCallback, TraceFieldInterface {
    /**
     * The four tab views map to indexes 0 to 3 in switchTab, in the order declared here; the
     * fragment fields below follow the same order.
     */
    private RelativeLayout homeTab;
    private RelativeLayout classifyTab;
    private RelativeLayout orderTab;
    private RelativeLayout storesTab;
    /**
     * Header bar that is hidden once a store list has loaded successfully.
     */
    private RelativeLayout headView;
    private ImageView centerLeftIcon;
    private View leftLayout;
    private View rightLayout;
    private View centerLayout;
    private TextView centerText;
    /**
     * Each fragment stays null until its tab is first opened, and is then reused.
     */
    private HomeFragment homeFragment;
    private ClassifyFragment classifyFragment;
    private OrderFragment orderFragment;
    private StoresFragment storesFragment;
    /**
     * Tab to open after the first successful load, from the "changeTab" extra with 0 as default;
     * it is reset to 0 once used.
     */
    private int tabIndex;
    /**
     * storeId, lng and lat come from the launch intent; a non-empty storeId makes loadStoreData
     * ask for that one store with these coordinates.
     */
    private String storeId;
    private String lng;
    private String lat;
    /**
     * Parsed result of the last successful store request; it stays unset until then, and the
     * getters below read it.
     */
    private ArrayList<Serializable> storeList;
    /**
     * Request id handed to ApiClient and matched in the callbacks to route the store response.
     */
    private final int requestStore = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_store_home;
    }

    @Override
    protected void initData() {
        storeId = getIntent().getStringExtra("storeId");
        lng = getIntent().getStringExtra("lng");
        lat = getIntent().getStringExtra("lat");
        tabIndex = getIntent().getIntExtra("changeTab", 0);
    }

    @Override
    protected void initView() {
        // The overlay's retry click reruns the store request after an empty or error state.
        ActivityBinder.of(StoreHomeActivity.this).attachToView(findViewById(ActivityBinder.CONTAINER_ID), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                loadStoreData();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        homeTab = (RelativeLayout) findViewById(R.id.tab_home);
        classifyTab = (RelativeLayout) findViewById(R.id.tab_classify);
        orderTab = (RelativeLayout) findViewById(R.id.tab_order);
        storesTab = (RelativeLayout) findViewById(R.id.tab_stores);
        headView = (RelativeLayout) findViewById(R.id.headview);

        leftLayout = findViewById(R.id.layout_left);
        rightLayout = findViewById(R.id.layout_right);
        centerLayout = findViewById(R.id.layout_center);
        centerText = (TextView) findViewById(R.id.tv_center);
        centerLeftIcon = (ImageView) findViewById(R.id.iv_center_l);
        // The white color filter tints the icon beside the center title.
        centerLeftIcon.setColorFilter(0xFFFFFFFF);
        // The title shows the send-to text followed by the delivery address, or the generic
        // store-address text when no address is known.
        String address = BaseApplication.getContext().getStoreInfo().getDeliveryAddress();
        String s = "";
        if (TextUtils.isEmpty(address)) {
            s = getString(R.string.store_address);
        } else {
            s = getString(R.string.send_to) + address;
        }
        centerText.setText(s);

        homeTab.setOnClickListener(this);
        classifyTab.setOnClickListener(this);
        orderTab.setOnClickListener(this);
        storesTab.setOnClickListener(this);
        centerLayout.setOnClickListener(this);
        leftLayout.setOnClickListener(this);
        rightLayout.setOnClickListener(this);

        // The first request starts only after every view is bound, because onStoreLoaded uses
        // headView and the tabs.
        loadStoreData();
    }

    /**
     * Shows the loading state and starts the store request. With a storeId it sends that id plus
     * the passed coordinates. Otherwise it looks up the current city in the shared store info and
     * sends that city's region id and name with the app's stored coordinates. If the city is not
     * found, the empty state is shown and no request is made.
     */
    private void loadStoreData() {
        ActivityBinder.of(StoreHomeActivity.this).showLoading();
        HashMap<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(storeId)) {
            params.put("lng", lng);
            params.put("lat", lat);
            params.put("store_id", storeId);
        } else {
            String addressName = BaseApplication.getContext().getStoreInfo().getCurrentCity();
            CityBean cityBean = BaseApplication.getContext().getStoreInfo().findCity(addressName);
            if (cityBean == null) {
                ActivityBinder.of(StoreHomeActivity.this).showEmpty();
                return;
            }
            params.put("region_id", cityBean.getId());
            params.put("region_name", cityBean.getName());
            params.put("lng", BaseApplication.getContext().getStoreInfo().getLongitude());
            params.put("lat", BaseApplication.getContext().getStoreInfo().getLatitude());
        }
        ApiClient.request(requestStore, "store.show", params, this);
    }

    /**
     * Id of the first loaded store, or null when the list does not start with a StoreBean;
     * getStoreName returns an empty string in that case instead.
     */
    public String getStoreId() {
        StoreBean storeBean = getFirstStore();
        return storeBean != null ? storeBean.getId() : null;
    }

    public String getStoreName() {
        StoreBean storeBean = getFirstStore();
        return storeBean != null ? storeBean.getName() : "";
    }

    /**
     * Only the first element is checked. The list holds Serializable items, so that element is
     * returned only if it is a StoreBean.
     */
    public StoreBean getFirstStore() {
        if (storeList.size() > 0 && storeList.get(0) instanceof StoreBean) {
            return (StoreBean) storeList.get(0);
        }
        return null;
    }

    public ArrayList<Serializable> getStoreList() {
        return storeList;
    }

    public HomeFragment getHomeFragment() {
        return homeFragment;
    }

    /**
     * Switches the visible fragment. Index 2 (orders) needs a logged-in user; without one the
     * login screen opens and the current tab stays. The chosen fragment is created and added on
     * first use. A single transaction then shows it, marks its tab selected and hides every other
     * existing fragment, so fragments keep their state between switches. Example: the first
     * switchTab(1) adds ClassifyFragment, shows it and hides HomeFragment if that exists.
     */
    private synchronized void switchTab(int index) {
        if (index == 2 && !LoginManager.getInstance().isLoggedIn()) { //订单列表，没有登录
            startActivity(new Intent(context, LoginActivity.class));
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        switch (index) {
            case 0:
                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                    transaction.add(R.id.layout_container, homeFragment);
                }
                break;
            case 1:
                if (classifyFragment == null) {
                    classifyFragment = new ClassifyFragment();
                    transaction.add(R.id.layout_container, classifyFragment);
                }
                break;
            case 2:
                if (orderFragment == null) {
                    orderFragment = new OrderFragment();
                    transaction.add(R.id.layout_container, orderFragment);
                }
                break;
            case 3:
                if (storesFragment == null) {
                    storesFragment = new StoresFragment();
                    transaction.add(R.id.layout_container, storesFragment);
                }
                break;
        }

        // Both arrays must keep the 0 to 3 tab order so that index i pairs a tab with its
        // fragment. They are built after the switch so that a fragment created just now is
        // included.
        RelativeLayout[] tabs = new RelativeLayout[]{homeTab, classifyTab, orderTab, storesTab};
        BaseFragment[] fragments = new BaseFragment[]{homeFragment, classifyFragment, orderFragment, storesFragment};
        for (int i = 0; i < tabs.length; i++) {
            if (i == index) {
                tabs[i].setSelected(true);
                transaction.show(fragments[i]);
            } else {
                tabs[i].setSelected(false);
                // Fragments whose tab was never opened are still null and are skipped.
                if (fragments[i] != null) {
                    transaction.hide(fragments[i]);
                }
            }

        }
        // commitAllowingStateLoss lets the switch go through even when it runs after the
        // activity's state was saved, for example from a late network callback.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Parses the store response. Success means a non-empty list whose first item is a StoreBean:
     * the header is hidden, the requested tab opens and the content is shown. Any other result
     * shows the empty state and keeps the previous list.
     */
    private void onStoreLoaded(String response) {
        StoreListParser parser = new StoreListParser();
        ArrayList<Serializable> newList = parser.parse(response);
        if (newList.size() > 0 && newList.get(0) instanceof StoreBean) {//请求成功且列表不为空
            storeList = newList;
            headView.setVisibility(View.GONE);
            switchTab(tabIndex);
            ActivityBinder.of(StoreHomeActivity.this).showContent();
            // Reset after use, so a later reload opens the home tab rather than the tab asked for
            // at launch.
            tabIndex = 0;
        } else {
            ActivityBinder.of(StoreHomeActivity.this).showEmpty();
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.layout_left://返回
                finish();
                break;
            case R.id.layout_right:
            // These header actions only show a hint asking the user to load store info first.
            case R.id.layout_center:
                ToastUtil.show(this, R.string.load_store_info_first);
                break;
            case R.id.tab_home:
                switchTab(0);
                break;
            case R.id.tab_classify:
                switchTab(1);
                break;
            case R.id.tab_order:
                switchTab(2);
                break;
            case R.id.tab_stores:
                switchTab(3);
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (homeFragment != null && homeFragment.getPopup() != null) {
                if (homeFragment.getPopup().isShowing()) {
                    homeFragment.getPopup().dismiss();
                    result = true;
                }
            }
        }
        if (!result) {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void onDataSuccess(int requestId, Object tag, String response) {
        // Callbacks that arrive after finish() are dropped, so the views of a closing activity are
        // not touched.
        if (!isFinishing()) {
            switch (requestId) {
                case requestStore:
                    onStoreLoaded(response);
                    break;
            }
        }
    }

    @Override
    public void onDataError(int requestId, Object tag) {
        if (!isFinishing()) {
            switch (requestId) {
                case requestStore:
                    ActivityBinder.of(StoreHomeActivity.this).showError();
                    break;
            }
        }
    }

    @Override
    public void onDataFinished(int requestId, Object tag) {

    }

    static void _yong_ge_inject() {
        System.out.println(Hack.class);
    }

    /**
     * These lifecycle overrides report each event to the tracing agent's engine or state monitor,
     * and also make the normal super call.
     */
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
