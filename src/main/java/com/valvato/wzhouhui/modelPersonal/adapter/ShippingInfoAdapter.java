/*
 * Shows a list of shipping entries, one LogisticsViewHolder row each, inflated from
 * item_mine_shipping_normal; setShippingList swaps the list reference and refreshes, and a null
 * list shows no rows.
 */
package com.valvato.wzhouhui.modelPersonal.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.modelPersonal.viewholder.LogisticsViewHolder;
import com.valvato.wzhouhui.modelPersonal.bean.BeanShippingInfo;

import java.util.ArrayList;

public class ShippingInfoAdapter extends RecyclerView.Adapter{

    private Context context;
    private ArrayList<BeanShippingInfo> shippingList;
    /**
     * Created once from the constructor's context and reused for every row.
     */
    private LayoutInflater inflater;

    public ShippingInfoAdapter(Context context)
    {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setShippingList(ArrayList<BeanShippingInfo> shippingList){
        this.shippingList=shippingList;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_mine_shipping_normal, parent, false);
        return new LogisticsViewHolder(context, view);
    }

    /**
     * Passes the entry together with its position and the total row count to the holder's bind.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((LogisticsViewHolder) holder).bind(shippingList.get(position),position,getItemCount());
    }

    @Override
    public int getItemCount() {
        return shippingList == null ? 0 : shippingList.size();
    }
}
