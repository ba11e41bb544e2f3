/*
 * Lists stored goods in a staggered grid followed by one footer row that spans all columns. The
 * last position is always the footer, every earlier position maps to the same index in goodsList,
 * and editMode, toggled through setEditMode, is passed to the footer as its visibility. The list
 * can be replaced, appended to or cleared, each followed by a full refresh.
 */
package com.valvato.wzhouhui.modelPersonal.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.modelOthers.goods.adapter.FooterViewHolder;
import com.valvato.wzhouhui.modelPersonal.viewholder.StorageGoodsViewHolder;
import com.valvato.wzhouhui.modelPersonal.bean.BeanStorageGoods;

import java.util.ArrayList;

public class StorageGoodsAdapter extends RecyclerView.Adapter{

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<BeanStorageGoods> goodsList;
    /**
     * Compile-time constants, which lets the switch in onCreateViewHolder use them as case labels.
     */
    private final int goodsViewType=1;//表示正常的产品列表项
    private final int footerViewType=2;
    private boolean editMode;

    public StorageGoodsAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public void setGoodsList(ArrayList<BeanStorageGoods> goodsList) {
        // Stores the caller's list object itself, so the caller's later changes to it show on the
        // next refresh.
        this.goodsList = goodsList;
        notifyDataSetChanged();
    }

    public void addGoodsList(ArrayList<BeanStorageGoods> goodsList) {
        // Appending to a null list starts a new one, so addGoodsList works before any
        // setGoodsList.
        if (null==this.goodsList) {
            this.goodsList = new ArrayList<>();
        }
        this.goodsList.addAll(goodsList);
        notifyDataSetChanged();
    }

    public void clearGoodsList() {
        // No refresh happens when there is no list.
        if (goodsList!=null){
            goodsList.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder=null;
        switch (viewType){
            case goodsViewType:
                View view1 = inflater.inflate(R.layout.item_mine_storage_normal, parent, false);
                // The cast needs the RecyclerView to use a StaggeredGridLayoutManager; a goods row
                // takes one column while the footer below takes the full width.
                StaggeredGridLayoutManager.LayoutParams layoutParams1 = (StaggeredGridLayoutManager.LayoutParams)view1.getLayoutParams();
                layoutParams1.setFullSpan(false);
                view1.setLayoutParams(layoutParams1);
                viewHolder = new StorageGoodsViewHolder(context, view1);
                break;
            case footerViewType:
                View view = inflater.inflate(R.layout.item_order_list_foot, parent, false);
                StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams)view.getLayoutParams();
                layoutParams.setFullSpan(true);
                view.setLayoutParams(layoutParams);
                viewHolder = new FooterViewHolder(context, view);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof StorageGoodsViewHolder){
            StorageGoodsViewHolder storageGoodsViewHolder=(StorageGoodsViewHolder)holder;
            storageGoodsViewHolder.bind(goodsList.get(position));
        }else if (holder instanceof FooterViewHolder){
            FooterViewHolder footerViewHolder=(FooterViewHolder)holder;
            // Footer visibility mirrors edit mode on every bind, which setEditMode triggers
            // through its refresh.
            footerViewHolder.setItemVisible(isEditMode());
        }
    }

    @Override
    public int getItemCount() {
        // One footer row is always present: a null list gives 1 row, four goods give 5.
        return (goodsList==null)?1:goodsList.size()+1;
    }

    @Override
    public int getItemViewType(int position) {
        // With four goods, position 4 is the footer and positions 0 to 3 are goods.
        return position==getItemCount()-1?footerViewType:goodsViewType;
    }

    public ArrayList<BeanStorageGoods> getGoodsList() {
        return goodsList;
    }
}
