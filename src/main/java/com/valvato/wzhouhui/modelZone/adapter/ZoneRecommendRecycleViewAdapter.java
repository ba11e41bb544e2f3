/*
 * Binds a feed of recommendation posts to a RecyclerView and adds one footer row after the posts
 * that can show a loading indicator. Callers fill the list through setData, appendData and
 * clearData, and report paging progress through setLoadState. Every one of these except clearData
 * calls notifyDataSetChanged. For each post row, onBindViewHolder fills in the author, the HTML
 * content, tags, liker avatars, up to three comments and the main image. It also wires click
 * handlers that either open another screen with an Intent or pass like, follow, unfollow, cancel
 * and share-reward work to the RecommendActionListener set through setActionListener. Comment,
 * follow, share and like taps send a logged-out user to the login screen instead, and every path
 * that reaches the listener first checks the network and shows a toast when it is down.
 */
package com.valvato.wzhouhui.modelZone.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.valvato.wzhouhui.AppContext;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.MyTextRequestParams;
import com.valvato.wzhouhui.logic.TagLabelHelper;
import com.valvato.wzhouhui.logic.ApiConstants;
import com.valvato.wzhouhui.logic.util.AppUtils;
import com.valvato.wzhouhui.logic.util.JsonUtils;
import com.valvato.wzhouhui.logic.util.ShareHelper;
import com.valvato.wzhouhui.logic.widget.MDraweeView;
import com.valvato.wzhouhui.logic.widget.taglistview.Tag;
import com.valvato.wzhouhui.logic.widget.taglistview.TagListView;
import com.global.team.library.widget.flowlayout.TagView;
import com.valvato.wzhouhui.activity.GoodsDetailsActivity;
import com.valvato.wzhouhui.modelPersonal.LoginManager;
import com.valvato.wzhouhui.activity.LoginActivity;
import com.valvato.wzhouhui.modelPersonal.PersonZoneCenterActivity;
import com.valvato.wzhouhui.modelZone.activity.RecommentRecycleActivity;
import com.valvato.wzhouhui.modelZone.activity.TagPostListActivity;
import com.valvato.wzhouhui.model.zone.activity.FollowersActivity;
import com.valvato.wzhouhui.modelZone.binder.CommentBinder;
import com.valvato.wzhouhui.modelZone.bean.CommendPerson;
import com.valvato.wzhouhui.modelZone.bean.RecommendData;
import com.valvato.wzhouhui.modelZone.bean.ShareZoneBean;
import com.valvato.wzhouhui.support.network.StringUtils;
import com.valvato.wzhouhui.modelZone.customview.icon.LikeButton;
import com.valvato.wzhouhui.modelZone.customview.icon.LikeButtonListener;
import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class ZoneRecommendRecycleViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for inflating, for resources and for starting activities. The share handler casts it to
     * Activity, so it must be an Activity wherever sharing is reachable.
     */
    private Context context;
    private int selectedPosition = -1;
    private RecommendActionListener listener;
    private boolean isExpanded = false;

    private boolean isRefreshing = false;

    /**
     * The posts shown, in order. setData replaces this reference with the caller's own list rather
     * than a copy, so appendData and clearData then change the caller's list in place.
     */
    private ArrayList<RecommendData> recommendList = new ArrayList<>();

    /**
     * Remembers, per adapter position, whether a post's text was expanded. It is handed to
     * ExpandableTextView on every bind so the state survives view recycling.
     */
    private SparseBooleanArray expandedStates = new SparseBooleanArray();

    /**
     * Paging state for the footer. While it is null and posts exist, binding leaves the footer's
     * visibility as the recycled view had it.
     */
    private LOAD_STATE loadState;

    /**
     * Stores the state and redraws every row so the footer binds again with it.
     */
    public void setLoadState(LOAD_STATE loadState) {
        this.loadState = loadState;
        notifyDataSetChanged();
    }

    /**
     * Takes the given list itself and redraws. The list must not be null, because getItemCount
     * calls size() on it without a check.
     */
    public void setData(ArrayList<RecommendData> datas) {
        recommendList = datas;
        notifyDataSetChanged();

    }

    /**
     * Adds the new posts after the current ones and redraws every row, not only the inserted
     * range.
     */
    public void appendData(ArrayList<RecommendData> datas) {
        recommendList.addAll(datas);
        notifyDataSetChanged();
    }

    /**
     * Empties the list in place without notifying, so the rows on screen change only at the next
     * call that notifies.
     */
    public void clearData() {
        if (recommendList != null) {
            recommendList.clear();
        }
    }


    /**
     * Returns the live list, not a copy. Changes made through it reach the adapter without any
     * notification.
     */
    public ArrayList<RecommendData> getData() {
        return recommendList;
    }

    /**
     * Type 1 is a post row and type 2 is the footer. The footer sits at the position equal to the
     * list size, which is the extra row getItemCount adds. Example: three posts give positions 0
     * to 2 as type 1 and position 3 as type 2; an empty list makes position 0 the footer.
     */
    @Override
    public int getItemViewType(int position) {
        return recommendList == null || recommendList.size() <= 0 || position == recommendList.size() ? 2 : 1;
    }

    /**
     * Footer row. The whole inflated view is treated as the loading indicator whose visibility the
     * bind toggles.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {
        View loadingView;

        public FooterViewHolder(View itemView) {
            super(itemView);
            loadingView = itemView;
        }
    }

    /**
     * Post row. The constructor looks up every child view once, so binds never repeat
     * findViewById.
     */
    class RecommendViewHolder extends RecyclerView.ViewHolder {

        /**
         * Horizontal strip of liker avatars. It gets a new layout manager and adapter on every
         * bind.
         */
        RecyclerView avatarList;

        /**
         * Main post image. It shows the post's image or a placeholder colour, and it opens goods
         * details only when the post has a goods name.
         */
        MDraweeView bigImage;

        LikeButton likeButton;

        ImageView avatarView;

        TextView nameText;

        TextView followText;

        ExpandableTextView contentText;

        View commentButton;

        View shareButton;

        TextView timeText;

        TextView followingText;

        /**
         * Shown, together with cancelDivider, only on posts written by the current user.
         */
        View cancelButton;

        View cancelDivider;

        /**
         * Container for up to three comment rows; it is hidden when the post has no comments.
         */
        View commentZone;

        View commentOneLayout;

        View commentTwoLayout;

        View commentThreeLayout;

        TextView allCommentText;

        TextView commentOneText;

        TextView commentTwoText;

        TextView commentThreeText;

        /**
         * Tag chips. Tapping one opens the post list for that tag.
         */
        TagListView tagList;

        View itemLayout;

        RelativeLayout imageBigPicLayout;

        TextView labelText;

        /**
         * Goods label, shown only when the post has a goods name.
         */
        View labelLayout;

        View labelIcon;

        View labelIconRed;

        public RecommendViewHolder(View itemView) {
            super(itemView);
            avatarList = (RecyclerView) itemView.findViewById(R.id.icon_recycle);
            bigImage = (MDraweeView) itemView.findViewById(R.id.big_image);
            likeButton = (LikeButton) itemView.findViewById(R.id.like_button);
            avatarView = (ImageView) itemView.findViewById(R.id.person_icon);
            nameText = (TextView) itemView.findViewById(R.id.person_name);
            followText = (TextView) itemView.findViewById(R.id.follow_text);
            contentText = (ExpandableTextView) itemView.findViewById(R.id.expand_text_view);
            commentButton = itemView.findViewById(R.id.comment_textview);
            shareButton = itemView.findViewById(R.id.share_textview);
            timeText = (TextView) itemView.findViewById(R.id.time);
            followingText = (TextView) itemView.findViewById(R.id.following_text);
            cancelButton = itemView.findViewById(R.id.cancel_textview);
            cancelDivider = itemView.findViewById(R.id.cancle_divider);
            commentZone = itemView.findViewById(R.id.comment_zone);
            commentOneLayout = itemView.findViewById(R.id.layout_comment_one);
            commentTwoLayout = itemView.findViewById(R.id.layout_comment_two);
            commentThreeLayout = itemView.findViewById(R.id.layout_comment_three);
            allCommentText = (TextView) itemView.findViewById(R.id.all_comment_text);
            commentOneText = (TextView) itemView.findViewById(R.id.onelayout_comment);
            commentTwoText = (TextView) itemView.findViewById(R.id.twolayout_comment);
            commentThreeText = (TextView) itemView.findViewById(R.id.threelayout_comment);
            tagList = (TagListView) itemView.findViewById(R.id.baoping_listview);
            itemLayout = itemView.findViewById(R.id.recycle_layout);
            imageBigPicLayout = (RelativeLayout) itemView.findViewById(R.id.image_bigpic_layout);
            labelText = (TextView) itemView.findViewById(R.id.label_text_right);
            labelLayout = itemView.findViewById(R.id.label_layout);
            labelIcon = itemView.findViewById(R.id.label_icon);
            labelIconRed = itemView.findViewById(R.id.label_icon_red);
        }
    }

    /**
     * Keeps the context for inflating views and starting activities. The list starts empty, so the
     * first layout shows only the footer until setData or appendData.
     */
    public ZoneRecommendRecycleViewAdapter(Context context) {
        this.context = context;
    }

    /**
     * Creates a footer holder for type 2 and a post holder otherwise. For a post row it sizes two
     * areas from the screen width before the holder captures the views. The like-avatar strip gets
     * a height of one eighth of the screen width minus 20dp, and the big-image area gets a height
     * equal to the screen width. Example: on a 1080px screen where 20dp is 60px, the strip height
     * is (1080 - 60) / 8 = 127px, since integer division drops the .5.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == 2) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.recycle_root_view, parent, false);
            holder = new FooterViewHolder(itemView);
        } else {
            View recommendView = LayoutInflater.from(context).inflate(R.layout.recommend_recycle_item, parent, false);
            RelativeLayout iconRecycle = (RelativeLayout) recommendView.findViewById(R.id.recycle_layout);
            RelativeLayout bigPicLayout = (RelativeLayout) recommendView.findViewById(R.id.image_bigpic_layout);
            ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (AppContext.getApp().getScreenWidth() - AppUtils.dpToPx(context, 20.0F)) / 8);
            iconRecycle.setLayoutParams(layoutParams);
            ViewGroup.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    AppContext.getApp().getScreenWidth());
            bigPicLayout.setLayoutParams(layoutParams1);
            holder = new RecommendViewHolder(recommendView);
        }
        return holder;
    }

    /**
     * Fills either a post row or the footer. The click listeners created here capture position as
     * final, so the action listener always receives the position this row had when it was bound.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof RecommendViewHolder) {

            final RecommendViewHolder recommendHolder = (RecommendViewHolder) holder;
            final RecommendData recommendData = recommendList.get(position);
            // A fresh horizontal layout manager and avatar adapter are made on every bind, so a
            // recycled row never shows the previous post's likers.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recommendHolder.avatarList.setLayoutManager(linearLayoutManager);
            final LikeAvatarAdapter avatarAdapter = new LikeAvatarAdapter(context);

            recommendHolder.avatarList.setAdapter(avatarAdapter);

            // Tapping any liker avatar opens the follower screen with the post's whole likes list
            // and its post id, not just the tapped person.
            avatarAdapter.setOnItemClickListener(new LikeAvatarAdapter.OnAvatarClickListener() {
                @Override
                public void onAvatarClick(View view) {

                    Intent i = new Intent(context, FollowersActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra("zonePersons", recommendData.getLikes());   //点个赞的人
                    i.putExtra("pid", (Serializable) recommendData.getPid());
                    context.startActivity(i);
                }
            });

            //放点赞头像的RecycleView
            if (recommendData.getLikes() != null) {
                // The strip is hidden both when likes is null and when it is empty, so the avatar
                // adapter only ever receives a non-empty list.
                if (recommendData.getLikes().size() <= 0) {
                    recommendHolder.itemLayout.setVisibility(View.GONE);
                } else {
                    recommendHolder.itemLayout.setVisibility(View.VISIBLE);
                    avatarAdapter.setPersons(recommendData.getLikes());
                }
            } else {
                recommendHolder.itemLayout.setVisibility(View.GONE);
            }
            //商品名不为空时显示标签
            if (!StringUtils.isEmpty(recommendData.getGoods_name())) {
                // With a goods name present, both the label and the big image open the goods
                // detail screen for this post's goods id.
                recommendHolder.labelLayout.setVisibility(View.VISIBLE);
                recommendHolder.labelText.setText(recommendData.getGoods_name());
                //加标签的默认式样
                TagLabelHelper.applyLabelStyle(recommendHolder.labelIcon);
                //点击标签进入商品详情
                recommendHolder.labelLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The enter and exit calls bracket the handler for the click-tracing
                        // library, so code added to a handler belongs between them.
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        Intent i = new Intent(context, GoodsDetailsActivity.class);
                        // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the context is
                        // not an Activity.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.putExtra("goodsId", recommendData.getGoods_id());
                        context.startActivity(i);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
                //大图进入商品详情
                recommendHolder.bigImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        Intent i = new Intent(context, GoodsDetailsActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.putExtra("goodsId", recommendData.getGoods_id());
                        context.startActivity(i);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            } else {
                // The image's listener is cleared because a recycled row could still carry a goods
                // listener bound for an earlier post.
                recommendHolder.labelLayout.setVisibility(View.GONE);
                recommendHolder.bigImage.setOnClickListener(null);
            }
            //标签
            List<Tag> tags = new ArrayList<>();
            // getTags is used without a null check, so it must return a list, though the list may
            // be empty. Each title becomes a Tag with the theme colour, text size 14 and a
            // transparent background, and only the first tag gets the icon drawable. Example: two
            // titles give two chips, with the icon only on the first.
            ArrayList<String> tagList = recommendData.getTags();
            for (int tagIndex = 0; tagIndex < tagList.size(); tagIndex++) {
                Tag tag = new Tag();
                tag.setTitle(tagList.get(tagIndex));
                tag.setColor(R.color.wuzhouhui_theme_color);
                if (tagIndex == 0) {
                    tag.setDrawable(context.getResources().getDrawable(R.drawable.baoping_icon));// 爆
                }
                tag.setTextSize(14.0F);
                tag.setBackgroundResId(R.drawable.trans_bg);
                tags.add(tag);
            }
            recommendHolder.tagList.setTags(tags);
            // The tag list is hidden when the post has no tags.
            if (tags.size() > 0) {
                recommendHolder.tagList.setVisibility(View.VISIBLE);
            } else {
                recommendHolder.tagList.setVisibility(View.GONE);
            }
            // Tapping a tag opens the post list filtered by that tag's title.
            recommendHolder.tagList.setOnTagClickListener(new TagListView.OnTagClickListener() {
                @Override
                public void onTagClick(TagView tagView, Tag tag) {
                    //进入对应标签的列表
                    Intent i = new Intent(context, TagPostListActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra("tag", tag.getTitle());
                    context.startActivity(i);
                }
            });
            //内容html
            recommendHolder.contentText.setLetterSpacing(1.0F);
            // The message is HTML, so it is rendered through Html.fromHtml. expandedStates and
            // position let the text view restore whether this post was last left expanded.
            recommendHolder.contentText.setText(Html.fromHtml(recommendData.getMessage()), expandedStates, position);
            recommendHolder.nameText.setText(Html.fromHtml(recommendData.getNickname()));
            // Only the exact string "1" counts as liked; null or any other value shows the button
            // unliked, and "1".equals does not throw on null.
            recommendHolder.likeButton.setLiked("1".equals(recommendData.getIslike()) ? true : false);
            recommendHolder.timeText.setText(recommendData.getDateline());

            //是否关注
            if (recommendData.getUid().equals(String.valueOf(AppUtils.getUserId(context)))) {
                //自己，不显示关注状态和关注按钮
                recommendHolder.followingText.setVisibility(View.GONE);
                // The author's uid is compared with the current user's id as a string. getUid and
                // getFollowed are called without null checks, so both must be set on every post.
                // For the user's own post, the follow controls are hidden and the time and cancel
                // button with its divider are shown.
                recommendHolder.followText.setVisibility(View.GONE);
                recommendHolder.timeText.setVisibility(View.VISIBLE);
                recommendHolder.cancelDivider.setVisibility(View.VISIBLE);
                recommendHolder.cancelButton.setVisibility(View.VISIBLE);
            } else if (recommendData.getFollowed().equals("0")) {
                //未关注；
                recommendHolder.followingText.setVisibility(View.GONE);
                // A followed value of "0" means not followed, so only the follow button shows.
                // Time and cancel are hidden on other people's posts.
                recommendHolder.followText.setVisibility(View.VISIBLE);
                recommendHolder.timeText.setVisibility(View.GONE);
                recommendHolder.cancelButton.setVisibility(View.GONE);
                recommendHolder.cancelDivider.setVisibility(View.GONE);
            } else {
                //已关注；
                recommendHolder.followText.setVisibility(View.GONE);
                // Any followed value other than "0" counts as following, and the following text
                // then serves as the unfollow control.
                recommendHolder.followingText.setVisibility(View.VISIBLE);
                recommendHolder.timeText.setVisibility(View.GONE);
                recommendHolder.cancelButton.setVisibility(View.GONE);
                recommendHolder.cancelDivider.setVisibility(View.GONE);
            }
            //评论展示
            final ArrayList<CommendPerson> comments = recommendData.getComments();
            //评论一条显示一条，多于三条都显示3条，且进入评论详情；

            if (comments != null && comments.size() > 0) {
                // The link shows getCommentsNum, not the size of this comment list, so the count
                // can differ from the rows shown below.
                recommendHolder.allCommentText.setVisibility(View.VISIBLE);
                recommendHolder.allCommentText.setText("查看全部" + recommendData.getCommentsNum() + "条评论");
                recommendHolder.allCommentText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        // A logged-out user goes to login. Otherwise the comment screen opens with
                        // the post id and the whole post object; putExtra on an object requires it
                        // to be Serializable or Parcelable.
                        if (!LoginManager.getInstance().isLogin()) {

                            Intent intent = new Intent(context, LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);

                        } else {
                            Intent intent = new Intent(context, RecommentRecycleActivity.class);
                            intent.putExtra("pid", recommendData.getPid());   //当前评论的pid
                            intent.putExtra("recommendData", recommendData); //当前评论
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
                // Shows one row per comment, up to three. Rows beyond the count are set GONE each
                // time, so a recycled row hides rows left over from a post with more comments.
                // Example: two comments show rows one and two and hide row three.
                switch (comments.size()) {
                    case 0:
                        recommendHolder.commentZone.setVisibility(View.GONE);
                        break;

                    case 1:
                        recommendHolder.commentZone.setVisibility(View.VISIBLE);
                        recommendHolder.commentTwoLayout.setVisibility(View.GONE);
                        recommendHolder.commentThreeLayout.setVisibility(View.GONE);
                        recommendHolder.commentOneLayout.setVisibility(View.VISIBLE);
                        recommendHolder.commentOneText.setVisibility(View.VISIBLE);
                        CommentBinder.bindComment(recommendHolder.commentOneText, comments.get(0), context, recommendData);
                        break;

                    case 2:
                        recommendHolder.commentZone.setVisibility(View.VISIBLE);
                        recommendHolder.commentTwoLayout.setVisibility(View.VISIBLE);
                        recommendHolder.commentThreeLayout.setVisibility(View.GONE);
                        recommendHolder.commentOneLayout.setVisibility(View.VISIBLE);
                        recommendHolder.commentOneText.setVisibility(View.VISIBLE);
                        recommendHolder.commentTwoText.setVisibility(View.VISIBLE);
                        CommentBinder.bindComment(recommendHolder.commentOneText, comments.get(0), context, recommendData);
                        CommentBinder.bindComment(recommendHolder.commentTwoText, comments.get(1), context, recommendData);
                        break;

                    case 3:
                        recommendHolder.commentZone.setVisibility(View.VISIBLE);
                        recommendHolder.commentTwoLayout.setVisibility(View.VISIBLE);
                        recommendHolder.commentThreeLayout.setVisibility(View.VISIBLE);
                        recommendHolder.commentOneLayout.setVisibility(View.VISIBLE);
                        recommendHolder.commentOneText.setVisibility(View.VISIBLE);
                        recommendHolder.commentTwoText.setVisibility(View.VISIBLE);
                        recommendHolder.commentThreeText.setVisibility(View.VISIBLE);
                        CommentBinder.bindComment(recommendHolder.commentOneText, comments.get(0), context, recommendData);
                        CommentBinder.bindComment(recommendHolder.commentTwoText, comments.get(1), context, recommendData);
                        CommentBinder.bindComment(recommendHolder.commentThreeText, comments.get(2), context, recommendData);
                        break;


                    // More than three comments are handled like exactly three. Example: five
                    // comments show the first three, and the rest are reached only through the
                    // full comment screen.
                    default:
                        recommendHolder.commentZone.setVisibility(View.VISIBLE);
                        recommendHolder.commentTwoLayout.setVisibility(View.VISIBLE);
                        recommendHolder.commentThreeLayout.setVisibility(View.VISIBLE);
                        recommendHolder.commentOneLayout.setVisibility(View.VISIBLE);
                        recommendHolder.commentOneText.setVisibility(View.VISIBLE);
                        recommendHolder.commentTwoText.setVisibility(View.VISIBLE);
                        recommendHolder.commentThreeText.setVisibility(View.VISIBLE);
                        CommentBinder.bindComment(recommendHolder.commentOneText, comments.get(0), context, recommendData);
                        CommentBinder.bindComment(recommendHolder.commentTwoText, comments.get(1), context, recommendData);
                        CommentBinder.bindComment(recommendHolder.commentThreeText, comments.get(2), context, recommendData);
                        break;
                }
            } else {
                // With no comments, both the view-all link and the comment zone are hidden.
                recommendHolder.allCommentText.setVisibility(View.GONE);
                recommendHolder.commentZone.setVisibility(View.GONE);
            }
            // Each comment row's listener reads its comment from the list at tap time, by index 0,
            // 1 or 2. When logged in, it opens the comment screen with that comment author's name
            // and id plus the post id and the post.
            recommendHolder.commentOneText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    if (LoginManager.getInstance().isLogin()) {
                        Intent intent = new Intent(context, RecommentRecycleActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("pid", recommendData.getPid());
                        intent.putExtra("name", comments.get(0).getAuthor());
                        intent.putExtra("id", comments.get(0).getAuthorid());
                        intent.putExtra("recommendData", recommendData);
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            recommendHolder.commentTwoText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    if (LoginManager.getInstance().isLogin()) {
                        Intent intent = new Intent(context, RecommentRecycleActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("pid", recommendData.getPid());
                        intent.putExtra("name", comments.get(1).getAuthor());
                        intent.putExtra("id", comments.get(1).getAuthorid());
                        intent.putExtra("recommendData", recommendData);
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            recommendHolder.commentThreeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    if (LoginManager.getInstance().isLogin()) {
                        Intent intent = new Intent(context, RecommentRecycleActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("pid", recommendData.getPid());
                        intent.putExtra("name", comments.get(2).getAuthor());
                        intent.putExtra("id", comments.get(2).getAuthorid());
                        intent.putExtra("recommendData", recommendData);
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            // The cancel button checks only the network, not login, and passes the row position
            // and post id to the listener. The listener must have been set through
            // setActionListener, because it is called here and in the other action handlers
            // without a null check.
            recommendHolder.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    if (!AppUtils.isNetworkAvailable(context)) {
                        Toast.makeText(context, "网络已断开!", Toast.LENGTH_SHORT).show();
                    } else {
                        listener.onCancelFollowClick(position, recommendData.getPid());
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            // The following text asks the listener to unfollow, after the login and network
            // checks.
            recommendHolder.followingText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    if (LoginManager.getInstance().isLogin()) {
                        if (!AppUtils.isNetworkAvailable(context)) {
                            Toast.makeText(context, "网络已断开!", Toast.LENGTH_SHORT).show();
                        } else {
                            listener.onUnfollowClick(position);
                        }
                    } else {

                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);

                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            // The follow text asks the listener to follow, after the same checks as unfollow.
            recommendHolder.followText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    if (LoginManager.getInstance().isLogin()) {
                        if (!AppUtils.isNetworkAvailable(context)) {
                            Toast.makeText(context, "网络已断开!", Toast.LENGTH_SHORT).show();
                        } else {
                            listener.onFollowClick(position);
                        }
                    } else {

                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);

                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });


            // The avatar is loaded by Glide, cropped to a circle, with the default icon on error.
            // An empty URL sets the default icon directly, which also replaces whatever image a
            // recycled view still held.
            if (!StringUtils.isEmpty(recommendData.getAvatar())) {

                Glide.with(context)
                        .load(recommendData.getAvatar())
                        .bitmapTransform(new CropCircleTransformation(context))
                        .error(R.drawable.account_defaulticon)
                        .into(recommendHolder.avatarView);
            } else {
                recommendHolder.avatarView.setImageResource(R.drawable.account_defaulticon);
            }

            // Tapping the avatar opens the author's personal page, passing the uid as fid along
            // with the nickname.
            recommendHolder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    Intent intent = new Intent(context, PersonZoneCenterActivity.class);
                    intent.putExtra("fid", recommendData.getUid());
                    intent.putExtra("name", recommendData.getNickname());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            // Placeholder colours for posts that have no image.
            int randomBgArray[] = {
                    R.color.random_color_one,
                    R.color.random_color_two,
                    R.color.random_color_three,
                    R.color.random_color_four,
                    R.color.random_color_five,
                    R.color.random_color_six,
                    R.color.random_color_seven
            };

            // nextInt(5) returns 0 to 4, so only the first five of the seven colours can be
            // chosen. A new pick is made on every bind, so an image-less post can change colour
            // when it is rebound.
            int index = new Random().nextInt(5);

            if (StringUtils.isEmpty(recommendData.getImage())) {
                recommendHolder.bigImage.setImage(Uri.parse("res://" + context.getPackageName() + "/" + randomBgArray[index]));
            } else {
                recommendHolder.bigImage.loadImage(recommendData.getImage(), AppUtils.getScreenWidth(context));
            }

            // The comment button behaves like the view-all link: it checks login, then opens the
            // comment screen with the post id and the post.
            recommendHolder.commentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    if (LoginManager.getInstance().isLogin()) {
                        Intent intent = new Intent(context, RecommentRecycleActivity.class);
                        intent.putExtra("pid", recommendData.getPid());
                        intent.putExtra("recommendData", recommendData);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            // Sharing requires login, and nothing happens when ShareZoneBean has no instance.
            recommendHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    if (!LoginManager.getInstance().isLogin()) {

                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } else {

                        // The link is SHARE_ZONE_URL followed directly by the user id, then
                        // "&pid=" and the post id, so the constant has to end just where the
                        // user-id value goes.
                        String infos = ApiConstants.SHARE_ZONE_URL + AppUtils.getUserId(context) + "&pid=" + recommendData.getPid();
                        ShareZoneBean mZoneBean = ShareZoneBean.getInstance();

                        if (mZoneBean != null) {
                            String title = recommendData.getNickname() + "的分享";
                            String description = recommendData.getMessage();

                            // The title is the nickname plus a suffix, and the description is the
                            // raw message string without HTML rendering. The image, link, and
                            // ShareZoneBean's amount and text are also passed.
                            ShareHelper.share((Activity) context, title, description, recommendData.getImage(), infos, mZoneBean.getAmount(), mZoneBean.getText(), new UMShareListener() {
                                @Override
                                public void onResult(SHARE_MEDIA share_media) {
                                    //分享成功回调给服务器

                                    if (LoginManager.getInstance().isLogin()) {

                                        // Only after a successful share, and only if the user is
                                        // still logged in and online, a request is built with cmd
                                        // post.shareCoupon and data holding the JSON of uid,
                                        // app_type "1" and pid. It is handed to the listener
                                        // together with POST_URL for sending. A failed or
                                        // cancelled share does nothing.
                                        MyTextRequestParams params = new MyTextRequestParams();
                                        params.put("cmd", "post.shareCoupon");

                                        HashMap<String, Object> map = new HashMap<>();
                                        map.put("uid", AppUtils.getUserId(context));
                                        map.put("app_type", "1");
                                        map.put("pid", recommendData.getPid());
                                        String data = JsonUtils.toJson(map);
                                        params.put("data", data);
                                        if (!AppUtils.isNetworkAvailable(context)) {
                                            Toast.makeText(context, "网络已断开!", Toast.LENGTH_SHORT).show();
                                        } else {
                                            listener.onShareRequest(ApiConstants.POST_URL, params, recommendData.getPid());
                                        }

                                    }

                                }

                                @Override
                                public void onError(SHARE_MEDIA share_media, Throwable throwable) {

                                }

                                @Override
                                public void onCancel(SHARE_MEDIA share_media) {

                                }
                            });
                        }

                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });


            // Like and unlike both require login and the network. When either is missing, the
            // button is set back to its state before the tap, so the icon keeps matching the post:
            // unliked after a blocked like, liked after a blocked unlike. Otherwise the listener
            // gets type 0 for like or 1 for unlike, plus the row position, this row's avatar
            // adapter and the avatar list, so it can update the likers strip.
            recommendHolder.likeButton.setOnLikeListener(new LikeButtonListener() {
                @Override
                public void onLike(LikeButton likeButton) {

                    if (!LoginManager.getInstance().isLogin()) {

                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        recommendHolder.likeButton.setLiked(false);

                    } else {

                        if (!AppUtils.isNetworkAvailable(context)) {
                            Toast.makeText(context, "网络已断开!", Toast.LENGTH_SHORT).show();
                            recommendHolder.likeButton.setLiked(false);

                        } else {
                            listener.onLikeChanged(0, position, avatarAdapter, recommendHolder.avatarList);
                        }
                    }
                }

                @Override
                public void onUnlike(LikeButton likeButton) {
                    if (LoginManager.getInstance().isLogin()) {
                        if (!AppUtils.isNetworkAvailable(context)) {
                            Toast.makeText(context, "网络已断开!", Toast.LENGTH_SHORT).show();
                            recommendHolder.likeButton.setLiked(true);

                        } else {
                            listener.onLikeChanged(1, position, avatarAdapter, recommendHolder.avatarList);
                        }
                    } else {
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        recommendHolder.likeButton.setLiked(true);
                    }
                }
            });


        } else if (holder instanceof FooterViewHolder) {
            // The footer is hidden when the list has no posts. Otherwise it shows only while
            // LOADING and is hidden on LOAD_END or LOAD_FAILED.
            FooterViewHolder viewHolder = (FooterViewHolder) holder;

            if (recommendList != null && recommendList.size() == 0) {
                viewHolder.loadingView.setVisibility(View.GONE);
            } else {
                if (loadState == LOAD_STATE.LOADING) {
                    viewHolder.loadingView.setVisibility(View.VISIBLE);
                } else if (loadState == LOAD_STATE.LOAD_FAILED) {
                    viewHolder.loadingView.setVisibility(View.GONE);
                } else if (loadState == LOAD_STATE.LOAD_END) {
                    viewHolder.loadingView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Must be called before any row action that reaches the listener can be tapped.
     */
    public void setActionListener(RecommendActionListener listener) {
        this.listener = listener;
    }

    //load_more
    public enum LOAD_STATE {
        /**
         * Paging states set by the caller through setLoadState; only LOADING makes the footer
         * visible.
         */
        LOADING,//加载中
        LOAD_END,//加载结束
        LOAD_FAILED,//加载失败
    }


    /**
     * Receives the actions the adapter does not carry out itself. Every callback is reached only
     * after a network check passes, and each position is the one captured when the row was bound.
     */
    public interface RecommendActionListener {
        /**
         * type is 0 when the user likes the post and 1 when the user unlikes it.
         */
        void onLikeChanged(int type, int position, LikeAvatarAdapter avatarAdapter, RecyclerView avatarList);

        void onFollowClick(int position);

        void onUnfollowClick(int position);

        /**
         * Comes from the cancel button that appears only on the current user's own posts, and also
         * carries the post id.
         */
        void onCancelFollowClick(int position, String pid);

        /**
         * Called after a successful share with the endpoint, the prepared cmd and data params, and
         * the post id.
         */
        void onShareRequest(String url, MyTextRequestParams params, String pid);

    }

    @Override
    public int getItemCount() {
        // One more than the post count, for the footer, so an empty list still yields one row.
        return recommendList.size() + 1;
    }


    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        // Clears any animation still running on the item view when it leaves the window, so the
        // view starts without it when reused.
        super.onViewDetachedFromWindow(holder);
        holder.itemView.clearAnimation();
    }


}
