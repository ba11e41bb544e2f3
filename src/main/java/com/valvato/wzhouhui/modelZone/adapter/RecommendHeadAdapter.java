/*
 * Shows a horizontal strip of recommendation tags, each drawn as an icon from its type's icon URL.
 * setTypes swaps in the list and redraws, and each row binds itself through
 * TypeViewHolder.bindType. Tapping a tag records an analytics event and opens TagPostListActivity
 * with the tag's action title as the "tag" extra.
 */
package com.valvato.wzhouhui.modelZone.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.util.AnalyticsHelper;
import com.valvato.wzhouhui.logic.widget.DraweeView;
import com.valvato.wzhouhui.modelZone.activity.TagPostListActivity;
import com.valvato.wzhouhui.modelZone.bean.RecommendHead;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;

public class RecommendHeadAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<RecommendHead.Type> types;
    private LayoutInflater inflater;
    public RecommendHeadAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setTypes(ArrayList<RecommendHead.Type> types) {
        this.types = types;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TypeViewHolder(inflater.inflate(R.layout.item_zone_recommend_head_horizontal, parent,false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TypeViewHolder typeViewHolder = (TypeViewHolder) holder;
        typeViewHolder.bindType(types.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list, as before the first setTypes, gives no rows.
        return types == null ? 0 : types.size();
    }

    private class TypeViewHolder extends RecyclerView.ViewHolder {
        private DraweeView iconView;
        private TextView titleView;
        public TypeViewHolder(View itemView) {
            super(itemView);
            iconView = (DraweeView) itemView.findViewById(R.id.iv_type);
            titleView = (TextView) itemView.findViewById(R.id.tv_type);
        }

        /**
         * The title text is set and then the view is hidden, so the action title matters only as
         * the extra passed on tap. Empty titles are set to blank text so that recycled rows do not
         * keep an old title.
         */
        public void bindType(final RecommendHead.Type type) {
            iconView.setImage(type.getIconUrl());
            if (!TextUtils.isEmpty(type.getActionTitle())) {
                titleView.setText(type.getActionTitle());
            } else {
                titleView.setText("");
            }
            titleView.setVisibility(View.GONE);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // Logs a fixed category and label pair before opening the tag page.
                    AnalyticsHelper.trackEvent(context, "\u4e94\u6d32\u5708\uff08\u793e\u533a\uff09", "\u63a8\u8350-\u6807\u7b7e\u9875");
                    Intent tagIntent = new Intent(context, TagPostListActivity.class);
                    // NEW_TASK is required because the activity is started from a plain Context.
                    tagIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    tagIntent.putExtra("tag", type.getActionTitle());
                    context.startActivity(tagIntent);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }
    }
}
