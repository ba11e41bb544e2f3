/*
 * Feeds a RecyclerView with a list of posts followed by one footer row whose visibility follows a
 * paging load state. Each post row shows the author, a large image or a colored placeholder,
 * avatars of users who liked it, tag chips, expandable text, up to three comments and a follow,
 * following or cancel control chosen by whether the post belongs to the current user. Taps that
 * need a login open the login screen; others either open another screen by Intent or pass the row
 * position and post id to an OnItemActionListener, which does the network work. The caller
 * registers that listener with setActionListener before rows are tapped, and sets or appends data
 * and load state, each of which triggers a full refresh.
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
import com.valvato.wzhouhui.AppContext;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.ApiConstants;
import com.valvato.wzhouhui.logic.MyTextRequestParams;
import com.valvato.wzhouhui.logic.TagLabelHelper;
import com.valvato.wzhouhui.logic.util.AppUtils;
import com.valvato.wzhouhui.logic.util.JsonUtils;
import com.valvato.wzhouhui.logic.util.ShareHelper;
import com.valvato.wzhouhui.logic.widget.MDraweeView;
import com.valvato.wzhouhui.logic.widget.taglistview.Tag;
import com.valvato.wzhouhui.logic.widget.taglistview.TagListView;
import com.valvato.wzhouhui.modelPersonal.LoginManager;
import com.valvato.wzhouhui.activity.LoginActivity;
import com.valvato.wzhouhui.modelPersonal.PersonZoneCenterActivity;
import com.valvato.wzhouhui.modelZone.activity.RecommentRecycleActivity;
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

/**
 * Adapter with two view types: 1 for post rows and 2 for the single trailing footer, decided by
 * getItemViewType and counted by getItemCount.
 */
public class TagPostListAdapter extends RecyclerView.Adapter {
    /**
     * Backing list of posts; replaced by setData and appended to by addData, and read by index in
     * onBindViewHolder.
     */
    private ArrayList<RecommendData> dataList = new ArrayList<>();
    private Context context;
    /**
     * Last state set by setLoadState; only the footer binding reads it, and while it is null the
     * footer's visibility is left as it was.
     */
    private LOAD_STATE loadState;
    /**
     * Receives follow, like, cancel and share-reward actions; the click handlers call it without a
     * null check, so it has to be set before rows are tapped.
     */
    private OnItemActionListener actionListener;
    /**
     * Per-position expanded or collapsed state handed to ExpandableTextView, so a row that scrolls
     * away and is rebound keeps the state the user left it in.
     */
    private SparseBooleanArray expandStates = new SparseBooleanArray();
    /**
     * Used only as the host for the share dialog; plain navigation goes through context with
     * FLAG_ACTIVITY_NEW_TASK instead.
     */
    private Activity activity;

    /**
     * Callbacks for row actions that involve the server; each one receives the adapter position
     * captured when the row was bound.
     */
    public interface OnItemActionListener {
        void onUnfollow(int position);

        void onFollow(int position);

        /**
         * actionType is 0 when the heart is switched on and 1 when it is switched off; the avatar
         * adapter and its RecyclerView are passed so the listener can update the liked-by strip of
         * that row.
         */
        void onLikeToggled(int actionType, int position, LikeAvatarAdapter likeAdapter, RecyclerView iconRecycle);

        /**
         * Invoked from the cancel control, which is shown only on posts whose uid matches the
         * current user.
         */
        void onCancelRecommend(int position, String postid);

        /**
         * Invoked after a successful share with the shareCoupon request already built; the post id
         * is passed alongside.
         */
        void postRequest(String url, MyTextRequestParams requestParams, String postid);
    }

    /**
     * Both references are kept for the adapter's lifetime: context for inflating, resources and
     * starting activities, activity for sharing.
     */
    public TagPostListAdapter(Context context,Activity activity) {
        this.context = context;
        this.activity = activity;
    }


    /**
     * Refreshes every row, not only the footer, since notifyDataSetChanged is used.
     */
    public void setLoadState(LOAD_STATE loadState) {
        this.loadState = loadState;
        notifyDataSetChanged();
    }

    /**
     * Keeps the caller's list instance rather than a copy, so later addData calls append into that
     * same list and getData returns it.
     */
    public void setData(ArrayList<RecommendData> list) {
        dataList = list;
        notifyDataSetChanged();
    }

    /**
     * Appends the next page and redraws everything; the footer moves to the new last position
     * because getItemCount is size plus one.
     */
    public void addData(ArrayList<RecommendData> list) {
        dataList.addAll(list);
        notifyDataSetChanged();
    }

    public ArrayList<RecommendData> getData() {
        return dataList;
    }

    /**
     * Position equal to the list size is the footer; with 3 posts, positions 0 to 2 give type 1
     * and position 3 gives type 2. An empty or null list makes every position type 2.
     */
    @Override
    public int getItemViewType(int position) {
        if (dataList == null || dataList.size() <= 0 || position == dataList.size()) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * Row sizes are fixed here once per holder, so they follow the screen width rather than the
     * image or avatar content.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == 2) {
            View footerView = LayoutInflater.from(context).inflate(R.layout.recycle_root_view, parent, false);
            holder = new FooterViewHolder(footerView);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.recommend_recycle_item, parent, false);
            RelativeLayout iconLayout = (RelativeLayout) view.findViewById(R.id.recycle_layout);
            // Liked-by strip height is one eighth of the screen width less a 20dp margin; with a
            // 1080px screen and dip2px returning 60, (1080 - 60) / 8 = 127 by integer division.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (AppContext.getApp().getScreenWidth() - AppUtils.dip2px(context, 20.0F)) / 8);
            iconLayout.setLayoutParams(layoutParams);
            RelativeLayout imageLayout = (RelativeLayout) view.findViewById(R.id.image_bigpic_layout);
            // Image area height equals the screen width, making it square.
            LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppContext.getApp().getScreenWidth());
            imageLayout.setLayoutParams(imageLayoutParams);
            holder = new RecommendViewHolder(view);
        }
        return holder;
    }

    /**
     * Rebuilds every part of a post row on each bind, including layout manager, avatar adapter and
     * all click listeners, so nothing from the recycled row's previous post survives. Listeners
     * capture the position and RecommendData of this bind.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof RecommendViewHolder) {
            final RecommendViewHolder recommendViewHolder = (RecommendViewHolder) holder;

            final RecommendData recommendData = dataList.get(position);
            // A new horizontal LinearLayoutManager is set on each bind for the nested liked-by
            // list.
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recommendViewHolder.iconRecycle.setLayoutManager(linearLayoutManager);
            // A fresh avatar adapter per bind; it is also the one handed to onLikeToggled so the
            // listener updates this row's strip.
            final LikeAvatarAdapter recycauditAdapter = new LikeAvatarAdapter(context);
            recommendViewHolder.iconRecycle.setAdapter(recycauditAdapter);
            // Tapping any liked-by avatar opens the full likers list with the post's likes and
            // pid; NEW_TASK is set because context need not be an Activity.
            recycauditAdapter.setOnItemClickListener(new LikeAvatarAdapter.OnAvatarClickListener() {
                @Override
                public void onAvatarClick(View view) {
                    Intent intent = new Intent(context, FollowersActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("zonePersons", recommendData.getLikes());
                    intent.putExtra("pid", (Serializable) recommendData.getPid());
                    context.startActivity(intent);
                }
            });
            // Liked-by strip is hidden for both a null and an empty likes list and filled only
            // when there is at least one like.
            if (recommendData.getLikes() != null) {
                if (recommendData.getLikes().size() <= 0) {
                    recommendViewHolder.likesLayout.setVisibility(View.GONE);
                } else {
                    recommendViewHolder.likesLayout.setVisibility(View.VISIBLE);
                    recycauditAdapter.setPersons(recommendData.getLikes());
                }
            } else {
                recommendViewHolder.likesLayout.setVisibility(View.GONE);
            }
            if (!StringUtils.isEmpty(recommendData.getGoods_name())) {
                recommendViewHolder.labelLayout.setVisibility(View.VISIBLE);
                recommendViewHolder.labelText.setText(recommendData.getGoods_name());
                TagLabelHelper.bindLabelIcon(recommendViewHolder.labelIcon);
            } else {
                recommendViewHolder.labelLayout.setVisibility(View.GONE);
            }
            // Every tag gets the same theme color, icon, 13sp text size and background; getTags
            // must not return null since the loop calls size on it.
            List<Tag> tags = new ArrayList<>();
            ArrayList<String> strings = recommendData.getTags();
            for (int i = 0; i < strings.size(); i++) {
                Tag tag = new Tag();
                tag.setTitle(strings.get(i));
                tag.setColor(R.color.wuzhouhui_theme_color);
                tag.setDrawable(context.getResources().getDrawable(R.drawable.baoping_icon));
                tag.setTextSize(13.0F);
                tag.setBackgroundResId(R.drawable.trans_bg);
                tags.add(tag);
            }
            recommendViewHolder.tagListView.setTags(tags);
            if (tags.size() > 0) {
                recommendViewHolder.tagListView.setVisibility(View.VISIBLE);
            } else {
                recommendViewHolder.tagListView.setVisibility(View.GONE);
            }
            // The three-argument setText looks up and stores the collapsed state in expandStates
            // under this position.
            recommendViewHolder.expandTextView.setText(Html.fromHtml(recommendData.getMessage()), expandStates, position);
            recommendViewHolder.personName.setText(Html.fromHtml(recommendData.getNickname()));
            // Heart state comes from the server flag; only "1" means liked, any other value,
            // including null, shows it as not liked.
            if ("1".equals(recommendData.getIslike())) {
                recommendViewHolder.likeButton.setLiked(true);
            } else {
                recommendViewHolder.likeButton.setLiked(false);
            }
            recommendViewHolder.timeText.setText(recommendData.getDateline());
            // Own post: follow and following are hidden and the time and cancel control are shown.
            // The current uid is turned into a String because getUid's value is compared with the
            // post's uid text.
            if (recommendData.getUid().equals(String.valueOf(AppUtils.getUid(context)))) {
                recommendViewHolder.followingText.setVisibility(View.GONE);
                recommendViewHolder.followText.setVisibility(View.GONE);
                recommendViewHolder.timeText.setVisibility(View.VISIBLE);
                recommendViewHolder.cancelDivider.setVisibility(View.VISIBLE);
                recommendViewHolder.cancelButton.setVisibility(View.VISIBLE);
            } else {
                // Another user's post: "0" shows the follow control, any other value shows
                // following; in both cases time and cancel are hidden.
                if (recommendData.getFollowed().equals("0")) {
                    recommendViewHolder.followingText.setVisibility(View.GONE);
                    recommendViewHolder.followText.setVisibility(View.VISIBLE);
                    recommendViewHolder.timeText.setVisibility(View.GONE);
                    recommendViewHolder.cancelButton.setVisibility(View.GONE);
                    recommendViewHolder.cancelDivider.setVisibility(View.GONE);
                } else {
                    recommendViewHolder.followText.setVisibility(View.GONE);
                    recommendViewHolder.followingText.setVisibility(View.VISIBLE);
                    recommendViewHolder.timeText.setVisibility(View.GONE);
                    recommendViewHolder.cancelButton.setVisibility(View.GONE);
                    recommendViewHolder.cancelDivider.setVisibility(View.GONE);
                }
            }

            // Comments shown inline are the ones delivered with the post; the all-comments link
            // shows the separate getCommentsNum total.
            final ArrayList<CommendPerson> comments = recommendData.getComments();
            if (comments != null && comments.size() > 0) {
                recommendViewHolder.allCommentText.setVisibility(View.VISIBLE);
                // Link text embeds the total comment count; tapping it needs a login and opens the
                // comment screen with type 1 and the whole post.
                recommendViewHolder.allCommentText.setText("查看全部" + recommendData.getCommentsNum() + "条评论");
                recommendViewHolder.allCommentText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        if (!LoginManager.getInstance().isLogin()) {
                            Intent intent1 = new Intent(context, LoginActivity.class);
                            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent1);
                        } else {
                            Intent intent = new Intent(context, RecommentRecycleActivity.class);
                            intent.putExtra("pid", recommendData.getPid());
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("type", 1);
                            intent.putExtra("recommendData", recommendData);
                            context.startActivity(intent);
                        }
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
                // Shows one comment slot per comment up to three; with 2 comments, slots one and
                // two are bound and slot three is hidden.
                switch (comments.size()) {
                    case 0:
                        recommendViewHolder.commentZone.setVisibility(View.GONE);
                        break;
                    case 1:
                        recommendViewHolder.commentZone.setVisibility(View.VISIBLE);
                        recommendViewHolder.commentLayoutTwo.setVisibility(View.GONE);
                        recommendViewHolder.commentLayoutThree.setVisibility(View.GONE);
                        recommendViewHolder.commentLayoutOne.setVisibility(View.VISIBLE);
                        CommentBinder.bindComment(recommendViewHolder.commentOne, comments.get(0), context, recommendData);
                        break;
                    case 2:
                        recommendViewHolder.commentZone.setVisibility(View.VISIBLE);
                        recommendViewHolder.commentLayoutTwo.setVisibility(View.VISIBLE);
                        recommendViewHolder.commentLayoutThree.setVisibility(View.GONE);
                        recommendViewHolder.commentLayoutOne.setVisibility(View.VISIBLE);
                        CommentBinder.bindComment(recommendViewHolder.commentOne, comments.get(0), context, recommendData);
                        CommentBinder.bindComment(recommendViewHolder.commentTwo, comments.get(1), context, recommendData);
                        break;
                    case 3:
                        recommendViewHolder.commentZone.setVisibility(View.VISIBLE);
                        recommendViewHolder.commentLayoutTwo.setVisibility(View.VISIBLE);
                        recommendViewHolder.commentLayoutThree.setVisibility(View.VISIBLE);
                        recommendViewHolder.commentLayoutOne.setVisibility(View.VISIBLE);
                        CommentBinder.bindComment(recommendViewHolder.commentOne, comments.get(0), context, recommendData);
                        CommentBinder.bindComment(recommendViewHolder.commentTwo, comments.get(1), context, recommendData);
                        CommentBinder.bindComment(recommendViewHolder.commentThree, comments.get(2), context, recommendData);
                        break;
                    // More than three comments: only the first three are bound and shown.
                    default:
                        recommendViewHolder.commentZone.setVisibility(View.VISIBLE);
                        recommendViewHolder.commentLayoutTwo.setVisibility(View.VISIBLE);
                        recommendViewHolder.commentLayoutThree.setVisibility(View.VISIBLE);
                        recommendViewHolder.commentLayoutOne.setVisibility(View.VISIBLE);
                        CommentBinder.bindComment(recommendViewHolder.commentOne, comments.get(0), context, recommendData);
                        CommentBinder.bindComment(recommendViewHolder.commentTwo, comments.get(1), context, recommendData);
                        CommentBinder.bindComment(recommendViewHolder.commentThree, comments.get(2), context, recommendData);
                        break;
                }
            } else {
                recommendViewHolder.allCommentText.setVisibility(View.GONE);
                recommendViewHolder.commentZone.setVisibility(View.GONE);
            }


            // Checks connectivity before asking the listener to cancel the post, passing the bound
            // position and pid.
            recommendViewHolder.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    if (!AppUtils.isNetworkAvailable(context)) {
                        Toast.makeText(context, "网络已断开!", Toast.LENGTH_SHORT).show();
                    } else if (!AppUtils.isNetworkAvailable(context)) {
                        Toast.makeText(context, "网络已断开!", Toast.LENGTH_SHORT).show();
                    } else {
                        actionListener.onCancelRecommend(position, recommendData.getPid());
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            // Tapping an inline comment opens the comment screen with that comment's author name
            // and id, and no type extra, unlike the comment button; without a login it opens the
            // login screen.
            recommendViewHolder.commentOne.setOnClickListener(new View.OnClickListener() {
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

            recommendViewHolder.commentTwo.setOnClickListener(new View.OnClickListener() {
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

            recommendViewHolder.commentThree.setOnClickListener(new View.OnClickListener() {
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

            // Unfollow needs a login and a connection; the listener gets the bound position and is
            // expected to update the row.
            recommendViewHolder.followingText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    if (LoginManager.getInstance().isLogin()) {
                        if (!AppUtils.isNetworkAvailable(context)) {
                            Toast.makeText(context, "网络已断开!", Toast.LENGTH_SHORT).show();
                        } else {
                            actionListener.onUnfollow(position);
                        }
                    } else {
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            // Same checks as unfollow in the other order: login first, then connection, then
            // onFollow with the bound position.
            recommendViewHolder.followText.setOnClickListener(new View.OnClickListener() {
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
                            actionListener.onFollow(position);
                        }
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            // Non-empty avatar URL is loaded by Glide with a circular crop and the default icon as
            // placeholder; an empty one shows the default icon directly, replacing whatever the
            // recycled view held.
            if (!StringUtils.isEmpty(recommendData.getAvatar())) {
                Glide.with(context)
                        .load(recommendData.getAvatar()).bitmapTransform(new CropCircleTransformation(context)).placeholder(R.drawable.account_defaulticon)
                        .into(recommendViewHolder.personIcon);
            } else {
                recommendViewHolder.personIcon.setImageResource(R.drawable.account_defaulticon);
            }
            // Opens the author's personal page, passing the post's uid as fid and the nickname.
            recommendViewHolder.personIcon.setOnClickListener(new View.OnClickListener() {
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
            // Background colors shown when the post has no image
            int[] colors = new int[]{
                    R.color.random_color_one,
                    R.color.random_color_two,
                    R.color.random_color_three,
                    R.color.random_color_four,
                    R.color.random_color_five,
                    R.color.random_color_six,
                    R.color.random_color_seven
            };
            // nextInt(5) gives 0 to 4, so the placeholder is one of colors[0] to colors[4], drawn
            // anew on each bind; a rebound row can change color.
            Random random = new Random();
            int randomNum = random.nextInt(5);
            if (StringUtils.isEmpty(recommendData.getImage())) {
                recommendViewHolder.bigImage.setImage(Uri.parse("res://" + context.getPackageName() + "/" + colors[randomNum]));
            } else {
                recommendViewHolder.bigImage.loadImage(recommendData.getImage(), AppUtils.getPlaceholderSize(context));
            }
            // Comment button behaves like the all-comments link: login required, then the comment
            // screen with pid, type 1 and the whole post.
            recommendViewHolder.commentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    if (LoginManager.getInstance().isLogin()) {
                        Intent intent = new Intent(context, RecommentRecycleActivity.class);
                        intent.putExtra("pid", recommendData.getPid());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("type", 1);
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

            // Share requires a login, and nothing happens when the ShareZoneBean singleton is
            // null.
            recommendViewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    if (!LoginManager.getInstance().isLogin()) {
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } else {
                        // Share link is SHARE_URL followed by the sharer's uid and "&pid=" with
                        // the post id, so the link carries both who shared and what.
                        String shareUrl = ApiConstants.SHARE_URL + AppUtils.getUid(context) + "&pid=" + recommendData.getPid();
                        ShareZoneBean instance = ShareZoneBean.getInstance();
                        if (instance != null) {
                            String title = recommendData.getNickname() + "的分享";
                            String text = recommendData.getMessage();
                            String picUrl = recommendData.getImage();
                            // Title is the author's nickname plus a fixed suffix, body is the raw
                            // message, picture is the post image; the bean's amount and text are
                            // passed as the reward details.
                            ShareHelper.share((activity), title, text, picUrl, shareUrl, instance.getAmount(), instance.getText(), new UMShareListener() {
                                @Override
                                public void onResult(SHARE_MEDIA share_media) {
                                    if (LoginManager.getInstance().isLogin()) {
                                        MyTextRequestParams requestParams = new MyTextRequestParams();
                                        requestParams.put("cmd", "post.shareCoupon");
                                        HashMap<String, Object> paramsMap = new HashMap<>();
                                        paramsMap.put("uid", AppUtils.getUid(context));
                                        paramsMap.put("app_type", "1");
                                        paramsMap.put("pid", recommendData.getPid());
                                        String object = JsonUtils.toJson(paramsMap);
                                        requestParams.put("data", object);
                                        if (!AppUtils.isNetworkAvailable(context)) {
                                            Toast.makeText(context, "网络已断开!", Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                        actionListener.postRequest(ApiConstants.API_URL, requestParams, recommendData.getPid());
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
            // Held in a final local so the callbacks can revert the heart when the action is
            // refused.
            final LikeButton likeButton = recommendViewHolder.likeButton;
            likeButton.setOnLikeListener(new LikeButtonListener() {
                // Like is turned back off when there is no login or no connection, so the heart
                // never stays on without onLikeToggled(0) being called.
                @Override
                public void onLike(LikeButton button) {
                    if (!LoginManager.getInstance().isLogin()) {
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        likeButton.setLiked(false);
                    } else {
                        if (!AppUtils.isNetworkAvailable(context)) {
                            Toast.makeText(context, "网络已断开!", Toast.LENGTH_SHORT).show();
                            likeButton.setLiked(false);
                            return;
                        }
                        actionListener.onLikeToggled(0, position, recycauditAdapter, recommendViewHolder.iconRecycle);
                    }
                }

                // Unlike with a login calls onLikeToggled(1); without one it opens the login
                // screen and turns the heart back on in every branch.
                @Override
                public void onUnlike(LikeButton button) {
                    if (LoginManager.getInstance().isLogin()) {
                        actionListener.onLikeToggled(1, position, recycauditAdapter, recommendViewHolder.iconRecycle);
                    } else {
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        if (!AppUtils.isNetworkAvailable(context)) {
                            Toast.makeText(context, "网络已断开!", Toast.LENGTH_SHORT).show();
                            likeButton.setLiked(true);
                            return;
                        }
                        likeButton.setLiked(true);
                    }
                }
            });

        } else if (holder instanceof FooterViewHolder) {
            // Footer is hidden for an empty list; otherwise only LOADING shows it, LOAD_FAILED and
            // LOAD_END hide it.
            FooterViewHolder footerViewHodler = (FooterViewHolder) holder;
            if (dataList != null && dataList.size() == 0) {
                footerViewHodler.footerView.setVisibility(View.GONE);
            } else {
                if (loadState == LOAD_STATE.LOADING) {
                    footerViewHodler.footerView.setVisibility(View.VISIBLE);
                } else if (loadState == LOAD_STATE.LOAD_FAILED) {
                    footerViewHodler.footerView.setVisibility(View.GONE);
                } else if (loadState == LOAD_STATE.LOAD_END) {
                    footerViewHodler.footerView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Needs to be called before any row is tapped.
     */
    public void setActionListener(OnItemActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * One more than the post count to make room for the footer; with 10 posts the adapter reports
     * 11 items.
     */
    @Override
    public int getItemCount() {
        return dataList.size() + 1;
    }


    /**
     * Holds the views of one post row so binding does not repeat findViewById.
     */
    class RecommendViewHolder extends RecyclerView.ViewHolder {
        ExpandableTextView expandTextView;
        RecyclerView iconRecycle;
        MDraweeView bigImage;
        LikeButton likeButton;
        ImageView personIcon;
        TextView personName;
        TextView followText;
        View commentButton;
        View shareButton;
        TextView timeText;
        TextView followingText;
        View cancelButton;
        View cancelDivider;
        TagListView tagListView;
        View commentZone;
        View commentLayoutOne;
        View commentLayoutTwo;
        View commentLayoutThree;
        TextView commentOne;
        TextView commentTwo;
        TextView commentThree;
        TextView allCommentText;
        View likesLayout;
        TextView labelText;
        View labelLayout;
        View labelIcon;
        View labelIconRed;

        /**
         * Looks up every child once; likesLayout points at the same recycle_layout whose height
         * onCreateViewHolder set.
         */
        public RecommendViewHolder(View view) {
            super(view);
            iconRecycle = ((RecyclerView) view.findViewById(R.id.icon_recycle));
            bigImage = ((MDraweeView) view.findViewById(R.id.big_image));
            likeButton = ((LikeButton) view.findViewById(R.id.like_button));
            personIcon = ((ImageView) view.findViewById(R.id.person_icon));
            personName = ((TextView) view.findViewById(R.id.person_name));
            followText = ((TextView) view.findViewById(R.id.follow_text));
            expandTextView = (ExpandableTextView) view.findViewById(R.id.expand_text_view);
            commentButton = view.findViewById(R.id.comment_textview);
            shareButton = view.findViewById(R.id.share_textview);
            timeText = ((TextView) view.findViewById(R.id.time));
            followingText = ((TextView) view.findViewById(R.id.following_text));
            cancelButton = view.findViewById(R.id.cancel_textview);
            cancelDivider = view.findViewById(R.id.cancle_divider);
            tagListView = ((TagListView) view.findViewById(R.id.baoping_listview));
            commentZone = view.findViewById(R.id.comment_zone);
            commentLayoutOne = view.findViewById(R.id.layout_comment_one);
            commentLayoutTwo = view.findViewById(R.id.layout_comment_two);
            commentLayoutThree = view.findViewById(R.id.layout_comment_three);
            commentOne = (TextView) view.findViewById(R.id.onelayout_comment);
            commentTwo = (TextView) view.findViewById(R.id.twolayout_comment);
            commentThree = (TextView) view.findViewById(R.id.threelayout_comment);
            allCommentText = (TextView) view.findViewById(R.id.all_comment_text);
            likesLayout = view.findViewById(R.id.recycle_layout);
            labelText = (TextView) view.findViewById(R.id.label_text_right);
            labelLayout = view.findViewById(R.id.label_layout);
            labelIcon = view.findViewById(R.id.label_icon);
            labelIconRed = view.findViewById(R.id.label_icon_red);
        }
    }

    /**
     * Wraps the footer's inflated root, whose visibility onBindViewHolder toggles.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {
        View footerView;

        public FooterViewHolder(View view) {
            super(view);
            this.footerView = view;
        }
    }

    /**
     * Paging states set by the caller; only LOADING makes the footer visible.
     */
    public enum LOAD_STATE {
        LOADING, LOAD_END, LOAD_FAILED
    }

}
