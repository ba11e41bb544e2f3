/*
 * Shows every brand from the server in a sortable list and opens a brand zone screen when one is
 * tapped. initViews wires the title bar, the item click and a click listener bound through
 * ActivityBinder, then starts the first load. loadBrands puts the binder in its loading state and
 * sends a request with task id 1, with this activity as the callback. A successful task 1 reply
 * goes to parseBrands, which fills the list or shows the empty state, and a failure shows the
 * error state. The lifecycle overrides report each step to the NBS tracing library.
 */
package com.valvato.wzhouhui.model.category.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.jiajixin.nuwa.Hack;

import com.global.team.library.utils.http.ResponseCallback;
import com.global.team.library.widget.ActivityBinder;
import com.global.team.library.widget.CustomTitleBar;
import com.global.team.library.widget.sortablelist.CustomSortableListView;
import com.global.team.library.widget.sortablelist.ItemClickListener;
import com.global.team.library.widget.sortablelist.SortableItem;
import com.valvato.wzhouhui.BaseActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.model.category.brand.BrandItem;
import com.valvato.wzhouhui.support.network.ApiClient;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description:全部品牌
 */
@NBSInstrumented
public class AllBrandActivity extends BaseActivity implements ResponseCallback, TraceFieldInterface {

    private CustomTitleBar titleBar;
    private CustomSortableListView brandList;

    private final int sourceType = 1;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_category_all_brand;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initViews() {
        titleBar = (CustomTitleBar) findViewById(R.id.headview);
        titleBar.setTextCenter(R.string.allbrandtitle);
        titleBar.setOnClickLeftViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The enter and exit calls bracket the handler so the tracing library sees the
                // whole click, including the finish() call between them.
                NBSEventTraceEngine.onClickEventEnter(v, this);
                finish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        brandList = (CustomSortableListView) findViewById(R.id.sortablelist);
        brandList.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(SortableItem item, int position) {
                // The cast is safe only because parseBrands adds nothing but BrandItem objects to
                // the list.
                BrandItem brandItem = (BrandItem) item;
                String brandId = brandItem.getBrandId();
                String brandName = brandItem.getBrandName();

                // The two extras carry the tapped brand to BrandZoneActivity, and a missing id or
                // name arrives as an empty string because parseBrands uses optString.
                Intent intent = new Intent(AllBrandActivity.this.context, BrandZoneActivity.class);
                intent.putExtra("brandId", brandId);
                intent.putExtra("brandName", brandName);
                context.startActivity(intent);
            }
        });

        // Clicking the view bound here reruns loadBrands, which shows the loading state again and
        // repeats the request.
        ActivityBinder.with(this).bind(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                loadBrands();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        loadBrands();
    }


    private void loadBrands() {
        ActivityBinder.with(this).showLoading();
        // Task id 1 must match the case in onRequestSuccess, or the reply is ignored, and the
        // request is sent with an empty parameter map.
        ApiClient.request(1, "brand.list", new HashMap<String, Object>(), this);

    }

    @Override
    public void onRequestSuccess(int taskId, Object bindData, String resultString) {
        // A reply can arrive after the screen is closing, so it returns early rather than touch
        // the views.
        if (context == null || isFinishing()) {
            return;
        }

        switch (taskId) {
            case 1: //品牌信息
                parseBrands(resultString);
                break;
        }
    }

    @Override
    public void onRequestFailed(int taskId, Object bindData) {
        if (context == null || isFinishing()) {
            return;
        }

        // Any failed task switches the screen to the error state, whatever its id.
        ActivityBinder.with(this).showError();
    }

    @Override
    public void onRequestFinished(int taskId, Object bindData) {

    }


    /**
     * 设置品牌信息
     *
     * @param resultString json
     */
    private void parseBrands(String resultString) {
        ArrayList<SortableItem> list = new ArrayList<SortableItem>();

        String strUrl;
        String strId;
        String strName;
        String strShort;

        try {
            // If "data" is missing or not an array, optJSONArray returns null and data.length()
            // throws, and so does unparsable JSON; the catch below absorbs it, the list stays
            // empty and the empty state is shown.
            JSONArray data = NBSJSONObjectInstrumentation.init(resultString).optJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.optJSONObject(i);
                if (item != null) {
                    String name = item.optString("brand_name");
                    // Entries without a non-empty brand_name are skipped, and other missing fields
                    // become "". For example, [{"brand_name":"A"},{"brand_id":"7"}] yields one
                    // item named A with id "".
                    if (!TextUtils.isEmpty(name)) {
                        strName = name;
                        strShort = item.optString("brand_code");
                        strUrl = item.optString("brand_logo");
                        strId = item.optString("brand_id");

                        BrandItem itemData = new BrandItem();
                        itemData.setBrandId(strId);
                        itemData.setBrandLogo(strUrl);
                        itemData.setBrandCode(strShort);
                        itemData.setBrandName(strName);

                        list.add(itemData);
                    }
                }
            }
        } catch (Exception e) {
            // The error is only printed, and any items added before it are still displayed.
            e.printStackTrace();
        }

        // Content is shown only when at least one brand was parsed, so a reply of {"data":[]}
        // leads to the empty state.
        if (list.size() > 0) {
            ActivityBinder.with(this).showContent();
            brandList.setData(list);
        } else {
            ActivityBinder.with(this).showEmpty();
        }
    }

    static void _yong_ge_inject() {
        System.out.println(Hack.class);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Tracing for this screen is keyed by its class name.
        NBSTraceEngine.startTracing(getClass().getName());
    }

    @Override
    public void onPostCreate(Bundle bundle) {
        // The event is reported before the superclass handles post-create.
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
        // Start and stop are reported to the state monitor before the superclass callbacks run.
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

}
