/*
 * Lists the chosen goods as rows, each with a thumbnail, a name and a line made of country and
 * brand. A tap anywhere on a row becomes a PhotoRemoveListener.onRemove call with that row's
 * position. The rows come from whichever ArrayList was last passed to setPhotoList, and
 * getPhotoList returns that same list object.
 */
package com.valvato.wzhouhui.modelZone.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.util.DebugLog;
import com.valvato.wzhouhui.modelZone.bean.RecordData;
import com.valvato.wzhouhui.logic.util.CommonUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;

public class PhotoAddAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Starts empty so getItemCount is 0 before any setPhotoList call.
     */
    private ArrayList<RecordData> photoList = new ArrayList<>();
    private PhotoRemoveListener removeListener;

    public interface PhotoRemoveListener {
        void onRemove(int position);
    }

    public PhotoAddAdapter(Context context, PhotoRemoveListener listener) {
        this.context = context;
        photoList = new ArrayList<>();
        removeListener = listener;
    }

    /**
     * Keeps the caller's list itself, so changes the caller later makes to it appear after the
     * next notify.
     */
    public void setPhotoList(ArrayList<RecordData> photos) {
        photoList = photos;
        notifyDataSetChanged();
    }

    public  ArrayList<RecordData> getPhotoList(){
        return photoList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_zone_photo_add, null);
        return new PhotoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        PhotoViewHolder vh = (PhotoViewHolder) holder;
        RecordData data = photoList.get(position);
        // 显示图片
        if (!CommonUtils.isEmptyAfterHash(data.getGoods_thumb())) {
            Glide.with(context).load(data.getGoods_thumb())
                    .error(R.drawable.empty_photo)
                    .placeholder(R.drawable.empty_photo)
                    .into(vh.photoView);
        } else {
            vh.photoView.setImageResource(R.drawable.empty_photo);
        }

        String name = data.getGoods_name();
        vh.nameText.setText(name);

        //规格
        vh.specText.setText(data.getCountry() + "  " + data.getBrand());

        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // The position is the one captured at bind time; after a removal the caller has to
                // notify the adapter so rows are rebound with current positions.
                removeListener.onRemove(position);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    @Override
    public int getItemCount() {
        // Logs the size on every call, and RecyclerView calls this often.
        DebugLog.logValue("datas.size()"+photoList.size());
        return photoList.size();
    }

    class PhotoViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        ImageView photoView;
        TextView nameText;
        TextView specText;

        public PhotoViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;
            nameText = (TextView) itemView.findViewById(R.id.goods_name);
            specText = (TextView) itemView.findViewById(R.id.goods_guige);
            photoView = (ImageView) itemView.findViewById(R.id.image_goods);
        }
    }

}
