/*
 * Binds one saved delivery address into a RecyclerView row and handles that row's actions for an
 * AddressListActivity. bind fills the name, phone, masked ID card number, joined address,
 * validated badge and default checkbox, then attaches a new AddressActions to the clickable views.
 * That inner class both handles clicks and receives the network replies. Making an address the
 * default updates every address held by the shared AddressAdapter, refreshes the list and then
 * sends the full record with status "1". Deleting asks for confirmation, sends a delete request,
 * removes the address on success and moves the default to the first remaining address. Requests
 * show a progress indicator that onComplete dismisses.
 */
package com.valvato.wzhouhui.modelPersonal.viewholder;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.util.RequestHelper;
import com.valvato.wzhouhui.logic.widget.DialogHelper;
import com.valvato.wzhouhui.logic.widget.ProgressHelper;
import com.valvato.wzhouhui.modelCart.bean.AddressInfo;
import com.valvato.wzhouhui.model.mine.activity.AddressEditorActivity;
import com.valvato.wzhouhui.model.mine.activity.AddressListActivity;
import com.valvato.wzhouhui.modelPersonal.adapter.AddressAdapter;

import org.json.JSONObject;

import java.util.HashMap;

public class AddressViewHolder extends RecyclerView.ViewHolder {
    private AddressListActivity activity;
    private AddressAdapter adapter;

    private TextView nameView;

    private TextView telView;

    private TextView addressView;

    private TextView idCardView;

    private TextView validateView;

    private CheckBox defaultCheckBox;

    private View editLayout;
    private View deleteLayout;
    private View bottomLine;
    private View contentLayout;

    public AddressViewHolder(AddressListActivity activity, AddressAdapter adapter, View itemView) {
        super(itemView);
        this.activity = activity;
        this.adapter = adapter;
        nameView = (TextView) itemView.findViewById(R.id.tv_name);
        telView = (TextView) itemView.findViewById(R.id.tv_tel);
        validateView = (TextView) itemView.findViewById(R.id.tv_validate);
        addressView = (TextView) itemView.findViewById(R.id.tv_addr_content);
        idCardView = (TextView) itemView.findViewById(R.id.tv_idcard_content);
        defaultCheckBox = (CheckBox) itemView.findViewById(R.id.checkbox);
        editLayout = itemView.findViewById(R.id.layout_edit);
        deleteLayout = itemView.findViewById(R.id.layout_delete);
        bottomLine = itemView.findViewById(R.id.line_bottom);
        contentLayout = itemView.findViewById(R.id.layout_content);
    }

    public void bind(AddressInfo info, int position) {
        // Masks the ID card number only when it is longer than 8 characters, keeping the first and
        // last 4 and always inserting exactly nine asterisks. For example, "ABCDEFGHIJKL" becomes
        // "ABCD*********IJKL". Shorter or null values are passed to the view unchanged.
        String idLable = "*********";
        String cardId = info.getCard_id();
        if (cardId != null && cardId.length() > 8) {
            cardId = cardId.substring(0, 4) + idLable + cardId.substring(cardId.length() - 4, cardId.length());
        }
        idCardView.setText(cardId);
        nameView.setText(info.getUsername());
        telView.setText(info.getTel());
        {
            String lblPro = info.getProvince();
            String lblCity = info.getCity();
            String lblZone = info.getDistrict();
            String lblBlock = info.getAddressline();
            // Joins the province, city, district and street line in that order, with single spaces
            // between them.
            String lblAddress = lblPro + " " + lblCity + " " + lblZone + " " + lblBlock;

            addressView.setText(lblAddress);
        }
        validateView.setVisibility(info.isPassed() ? View.VISIBLE : View.GONE);
        // The default flag is the string "1"; any other value, including null, leaves the checkbox
        // unchecked.
        defaultCheckBox.setChecked("1".equals(info.getIs_default_address()));

        // A new AddressActions is made on every bind so that clicks and replies act on the address
        // currently shown by this recycled row.
        AddressActions actions = new AddressActions(info, position);
        defaultCheckBox.setOnClickListener(actions);
        editLayout.setOnClickListener(actions);
        deleteLayout.setOnClickListener(actions);
        contentLayout.setOnClickListener(actions);
    }

    public void setBottomLineVisible(boolean visible) {
        bottomLine.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Serves as both the click listener and the RequestHelper callback, so each reply is matched
     * to its request by request id.
     */
    private class AddressActions implements View.OnClickListener, RequestHelper.ResponseListener {
        /**
         * These ids must equal the literal ids passed to requestWithParams below, 1 for delete and
         * 2 for set default, or replies will not be dispatched.
         */
        private final int deleteRequestType = 1;
        private final int defaultRequestType = 2;

        private AddressInfo info;
        private int position;

        public AddressActions(AddressInfo info, int position) {
            this.info = info;
            this.position = position;
        }

        private void setDefaultAddress(AddressInfo info) {
            // The progress indicator shown here is dismissed in onComplete once the request
            // finishes.
            ProgressHelper.showMessageResId(activity, R.string.loading, true);

            // Exactly one address is marked "1", found by matching address_id, and all others
            // become "0". This happens locally before the server replies.
            if (info != null) {
                /*更新界面数据*/
                for (AddressInfo addressInfo : adapter.getAddresses()) {
                    if (addressInfo.getAddress_id().equals(info.getAddress_id())) {
                        addressInfo.setIs_default_address("1");
                    } else {
                        addressInfo.setIs_default_address("0");
                    }
                }

            } else {
                /*更新界面数据*/
                for (int i = 0; i < adapter.getAddresses().size(); ++i) {
                    if (i == 0) {
                        info = adapter.getAddresses().get(i);
                        info.setIs_default_address("1");
                    } else {
                        adapter.getAddresses().get(i).setIs_default_address("0");
                    }
                }
            }

            // Rebinding the rows makes every checkbox show the new default at once.
            adapter.notifyDataSetChanged();
            /*发往服务端数据*/
            HashMap<String, Object> params = new HashMap<>();
            // The full address record is sent again through "address.add" with status "1", which
            // the server treats as the default flag. The extension is always "01".
            params.put("address_id", info.getAddress_id());         //地址 id
            params.put("username", info.getUsername());             //用户名
            params.put("province", info.getProvinceId());           //省份id
            params.put("city", info.getCityId());                   //城市id
            params.put("district", info.getRegionId());             //区域id
            params.put("addressline", info.getAddressline());       //详细地址
            params.put("zipcode", info.getZipcode());               //邮政编码
            params.put("tel", info.getTel());                       //联系电话
            params.put("areacode", info.getCode());                 //区号
            params.put("telephone", info.getFix_tel());             //固定电话
            params.put("ext", "01");                                 //分机号
            params.put("card_id", info.getCard_id());               //身份证号
            params.put("status", "1");                              //默认地址标识，1 
            // Request id 2 routes the reply to onDefaultResponse.
            RequestHelper.requestWithParams(2, "address.add", params, this);
        }

        private void confirmDelete() {
            // Only the OK button carries a listener; the cancel button passes null, so cancelling
            // sends nothing.
            DialogHelper.showAlertWithTexts(activity, null, activity.getString(R.string.suredeladdr)
                    , activity.getString(R.string.dialog_ok), null, activity.getString(R.string.dialog_cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ProgressHelper.showMessageResId(activity, R.string.loading, true);
                            HashMap<String, Object> params = new HashMap<>();
                            params.put("address_id", info.getAddress_id());
                            // Request id 1 routes the reply to onDeleteResponse.
                            RequestHelper.requestWithParams(1, "address.delete", params, AddressActions.this);
                        }
                    }, null, null);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.checkbox: {
                    // Tapping the checkbox always makes this row's address the default, even when
                    // it was already checked; the list refresh then resets every checkbox from the
                    // flags.
                    setDefaultAddress(info);
                }
                break;

                case R.id.layout_content:
                // Both the row content and the edit button open the editor with the serialized
                // address and the current item count, using request code 4 so the activity
                // receives the result.
                case R.id.layout_edit: {
                    Intent intent = new Intent();
                    intent.setClass(activity, AddressEditorActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("AddressInfo", info);
                    intent.putExtra("total", adapter.getItemCount());
                    intent.putExtras(bundle);
                    activity.startActivityForResult(intent, 4);
                }
                break;

                case R.id.layout_delete: {
                    confirmDelete();
                }
                break;
            }
        }

        private void onDeleteResponse(String content) {
            // The code defaults to -1, so a body that cannot be parsed or has no "code" field is
            // treated as a failure.
            int code = -1;
            try {
                JSONObject jsonObject = new JSONObject(content);
                code = jsonObject.optInt("code", -1);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (code == 0) {
                // removeAddress runs before the count check below, so getItemCount already
                // excludes the deleted address.
                adapter.removeAddress(info);

                Toast.makeText(activity, R.string.sucdeladdr, Toast.LENGTH_SHORT).show();

                // After the default address is deleted, the first remaining address becomes the
                // default through a second request. When none remain, the activity handles the
                // empty list.
                if (adapter.getItemCount() > 0) {
                    // info still holds the deleted record, so its flag shows whether the removed
                    // address was the default.
                    if ("1".equals(info.getIs_default_address())) {
                        setDefaultAddress(null);
                    }
                } else {
                    activity.showNoAddress();
                }

            } else {
                Toast.makeText(activity, R.string.requestfailed, Toast.LENGTH_SHORT).show();
            }
        }

        private void onDefaultResponse(String content) {
            int code = -1;
            try {
                JSONObject jsonObject = new JSONObject(content);
                code = jsonObject.optInt("code", -1);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (code == 0) {
                // Only when the activity was opened with the source "selectedDefaultAddr" does a
                // successful default change select the address and close the screen.
                if ("selectedDefaultAddr".equals(activity.getSource())) {
                    activity.selectDefaultAndFinish();
                }

            } else {
                Toast.makeText(activity, R.string.requestfailed, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onSuccess(int requestId, Object params, String content) {
            // Ids other than the two request types are ignored.
            switch (requestId) {
                case deleteRequestType: {
                    onDeleteResponse(content);
                }
                break;

                case defaultRequestType: {
                    onDefaultResponse(content);
                }
                break;
            }
        }

        @Override
        public void onFailure(int requestId, Object params, String cause) {
            switch (requestId) {
                case deleteRequestType:
                case defaultRequestType: {
                    Toast.makeText(activity, R.string.requestfailed, Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }

        @Override
        public void onComplete(int requestId, Object params) {
            switch (requestId) {
                case deleteRequestType:
                case defaultRequestType: {
                    // The progress indicator is dismissed whether the request succeeded or failed.
                    ProgressHelper.dismiss();
                }
                break;
            }
        }
    }
}
