/*
 * Feeds the image rows of a BeanHeadPrograme2 programme to an AdapterView. getView inflates a row
 * or reuses one, keeping a ProgrammeTabViewHolder in its tag. The holder loads the item image at
 * the cached screen width and sets a row click that logs an analytics event and opens the item's
 * action link through DisplayUtils.openLink.
 */
package com.valvato.wzhouhui.modelHome.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.util.AnalyticsHelper;
import com.valvato.wzhouhui.logic.util.DisplayUtils;
import com.valvato.wzhouhui.logic.widget.DraweeView;
import com.valvato.wzhouhui.modelHome.bean.BeanHeadPrograme2;

/**
 * 首页中置码位 - listview的适配器
 */
public class ProgrammeTabAdapter extends BaseAdapter {

    private Context context;
    private BeanHeadPrograme2 programme;
    private LayoutInflater inflater;

    public ProgrammeTabAdapter(Context context, BeanHeadPrograme2 data) {
        super();
        this.context = context;
        this.programme = data;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null programme or a null item list gives 0 rows, so getProgrammeItem, which has no
        // guard, is never reached in that case.
        return null != programme && null != programme.getItems() ? programme.getItems().size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getProgrammeItem(position);
    }

    public BeanHeadPrograme2.Item getProgrammeItem(int index) {
        return programme.getItems().get(index);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions and are not stable across data changes.
        return position;
    }

    @Override
    public View getView(final int index, View convertView, ViewGroup parent) {
        ProgrammeTabViewHolder holder;
        // Only the image view is looked up, once per inflated row; recycled rows reuse it from the
        // tag.
        if (null == convertView) {
            holder = new ProgrammeTabViewHolder();
            convertView = inflater.inflate(R.layout.item_home_tab_programe2_listview, parent, false);
            holder.iconView = (DraweeView) convertView.findViewById(R.id.iv_icon);
            convertView.setTag(holder);
        } else {
            holder = (ProgrammeTabViewHolder) convertView.getTag();
        }

        //绑定数据
        holder.bind(convertView, getProgrammeItem(index), index);

        return convertView;
    }


    private class ProgrammeTabViewHolder {
        private DraweeView iconView;

        private void bind(View rootView, final BeanHeadPrograme2.Item item, final int index) {
            String iconUrl = item.getIconUrl();
            int screenWidth = DisplayUtils.getCachedScreenWidth(context);
            iconView.loadPathWithWidth(iconUrl, screenWidth);
            // The click listener is replaced on each bind, so a recycled row opens the link of the
            // item it now shows, not the previous one.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The label is one-based, so index 0 logs "A1". It uses the same event name as
                    // the section rows of HeadProgrammeAdapter.
                    AnalyticsHelper.trackHomeEvent("今日上新或精选活动", "A" + (index + 1));
                    DisplayUtils.openLink(context, item.getActionType(), item.getActionTitle(), item.getActionValue());
                }
            });
        }
    }

}
