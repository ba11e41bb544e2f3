/*
 * Feeds a RecyclerView for a profile screen: a header row built from a PersonInfoBean, one row per
 * RecommendData post, and a loading footer. getItemViewType maps positions so the header is 0 and
 * the footer comes last, which makes every post index equal to its position minus one.
 * onBindViewHolder fills each holder and wires clicks that either open screens directly or pass
 * network work to the ItemActionListener given to setListener. setData, appendData, setPersonInfo
 * and setLoadState each change state and call notifyDataSetChanged, which rebinds every row.
 */
package com.valvato.wzhouhui.modelPersonal.adapter;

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
import com.valvato.wzhouhui.logic.config.ImageConfig;
import com.valvato.wzhouhui.logic.util.AppUtils;
import com.valvato.wzhouhui.logic.util.JsonUtils;
import com.valvato.wzhouhui.logic.util.ShareHelper;
import com.valvato.wzhouhui.logic.widget.MDraweeView;
import com.valvato.wzhouhui.logic.widget.taglistview.Tag;
import com.valvato.wzhouhui.logic.widget.taglistview.TagListView;
import com.global.team.library.widget.flowlayout.TagView;
import com.valvato.wzhouhui.activity.GoodsDetailsActivity;
import com.valvato.wzhouhui.activity.WebViewActivity;
import com.valvato.wzhouhui.modelPersonal.LoginManager;
import com.valvato.wzhouhui.modelPersonal.CaredUserActivity;
import com.valvato.wzhouhui.activity.LoginActivity;
import com.valvato.wzhouhui.modelPersonal.PersonZoneCenterActivity;
import com.valvato.wzhouhui.model.mine.activity.PersonalInfoActivity;
import com.valvato.wzhouhui.modelZone.activity.RecommentRecycleActivity;
import com.valvato.wzhouhui.modelZone.activity.TagPostListActivity;
import com.valvato.wzhouhui.model.zone.activity.FollowersActivity;
import com.valvato.wzhouhui.modelZone.adapter.LikeAvatarAdapter;
import com.valvato.wzhouhui.modelZone.binder.CommentBinder;
import com.valvato.wzhouhui.modelZone.bean.CommendPerson;
import com.valvato.wzhouhui.modelZone.bean.PersonInfoBean;
import com.valvato.wzhouhui.modelZone.bean.RecommendData;
import com.valvato.wzhouhui.modelZone.bean.ShareZoneBean;
import com.valvato.wzhouhui.support.network.StringUtils;
import com.valvato.wzhouhui.modelZone.customview.icon.LikeButton;
import com.valvato.wzhouhui.modelZone.customview.icon.LikeButtonListener;
import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.ms.square.android.expandabletextview.SpacingTextView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.squareup.picasso.Picasso;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * Raw RecyclerView.Adapter, so onBindViewHolder tells holders apart with instanceof checks instead
 * of a generic holder type.
 */
public class PersonZoneCenterAdaoter extends RecyclerView.Adapter {
    /**
     * Posts shown between header and footer. The list starts empty, setData swaps in the caller's
     * list reference, and appendData adds to whichever list is current.
     */
    private ArrayList<RecommendData> data = new ArrayList<>();
    /**
     * Header source. It is an empty bean until setPersonInfo supplies the real profile.
     */
    private PersonInfoBean personInfo = new PersonInfoBean();
    private Context context;
    /**
     * Kept apart from context because the points web page and the share sheet are started from it.
     */
    private Activity activity;
    /**
     * Read only when the footer binds. It is null until setLoadState is first called, and then
     * none of the footer's LOADING, LOAD_FAILED or LOAD_END branches apply.
     */
    private LOAD_STATE loadState;
    /**
     * Receives follow, unfollow, like, delete and share-coupon requests. The click handlers call
     * it without a null check, so setListener must run before those buttons can be pressed.
     */
    private ItemActionListener listener;
    /**
     * Stores whether each post's text is expanded, keyed by adapter position. ExpandableTextView
     * reads it so the state stays with the post rather than with the recycled view.
     */
    private SparseBooleanArray expandStates = new SparseBooleanArray();
    /**
     * Profile owner's id given at construction and used for the points page link. The header bind
     * declares a local variable of the same name that holds the signed-in uid.
     */
    private String userId;
    public PersonZoneCenterAdaoter(Context context, Activity activity, String userId) {
        this.context = context;
        this.activity = activity;
        this.userId = userId;
    }

    /**
     * Replaces the header data. notifyDataSetChanged is not limited to position 0, so every post
     * row rebinds as well.
     */
    public void setPersonInfo(PersonInfoBean personInfo){
        this.personInfo = personInfo;
        this.notifyDataSetChanged();
    }

    /**
     * The footer's spinner visibility comes from this state, so the full rebind is what shows or
     * hides it.
     */
    public void setLoadState(LOAD_STATE loadState) {
        this.loadState = loadState;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        if (data != null && data.size() > 0){
            //头
            if (position == 0){
                return 3;
            }
            //尾
            if(position == data.size() + 1){
                return 2;
            }
            //条目
            else {
                return 1;
            }
        }
        else {
            if (position == 0){
                return 3;
            }
            else {
                return 2;
            }
        }
    }

    /**
     * Clears the current list before replacing the reference. After that the adapter holds the
     * caller's list itself, not a copy. A null argument is accepted, and getItemCount then reports
     * only header and footer.
     */
    public void setData(ArrayList<RecommendData> datas){
        if(this.data != null){
            this.data.clear();
        }
        this.data = datas;
        this.notifyDataSetChanged();
    }

    /**
     * Adds to the end of the current list, so the new rows land just before the footer. Example:
     * 10 posts plus 5 appended moves the footer from position 11 to 16. The current list must not
     * be null here.
     */
    public void appendData(ArrayList<RecommendData> datas){
        data.addAll(datas);
        this.notifyDataSetChanged();
    }

    /**
     * Returns the live list, so a caller that edits it has to notify the adapter afterwards for
     * the rows to change.
     */
    public ArrayList<RecommendData> getData(){
        return data;
    }

    public PersonInfoBean getPersonInfo(){
        return personInfo;
    }

    @Override
    public int getItemCount() {
        return data != null? data.size() + 2 : 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Footer: the whole inflated view is used as the loading indicator by FooterViewHolder.
        if (viewType == 2){
            View itemView = LayoutInflater.from(context).inflate(R.layout.recycle_root_view, null);
            holder = new FooterViewHolder(itemView);
        }
        else if(viewType == 3){
            // Inflated against parent without attaching, so the header gets layout params suited
            // to the RecyclerView.
            View itemView = LayoutInflater.from(context).inflate(R.layout.person_center_head,parent,false);
            holder = new HeadViewHolder(itemView);
        }
        else {
            View itemView = LayoutInflater.from(context).inflate(R.layout.recommend_recycle_item, parent, false);
            RelativeLayout recycleLayout = (RelativeLayout) itemView.findViewById(R.id.recycle_layout);
            // The liker-avatar strip gets a fixed height of one eighth of the screen width minus
            // 20dp. Example: a 1080 px screen at density 3 gives (1080 - 60) / 8 = 127 px.
            recycleLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(AppContext.getApp().getScreenWidth() - AppUtils.dip2px(context,20))/8));
            RelativeLayout bigImageLayout = (RelativeLayout)itemView.findViewById(R.id.image_bigpic_layout);
            // Height equals the screen width, which makes the big image area square.
            bigImageLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,AppContext.getApp().getScreenWidth()));
            holder = new ItemViewHolder(itemView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ItemViewHolder){
            final ItemViewHolder itemHolder = (ItemViewHolder)holder;
            final RecommendData recommendData = data.get(position - 1);
            // A new horizontal layout manager and a new avatar adapter are made on every bind, so
            // the strip never shows likers from the post this holder showed before.
            LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(context);
            mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            itemHolder.iconRecycler.setLayoutManager(mLinearLayoutManager);
            final LikeAvatarAdapter zoneAvatarAdapter = new LikeAvatarAdapter(context);
            itemHolder.iconRecycler.setAdapter(zoneAvatarAdapter);
            zoneAvatarAdapter.setOnItemClickListener(new LikeAvatarAdapter.OnAvatarClickListener() {
                @Override
                public void onAvatarClick(View v) {
                    // Opens the liker list with the post's likes and pid. FLAG_ACTIVITY_NEW_TASK
                    // lets startActivity succeed even when context is not an Activity, and every
                    // context-started intent here sets it.
                    Intent intent = new Intent(context, FollowersActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("zonePersons",recommendData.getLikes());
                    intent.putExtra("pid",(Serializable) recommendData.getPid());
                    context.startActivity(intent);
                }
            });
            //头像
            if (recommendData.getLikes() != null){
                if (recommendData.getLikes().size() <= 0){
                    itemHolder.recycleLayout.setVisibility(View.GONE);
                }
                else{
                    itemHolder.recycleLayout.setVisibility(View.VISIBLE);
                    zoneAvatarAdapter.setPersons(recommendData.getLikes());
                }
            }
            else {
                itemHolder.recycleLayout.setVisibility(View.GONE);
            }
            // When the post names a goods item, both the label and the big image open that item's
            // detail page by goods id.
            if (!StringUtils.isEmpty(recommendData.getGoods_name())){
                itemHolder.labelLayout.setVisibility(View.VISIBLE);
                itemHolder.labelText.setText(recommendData.getGoods_name());
                TagLabelHelper.setupLabelIcon(itemHolder.labelIcon);
                itemHolder.labelLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        Intent intent = new Intent(context, GoodsDetailsActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("goodsId", recommendData.getGoods_id());
                        context.startActivity(intent);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
                itemHolder.bigImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        Intent intent = new Intent(context, GoodsDetailsActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("goodsId", recommendData.getGoods_id());
                        context.startActivity(intent);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            }
            else {
                itemHolder.labelLayout.setVisibility(View.GONE);
                // Clearing the click keeps a recycled holder from opening the goods item of the
                // post it showed before.
                itemHolder.bigImage.setOnClickListener(null);
            }

            //设置标签
            List<Tag> lisTag = new ArrayList<>();
            // getTags must not return null here. Each title becomes a Tag with the same theme
            // color, icon, text size 13 and transparent background.
            ArrayList<String> list = recommendData.getTags();
            for (int i=0;i < list.size();i++){
                Tag tag = new Tag();
                tag.setTitle(list.get(i));
                tag.setColor(R.color.wuzhouhui_theme_color);
                tag.setDrawable(context.getResources().getDrawable(R.drawable.baoping_icon));
                tag.setTextSize(13);
                tag.setBackgroundResId(R.drawable.trans_bg);
                lisTag.add(tag);
            }
            itemHolder.tagList.setTags(lisTag);
            // The tag row is hidden when the post has no tags, so an empty TagListView takes no
            // space.
            if (lisTag.size() > 0){
                itemHolder.tagList.setVisibility(View.VISIBLE);
            }
            else {
                itemHolder.tagList.setVisibility(View.GONE);
            }
            itemHolder.tagList.setOnTagClickListener(new TagListView.OnTagClickListener() {
                @Override
                public void onTagClick(TagView tagView, Tag tag) {
                    // A tapped tag opens the post list for that tag, keyed by the tag's title.
                    Intent intent = new Intent(context, TagPostListActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("tag",tag.getTitle());
                    context.startActivity(intent);
                }
            });

            //头像点赞人数
            if (recommendData.getLikes() != null){
                zoneAvatarAdapter.setPersons(recommendData.getLikes());
            }
            //设置文本
            itemHolder.expandText.setText(Html.fromHtml(recommendData.getMessage()), expandStates, position);
            itemHolder.nameText.setText(Html.fromHtml(recommendData.getNickname()));
            // Only the exact string "1" counts as liked. null or any other value shows the button
            // unliked.
            itemHolder.likeButton.setLiked("1".equals(recommendData.getIslike())? true : false);
            // In all three branches the follow and following texts are hidden and the time is
            // shown. Only when the author's uid matches the signed-in uid, compared as strings,
            // are the delete button and its divider shown.
            if (recommendData.getUid().equals(String.valueOf(AppUtils.getUid(context)))){
                itemHolder.followingText.setVisibility(View.GONE);
                itemHolder.followText.setVisibility(View.GONE);
                itemHolder.timeText.setVisibility(View.VISIBLE);
                itemHolder.cancelDivider.setVisibility(View.VISIBLE);
                itemHolder.cancelButton.setVisibility(View.VISIBLE);
            }
            else if (recommendData.getFollowed().equals("0")){
                itemHolder.followingText.setVisibility(View.GONE);
                itemHolder.followText.setVisibility(View.GONE);
                itemHolder.timeText.setVisibility(View.VISIBLE);
                itemHolder.cancelDivider.setVisibility(View.GONE);
                itemHolder.cancelButton.setVisibility(View.GONE);
            }
            else {
                itemHolder.followText.setVisibility(View.GONE);
                itemHolder.followingText.setVisibility(View.GONE);
                itemHolder.timeText.setVisibility(View.VISIBLE);
                itemHolder.cancelDivider.setVisibility(View.GONE);
                itemHolder.cancelButton.setVisibility(View.GONE);
            }

            itemHolder.timeText.setText(recommendData.getDateline());

            //评论
            final ArrayList<CommendPerson> comments = recommendData.getComments();
            // With at least one preview comment, the all-comments link and the preview area are
            // filled. Otherwise both are hidden further down.
            if (comments != null && comments.size() > 0){
                itemHolder.allCommentsText.setVisibility(View.VISIBLE);
                // The link text uses getCommentsNum, which is separate from the size of the
                // preview list, so it can name more comments than are shown.
                itemHolder.allCommentsText.setText("查看全部" + recommendData.getCommentsNum() + "条评论");
                itemHolder.allCommentsText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        // Signed-out users go to login. Signed-in users open the comment screen
                        // with the pid, the whole post and type 2.
                        if (!LoginManager.getInstance().isLogin()) {
                            Intent intent = new Intent(context, LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } else {
                            Intent intent = new Intent(context, RecommentRecycleActivity.class);
                            intent.putExtra("pid", recommendData.getPid());
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("recommendData", recommendData);
                            intent.putExtra("type", 2);
                            context.startActivity(intent);
                        }
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
                // Shows one preview layout per comment, up to three. Example: with five comments
                // the default branch binds comments 0 to 2, the same as case 3.
                switch (comments.size()){
                    case 0:
                        itemHolder.commentZone.setVisibility(View.GONE);
                        break;
                    case 1:
                        itemHolder.commentZone.setVisibility(View.VISIBLE);
                        itemHolder.commentTwoLayout.setVisibility(View.GONE);
                        itemHolder.commentThreeLayout.setVisibility(View.GONE);
                        itemHolder.commentOneLayout.setVisibility(View.VISIBLE);
                        CommentBinder.bindComment(itemHolder.commentOneText,comments.get(0), context, recommendData);
                        break;
                    case 2:
                        itemHolder.commentZone.setVisibility(View.VISIBLE);
                        itemHolder.commentTwoLayout.setVisibility(View.VISIBLE);
                        itemHolder.commentThreeLayout.setVisibility(View.GONE);
                        itemHolder.commentOneLayout.setVisibility(View.VISIBLE);
                        CommentBinder.bindComment(itemHolder.commentOneText,comments.get(0), context, recommendData);
                        CommentBinder.bindComment(itemHolder.commentTwoText,comments.get(1), context, recommendData);
                        break;
                    case 3:
                        itemHolder.commentZone.setVisibility(View.VISIBLE);
                        itemHolder.commentTwoLayout.setVisibility(View.VISIBLE);
                        itemHolder.commentThreeLayout.setVisibility(View.VISIBLE);
                        itemHolder.commentOneLayout.setVisibility(View.VISIBLE);
                        CommentBinder.bindComment(itemHolder.commentOneText,comments.get(0), context, recommendData);
                        CommentBinder.bindComment(itemHolder.commentTwoText,comments.get(1), context, recommendData);
                        CommentBinder.bindComment(itemHolder.commentThreeText,comments.get(2), context, recommendData);
                        break;
                    default:
                        itemHolder.commentZone.setVisibility(View.VISIBLE);
                        itemHolder.commentTwoLayout.setVisibility(View.VISIBLE);
                        itemHolder.commentThreeLayout.setVisibility(View.VISIBLE);
                        itemHolder.commentOneLayout.setVisibility(View.VISIBLE);
                        CommentBinder.bindComment(itemHolder.commentOneText,comments.get(0), context, recommendData);
                        CommentBinder.bindComment(itemHolder.commentTwoText,comments.get(1), context, recommendData);
                        CommentBinder.bindComment(itemHolder.commentThreeText,comments.get(2), context, recommendData);
                        break;
                }
            }
            else {
                itemHolder.allCommentsText.setVisibility(View.GONE);
                itemHolder.commentZone.setVisibility(View.GONE);
            }

            // Deletion needs a network connection. It reports the data index (position - 1) and
            // the post id to the listener, which does the actual removal.
            itemHolder.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    if (!AppUtils.isNetworkAvailable(context)) {
                        Toast.makeText(context, "网络已断开!", Toast.LENGTH_SHORT).show();
                    } else {
                        listener.onDeletePost(position - 1, recommendData.getPid());
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            // Tapping a preview comment opens the comment screen with that comment's author name
            // and id, so a reply can be addressed to them. Signed-out users go to login instead.
            itemHolder.commentOneText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    if(LoginManager.getInstance().isLogin()){
                        Intent intent = new Intent(context, RecommentRecycleActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("pid",recommendData.getPid());
                        intent.putExtra("name",comments.get(0).getAuthor());
                        intent.putExtra("id",comments.get(0).getAuthorid());
                        intent.putExtra("recommendData",recommendData);
                        context.startActivity(intent);
                    }
                    else{
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            // Same as the first preview, using comment 1. Its layout is visible, and so tappable,
            // only when there are at least two preview comments.
            itemHolder.commentTwoText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    if(LoginManager.getInstance().isLogin()){
                        Intent intent = new Intent(context, RecommentRecycleActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("pid",recommendData.getPid());
                        intent.putExtra("name",comments.get(1).getAuthor());
                        intent.putExtra("id",comments.get(1).getAuthorid());
                        intent.putExtra("recommendData",recommendData);
                        context.startActivity(intent);
                    }
                    else{
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            // Same again for comment 2. Its layout is visible only when there are at least three
            // preview comments.
            itemHolder.commentThreeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    if(LoginManager.getInstance().isLogin()){
                        Intent intent = new Intent(context, RecommentRecycleActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("pid",recommendData.getPid());
                        intent.putExtra("name",comments.get(2).getAuthor());
                        intent.putExtra("id",comments.get(2).getAuthorid());
                        intent.putExtra("recommendData",recommendData);
                        context.startActivity(intent);
                    }
                    else{
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            // Unfollow needs a signed-in user and a network connection. It passes the data index,
            // not the adapter position, to the listener.
            itemHolder.followingText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    if (LoginManager.getInstance().isLogin()) {
                        if (!AppUtils.isNetworkAvailable(context)) {
                            Toast.makeText(context, "网络已断开!", Toast.LENGTH_SHORT).show();
                        } else {
                            listener.onUnfollow(position - 1);
                        }
                    } else {
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            // Follow checks sign-in first, then the network, and passes the data index to the
            // listener.
            itemHolder.followText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    if (!LoginManager.getInstance().isLogin()) {
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } else {
                        if (!AppUtils.isNetworkAvailable(context)) {
                            Toast.makeText(context, "网络已断开!", Toast.LENGTH_SHORT).show();
                        } else {
                            listener.onFollow(position - 1);
                        }
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            //设置头像
            if (!StringUtils.isEmpty(recommendData.getAvatar())) {
                Glide.with(context).load(recommendData.getAvatar()).bitmapTransform(new Transformation[]{new CropCircleTransformation(context)}).placeholder(R.drawable.account_defaulticon).into(itemHolder.avatar);
            } else {
                itemHolder.avatar.setImageResource(R.drawable.account_defaulticon);
            }
            itemHolder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // Opens PersonZoneCenterActivity for the post's author, passing their uid as
                    // "fid" and their nickname as "name".
                    Intent intent = new Intent(context, PersonZoneCenterActivity.class);
                    intent.putExtra("fid", recommendData.getUid());
                    intent.putExtra("name", recommendData.getNickname());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            itemHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    if (!LoginManager.getInstance().isLogin()) {
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } else {
                        // Share link is SHARE_URL followed by the signed-in uid, then "&pid=" and
                        // the post id. Example: uid 42 and pid 7 give SHARE_URL + "42&pid=7".
                        String url = ApiConstants.SHARE_URL+ AppUtils.getUid(context) + "&pid=" + recommendData.getPid();
                        ShareZoneBean shareZContent = ShareZoneBean.getInstance();
                        // Sharing goes ahead only when ShareZoneBean.getInstance() returns an
                        // object. Its amount and text are passed to ShareHelper along with the
                        // post's title, message and image.
                        if (shareZContent != null){
                            String title = recommendData.getNickname() + "的分享";
                            String description = recommendData.getMessage();
                            String imageUrl = recommendData.getImage();
                            ShareHelper.share(activity, title, description, imageUrl, url, shareZContent.getAmount(), shareZContent.getText(), new UMShareListener() {
                                @Override
                                public void onResult(SHARE_MEDIA platform) {
                                    // After a successful share, and only if the user is still
                                    // signed in, builds a post.shareCoupon request. Its data field
                                    // is JSON holding uid, app_type "1" and pid, and it goes to
                                    // listener.onShareCoupon with API_URL when the network is up.
                                    if (LoginManager.getInstance().isLogin()){
                                        MyTextRequestParams params = new MyTextRequestParams();
                                        params.put("cmd", "post.shareCoupon");
                                        HashMap<String, Object> pra = new HashMap<>();
                                        pra.put("uid", AppUtils.getUid(context));
                                        pra.put("app_type", "1");
                                        pra.put("pid", recommendData.getPid());
                                        params.put("data", JsonUtils.toJson(pra));
                                        if (!AppUtils.isNetworkAvailable(context)) {
                                            Toast.makeText(context, "网络已断开!", Toast.LENGTH_SHORT).show();
                                        } else {
                                            listener.onShareCoupon(ApiConstants.API_URL, params, recommendData.getPid());
                                        }
                                    }
                                }

                                // Share errors and cancels do nothing. No coupon request is made
                                // for them.
                                @Override
                                public void onError(SHARE_MEDIA platform, Throwable t) {

                                }

                                @Override
                                public void onCancel(SHARE_MEDIA platform) {

                                }
                            });
                        }
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            // Seven placeholder colors. nextInt(5) yields 0 to 4, so a post without an image gets
            // one of the first five colors, picked again on every bind.
            int[] bgs = {R.color.random_color_one,R.color.random_color_two,R.color.random_color_three,R.color.random_color_four,R.color.random_color_five,R.color.random_color_six,R.color.random_color_seven};
            int colorIndex = new Random().nextInt(5);
            if (StringUtils.isEmpty(recommendData.getImage())){
                itemHolder.bigImage.setImage(Uri.parse("res://" + context.getPackageName() + "/" + bgs[colorIndex]));
            }
            else {
                // Loads the post image at the size AppUtils.getImageSize gives for this context.
                itemHolder.bigImage.loadImage(recommendData.getImage(), AppUtils.getImageSize(context));
            }

            // The comment button follows the same path as the all-comments link: login when signed
            // out, otherwise the comment screen with type 2.
            itemHolder.commentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    if (!LoginManager.getInstance().isLogin()) {
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, RecommentRecycleActivity.class);
                        intent.putExtra("pid", recommendData.getPid());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("type", 2);
                        intent.putExtra("recommendData", recommendData);
                        context.startActivity(intent);
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            // The handlers undo the toggle when the action cannot go ahead. A like from a
            // signed-out user or with no network resets to unliked, and an unlike resets to liked.
            // Otherwise the listener gets type 0 for like or 1 for unlike, the data index, and the
            // avatar adapter and strip so it can update the likers in place.
            final LikeButton likeButton = itemHolder.likeButton;
            likeButton.setOnLikeListener(new LikeButtonListener(){
                @Override
                public void onLike(LikeButton button) {
                    if(!LoginManager.getInstance().isLogin()){
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        likeButton.setLiked(false);
                    }
                    else {
                        if(!AppUtils.isNetworkAvailable(context)){
                            Toast.makeText(context, "网络已断开!", Toast.LENGTH_SHORT).show();
                            likeButton.setLiked(false);
                        }
                        else{
                            listener.onLike(0,position - 1,zoneAvatarAdapter,itemHolder.iconRecycler);
                        }
                    }
                }

                @Override
                public void onUnlike(LikeButton button) {
                    if(LoginManager.getInstance().isLogin()){
                        if(!AppUtils.isNetworkAvailable(context)){
                            Toast.makeText(context, "网络已断开!", Toast.LENGTH_SHORT).show();
                            likeButton.setLiked(true);
                        }
                        else{
                            listener.onLike(1,position - 1,zoneAvatarAdapter,itemHolder.iconRecycler);
                        }
                    }
                    else{
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        likeButton.setLiked(true);
                    }
                }
            });
        }
        else if(holder instanceof FooterViewHolder){
            FooterViewHolder footHolder = (FooterViewHolder)holder;
            // An empty, non-null list hides the spinner whatever loadState is. Otherwise only
            // LOADING shows it. Null data together with a null loadState leaves visibility as it
            // was.
            if (data != null && data.size() == 0){
                footHolder.loadingView.setVisibility(View.GONE);
            }
            else if (loadState == LOAD_STATE.LOADING){
                footHolder.loadingView.setVisibility(View.VISIBLE);
            }
            else if (loadState == LOAD_STATE.LOAD_FAILED){
                footHolder.loadingView.setVisibility(View.GONE);
            }
            else if (loadState == LOAD_STATE.LOAD_END){
                footHolder.loadingView.setVisibility(View.GONE);
            }
        }
        else if (holder instanceof HeadViewHolder){
            HeadViewHolder headHolder = (HeadViewHolder)holder;
            // Only the exact string "0" counts as following nobody. Any other count opens
            // CaredUserActivity with type "0" for this profile's uid. Otherwise a toast appears
            // whose wording depends on whether the profile is the signed-in user's.
            headHolder.followLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    if (LoginManager.getInstance().isLogin()) {
                        if (!"0".equals(personInfo.getFollowsNum())) {
                            Intent intent = new Intent(context, CaredUserActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("type", "0");
                            intent.putExtra("fid", personInfo.getUid());
                            context.startActivity(intent);
                        } else {
                            if (personInfo.getUid().equals(AppUtils.getUid(context))){
                                Toast.makeText(context, "你暂时还没关注别人！", Toast.LENGTH_SHORT).show();
                            }
                            else{
                                Toast.makeText(context, "ta暂时还没关注别人！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            // Same rule for fans: any count other than "0" opens CaredUserActivity with type "1".
            // A zero count shows a toast worded for own or other profile.
            headHolder.fansLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    if (LoginManager.getInstance().isLogin()) {
                        if (!"0".equals(personInfo.getFansNum())) {
                            Intent intent = new Intent(context, CaredUserActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("type", "1");
                            intent.putExtra("fid", personInfo.getUid());
                            context.startActivity(intent);
                        } else {
                            if (personInfo.getUid().equals(AppUtils.getUid(context))){
                                Toast.makeText(context, "暂时还没有人关注你哟！", Toast.LENGTH_SHORT).show();
                            }
                            else{
                                Toast.makeText(context, "暂时还没有人关注ta哟！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            headHolder.pointsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // userId here is the field set in the constructor. The local of the same name
                    // is declared below, outside this anonymous class's scope.
                    String url = ApiConstants.POINTS_URL + userId;
                    Intent intent = new Intent(activity, WebViewActivity.class);
                    intent.putExtra("title", activity.getString(R.string.scores));
                    intent.putExtra("url", url);
                    activity.startActivity(intent);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            // From here on userId is the signed-in uid, which hides the field for the rest of this
            // method.
            String userId = AppUtils.getUid(context);
            // Own profile: the edit text is shown and the edit button is wired, and both follow
            // buttons are hidden. Another user's profile: the follow or following button is shown
            // depending on whether getFollowed is "0". Signed out: the follow button is shown, so
            // tapping it leads to login.
            if(LoginManager.getInstance().isLogin()){
                if (userId.equals(personInfo.getUid())){
                    headHolder.editButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSEventTraceEngine.onClickEventEnter(v, this);
                            Intent intent = new Intent(context, PersonalInfoActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            NBSEventTraceEngine.onClickEventExit();
                        }
                    });
                    headHolder.followButton.setVisibility(View.GONE);
                    headHolder.followingButton.setVisibility(View.GONE);
                    headHolder.editText.setVisibility(View.VISIBLE);
                }
                else {
                    if ("0".equals(personInfo.getFollowed())){
                        headHolder.followButton.setVisibility(View.VISIBLE);
                        headHolder.followingButton.setVisibility(View.GONE);
                        headHolder.editText.setVisibility(View.GONE);
                    }
                    else {
                        headHolder.followButton.setVisibility(View.GONE);
                        headHolder.followingButton.setVisibility(View.VISIBLE);
                        headHolder.editText.setVisibility(View.GONE);
                    }
                }
            }
            else {
                headHolder.followButton.setVisibility(View.VISIBLE);
                headHolder.followingButton.setVisibility(View.GONE);
                headHolder.editText.setVisibility(View.GONE);
            }
            // Header follow and unfollow pass the raw adapter position, which is 0 for the header.
            // Post rows pass position - 1 instead.
            headHolder.followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    if (LoginManager.getInstance().isLogin()) {
                        if (!AppUtils.isNetworkAvailable(context)) {
                            Toast.makeText(context, "网络已断开!", Toast.LENGTH_SHORT).show();
                        } else {
                            listener.onFollow(position);
                        }
                    } else {
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            headHolder.followingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    if (LoginManager.getInstance().isLogin()) {
                        if (!AppUtils.isNetworkAvailable(context)) {
                            Toast.makeText(context, "网络已断开!", Toast.LENGTH_SHORT).show();
                        } else {
                            listener.onUnfollow(position);
                        }
                    } else {
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            // A null fan or follow count shows empty text rather than "null".
            headHolder.fansCount.setText(personInfo.getFansNum() != null ? personInfo.getFansNum() : "");
            // A non-numeric or null points value leaves points at 0, so the raw text is shown.
            // Examples: "42" shows 42, "120" shows 99+, "abc" shows abc.
            int points = 0;
            try {
                points = Integer.parseInt(personInfo.getPoints());
            } catch (Exception e) {
                e.printStackTrace();
            }
            headHolder.pointsCount.setText(points <= 99 ? personInfo.getPoints() : "99+");
            headHolder.followsCount.setText(personInfo.getFollowsNum() != null ? personInfo.getFollowsNum() : "");
            // Picasso decodes with ImageConfig.BITMAP_CONFIG and uses empty_photo both as
            // placeholder and on error. An empty URL sets it directly.
            if (!StringUtils.isEmpty(personInfo.getAvatar())){
                Picasso.with(context).load(personInfo.getAvatar()).config(ImageConfig.BITMAP_CONFIG).placeholder(R.drawable.empty_photo).error(R.drawable.empty_photo).into(headHolder.avatar);
            }
            else {
                headHolder.avatar.setImageResource(R.drawable.empty_photo);
            }
        }
    }

    /**
     * Looks up every post-row view once, when the holder is created, so binding does no
     * findViewById calls.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder{
        RecyclerView iconRecycler;
        MDraweeView bigImage;
        LikeButton likeButton;
        ImageView avatar;
        TextView nameText;
        TextView followText;
        ExpandableTextView expandText;
        SpacingTextView contentText;
        View commentButton;
        View shareButton;
        TextView timeText;
        TextView followingText;
        View cancelButton;
        View cancelDivider;
        View commentZone;
        View commentOneLayout;
        View commentTwoLayout;
        View commentThreeLayout;
        TextView allCommentsText;
        TextView commentOneText;
        TextView commentTwoText;
        TextView commentThreeText;
        TagListView tagList;
        View recycleLayout;
        TextView labelText;
        View labelLayout;
        View labelIcon;
        View labelIconRed;

        public ItemViewHolder(View itemView) {
            super(itemView);
            iconRecycler = (RecyclerView) itemView.findViewById(R.id.icon_recycle);
            bigImage = (MDraweeView) itemView.findViewById(R.id.big_image);
            likeButton = (LikeButton) itemView.findViewById(R.id.like_button);
            avatar = (ImageView) itemView.findViewById(R.id.person_icon);
            nameText = (TextView) itemView.findViewById(R.id.person_name);
            followText = (TextView) itemView.findViewById(R.id.follow_text);
            expandText = (ExpandableTextView) itemView.findViewById(R.id.expand_text_view);
            contentText = (SpacingTextView) itemView.findViewById(R.id.expandable_text);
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
            allCommentsText = (TextView) itemView.findViewById(R.id.all_comment_text);
            commentOneText = (TextView) itemView.findViewById(R.id.onelayout_comment);
            commentTwoText = (TextView) itemView.findViewById(R.id.twolayout_comment);
            commentThreeText = (TextView) itemView.findViewById(R.id.threelayout_comment);
            tagList = (TagListView) itemView.findViewById(R.id.baoping_listview);
            recycleLayout = itemView.findViewById(R.id.recycle_layout);
            labelText = (TextView) itemView.findViewById(R.id.label_text_right);
            labelLayout = itemView.findViewById(R.id.label_layout);
            labelIcon = itemView.findViewById(R.id.label_icon);
            labelIconRed = itemView.findViewById(R.id.label_icon_red);
        }
    }

    /**
     * Header views for counts, avatar, edit entry and follow buttons, looked up once when the
     * holder is created.
     */
    class HeadViewHolder extends RecyclerView.ViewHolder{
        TextView followsCount;
        TextView fansCount;
        TextView pointsCount;
        ImageView avatar;
        View editButton;
        View followLayout;
        View fansLayout;
        View pointsLayout;
        TextView followButton;
        TextView followingButton;
        TextView editText;
        public HeadViewHolder(View itemView) {
            super(itemView);
            followsCount = (TextView) itemView.findViewById(R.id.guanzhu);
            fansCount = (TextView) itemView.findViewById(R.id.fensi);
            pointsCount = (TextView) itemView.findViewById(R.id.jifen);
            avatar = (ImageView) itemView.findViewById(R.id.person_icon);
            editButton = itemView.findViewById(R.id.edit_person_info);
            followLayout = itemView.findViewById(R.id.guanzhu_layout);
            fansLayout = itemView.findViewById(R.id.fensi_layout);
            pointsLayout = itemView.findViewById(R.id.jifen_layout);
            followButton = (TextView) itemView.findViewById(R.id.follow_text);
            followingButton = (TextView)itemView.findViewById(R.id.following_text);
            editText = (TextView) itemView.findViewById(R.id.bianji);
        }
    }

    /**
     * The footer's root view is itself the loading view, so hiding it hides the whole footer's
     * content.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder{
        View loadingView;
        public FooterViewHolder(View itemView) {
            super(itemView);
            loadingView = itemView;
        }
    }

    /**
     * Footer progress states. Only LOADING makes the footer visible.
     */
    public enum LOAD_STATE{
        LOADING,
        LOAD_END,
        LOAD_FAILED
    }

    /**
     * Does not rebind. The bound handlers read this field at click time, so a listener set later
     * still receives clicks from rows bound earlier.
     */
    public void setListener(ItemActionListener listener){
        this.listener = listener;
    }

    /**
     * Row callbacks receive an index into the data list (position - 1). Header follow and unfollow
     * receive the header position 0.
     */
    public interface ItemActionListener{
        void onFollow(int postion);
        void onUnfollow(int position);
        void onShareCoupon(String url, MyTextRequestParams params, String pid);
        void onDeletePost(int position, String pid);
        /**
         * type is 0 for like and 1 for unlike. The avatar adapter and its RecyclerView are passed
         * so the handler can refresh that row's likers.
         */
        void onLike(int type,int position,LikeAvatarAdapter iconAdapter, RecyclerView recyclerView);
    }
}
