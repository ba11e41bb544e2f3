/*
 * RecyclerView holder for the review and forum-post section of a goods detail screen. It binds
 * everything once, in its constructor: it finds the views, fills the review title, review list and
 * post preview from the GoodsDetail, and then wires clicks. Tapping the post preview opens
 * BbsPostDetailsActivity with the post id and nickname. Tapping the "more" button asks the hosting
 * GoodsDetailsActivity to switch to tab 1, so the context must be that activity.
 */
package com.valvato.wzhouhui.modelCart.adapter.holder;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.widget.GlobalSaleListView;
import com.valvato.wzhouhui.activity.GoodsDetailsActivity;
import com.valvato.wzhouhui.modelCart.adapter.CommentAdapter;
import com.valvato.wzhouhui.modelCart.bean.GoodsDetail;
import com.valvato.wzhouhui.modelCart.bean.GoodsDetailBBS;
import com.valvato.wzhouhui.modelOthers.bean.CommentBean;
import com.valvato.wzhouhui.model.zone.activity.BbsPostDetailsActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class CommentHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private View rootView,commentsLayout;
    private Context context;
    private GoodsDetail goodsDetail;
    private   GlobalSaleListView commentList;
    private  TextView moreButton,commentTitle;
    private View postLayout;
    private TextView postNick,postContent;
    private ImageView postIcon;

    /**
     * findViews must run first because both binding steps use the found views. Content is bound
     * only here, so a recycled holder keeps this goodsDetail's content.
     */
    public CommentHolder(Context context, View v,GoodsDetail goodsDetail) {
        super(v);
        this.rootView=v;
        this.context=context;
        this.goodsDetail=goodsDetail;
        findViews();
        bindContent();
        bindListeners();
    }


    private void bindListeners() {
        postLayout.setOnClickListener(this);
        moreButton.setOnClickListener(this);
    }

    private void findViews() {
        commentList=(GlobalSaleListView) rootView.findViewById(R.id.listcomment);
        moreButton=(TextView) rootView.findViewById(R.id.tv_comment_more);
        commentTitle=(TextView) rootView.findViewById(R.id.tv_comment_title);
        commentsLayout=rootView.findViewById(R.id.layout_comments);
        postIcon=(ImageView) rootView.findViewById(R.id.iv_tiezi_icon);
        postLayout=rootView.findViewById(R.id.layout_tiezi);
        postNick=(TextView) rootView.findViewById(R.id.tv_tiezi_nick);
        postContent=(TextView) rootView.findViewById(R.id.tv_tiezi_content);
    }
    private void bindContent() {
        //评论标题部分
        int  countI=0;
        // The review count arrives as a string. A null or non-numeric value throws, is caught, and
        // leaves 0, which hides the review section.
        try {
            countI = Integer.valueOf(goodsDetail.getReviewCount());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (countI>0){
            // Counts above 99 are capped in both labels, so 150 shows "99+" while 42 shows "42".
            String countS=countI>99?"99+": String.valueOf(countI);
            commentTitle.setText("买家点评（"+countS+"）");
            moreButton.setText("查看更多评论（"+countS+"）");
            commentsLayout.setVisibility(View.VISIBLE);
            // The review list gets an adapter only when review data is present; otherwise the
            // section can be visible with an empty list.
            if (goodsDetail!=null&&goodsDetail.getReviews()!=null){
                ArrayList<CommentBean> comments = goodsDetail.getReviews().getList();
                CommentAdapter adaper = new CommentAdapter(context,1);
                adaper.setComments(comments);
                commentList.setAdapter(adaper);
            }


        }else {
            commentsLayout.setVisibility(View.GONE);
        }
        //bbs部分
        GoodsDetailBBS bbs = goodsDetail.getBbs();
        // The post preview appears only when a post is attached. The avatar is loaded
        // circular-cropped with empty_photo on error; an empty avatar URL skips loading.
        if (bbs != null) {
            postLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(bbs.getHead_img())) {
                Glide.with(context)
                        .load(bbs.getHead_img())
                        .bitmapTransform(new CropCircleTransformation(context))
                        .error(R.drawable.empty_photo)
                        .into(postIcon);
            }
            postNick.setText(bbs.getNickname());
            // The post message is parsed as HTML; a null or empty message gives empty text rather
            // than a parse call.
            postContent.setText(TextUtils.isEmpty(bbs.getMessage()) ? "" : Html.fromHtml(bbs.getMessage()));
        } else {
            postLayout.setVisibility(View.GONE);
        }


    }
    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // Clicks are dispatched by view id. The post layout is visible, and so clickable, only
        // when getBbs returned a post during binding.
        switch (v.getId()) {
            case R.id.layout_tiezi: //查看贴子
                GoodsDetailBBS bbs = goodsDetail.getBbs();
                Intent intent = new Intent();
                intent.putExtra("pid", bbs.getId());
                intent.putExtra("name", bbs.getNickname());
                intent.setClass(context, BbsPostDetailsActivity.class);
                context.startActivity(intent);
                break;
            // The cast requires the context to be a GoodsDetailsActivity; tab index 1 is passed
            // straight to its switchTab.
            case R.id.tv_comment_more:
                ((GoodsDetailsActivity)context).switchTab(1);
                break;

        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
