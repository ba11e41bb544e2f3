/*
 * Feeds a list of programme sections to an AdapterView. getCount and getProgrammeItem read the
 * items of the BeanHeadPrograme1 passed in. getView inflates a row or reuses one, keeping its
 * HeadViewHolder in the view tag. For each row the holder builds a new HorizontalGoodsAdapter and
 * a new VerticalTabAdapter from that item's horizontal and vertical lists. It then loads the logo
 * at the cached screen width, shows or hides the remark labels, and sets a header click that logs
 * an analytics event and calls DisplayUtils.openLink.
 */
package com.valvato.wzhouhui.modelHome.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.util.AnalyticsHelper;
import com.valvato.wzhouhui.logic.util.DebugLog;
import com.valvato.wzhouhui.logic.util.DisplayUtils;
import com.valvato.wzhouhui.logic.widget.DraweeView;
import com.valvato.wzhouhui.logic.widget.NoScrollbarGridView;
import com.valvato.wzhouhui.modelHome.bean.BeanHeadPrograme1;
import com.valvato.wzhouhui.modelHome.bean.BeanHeadPrograme1Item;

import java.util.ArrayList;

/**
 * 首页中置码位 - 栏目列表的适配器
 */
public class HeadProgrammeAdapter extends BaseAdapter {

    private Context context;
    /**
     * Source of all rows. It may be null, in which case getCount reports 0 and no item lookup
     * happens.
     */
    private BeanHeadPrograme1 programme;
    private LayoutInflater inflater;

    public HeadProgrammeAdapter(Context context, BeanHeadPrograme1 data) {
        super();
        this.context = context;
        this.programme = data;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return null != programme && null != programme.getItems() ? programme.getItems().size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getProgrammeItem(position);
    }

    /**
     * There is no null or range check here, so this works only for index 0 up to getCount() minus
     * one, which is the range the AdapterView asks for.
     */
    public BeanHeadPrograme1Item getProgrammeItem(int index) {
        return programme.getItems().get(index);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int index, View convertView, ViewGroup parent) {
        HeadViewHolder holder;
        // Inflation and the view lookups happen only for a new row. A recycled row gets its holder
        // back from the tag, so every row this adapter creates must carry one.
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.item_home_head_programe1_item, parent, false);
            holder = new HeadViewHolder();
            holder.initViews(convertView);
            convertView.setTag(holder);
        } else {
            holder = (HeadViewHolder) convertView.getTag();
        }

        //设置数据
        DebugLog.logObject("Tag", "多次setData");
        // Binding runs on every getView call, recycled rows included, so each label, adapter and
        // listener is reset here rather than kept from the previous item.
        holder.bind(getProgrammeItem(index), index);

        return convertView;
    }


    private class HeadViewHolder {
        private View topLayout;
        private DraweeView logoView;                    //logo 显示
        private TextView seeAllView;
        private TextView tagView;
        private RecyclerView recyclerView;              //横向可滑动
        private NoScrollbarGridView gridView;

        private void initViews(View rootView) {
            topLayout = rootView.findViewById(R.id.layout_top);
            logoView = (DraweeView) rootView.findViewById(R.id.iv_logo);
            seeAllView = (TextView) rootView.findViewById(R.id.tv_seeall);
            tagView = (TextView) rootView.findViewById(R.id.tv_tag);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
            // The horizontal layout manager is set once per inflated row; rebinding only swaps the
            // adapter.
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            gridView = (NoScrollbarGridView) rootView.findViewById(R.id.gridview);
        }

        private void bind(final BeanHeadPrograme1Item item, final int index) {

            ArrayList<BeanHeadPrograme1Item.ItemHorizontal> itemHorizontals = item.getItemHorizontals();
            ArrayList<BeanHeadPrograme1Item.ItemVertical> itemVerticals = item.getItemVerticals();

            //横向可滑动的控件的适配器
            HorizontalGoodsAdapter goodsAdapter = new HorizontalGoodsAdapter(context, item, itemHorizontals, index);
            // Hides the strip when its list is exactly one placeholder item, which is the same
            // test HorizontalGoodsAdapter uses to report zero items. A null list keeps the strip
            // visible but with zero items.
            if (itemHorizontals != null && itemHorizontals.size() == 1 && itemHorizontals.get(0).isEmptyItem()) {
                recyclerView.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
            }
            recyclerView.setAdapter(goodsAdapter);

            //竖向条目的适配器
            VerticalTabAdapter verticalAdapter = new VerticalTabAdapter(context, itemVerticals, index);
            gridView.setAdapter(verticalAdapter);

            String iconUrl = item.getIconUrl();
            // The logo is requested at the full cached screen width.
            int logoWidth = DisplayUtils.getCachedScreenWidth(context);
            logoView.loadPathWithWidth(iconUrl, logoWidth);
            String remark = item.getRemark();
            // An empty or null remark hides the tag and the see-all label together. Otherwise both
            // are shown and the tag text is the remark.
            if (TextUtils.isEmpty(remark)) {
                tagView.setVisibility(View.GONE);
                seeAllView.setVisibility(View.GONE);
            } else {
                tagView.setVisibility(View.VISIBLE);
                seeAllView.setVisibility(View.VISIBLE);
                tagView.setText(remark);
            }
            topLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tracked label is the one-based row position, so index 0 gives "A1" and
                    // index 2 gives "A3".
                    AnalyticsHelper.trackHomeEvent("今日上新或精选活动", "A" + (index + 1));
                    DisplayUtils.openLink(context, item.getActionType(), item.getActionTitle(), item.getActionValue());
                }
            });
        }
    }

}
