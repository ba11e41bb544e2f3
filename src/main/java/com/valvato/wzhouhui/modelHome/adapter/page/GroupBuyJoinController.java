/*
 * Drives a group-buy page that lists joinable goods and lets a logged-in user join a group by
 * typing a code. The constructor wires the views, then loadGoodsList posts a list request of type
 * 1. Tapping the join layout opens an input dialog whose text is posted as a type 2 request. Both
 * requests report back to this object through the ResponseListener callbacks, which switch on that
 * type number and skip the work once the activity is finishing. The adapter field holds the last
 * non-empty list, and loadGoodsList checks it to avoid reloading.
 */
package com.valvato.wzhouhui.modelHome.adapter.page;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.util.RequestHelper;
import com.valvato.wzhouhui.logic.widget.DialogHelper;
import com.valvato.wzhouhui.logic.widget.PageStatusHelper;
import com.valvato.wzhouhui.logic.widget.ProgressHelper;
import com.valvato.wzhouhui.modelHome.adapter.SanRenBuyAdapter;
import com.valvato.wzhouhui.model.home.activity.SanRenBuyDetailsActivity;
import com.valvato.wzhouhui.modelHome.bean.SanRenBuyList;
import com.valvato.wzhouhui.modelPersonal.LoginManager;
import com.valvato.wzhouhui.activity.LoginActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupBuyJoinController implements View.OnClickListener, RequestHelper.ResponseListener {
    /**
     * These mirror the literal request types passed to RequestHelper and matched in onSuccess and
     * onFailure2, so the numbers must stay in step across those places.
     */
    private final int joinRequestType = 2;
    private final int listRequestType = 1;
    private Activity activity;
    /**
     * Stays null until a list response yields at least one item, so null and an empty adapter both
     * mean nothing has been shown yet.
     */
    private SanRenBuyAdapter adapter;
    private View bottomLayout;
    private View joinLayout;
    private RecyclerView recyclerView;
    private View rootView;

    public GroupBuyJoinController(Activity activity, View rootView) {
        this.activity = activity;
        this.rootView = rootView;
        initViews();
    }

    private void initViews() {
        this.recyclerView = (RecyclerView) this.rootView.findViewById(R.id.recyclerview);
        this.joinLayout = this.rootView.findViewById(R.id.layout_join);
        this.bottomLayout = this.rootView.findViewById(R.id.layout_bottom);
        this.bottomLayout.setOnClickListener(this);
        // The bottom bar stays hidden until showGoodsList has at least one item to show.
        this.bottomLayout.setVisibility(View.GONE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.recyclerView.setLayoutManager(layoutManager);
        this.joinLayout.setOnClickListener(this);
        // The no-data view doubles as a retry button; tapping it reruns loadGoodsList, which only
        // requests again while nothing is listed.
        PageStatusHelper.getInstance(this).bindView(this.rootView.findViewById(R.id.include_nodatafound), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                GroupBuyJoinController.this.loadGoodsList();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    public View getView() {
        return this.rootView;
    }

    public void loadGoodsList() {
        // This guard keeps a list that is already shown from being fetched again; for example,
        // once 5 items are shown getItemCount is 5 and the call does nothing.
        if (this.adapter == null || this.adapter.getItemCount() == 0) {
            PageStatusHelper.getInstance(this).showLoading();
            // Type 1 routes the response to showGoodsList, or on failure to the no-data state.
            RequestHelper.requestWithParams(1, "three.list", new HashMap<String, Object>(), this);
        }
    }

    private void showJoinDialog() {
        AlertDialog.Builder builder = DialogHelper.createAlertBuilder(this.activity);
        View contentView = LayoutInflater.from(this.activity).inflate(R.layout.dialog_edittext, null);
        final EditText tv = (EditText) contentView.findViewById(R.id.edittext);
        builder.setView(contentView);
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String uname = tv.getText().toString().trim();
                // The input is trimmed first, so a blank or spaces-only entry only shows a toast
                // and sends nothing, while the positive button still closes the dialog.
                if (uname.length() == 0) {
                    Toast.makeText(GroupBuyJoinController.this.activity, R.string.inputpassport, Toast.LENGTH_SHORT).show();
                } else {
                    GroupBuyJoinController.this.requestJoin(uname);
                }
            }
        }).setNegativeButton(R.string.dialog_cancel, null).create().show();
    }

    private void requestJoin(String uname) {
        // The progress indicator shown here is dismissed by handleJoinResult or by the type 2
        // branch of onFailure2.
        ProgressHelper.showMessageResId(this.activity, R.string.loading, true);
        HashMap<String, Object> params = new HashMap<>();
        // The typed code is sent under the key secret.
        params.put("secret", uname);
        RequestHelper.requestWithParams(2, "three.join", params, this);
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.layout_join:
                // Without a login the user is sent to the login screen and no dialog opens, so
                // they must tap again after logging in.
                if (!LoginManager.getInstance().isLoggedIn()) {
                    this.activity.startActivity(new Intent(this.activity, LoginActivity.class));
                    break;
                }
                showJoinDialog();
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    private void showGoodsList(String content) {
        ArrayList<SanRenBuyList> goods_lists = new ArrayList<>();
        // Any parse error, including a missing data object or goods_list array, is caught and
        // leaves the list holding whatever items were added before it.
        try {
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(content);
            JSONArray data_array;
            JSONObject data_obj;
            SanRenBuyList sanRenBuyList;
            // Only a code of "0", compared as text, is read; any other code leaves the list empty
            // and falls through to the no-data state.
            if ("0".equals(jsonObject.optString("code"))) {
                JSONObject data = jsonObject.optJSONObject("data");
                data_array = data.optJSONArray("goods_list");

                for (int i = 0; i < data_array.length(); i++) {
                    data_obj = data_array.optJSONObject(i);
                    sanRenBuyList = new SanRenBuyList();
                    sanRenBuyList.setGoods_title(data_obj.optString("goods_title"));
                    sanRenBuyList.setGoods_img(data_obj.optString("goods_img"));
                    sanRenBuyList.setActivity_price(data_obj.optString("activity_price"));
                    sanRenBuyList.setGoods_id(data_obj.optString("goods_id"));
                    sanRenBuyList.setShort_desc(data_obj.optString("short_desc"));
                    sanRenBuyList.setGoods_number(data_obj.optString("goods_number"));
                    sanRenBuyList.setGoods_price(data_obj.optString("goods_price"));
                    sanRenBuyList.setStatus(data_obj.optString("status"));
                    goods_lists.add(sanRenBuyList);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A new adapter replaces the old one on each non-empty result, and only then does the
        // bottom bar appear.
        if (goods_lists.size() > 0) {
            this.adapter = new SanRenBuyAdapter(this.activity, goods_lists);
            this.recyclerView.setAdapter(this.adapter);
            this.bottomLayout.setVisibility(View.VISIBLE);
            PageStatusHelper.getInstance(this).hideAll();
        } else {
            PageStatusHelper.getInstance(this).showNoData();
        }
    }

    private void handleJoinResult(String content) {
        // code starts at -1, so a missing field or an unparsable body counts as failure rather
        // than success.
        int code = -1;
        String msg = null;
        String goodsId = null;
        try {
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(content);
            code = jsonObject.optInt("code", -1);
            // optString gives an empty string when msg is absent, which later selects the built-in
            // failure text.
            msg = jsonObject.optString("msg");
            JSONObject jdata = jsonObject.optJSONObject("data");

            if (jdata != null) {
                goodsId = jdata.optString("goods_id");
            } else {
                goodsId = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            goodsId = null;
        }
        // The dialogs below need a live activity, so nothing is shown once it is finishing.
        if (this.activity == null || this.activity.isFinishing()) {
            return;
        }
        ProgressHelper.dismiss();
        // On code 0 a success alert is shown; pressing OK opens the goods detail screen for the
        // returned goods_id, or just closes when that id is null or empty.
        if (code == 0) {
            // Copied into a final local so the anonymous listener can capture it.
            final String targetGoodsId = goodsId;
            DialogHelper.showAlertWithResIds(this.activity, 0, R.string.sucjointuan, R.string.dialog_ok, 0, 0, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSEventTraceEngine.onClickEventEnter(view, this);
                    if (!TextUtils.isEmpty(targetGoodsId)) {
                        Intent intent = new Intent(GroupBuyJoinController.this.activity, SanRenBuyDetailsActivity.class);
                        intent.putExtra("goods_id", targetGoodsId);
                        GroupBuyJoinController.this.activity.startActivity(intent);
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            }, null, null);
            return;
        }
        // The server message is preferred; for example, a body with code 1 and no msg shows the
        // failjointuan string.
        String info = msg;
        if (TextUtils.isEmpty(info)) {
            info = this.activity.getString(R.string.failjointuan);
        }
        DialogHelper.showAlertWithTexts(this.activity, null, info, this.activity.getString(R.string.dialog_ok), null, null, null, null, null);
    }

    @Override
    public void onSuccess(int requestType, Object args, String content) {
        // Results that arrive after the activity starts finishing are dropped, so no views are
        // touched on a closing screen.
        if (this.activity != null && !this.activity.isFinishing()) {
            switch (requestType) {
                case 1:
                    showGoodsList(content);
                    return;
                case 2:
                    handleJoinResult(content);
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public void onFailure2(int requestType, Object args, String content) {
        // A list failure shows the no-data view, which works as a retry; a join failure clears the
        // progress indicator and shows a generic toast, ignoring content.
        if (this.activity != null && !this.activity.isFinishing()) {
            switch (requestType) {
                case 1:
                    PageStatusHelper.getInstance(this).showNoData();
                    break;
                case 2:
                    ProgressHelper.dismiss();
                    Toast.makeText(this.activity, R.string.requestfailed, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Nothing is needed here, since progress and page state are handled in the success and failure
     * paths.
     */
    @Override
    public void onComplete(int requestType, Object args) {
    }
}
