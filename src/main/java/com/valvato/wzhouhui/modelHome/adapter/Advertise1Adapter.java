/*
 * Turns the items of an ad-slot bean into image cells, one cell per item. getView inflates a cell
 * only when no recycled view is given, stores its image view in a holder kept as the view's tag,
 * and reuses that holder for recycled views. The holder's bind method loads the item icon at half
 * the cached screen width. It also sets a click that logs an analytics event and passes the item's
 * action fields to the shared link handler.
 */
package com.valvato.wzhouhui.modelHome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.util.AnalyticsHelper;
import com.valvato.wzhouhui.logic.util.CommonUtils;
import com.valvato.wzhouhui.logic.widget.DraweeView;
import com.valvato.wzhouhui.modelHome.bean.BeanHeadAdvertise1;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * Tab页面-head-广告位适配器
 */
public class Advertise1Adapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private BeanHeadAdvertise1 data;

    public Advertise1Adapter(Context context, BeanHeadAdvertise1 data) {
        this.context = context;
        this.data = data;
        this.inflater = LayoutInflater.from(context);
    }

    @Override public int getCount() {
        // A null bean or a null item list gives zero cells, so callers only ever ask for positions
        // below this count.
        return data != null && data.getItems() != null ? data.getItems().size() : 0;
    }

    @Override public Object getItem(int position) {
        return getItemAt(position);
    }

    public BeanHeadAdvertise1.Item getItemAt(int position) {
        return data.getItems().get(position);
    }

    @Override public long getItemId(int position) {
        return position;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only new views are inflated and tagged, so the cast in the else branch works because
        // every view this adapter returns carries a holder.
        if(convertView == null){
            holder = new ViewHolder();
            //这里就需要创建一个布局了
            convertView = inflater.inflate(R.layout.item_home_tab_adver1,parent,false);
            holder.icon = (DraweeView) convertView.findViewById(R.id.iv_icon);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // Binding runs for new and recycled views alike, so the image and click listener always
        // match the current position's item.
        holder.bind(convertView, getItemAt(position), position);
        return convertView;
    }


    private class ViewHolder {
        private DraweeView icon;

        private void bind(View view, final BeanHeadAdvertise1.Item item, final int position) {
            String url = item.getIconUrl();
            int screenWidth = CommonUtils.getCachedScreenWidth(context);
            // Integer half of the screen width: a 1080 px screen asks for 540 px images.
            int picWidth = screenWidth / 2;
            icon.loadPathWithWidth(url, picWidth);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // The analytics label is 1-based: position 0 is reported as AD1.
                    AnalyticsHelper.trackHomeEvent("广告位模块", "AD" + (position + 1));
                    CommonUtils.handleLinkType(context, item.getActionType(), item.getActionTitle(),
                            item.getActionValue(), item.getBrandId());
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }
    }
}
