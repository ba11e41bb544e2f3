/*
 * Shows one saved address in a RecyclerView row. The constructor looks up the row's views once,
 * and bind fills them from an AddressInfo, masking the ID card number and joining the address
 * parts into one line. Taps on the checkbox or the content area go to the owning AddressAdapter's
 * setDefaultAddress.
 */
package com.valvato.wzhouhui.modelCart.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.modelCart.adapter.AddressAdapter;
import com.valvato.wzhouhui.modelCart.bean.AddressInfo;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class AddressViewHolder extends RecyclerView.ViewHolder{
    private TextView nameView,telView,validateView,addressView,idCardView;
    private CheckBox checkBox;
    private AddressAdapter adapter;
    private View contentLayout;
    public AddressViewHolder(AddressAdapter adapter,View itemView) {
        super(itemView);
        this.adapter = adapter;
        nameView = (TextView) itemView.findViewById(R.id.tv_name);
        telView = (TextView) itemView.findViewById(R.id.tv_tel);
        validateView = (TextView) itemView.findViewById(R.id.tv_validate);
        addressView = (TextView) itemView.findViewById(R.id.tv_addr_content);
        idCardView = (TextView) itemView.findViewById(R.id.tv_idcard_content);
        checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
        contentLayout = itemView.findViewById(R.id.layout_content);
    }

    public void bind(AddressInfo addressInfo,int position) {
        String idcard = addressInfo.getCard_id();
        // Mask the middle of the ID card number, keeping the first and last four characters
        if(idcard!=null){
            if(idcard.length()>8){
                // Nine stars replace the middle whatever its length, so an 18-character number
                // becomes its first four characters, nine stars and its last four (17 characters).
                // Eight or fewer characters show in full, and null goes straight to setText.
                idcard = idcard.substring(0,4)+"*********"+idcard.substring(idcard.length()-4);
            }
        }
        idCardView.setText(idcard);
        nameView.setText(addressInfo.getUsername());
        telView.setText(addressInfo.getTel());
        String province = addressInfo.getProvince();
        String city = addressInfo.getCity();
        String country = addressInfo.getDistrict();
        String address = addressInfo.getAddressline();
        // String concatenation turns any null part into the text "null" in the row.
        String content = province+" "+city+" "+country+" "+address;
        addressView.setText(content);
        validateView.setVisibility(addressInfo.isPassed()?View.VISIBLE:View.GONE);
        // The box is checked only for the exact string "1"; null or any other value leaves it
        // unchecked.
        checkBox.setChecked("1".equals(addressInfo.getIs_default_address()));

        // A new listener on each bind ties clicks to the item now shown, replacing the previous
        // item's listener when the row is recycled.
        AddressClickListener listener= new AddressClickListener(addressInfo);
        checkBox.setOnClickListener(listener);
        contentLayout.setOnClickListener(listener);
    }

    public interface AddressCallback{
        void returnSelectedAddress();
        String getSource();
    }

    public class AddressClickListener implements View.OnClickListener{
        private AddressInfo address;
        public AddressClickListener(AddressInfo address) {
            this.address = address;
        }

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            // Both views make the same call with true. Clicks from any other id are ignored,
            // though the trace exit call still runs.
            switch (v.getId()){
                case R.id.checkbox:
                case R.id.layout_content:
                    adapter.setDefaultAddress(address,true);
                    break;
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    }
}
