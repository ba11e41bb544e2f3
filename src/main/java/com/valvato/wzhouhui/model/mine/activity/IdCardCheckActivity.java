/*
 * Shows a paged list of identity-card records fetched from the server, and lets the user add, edit
 * and delete them. initView binds the views and sets up the RecyclerView, which fires the first
 * requestList(true). Scrolling to the last row asks for the next page while currentPage is below
 * pageCount and no list request is pending. Every server response returns through the
 * ResponseCallback methods, which branch on the request code. List responses become IdCardPerson
 * rows and update currentPage and pageCount. A delete response removes the row whose position was
 * sent as the request tag, and an OK result from the add/edit screen resets paging and reloads.
 */
package com.valvato.wzhouhui.model.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jiajixin.nuwa.Hack;

import com.global.team.library.utils.http.ResponseCallback;
import com.global.team.library.widget.CustomTitleBar;
import com.global.team.library.widget.ActivityBinder;
import com.global.team.library.widget.LoadingDialog;
import com.global.team.library.widget.ToastUtil;
import com.valvato.wzhouhui.modelOthers.activity.BaseActivity;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.model.mine.adapter.IdCardListAdapter;
import com.valvato.wzhouhui.model.mine.bean.IdCardPerson;
import com.valvato.wzhouhui.support.config.AppConfig;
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
 * 身份认证界面
 */
@NBSInstrumented
public class IdCardCheckActivity extends BaseActivity implements View.OnClickListener, ResponseCallback,
        IdCardListAdapter.IdCardActionListener, TraceFieldInterface {
    private RecyclerView recyclerView;
    private TextView addButton;
    private TextView emptyAddButton;
    private LinearLayoutManager layoutManager;
    private IdCardListAdapter adapter;
    private LinearLayout emptyLayout;
    /**
     * Set when a list request is sent and cleared in onRequestFinished; the scroll listener checks
     * it so a second page request is not sent while one is pending.
     */
    private boolean loading;
    /**
     * Page number last reported by the server; requestList asks for currentPage + 1, so the
     * starting value 0 fetches page 1.
     */
    public int currentPage;
    /**
     * Total pages reported by the server; more pages load only while currentPage < pageCount.
     */
    public int pageCount;
    /**
     * These codes route callbacks: the list and delete codes come back in onRequestSuccess and
     * onRequestFailed, and editRequestCode comes back in onActivityResult.
     */
    private final int listRequestCode = 101;
    private final int deleteRequestCode = 102;
    /**
     * Used for both the add and the edit screen, so either one returning OK triggers the same
     * reload.
     */
    private final int editRequestCode =201;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_idcard_check;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {

        // bindViews must run first, because setupRecyclerView attaches the adapter and listeners
        // to the views it looks up.
        bindViews();
        setupRecyclerView();

    }

    private void bindViews() {
        // The listener given to the binder calls requestList(true), which fetches again with the
        // loading state shown; the binder's showError state is set when a list request fails.
        ActivityBinder.with(this).bind(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                requestList(true);
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        CustomTitleBar titleBar = (CustomTitleBar) findViewById(R.id.headview);

        titleBar.setTextCenter(R.string.information);
        titleBar.setTextRight(R.string.add);

        // The right-hand title text opens the same add screen as the two add buttons.
        titleBar.setOnClickRightTextListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                startAddIdCard();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        titleBar.setOnClickLeftViewListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                finish();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.ry_idcard_check_list);
        addButton = (TextView) findViewById(R.id.tv_idcard_check_add);
        emptyAddButton = (TextView) findViewById(R.id.tv_idcard_empty_check_add);
        emptyLayout = (LinearLayout) findViewById(R.id.empty_data_layout);
    }

    private void setupRecyclerView() {

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The activity is passed as the IdCardActionListener, and row delete and edit actions
        // reach it through onDeleteClick and onEditClick.
        adapter = new IdCardListAdapter(this, this);
        recyclerView.setAdapter(adapter);
        addButton.setOnClickListener(this);
        emptyAddButton.setOnClickListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // With 10 rows, the last visible position 9 equals getItemCount() - 1 = 9; if
                // currentPage is 1, pageCount is 3 and nothing is loading, the footer is shown and
                // page 2 is requested without the full loading state.
                if (layoutManager.findLastVisibleItemPosition() == (adapter.getItemCount() - 1)
                        && (currentPage < pageCount && !loading)) {
                    adapter.setShowFooter(true);
                    requestList(false);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // First load shows the loading state; currentPage is still 0 here, so page 1 is requested.
        requestList(true);

    }

    /**
     * show only controls the binder's loading state; scroll paging and the reload after an edit
     * pass false.
     */
    private void requestList(boolean show) {
        if (show) {
            ActivityBinder.with(this).showLoading();
        }
        loading = true;
        HashMap<String, Object> params = new HashMap<>();
        params.put("page", currentPage + 1);
        ApiClient.request(listRequestCode, "realname.list", params, this);
    }

    /**
     * The row position travels as the request tag so that handleDeleteResult knows which row to
     * drop; the dialog is shown only if one is not already showing.
     */
    public void deleteIdCard(String id, int position) {
        if (!LoadingDialog.isShowing()) {
            LoadingDialog.show(this, getString(R.string.item_bbs_delete), false);
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", id);
        ApiClient.request(deleteRequestCode, Integer.valueOf(position), AppConfig.apiUrl, "realname.delete", params, this);
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.tv_idcard_check_add:
            case R.id.tv_idcard_empty_check_add:
                startAddIdCard();
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    private void startAddIdCard() {
        Intent intent = new Intent();
        intent.setClass(context, IdCardAddOrEditActivity.class);
        startActivityForResult(intent,editRequestCode);
    }

    @Override
    public void onDeleteClick(String id, int position) {
        deleteIdCard(id, position);
    }

    @Override
    public void onEditClick(IdCardPerson person) {
        // Unlike startAddIdCard, this passes the selected record as a Serializable extra under the
        // key IdCardPerson.
        Intent intent = new Intent();
        intent.setClass(context, IdCardAddOrEditActivity.class);
        Bundle bundle=new Bundle();
        bundle.putSerializable("IdCardPerson",person);
        intent.putExtras(bundle);
        startActivityForResult(intent, editRequestCode);
    }

    @Override
    public void onRequestSuccess(int requestCode, Object tag, String content) {
        switch (requestCode) {
            case listRequestCode:
                // The content state is shown before parsing, so a response with an error code or
                // no rows still leaves the content area visible, with parseIdCardList choosing the
                // empty layout.
                ActivityBinder.with(this).showContent();
                parseIdCardList(content);
                break;
            case deleteRequestCode:
                if (LoadingDialog.isShowing()) {
                    LoadingDialog.dismiss();
                }
                handleDeleteResult(content, tag);
                break;
        }
    }

    private void handleDeleteResult(String content, Object tag) {
        try {
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(content);
            String code = jsonObject.optString("code");
            String message = jsonObject.optString("msg");
            // A code of "0" means success; any other code shows the server's msg, or a generic
            // failure string if msg is empty.
            if ("0".equals(code)) {
                //delete item
                int position = (Integer) tag;
                if (adapter != null && adapter.getData() != null) {
                    adapter.getData().remove(position);
                    adapter.notifyDataSetChanged();
                    // Removing the last row switches to the empty layout.
                    if (adapter.getData().size() == 0) {
                        updateEmptyView(true);
                    }
                }

            } else {
                ToastUtil.show(this, TextUtils.isEmpty(message) ? getString(R.string.requestfailed) : message);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Builds a fresh list from the response and hands it to adapter.updateData only if it has
     * rows.
     */
    private void parseIdCardList(String returnString) {
        ArrayList<IdCardPerson> idCardPersonList = new ArrayList<>();
        try {
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(returnString);

            String code = jsonObject.optString("code");

            String message = jsonObject.optString("msg");

            JSONObject dataJsonObject = jsonObject.optJSONObject("data");
            if ("0".equals(code)) {
                if (dataJsonObject != null) {
                    // The server's page becomes currentPage. For example, page 2 with pageCount 5
                    // makes the next scroll request page 3.
                    currentPage = dataJsonObject.optInt("page");
                    pageCount = dataJsonObject.optInt("pageCount");
                    JSONArray listArray = dataJsonObject.optJSONArray("lists");
                    if (listArray != null) {
                        for (int i = 0; i < listArray.length(); i++) {
                            JSONObject idJsonObject = listArray.optJSONObject(i);
                            IdCardPerson idCardPerson = new IdCardPerson();
                            idCardPerson.id = idJsonObject.optString("id");
                            idCardPerson.name = idJsonObject.optString("username");
                            idCardPerson.displayCardId = idJsonObject.optString("card_id");
                            idCardPerson.cardId = idJsonObject.optString("card_id_orig");
                            idCardPerson.frontImageUrl = idJsonObject.optString("card_img_front");
                            idCardPerson.backImageUrl = idJsonObject.optString("card_img_back");
                            idCardPerson.cardImgFrontOrig = idJsonObject.optString("card_img_front_orig");
                            idCardPerson.cardImgBackOrig = idJsonObject.optString("card_img_back_orig");
                            idCardPersonList.add(idCardPerson);
                        }
                    }

                }

            } else {
                ToastUtil.show(this, TextUtils.isEmpty(message) ? getString(R.string.requestfailed) : message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A non-zero code, missing data or lists, or a parse exception all leave the list empty,
        // so each of these shows the empty layout.
        if (idCardPersonList.size() == 0) {
            updateEmptyView(true);
        } else {
            updateEmptyView(false);
            adapter.updateData(idCardPersonList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * In the empty state the list and the bottom add button are hidden, leaving the empty layout's
     * own add button.
     */
    private void updateEmptyView(boolean empty) {
        emptyLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
        addButton.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onRequestFailed(int requestCode, Object tag) {
        // A failed list load shows the binder's error state, whose click listener retries; a
        // failed delete only closes the dialog and leaves the list unchanged.
        switch (requestCode) {
            case listRequestCode:
                ActivityBinder.with(this).showError();
                break;
            case deleteRequestCode:
                if (LoadingDialog.isShowing()) {
                    LoadingDialog.dismiss();
                }
                break;
        }
    }

    @Override
    public void onRequestFinished(int requestCode, Object tag) {
        // Runs for every request code, including deletes, after which the scroll listener may
        // request another page.
        loading = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result reloads. Setting currentPage to 0 makes requestList ask for page 1
        // again, without the loading state.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case editRequestCode:
                    currentPage=0;
                    requestList(false);
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    static void _yong_ge_inject() {
        System.out.println(Hack.class);
    }

    /**
     * These lifecycle overrides report creation, resume, start and stop events to the tracing
     * engine around the base implementations.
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
