/*
 * Renders a post's text and its tag list, and opens the posts for a tag when that tag is tapped.
 * The post is fixed at construction. bindData reads its message and tags, builds one styled Tag
 * per tag string and hands the list to the TagListView.
 */
package com.valvato.wzhouhui.modelZone.adapter.holder;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.util.AnalyticsHelper;
import com.valvato.wzhouhui.logic.widget.taglistview.Tag;
import com.valvato.wzhouhui.logic.widget.taglistview.TagListView;
import com.global.team.library.widget.flowlayout.TagView;
import com.valvato.wzhouhui.modelZone.activity.TagPostListActivity;
import com.valvato.wzhouhui.modelZone.bean.BbsPostData;

import java.util.ArrayList;
import java.util.List;

public class PostDescTagsHolder extends RecyclerView.ViewHolder {
    private View itemView;
    private TextView descView;
    private TagListView tagsView;
    private BbsPostData post;
    private Context context;

    public PostDescTagsHolder(Context context, View itemView, BbsPostData post) {
        super(itemView);
        this.itemView = itemView;
        this.context = context;
        this.post = post;
        initViews();
    }

    private void initViews() {
        descView = (TextView) itemView.findViewById(R.id.item_post_des);
        tagsView = (TagListView) itemView.findViewById(R.id.item_post_tags);
    }

    public void bindData() {

        // The message is parsed as HTML, so markup in it is rendered; an empty or null message
        // shows an empty string.
        descView.setText(TextUtils.isEmpty(post.detail.message) ? "" : Html.fromHtml(post.detail.message));
        List<Tag> tagList = new ArrayList<>();
        // With no tags, or a null list, the tag view is hidden and no click listener is set.
        if (post.detail.tags != null && post.detail.tags.size() > 0) {
            for (int i = 0; i < post.detail.tags.size(); i++) {
                Tag tag = new Tag();
                tag.setTitle(post.detail.tags.get(i));
                tag.setColor(R.color.colorAccent);
                // Only the first tag carries the leading icon; every tag shares the accent color,
                // text size 14 and the transparent background.
                if (i == 0) {
                    tag.setLeftDrawable(context.getResources().getDrawable(R.drawable.baoping_icon));
                }
                tag.setTextSize(14);
                tag.setBackgroundResId(R.drawable.trans_bg);
                tagList.add(tag);
            }
            tagsView.setTags(tagList);
            if (tagList.size() > 0) {
                tagsView.setVisibility(View.VISIBLE);
            } else {
                tagsView.setVisibility(View.GONE);
            }
            // A tap logs an analytics event, then opens the tag's post list with the tapped tag's
            // title under the "tag" extra; FLAG_ACTIVITY_NEW_TASK lets this start from a
            // non-Activity context.
            tagsView.setOnTagClickListener(new TagListView.OnTagClickListener() {
                @Override
                public void onTagClick(TagView tagView, Tag tag) {
                    AnalyticsHelper.trackEvent(context, "五洲圈（社区）", "标签页");
                    Intent intent = new Intent(context, TagPostListActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("tag", tag.getTitle());
                    context.startActivity(intent);
                }
            });

        } else {
            tagsView.setVisibility(View.GONE);
        }

    }
}
