/*
 * Shows brands as a vertical list of full-width images, one row per item of the bean. Rows are
 * recycled through a holder stored as the view's tag. bind loads each image at the cached screen
 * width and sets a click that logs the 1-based position and opens the brand zone screen with the
 * brand's id and name.
 */
package com.valvato.wzhouhui.modelHome.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.util.AnalyticsHelper;
import com.valvato.wzhouhui.logic.util.CommonUtils;
import com.valvato.wzhouhui.logic.widget.DraweeView;
import com.valvato.wzhouhui.model.category.activity.BrandZoneActivity;
import com.valvato.wzhouhui.modelHome.bean.BeanHeadBrand2;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * ListView-品牌列表适配器
 */
public class BrandListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private BeanHeadBrand2 data;

    public BrandListAdapter(Context context, BeanHeadBrand2 data) {
        this.context = context;
        this.data = data;
        this.inflater = LayoutInflater.from(context);
    }

    @Override public int getCount() {
        // A null bean or a null item list gives zero rows.
        return data != null && data.getItems() != null ? data.getItems().size() : 0;
    }

    @Override public Object getItem(int position) {
        return getItemAt(position);
    }

    public BeanHeadBrand2.Item getItemAt(int position) {
        return data.getItems().get(position);
    }

    @Override public long getItemId(int position) {
        return position;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            holder = new ViewHolder();
            //这里就需要创建一个布局了
            convertView = inflater.inflate(R.layout.item_home_tab_brand_listview, parent, false);
            holder.icon = (DraweeView) convertView.findViewById(R.id.iv_icon);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // Runs for new and recycled rows, so the image and click target always follow the current
        // position.
        holder.bind(convertView, getItemAt(position), position);
        return convertView;
    }

    private class ViewHolder {
        private DraweeView icon;

        private void bind(View view, final BeanHeadBrand2.Item item, final int position){
            String url = item.getIconUrl();
            // This local is the same object as the adapter's context field; the click handler
            // below uses both.
            Context context = BrandListAdapter.this.context;
            int screenWidth = CommonUtils.getCachedScreenWidth(context);
            // Unlike the ad grid's half-width request, each row asks for the full screen width.
            icon.loadPathWithWidth(url, screenWidth);

            view.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // This list shares the "品牌列表模块" label with the brand grid, but its P numbers
                    // are plain 1-based positions with no page offset.
                    AnalyticsHelper.trackHomeEvent("品牌列表模块", "P" + (position + 1));
                    Intent i = new Intent(BrandListAdapter.this.context, BrandZoneActivity.class);
                    i.putExtra("brandId", item.getBrandId());
                    i.putExtra("brandName", item.getBrandName());
                    context.startActivity(i);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }
    }
}
