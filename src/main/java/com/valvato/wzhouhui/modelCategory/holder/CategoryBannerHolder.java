/*
 * Binds one category to a list row: a banner image plus a row of text tags, one for each category
 * item. Tapping the banner opens ThemeHomeActivity with the category id. Tapping a tag opens its
 * URL in WebViewActivity, or the goods list for the category when the tag has no URL. Each
 * bindData call rebuilds the tags and replaces both click listeners, so a recycled holder acts on
 * the category it last bound.
 */
package com.valvato.wzhouhui.modelCategory.holder;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.util.CommonUtils;
import com.valvato.wzhouhui.logic.widget.DraweeView;
import com.valvato.wzhouhui.logic.widget.taglistview.Tag;
import com.valvato.wzhouhui.logic.widget.taglistview.TagListView;
import com.global.team.library.widget.flowlayout.TagView;
import com.valvato.wzhouhui.model.category.activity.GoodsListActivity;
import com.valvato.wzhouhui.model.category.activity.ThemeHomeActivity;
import com.valvato.wzhouhui.modelCategory.bean.BeanCategory;
import com.valvato.wzhouhui.modelCategory.bean.BeanCategoryItem;
import com.valvato.wzhouhui.activity.WebViewActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.List;

public class CategoryBannerHolder extends RecyclerView.ViewHolder {
    private DraweeView bannerImage;
    private TagListView tagListView;
    private View bannerLayout, rootView;
    private Context context;

    public CategoryBannerHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        this.rootView = itemView;
        bannerLayout = rootView.findViewById(R.id.layout_banner);
        bannerImage = (DraweeView) rootView.findViewById(R.id.iv_banner);
        tagListView = (TagListView) rootView.findViewById(R.id.tagview);
        // The show type and transparent background do not depend on the bound data, so they are
        // set once per holder.
        tagListView.setShowType(3);
        tagListView.setTagViewBackgroundRes(R.drawable.trans_bg);
    }


    /**
     * The category and its item list must be non-null. An empty item list yields an empty tag row.
     */
    public void bindData(final BeanCategory category) {
        String banner = category.getBanner();
        // Passes the banner path together with the cached screen width to the image view's loader.
        bannerImage.loadPathWithWidth(banner, CommonUtils.getCachedScreenWidth(context));
        ArrayList<BeanCategoryItem> beanCategoryItems = category.getBeanCategoryItems();
        List<Tag> tags = new ArrayList<>();
        for (int i = 0; i < beanCategoryItems.size(); i++) {
            BeanCategoryItem beanCategoryItem = beanCategoryItems.get(i);
            Tag tag = new Tag();
            // The tag id is the item's index, so ids run from 0 to size-1 in list order.
            tag.setId(i);
            // Only the exact string "1" marks a tag as highlighted. Null or any other value gives
            // the black text color.
            boolean is_red = "1".equals(beanCategoryItem.getTag_hightlight());
            tag.setColor(is_red ? R.color.text_color_red_yellow : R.color.txt_black);
            tag.setChecked(false);
            tag.setTextSize(14f);
            tag.setTitle(beanCategoryItem.getTitle());
            // The item's URL is stored in the tag's own tag field and read back by the click
            // listener below.
            tag.setTag(beanCategoryItem.getTag_url());
            tag.setBackgroundResId(R.drawable.trans_bg);
            tags.add(tag);
        }
        tagListView.setTags(tags);
        bannerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                Intent intent = new Intent(context, ThemeHomeActivity.class);
                intent.putExtra("zhutiguanID", category.getCat_id());
                context.startActivity(intent);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        tagListView.setOnTagClickListener(new TagListView.OnTagClickListener() {
            @Override
            public void onTagClick(TagView tagView, Tag tag) {
                String tagURL = tag.getTag();
                String tagTitle = tag.getTitle();
                // A null or empty URL falls back to GoodsListActivity.launch. That call passes the
                // tag title in two argument positions along with the category id captured from
                // this bind.
                if (!TextUtils.isEmpty(tagURL)) {
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("title", tagTitle);
                    intent.putExtra("url", tagURL);
                    context.startActivity(intent);
                } else {
                    GoodsListActivity.launch(context, tagTitle, null, null, tagTitle, null, category.getCat_id());
                }

            }
        });
    }
}
