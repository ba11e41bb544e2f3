/*
 * Shows a list of AddressInfo entries in a RecyclerView and lets one of them become the default
 * address, optionally saving that choice to the server. Each row is built by an AddressViewHolder,
 * which is given this adapter along with the row view. setDefaultAddress rewrites the is_default
 * flags in the shared list, redraws the rows and, when asked, sends request 2 through
 * RequestHelper. This adapter is its own ResponseListener, so onSuccess, onFailure2 and onComplete
 * finish that request. A reply with code 0 makes the selector return the selected address, but
 * only when the selector's source is "selectedDefaultAddr".
 */
package com.valvato.wzhouhui.modelCart.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.util.RequestHelper;
import com.valvato.wzhouhui.logic.widget.ProgressHelper;
import com.valvato.wzhouhui.modelCart.adapter.holder.AddressViewHolder;
import com.valvato.wzhouhui.modelCart.bean.AddressInfo;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

public class AddressAdapter extends RecyclerView.Adapter implements RequestHelper.ResponseListener {
    private LayoutInflater inflater;
    /**
     * Request id passed to RequestHelper; the listener switches below match it with the literal 2,
     * so both must change together.
     */
    final private int requestCode = 2;
    private Context context;
    private AddressViewHolder.AddressCallback selector;
    /**
     * Held by reference, so the flag edits in setDefaultAddress change the caller's objects too;
     * null means no rows.
     */
    private ArrayList<AddressInfo> addresses;

    public AddressAdapter( Context context, AddressViewHolder.AddressCallback selector) {
        this.context = context;
        this.selector = selector;
        inflater = LayoutInflater.from(context);
    }

    public void setAddresses( ArrayList<AddressInfo> addresses ) {
        this.addresses = addresses;
        notifyDataSetChanged();
    }

    public ArrayList<AddressInfo> getAddresses() {
        return addresses;
    }

    public AddressInfo getAddress( int pos ) {
        // Returns null instead of throwing when the list is unset or pos is past the end, e.g. pos
        // 3 in a list of 3 gives null.
        return addresses != null && addresses.size() > pos ? addresses.get( pos ) : null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_confirm_addr_check, null);
        AddressViewHolder holder = new AddressViewHolder(this, v);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only creates AddressViewHolder rows, so this check passes for every
        // row made here.
        if (holder instanceof AddressViewHolder) {
            ((AddressViewHolder) holder).bind(getAddress(position), position);
        }
    }

    @Override
    public int getItemCount() {
        return addresses == null ? 0 : addresses.size();
    }

    /**
     * Marks exactly one address as default in the local list, then optionally saves it with
     * "address.add". The loading dialog shown here while saving is dismissed only in onComplete for
     * request 2.
     */
    public void setDefaultAddress(AddressInfo addressInfo, boolean needUpdateOnline) {
        if( needUpdateOnline ) {
            ProgressHelper.showMessageResId(context, R.string.loading, true);
        }
        // Rows are matched by address_id: the match gets "1" and every other row "0", e.g. ids [a,
        // b, c] with b chosen become 0, 1, 0; if no id matches, all rows end up "0".
        if( addressInfo != null ) {
            for (AddressInfo address : getAddresses()) {
                if (address.getAddress_id().equals(addressInfo.getAddress_id())) {
                    address.setIs_default_address("1");
                    continue;
                }
                address.setIs_default_address("0");
            }
        }else{
            for( int i=0; i<getAddresses().size(); i++ ) {
                if(i==0) {
                    addressInfo = getAddresses().get( i);
                    addressInfo.setIs_default_address("1");
                }else{
                    getAddresses().get( i).setIs_default_address("0");
                }
            }
        }

        // The list is redrawn before the network call, so the new default shows at once and the
        // local flags stay changed whatever the server replies.
        notifyDataSetChanged();
        if( needUpdateOnline ) {
            // Sends the whole address back through "address.add" with status "1" and a fixed ext
            // of "01"; province, city and district carry the ProvinceId, CityId and RegionId
            // values.
            HashMap<String, Object> params = new HashMap<>();
            params.put("address_id", addressInfo.getAddress_id());
            params.put("username", addressInfo.getUsername());
            params.put("province", addressInfo.getProvinceId());
            params.put("city", addressInfo.getCityId());
            params.put("district", addressInfo.getRegionId());
            params.put("addressline", addressInfo.getAddressline());
            params.put("zipcode", addressInfo.getZipcode());
            params.put("tel", addressInfo.getTel());
            params.put("areacode", addressInfo.getCode());
            params.put("telephone", addressInfo.getFix_tel());
            params.put( "ext" , "01");
            params.put("card_id", addressInfo.getCard_id());
            params.put("status", "1");
            RequestHelper.requestWithParams(requestCode, "address.add", params, this);
        }
    }

    @Override
    public void onSuccess(int requestCode, Object tag, String responseString) {
        // Only request 2 is handled here; other request codes are ignored.
        switch (requestCode) {
            case 2:
                parseResponse(responseString);
                break;
        }
    }

    @Override
    public void onFailure2(int requestCode, Object tag, String responseString) {
        switch (requestCode) {
            case 2:
                Toast.makeText(context, R.string.requestfailed, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onComplete(int requestCode, Object tag) {
        switch (requestCode) {
            case 2:
                // Closes the loading dialog opened in setDefaultAddress once RequestHelper reports
                // request 2 complete.
                ProgressHelper.dismiss();
                break;
        }
    }

    private void parseResponse(String response) {
            // Starts at -1, so an unparsable body and a missing "code" field both lead to the
            // failure toast.
            int errCode = -1;
            try {
                JSONObject jsonObject = NBSJSONObjectInstrumentation.init(response);
                errCode = jsonObject.optInt("code", -1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Code 0 is success; any other value, including the -1 fallback, shows the generic
            // failure toast.
            if(errCode==0){
                // selector is dereferenced here, so it must be non-null whenever a save is made;
                // sources other than "selectedDefaultAddr" only keep the updated list.
                if( "selectedDefaultAddr".equals( selector.getSource() )){
                    selector.returnSelectedAddress();
                }
            }else{
                Toast.makeText(context, R.string.requestfailed, Toast.LENGTH_SHORT).show();
            }

    }
}
