/*
 * Shows a row of image filters, each with a preview image loaded from a URL and a name, and
 * reports taps by position to the OnFilterClickListener. Filter items and image URLs are two
 * parallel lists matched by index: row i uses filterItems[i] and imageUrls[i]. setFilterItems only
 * swaps the reference, while setImageUrls also redraws. Callers that change both should therefore
 * set the filter items first.
 */
package com.valvato.wzhouhui.modelZone.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.util.DisplayUtils;
import com.valvato.wzhouhui.modelZone.imagezoom.FilterItem;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;

public class FilterAdapter extends RecyclerView.Adapter{

    private ArrayList<FilterItem> filterItems;
    private Context context;
    private RequestManager glideManager;
    private OnFilterClickListener clickListener;
    private ArrayList<String> imageUrls;
    public FilterAdapter(Context context, ArrayList<FilterItem> filterItems,OnFilterClickListener clickListener, RequestManager glideManager) {
        this.context = context;
        this.filterItems = filterItems;
        this.clickListener=clickListener;
        this.glideManager = glideManager;
        // Starts with an empty URL list, so getItemCount is 0 until setImageUrls supplies URLs.
        imageUrls=new ArrayList<>();
    }


    /**
     * Does not notify the RecyclerView, so new items appear only on the next redraw, such as the
     * one setImageUrls triggers.
     */
    public void setFilterItems(ArrayList<FilterItem> filterItems) {
        this.filterItems = filterItems;
    }

    public void setImageUrls(ArrayList<String> imageUrls) {
        if (this.imageUrls != null) {

        }
        this.imageUrls = imageUrls;
        notifyDataSetChanged();
    }

    public ArrayList<FilterItem> getFilterItems(){
        return filterItems;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View rootView = inflater.inflate(R.layout.item_zone_photo_bottom_filter, parent, false);
        FilterViewHolder holder = new FilterViewHolder(rootView);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        FilterViewHolder history = (FilterViewHolder) holder;
        FilterItem filter = filterItems.get(position);
        String imageUrl= imageUrls.get(position);
        if(!TextUtils.isEmpty(imageUrl)) {
            // Previews are requested at 80dp square, converted to pixels for the current display,
            // and center-cropped into that size.
            int size=DisplayUtils.dipToPx(context,80.0F);
            // Memory and disk caching are both skipped, so every bind fetches the image again from
            // its URL. A failed load shows the default error drawable, which is also what an empty
            // URL gets.
            glideManager.load(imageUrl).override(size ,size)
                    .error(R.drawable.default_error).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).centerCrop().crossFade().into(history.newTagView);
        }
        else
            history.newTagView.setImageResource(R.drawable.default_error);
        history.nameView.setText(filter.getName());
        history.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                clickListener.onItemClick(position);
                NBSEventTraceEngine.onClickEventExit();
            }
        });

    }

    @Override
    public int getItemCount() {
        // The row count is the shorter of the two lists, with null counted as empty, so every
        // bound index is valid in both lists. For example, 10 filters and 6 URLs give 6 rows.
        return Math.min(filterItems==null?0:filterItems.size(),imageUrls==null?0:imageUrls.size());
    }

    class FilterViewHolder extends RecyclerView.ViewHolder{
        View rootView;
        TextView nameView;
        ImageView newTagView;

        public FilterViewHolder(View rootView) {
            super(rootView);
            this.rootView =rootView;
            this.nameView=(TextView)rootView.findViewById(R.id.filter_name);
            this.newTagView=(ImageView)rootView.findViewById(R.id.imageView_new);
        }
    }
    public interface OnFilterClickListener{
        void onItemClick(int position);
    }
}
