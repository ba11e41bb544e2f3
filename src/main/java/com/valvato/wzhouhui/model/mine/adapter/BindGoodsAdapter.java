/*
 * Shows the goods of an after-sale request as RecyclerView rows, in one of two modes chosen by
 * whichever setData overload ran last. In edit mode the check box and the plus and minus buttons
 * are live. Ticking a box writes isChecked straight into the item, while plus or minus only
 * records the row and the wanted count and then calls the host screen, which reads
 * getBindGoodsParam. getCheckedGoods then turns the ticked rows into the request's goods list.
 */
package com.valvato.wzhouhui.model.mine.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.global.team.library.utils.image.CustomDraweeView;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.model.mine.activity.AfterApplyActivity;
import com.valvato.wzhouhui.model.mine.bean.BindGoodsItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 售后商品列表：申请页（setData(list)）每行可勾选、可加减退货数量，数量改动交给申请页向接口要新的退款金额；
 * 详情页（setData(list, bindType)）只展示，单个商品（bindType 1）显示单价
 */
public class BindGoodsAdapter extends RecyclerView.Adapter<BindGoodsAdapter.GoodsHolder> {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<BindGoodsItem> data = new ArrayList<>();
    /**
     * True only after the one-argument setData; the two-argument overload sets it to false.
     */
    private boolean editable;
    /**
     * Stays 1 in edit mode, where the price check never reads it because showPrice needs a
     * read-only list; only the read-only overload changes it.
     */
    private int bindType = 1;
    /** 正在改数量的那一行，和它要改成的数量 */
    private int currentPosition;
    private int applyNumber;

    public BindGoodsAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setData(ArrayList<BindGoodsItem> data) {
        // A null list becomes an empty one, so getItemCount and getCheckedGoods never meet null. A
        // list that is passed in is kept, not copied, so the caller's later edits to it show on
        // the next redraw.
        this.data = data == null ? new ArrayList<BindGoodsItem>() : data;
        this.editable = true;
        notifyDataSetChanged();
    }

    public void setData(ArrayList<BindGoodsItem> data, int bindType) {
        this.data = data == null ? new ArrayList<BindGoodsItem>() : data;
        this.bindType = bindType;
        this.editable = false;
        notifyDataSetChanged();
    }

    public ArrayList<BindGoodsItem> getData() {
        return data;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /** 勾选的商品：[{goods_id, apply_number}] */
    public JSONArray getCheckedGoods() {
        // Rows whose isChecked is anything other than 1 are left out, so with none ticked the
        // result is an empty array. If put fails part way, the rows added so far are still
        // returned.
        JSONArray array = new JSONArray();
        try {
            for (BindGoodsItem item : data) {
                if (item.getIsChecked() == 1) {
                    JSONObject obj = new JSONObject();
                    obj.put("goods_id", item.getGoodsId());
                    obj.put("apply_number", item.getRefundGoodsNumber());
                    array.put(obj);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array;
    }

    /** 正在改数量的商品和新数量：[{goods_id, apply_number}] */
    public JSONArray getBindGoodsParam() {
        JSONArray array = new JSONArray();
        try {
            JSONObject obj = new JSONObject();
            // With empty data this get throws, the catch below swallows the error, and an empty
            // array is returned. currentPosition is 0 until changeNumber sets it.
            obj.put("goods_id", data.get(currentPosition).getGoodsId());
            obj.put("apply_number", applyNumber);
            array.put(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array;
    }

    @Override
    public GoodsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GoodsHolder(inflater.inflate(R.layout.item_after_bind_goods, parent, false));
    }

    @Override
    public void onBindViewHolder(final GoodsHolder holder, int position) {
        final BindGoodsItem item = data.get(position);
        holder.imageView.setImage(item.getGoodsImage());
        holder.titleView.setText(item.getGoodsTitle());
        holder.numberView.setText(String.format(context.getString(R.string.mine_after_goods_number), item.getGoodsNumber()));
        boolean showPrice = !editable && bindType == 1 && !TextUtils.isEmpty(item.getGoodsPrice());
        holder.priceView.setVisibility(showPrice ? View.VISIBLE : View.GONE);
        if (showPrice) {
            holder.priceView.setText(String.format(context.getString(R.string.rmb_str), item.getGoodsPrice()));
        }
        holder.refundView.setText(String.format(context.getString(R.string.mine_after_refund_goods),
                item.getRefundGoodsNumber(), item.getRefundAmount()));
        // The listener is cleared before setChecked so that, on a recycled holder, the previous
        // row's listener does not fire and change the wrong item.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(item.getIsChecked() == 1);
        holder.checkBox.setVisibility(editable ? View.VISIBLE : View.GONE);
        holder.countLayout.setVisibility(editable ? View.VISIBLE : View.GONE);
        // Read-only rows stop here, after the check box and count controls have been hidden.
        if (!editable) {
            return;
        }
        holder.countView.setText(String.valueOf(item.getRefundGoodsNumber()));
        // Minus works only above 1 and plus only below the bought count. For example, 2 of 3
        // enables both buttons, while 3 of 3 enables only minus.
        holder.cutView.setEnabled(item.getRefundGoodsNumber() > 1);
        holder.addView.setEnabled(item.getRefundGoodsNumber() < item.getGoodsNumber());
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                item.setIsChecked(isChecked ? 1 : 0);
            }
        });
        holder.cutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read at click time, so the row's current place is used
                // even if rows have moved since this bind.
                changeNumber(holder.getAdapterPosition(), -1);
            }
        });
        holder.addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeNumber(holder.getAdapterPosition(), 1);
            }
        });
    }

    private void changeNumber(int position, int step) {
        // A position of -1 (the row is no longer in the adapter) or any position out of range is
        // ignored.
        if (position < 0 || position >= data.size()) {
            return;
        }
        BindGoodsItem item = data.get(position);
        int number = item.getRefundGoodsNumber() + step;
        // These are the same bounds as the button states. For example, bought 3 and refund 3 with
        // a step of +1 gives 4, which is rejected.
        if (number < 1 || number > item.getGoodsNumber()) {
            return;
        }
        // Only these two fields change; the row keeps showing its old count until its data is
        // replaced and redrawn.
        currentPosition = position;
        applyNumber = number;
        // Only an AfterApplyActivity host is told. With any other context the change is recorded
        // but nothing else happens.
        if (context instanceof AfterApplyActivity) {
            ((AfterApplyActivity) context).modifyApplyNumber();
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class GoodsHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;
        CustomDraweeView imageView;
        TextView titleView;
        TextView numberView;
        TextView priceView;
        TextView refundView;
        View countLayout;
        TextView cutView;
        TextView countView;
        TextView addView;

        GoodsHolder(View view) {
            super(view);
            checkBox = (CheckBox) view.findViewById(R.id.cb_bind_goods);
            imageView = (CustomDraweeView) view.findViewById(R.id.md_bind_goods);
            titleView = (TextView) view.findViewById(R.id.txt_bind_title);
            numberView = (TextView) view.findViewById(R.id.txt_bind_number);
            priceView = (TextView) view.findViewById(R.id.txt_bind_price);
            refundView = (TextView) view.findViewById(R.id.txt_bind_refund);
            countLayout = view.findViewById(R.id.ll_bind_count);
            cutView = (TextView) view.findViewById(R.id.txt_bind_cut);
            countView = (TextView) view.findViewById(R.id.txt_bind_count);
            addView = (TextView) view.findViewById(R.id.txt_bind_add);
        }
    }
}
