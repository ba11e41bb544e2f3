/*
 * Binds one followed brand into a RecyclerView row and lets the user follow or unfollow it from
 * that row. bind shows the brand icon, name and description and sets the follow button label from
 * is_care. Tapping the row opens BrandZoneActivity for the brand. Tapping the button sends a
 * brandCare request whose reply arrives through this holder's own ResponseListener methods. Those
 * methods update the bound bean and the label, show toasts, and do nothing once the activity is
 * finishing.
 */
package com.valvato.wzhouhui.modelPersonal.viewholder;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.ApiConstants;
import com.valvato.wzhouhui.logic.util.RequestHelper;
import com.valvato.wzhouhui.logic.widget.DraweeView;
import com.valvato.wzhouhui.logic.widget.ProgressHelper;
import com.valvato.wzhouhui.model.category.activity.BrandZoneActivity;
import com.valvato.wzhouhui.model.mine.activity.CaredBrandActivity;
import com.valvato.wzhouhui.modelPersonal.adapter.CaredBrandAdapter;
import com.valvato.wzhouhui.modelPersonal.bean.BeanBrandCared;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 关注品牌项视图解析.
 */

public class CaredBrandViewHolder extends RecyclerView.ViewHolder implements RequestHelper.ResponseListener {
    private DraweeView iconView;

    private TextView nameView;
    private TextView descView;
    private TextView careButton;

    private View itemView;
    /**
     * The bean from the last bind; toggleCare and the reply handlers read and update it.
     */
    private BeanBrandCared brand;

    private CaredBrandAdapter adapter;
    private CaredBrandActivity activity;

    /**
     * Request ids that separate follow replies from unfollow replies in onSuccess.
     */
    private final int careAddRequest = 1;
    private final int careCancelRequest = 2;

    public CaredBrandViewHolder(CaredBrandAdapter adapter, CaredBrandActivity activity, View itemView) {
        super(itemView);

        this.adapter = adapter;
        this.activity = activity;
        this.itemView = itemView;

        initViews();
    }

    private void initViews() {
        iconView = (DraweeView) itemView.findViewById(R.id.iv_icon);
        careButton = (TextView) itemView.findViewById(R.id.tv_care);
        nameView = (TextView) itemView.findViewById(R.id.tv_brand_name);
        descView = (TextView) itemView.findViewById(R.id.tv_brand_desc);
    }

    public void bind(final BeanBrandCared beanBrandCared) {
        brand = beanBrandCared;
        String iconUrl = brand.getIconUrl();
        iconView.setImage(iconUrl);
        nameView.setText(brand.getBrand_name());
        descView.setText(brand.getDescription());
        // An is_care of 1 means followed; any other value shows the follow label.
        careButton.setText(beanBrandCared.getIs_care() == 1 ? R.string.cared : R.string.addcare);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String brand_id = beanBrandCared.getBrand_id();
                Intent intent = new Intent(activity, BrandZoneActivity.class);
                intent.putExtra("brandId", brand_id);
                activity.startActivity(intent);
            }
        });
        careButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleCare();
            }
        });
    }

    /**
     * The current is_care value decides the request: 1 sends care_type "0" to unfollow, and any
     * other value sends care_type "1" to follow.
     */
    private void toggleCare() {
        ProgressHelper.showMessageResId(activity, R.string.loading, true);

        String brand_id = brand.getBrand_id();
        HashMap<String, Object> params = new HashMap<>();
        params.put("brand_id", brand_id);
        if (brand.getIs_care() == 1) {
            params.put("care_type", "0");
            RequestHelper.requestWithParams(careCancelRequest, ApiConstants.brandCare, params, this);
        } else {
            params.put("care_type", "1");
            RequestHelper.requestWithParams(careAddRequest, ApiConstants.brandCare, params, this);
        }
    }

    private void onCareResponse(String content) {
        int code = -1;
        String msg = null;
        try {
            JSONObject jsonObject = new JSONObject(content);
            code = jsonObject.optInt("code", -1);
            // msg falls back to null, so a reply without "msg" uses the built-in strings. For
            // example, code 0 with no msg shows carebrandsuc, and code 3 with msg "x" shows "x".
            msg = jsonObject.optString("msg", null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (code == 0) {
            if (TextUtils.isEmpty(msg)) {
                Toast.makeText(activity, R.string.carebrandsuc, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }

            // The bean and label change only on code 0; on failure they keep their earlier state.
            brand.setIs_care(1);
            careButton.setText(R.string.cared);

        } else {
            if (TextUtils.isEmpty(msg)) {
                Toast.makeText(activity, R.string.carebrandfail, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void onUncareResponse(String content) {
        int code = -1;
        String msg = null;
        try {
            JSONObject jsonObject = new JSONObject(content);
            code = jsonObject.optInt("code", -1);
            msg = jsonObject.optString("msg", null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (code == 0) {
            // A successful unfollow shows no toast; only the bean and label are reset.
            brand.setIs_care(0);
            careButton.setText(R.string.addcare);

        } else {
            if (TextUtils.isEmpty(msg)) {
                Toast.makeText(activity, R.string.uncarebrandfail, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onSuccess(int requestId, Object params, String content) {
        // Replies that arrive after the activity has started finishing are dropped, so no toasts
        // or view updates happen on a closing screen.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        switch (requestId) {
            case careAddRequest: {
                onCareResponse(content);
            }
            break;

            case careCancelRequest: {
                onUncareResponse(content);
            }
            break;
        }
    }

    @Override
    public void onFailure(int requestId, Object params, String cause) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        switch (requestId) {
            case careAddRequest:
            case careCancelRequest:

                Toast.makeText(activity, R.string.requestfailed, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onComplete(int requestId, Object params) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // Dismisses the progress indicator for any request id, but only while the activity is not
        // finishing.
        ProgressHelper.dismiss();
    }
}
