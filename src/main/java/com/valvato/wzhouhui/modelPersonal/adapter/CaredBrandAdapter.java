/*
 * Lists the brands the user follows, with a footer row after them that exists even when there are
 * no brands; the edit-mode flag decides whether the footer's content shows. Brands can be
 * replaced, appended or cleared, each followed by a full refresh. Every item row is bound through
 * CaredBrandViewHolder, which holds this adapter and the activity.
 */
package com.valvato.wzhouhui.modelPersonal.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.modelOthers.goods.adapter.FooterViewHolder;
import com.valvato.wzhouhui.model.mine.activity.CaredBrandActivity;
import com.valvato.wzhouhui.modelPersonal.viewholder.CaredBrandViewHolder;
import com.valvato.wzhouhui.modelPersonal.bean.BeanBrandCared;

import java.util.ArrayList;

public class CaredBrandAdapter extends RecyclerView.Adapter {

    private CaredBrandActivity activity;
    private LayoutInflater inflater;
    private ArrayList<BeanBrandCared> brands;

    private boolean editMode;

    private final int TYPE_ITEM = 1;
    private final int TYPE_FOOT = 2;

    public CaredBrandAdapter(CaredBrandActivity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;

        notifyDataSetChanged();
    }

    public void addBrands(ArrayList<BeanBrandCared> brands) {
        if (this.brands == null) {
            this.brands = new ArrayList<>();
        }
        this.brands.addAll(brands);
        notifyDataSetChanged();
    }

    public void setBrands(ArrayList<BeanBrandCared> brands) {
        // Takes the caller's list itself, so later addBrands or clearBrands calls change that same
        // list.
        this.brands = brands;
        notifyDataSetChanged();
    }

    public void clearBrands() {
        // With no list yet, nothing is cleared and no refresh happens.
        if (brands != null) {
            brands.clear();
            notifyDataSetChanged();
        }
    }

    public ArrayList<BeanBrandCared> getBrands() {
        return brands;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_ITEM:
                View view = inflater.inflate(R.layout.item_mine_brand_care, parent, false);
                // The holder receives this adapter as well as the activity, so row actions can
                // reach the adapter.
                holder = new CaredBrandViewHolder(this, activity, view);
                break;
            case TYPE_FOOT:
                view = inflater.inflate(R.layout.item_order_list_foot, parent, false);
                holder = new FooterViewHolder(activity, view);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CaredBrandViewHolder) {
            CaredBrandViewHolder h = (CaredBrandViewHolder) holder;
            h.bind(brands.get(position));
        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder h = ((FooterViewHolder) holder);
            h.setItemVisible(isEditMode());
        }
    }

    @Override
    public int getItemCount() {
        // The footer is always counted: 0 brands give 1 row, and 4 brands give 5 rows with the
        // footer at position 4.
        int count = (brands == null ? 0 : brands.size()) + 1;
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is the footer, so item positions map straight onto brands
        // indices.
        return (position == (getItemCount() - 1) ? TYPE_FOOT : TYPE_ITEM);
    }
}
