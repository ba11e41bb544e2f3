/*
 * Shows interest categories, each with its picture and name, and toggles a category's checked flag
 * when its row is tapped. The checked state lives on the CategoryItem objects, not in the adapter.
 * getCheckedIds and getCheckedNames therefore read back whatever the taps have left since the last
 * setData. Calling setData again swaps in a new list, and the selections that count are then only
 * those its items carry. Each bind copies the flag onto the row's selected state, and a tap flips
 * the flag and rebinds only that row.
 */
package com.valvato.wzhouhui.model.mine.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.widget.DraweeView;
import com.valvato.wzhouhui.model.mine.bean.CategoryItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 兴趣分类选择：每格一个分类（图片和名称），点一下选中或取消
 */
public class InterestAdapter extends RecyclerView.Adapter<InterestAdapter.InterestHolder> {

    private Context context;
    /**
     * The list is kept by reference, not copied. Checks made by taps change the caller's own
     * CategoryItem objects, and changes the caller makes appear on the next bind.
     */
    private ArrayList<CategoryItem> data = new ArrayList<>();

    public InterestAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the whole list and redraws every row. The old items' checks are no longer read, so
     * only items already carrying checked = true start selected.
     */
    public void setData(ArrayList<CategoryItem> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /** The ids of the checked items, in list order. */
    public int[] getCheckedIds() {
        // Two passes are needed because the number of checked items is unknown until the list has
        // been walked. The ids are first collected boxed and then copied into an array of exactly
        // that size. For example, ids 3, 7 and 9 with only 3 and 9 checked give {3, 9}, and none
        // checked gives an empty array.
        ArrayList<Integer> ids = new ArrayList<>();
        for (CategoryItem item : data) {
            if (item.isChecked()) {
                ids.add(item.getId());
            }
        }
        int[] result = new int[ids.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ids.get(i);
        }
        return result;
    }

    /**
     * Walks the list in the same order as getCheckedIds, so the i-th name belongs to the i-th id.
     */
    public List<String> getCheckedNames() {
        ArrayList<String> names = new ArrayList<>();
        for (CategoryItem item : data) {
            if (item.isChecked()) {
                names.add(item.getName());
            }
        }
        return names;
    }

    @Override
    public InterestHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new InterestHolder(LayoutInflater.from(context).inflate(R.layout.item_interest, parent, false));
    }

    @Override
    public void onBindViewHolder(final InterestHolder holder, int position) {
        final CategoryItem item = data.get(position);
        holder.iconView.setImage(item.getPicPath());
        holder.nameText.setText(item.getName());
        // Recycled rows keep the selected state of whatever item they last showed, so the flag is
        // copied onto the view on every bind.
        holder.itemView.setSelected(item.isChecked());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The model is flipped first and then that row is rebound, so the line above
                // repaints it. getAdapterPosition is used instead of the bound position, which may
                // have shifted since binding.
                item.setChecked(!item.isChecked());
                notifyItemChanged(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list, left by setData(null), counts as empty.
        return data == null ? 0 : data.size();
    }

    static class InterestHolder extends RecyclerView.ViewHolder {
        DraweeView iconView;
        TextView nameText;

        InterestHolder(View itemView) {
            super(itemView);
            iconView = (DraweeView) itemView.findViewById(R.id.iv_interest_icon);
            nameText = (TextView) itemView.findViewById(R.id.tv_interest_name);
        }
    }
}
