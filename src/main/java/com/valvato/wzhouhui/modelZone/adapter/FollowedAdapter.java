/*
 * Shows a vertical feed of posts, each with author, image, text, tags, like avatars and up to
 * three comments, followed by one loading footer row. Callers fill the list with setData or
 * addData and move the footer through LOAD_STATE with setLoadState. Each call to these replaces or
 * grows the shared list and redraws the whole list. Binding shows or hides each part of a row from
 * the RecommendData fields, then attaches click handlers. Handlers that need a login send the user
 * to the login screen first. Like, follow, unfollow, remove and share-coupon clicks first check
 * the network, then pass the work to the OnItemActionListener; the adapter sends no requests
 * itself.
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
import com.valvato.wzhouhui.modelZone.customview.icon.LikeButton;
import com.valvato.wzhouhui.modelZone.customview.icon.LikeButtonListener;
import com.valvato.wzhouhui.support.network.StringUtils;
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
 * Adapter with two row types: posts at positions 0 to data.size()-1, and a single footer at
 * position data.size(). getItemViewType and getItemCount must agree on that layout.
 */
public class FollowedAdapter extends RecyclerView.Adapter {

    /**
     * Used to inflate rows, load images and start activities. Most intents add
     * FLAG_ACTIVITY_NEW_TASK, so those also start from a non-Activity context. The share button
     * casts it to Activity, so sharing needs an Activity here.
     */
    private Context context;
    /**
     * Shared with the caller: setData stores the caller's list itself, so later edits on either
     * side show up in both. addData also appends into that same list.
     */
    private ArrayList<RecommendData> data = new ArrayList<>();

    /**
     * Read only when the footer is bound. It stays null until setLoadState is first called, and a
     * null state leaves the footer's visibility unchanged.
     */
    private LOAD_STATE loadState;
    /**
     * Stores the expanded or collapsed state of each row's post text by adapter position. Keeping
     * it on the adapter lets a recycled row restore the state that belongs to its new position.
     */
    private SparseBooleanArray expandStates = new SparseBooleanArray();

    public FollowedAdapter(Context context) {
        this.context = context;
    }

    /**
     * Rebinds every row, not just the footer, because notifyDataSetChanged is the only refresh
     * used here.
     */
    public void setLoadState(LOAD_STATE loadState) {
        this.loadState = loadState;
        notifyDataSetChanged();
    }

    /**
     * Passing null is allowed: getItemCount then reports 1, so only the footer row remains.
     */
    public void setData(ArrayList<RecommendData> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Creates the list if it is null before appending. A null argument would fail in addAll, so
     * callers pass an empty list when there are no more items.
     */
    public void addData(ArrayList<RecommendData> data) {
        if (this.data == null) {
            this.data = new ArrayList<>();
        }
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Empties the list in place without calling notify. The RecyclerView keeps its old rows until
     * some later call, such as setData, addData or setLoadState, triggers a redraw.
     */
    public void clearData() {
        if (data != null) {
            data.clear();
        }
    }

    /**
     * Returns the live list, not a copy. Changes made through it take effect at the next notify.
     */
    public ArrayList<RecommendData> getData() {
        return data;
    }

    /**
     * Type 1 is a post row and type 2 is the footer. With null or empty data, position 0 is the
     * only row, so it becomes the footer. For example, with 3 posts, positions 0 to 2 return 1 and
     * position 3 returns 2.
     */
    @Override
    public int getItemViewType(int position) {
        // the position after the last item holds the loading footer
        if (data != null && data.size() > 0 && position != data.size()) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Post rows get fixed sizes from the screen width here, once per created holder, so binding
     * does not have to resize them.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == 2) {
            View view = LayoutInflater.from(context).inflate(R.layout.recycle_root_view, parent, false);
            viewHolder = new FooterViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.recommend_recycle_item, parent, false);
            RelativeLayout iconRecycleLayout = (RelativeLayout) view.findViewById(R.id.recycle_layout);
            // The avatar strip height is one eighth of the screen width left after 20 dp. For
            // example, on a 1080 px screen where 20 dp is 60 px, that is (1080 - 60) / 8 = 127 px
            // after integer division.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (AppContext.getApp().getScreenWidth() - AppUtils.dpToPx(context, 20.0F)) / 8);
            iconRecycleLayout.setLayoutParams(lp);

            RelativeLayout imageLayout = (RelativeLayout) view.findViewById(R.id.image_bigpic_layout);
            // Makes the big image area square: its height equals the screen width.
            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppContext.getApp().getScreenWidth());
            imageLayout.setLayoutParams(lp1);
            viewHolder = new RecommendViewHolder(view);
        }
        return viewHolder;
    }

    /**
     * Every visibility and listener is set on both branches of each case, because holders are
     * reused. A part left untouched would keep showing the previous post's state.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof RecommendViewHolder) {
            final RecommendViewHolder viewHolder = (RecommendViewHolder) holder;
            // position is also captured by the click handlers below. They report the row's
            // position at bind time to the listener.
            final RecommendData recommendData = data.get(position);

            // A new layout manager and a new LikeAvatarAdapter are made on every bind. This way a
            // recycled row never shows the avatars of the post it held before. The same avatar
            // adapter is later handed to onLikeClick so the caller can update the strip.
            final LinearLayoutManager mLinearLayoutManager2 = new LinearLayoutManager(context);
            mLinearLayoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
            viewHolder.iconRecycler.setLayoutManager(mLinearLayoutManager2);
            final LikeAvatarAdapter likeAvatarAdapter = new LikeAvatarAdapter(context);
            viewHolder.iconRecycler.setAdapter(likeAvatarAdapter);
            likeAvatarAdapter.setOnItemClickListener(new LikeAvatarAdapter.OnAvatarClickListener() {
                @Override
                public void onAvatarClick(View view) {
                    // Opens the followers screen with this post's like list and its pid. Tapping
                    // any avatar leads to the same screen.
                    Intent intent = new Intent(context, FollowersActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("zonePersons", recommendData.getLikes());
                    intent.putExtra("pid", (Serializable) recommendData.getPid());
                    context.startActivity(intent);
                }
            });

            // The avatar strip is hidden when the like list is null or empty. Otherwise the strip
            // is shown and the adapter is given the likes.
            if (recommendData.getLikes() != null) {
                if (recommendData.getLikes().size() <= 0) {
                    viewHolder.recycleLayout.setVisibility(View.GONE);
                } else {
                    viewHolder.recycleLayout.setVisibility(View.VISIBLE);
                    likeAvatarAdapter.setPersons(recommendData.getLikes());
                }
            } else {
                viewHolder.recycleLayout.setVisibility(View.GONE);
            }

            // A post with a goods name shows the label, and both the label and the big image open
            // the goods details for goods_id.
            if (!StringUtils.isEmpty(recommendData.getGoods_name())) {
                viewHolder.labelLayout.setVisibility(View.VISIBLE);
                viewHolder.labelText.setText(recommendData.getGoods_name());
                TagLabelHelper.setupLabelIcon(viewHolder.labelIcon);
                viewHolder.labelLayout.setOnClickListener(new View.OnClickListener() {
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
                viewHolder.bigImage.setOnClickListener(new View.OnClickListener() {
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
            } else {
                // Clearing the image's click listener matters on reused holders. Without it, a
                // post with no goods would still open the previous post's goods.
                viewHolder.labelLayout.setVisibility(View.GONE);
                viewHolder.bigImage.setOnClickListener(null);
            }
            // Turns each tag string into a Tag with the same theme colour, icon, 13 text size and
            // clear background. Tag order follows the list from getTags.
            List<Tag> mTags = new ArrayList<Tag>();
            ArrayList<String> tags = recommendData.getTags();
            for (int i = 0; i < tags.size(); i++) {
                Tag tag = new Tag();
                tag.setTitle(tags.get(i));
                tag.setColor(R.color.wuzhouhui_theme_color);
                tag.setDrawable(context.getResources().getDrawable(R.drawable.baoping_icon));
                tag.setTextSize(13);
                tag.setBackgroundResId(R.drawable.trans_bg);
                mTags.add(tag);
            }

            viewHolder.tagListView.setTags(mTags);

            // The tag row is hidden when the post has no tags, so an empty list takes no space.
            if (mTags.size() > 0) {
                viewHolder.tagListView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tagListView.setVisibility(View.GONE);
            }

            viewHolder.tagListView.setOnTagClickListener(new TagListView.OnTagClickListener() {
                @Override
                public void onTagClick(TagView tag, Tag tagList) {
                    // Tapping a tag opens the post list for that tag, passing the tag's title as
                    // "tag".
                    Intent intent = new Intent(context, TagPostListActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("tag", tagList.getTitle());
                    context.startActivity(intent);
                }
            });


            if (recommendData.getLikes() != null) {
                likeAvatarAdapter.setPersons(recommendData.getLikes());
            }

            // The post text goes through Html.fromHtml, so HTML tags and entities in the message
            // are rendered, not shown as raw text. Passing expandStates and position lets the
            // expandable view remember per row whether the user expanded it.
            viewHolder.contentText.setText(Html.fromHtml(recommendData.getMessage()), expandStates, position);

            viewHolder.personName.setText(Html.fromHtml(recommendData.getNickname()));
            // Only the exact string "1" marks the post as liked. "0", any other value or null
            // shows it unliked; calling equals on the literal avoids a null pointer.
            viewHolder.likeButton.setLiked("1".equals(recommendData.getIslike()));

            // For the user's own post, the follow controls are hidden and the time plus the remove
            // button and its divider are shown. The check compares the post uid to the logged-in
            // user id as a string.
            if (recommendData.getUid().equals(String.valueOf(AppUtils.getUserId(context)))) {
                viewHolder.followingText.setVisibility(View.GONE);
                viewHolder.followText.setVisibility(View.GONE);
                viewHolder.timeText.setVisibility(View.VISIBLE);
                viewHolder.cancelDivider.setVisibility(View.VISIBLE);
                viewHolder.cancelButton.setVisibility(View.VISIBLE);
            } else {
                viewHolder.cancelDivider.setVisibility(View.GONE);
                viewHolder.cancelButton.setVisibility(View.GONE);
                // For someone else's post, followed == "0" shows the follow button. Any other
                // value shows the "following" button; both hide the time.
                if (recommendData.getFollowed().equals("0")) {
                    viewHolder.followingText.setVisibility(View.GONE);
                    viewHolder.followText.setVisibility(View.VISIBLE);
                    viewHolder.timeText.setVisibility(View.GONE);
                } else {
                    viewHolder.followText.setVisibility(View.GONE);
                    viewHolder.followingText.setVisibility(View.VISIBLE);
                    viewHolder.timeText.setVisibility(View.GONE);
                }
            }

            final ArrayList<CommendPerson> comments = recommendData.getComments();
            if (comments != null && comments.size() > 0) {
                viewHolder.allCommentText.setVisibility(View.VISIBLE);
                // The link shows the total from getCommentsNum, which can be larger than the
                // number of comments that came with the post.
                viewHolder.allCommentText.setText("查看全部" + recommendData.getCommentsNum() + "条评论");

                // Opening all comments needs a login. Logged-in users get the comment screen with
                // the pid and the whole post object.
                viewHolder.allCommentText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        if (!LoginManager.getInstance().isLoggedIn()) {
                            Intent intent = new Intent(context, LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        } else {
                            Intent intent = new Intent(context, RecommentRecycleActivity.class);
                            intent.putExtra("pid", recommendData.getPid());
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("recommendData", recommendData);
                            context.startActivity(intent);
                        }
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });

                // At most three comments are shown inline. For example, a post with 5 attached
                // comments goes to the default branch: rows one to three are bound to comments 0,
                // 1 and 2, and the other two appear only through the "all comments" link.
                switch (comments.size()) {
                    case 0:
                        viewHolder.commentZone.setVisibility(View.GONE);
                        break;
                    case 1:
                        viewHolder.commentZone.setVisibility(View.VISIBLE);
                        viewHolder.commentLayoutTwo.setVisibility(View.GONE);
                        viewHolder.commentLayoutThree.setVisibility(View.GONE);
                        viewHolder.commentLayoutOne.setVisibility(View.VISIBLE);

                        // CommentBinder fills the row's text from the comment and the post. The
                        // click handler for the row is set further down.
                        CommentBinder.bindComment(viewHolder.commentOneText, comments.get(0), context, recommendData);
                        break;
                    case 2:
                        viewHolder.commentZone.setVisibility(View.VISIBLE);
                        viewHolder.commentLayoutTwo.setVisibility(View.VISIBLE);
                        viewHolder.commentLayoutThree.setVisibility(View.GONE);
                        viewHolder.commentLayoutOne.setVisibility(View.VISIBLE);

                        CommentBinder.bindComment(viewHolder.commentOneText, comments.get(0), context, recommendData);
                        CommentBinder.bindComment(viewHolder.commentTwoText, comments.get(1), context, recommendData);
                        break;
                    case 3:
                        viewHolder.commentZone.setVisibility(View.VISIBLE);
                        viewHolder.commentLayoutTwo.setVisibility(View.VISIBLE);
                        viewHolder.commentLayoutThree.setVisibility(View.VISIBLE);
                        viewHolder.commentLayoutOne.setVisibility(View.VISIBLE);

                        CommentBinder.bindComment(viewHolder.commentOneText, comments.get(0), context, recommendData);
                        CommentBinder.bindComment(viewHolder.commentTwoText, comments.get(1), context, recommendData);
                        CommentBinder.bindComment(viewHolder.commentThreeText, comments.get(2), context, recommendData);
                        break;
                    default:
                        viewHolder.commentZone.setVisibility(View.VISIBLE);
                        viewHolder.commentLayoutTwo.setVisibility(View.VISIBLE);
                        viewHolder.commentLayoutThree.setVisibility(View.VISIBLE);
                        viewHolder.commentLayoutOne.setVisibility(View.VISIBLE);

                        CommentBinder.bindComment(viewHolder.commentOneText, comments.get(0), context, recommendData);
                        CommentBinder.bindComment(viewHolder.commentTwoText, comments.get(1), context, recommendData);
                        CommentBinder.bindComment(viewHolder.commentThreeText, comments.get(2), context, recommendData);
                        break;
                }
            } else {
                // With no attached comments, both the link and the inline comment area are hidden.
                viewHolder.allCommentText.setVisibility(View.GONE);
                viewHolder.commentZone.setVisibility(View.GONE);
            }


            // Tapping the avatar opens the author's personal page, passing the uid as "fid" and
            // the nickname as "name".
            viewHolder.personIcon.setOnClickListener(new View.OnClickListener() {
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

            // The remove action is reachable only on the user's own posts, since the button is
            // shown only there. listener is not null-checked, so setListener must be called before
            // any listener-backed click happens.
            viewHolder.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    if (!AppUtils.isNetworkAvailable(context)) {
                        Toast.makeText(context, "网络已断开!", Toast.LENGTH_SHORT).show();
                    } else {
                        listener.onRecommendRemove(position, recommendData.getPid());
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            // Tapping an inline comment opens the comment screen with that comment author's name
            // and id as extras. Rows one to three use comments 0, 1 and 2 of the list captured at
            // bind time. If the user is not logged in, the login screen opens instead.
            viewHolder.commentOneText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    if (LoginManager.getInstance().isLoggedIn()) {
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

            // Same as the first comment row, using the comment at index 1. Its handler is attached
            // even when that row is hidden.
            viewHolder.commentTwoText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    if (LoginManager.getInstance().isLoggedIn()) {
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

            // Same as the first comment row, using the comment at index 2.
            viewHolder.commentThreeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    if (LoginManager.getInstance().isLoggedIn()) {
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

            // Tapping "following" asks the listener to unfollow the author of the post at this
            // position, after the login and network checks.
            viewHolder.followingText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    if (LoginManager.getInstance().isLoggedIn()) {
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

            // Tapping "follow" asks the listener to follow the author at this position, after the
            // login and network checks.
            viewHolder.followText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    if (!LoginManager.getInstance().isLoggedIn()) {
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } else {
                        if (!AppUtils.isNetworkAvailable(context)) {
                            Toast.makeText(context, "网络已断开!", Toast.LENGTH_SHORT).show();
                        } else {
                            listener.onFollowClick(position);
                        }
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            // The author avatar is cropped into a circle by Glide. The default account icon is
            // used when the URL is empty or loading fails.
            if (!StringUtils.isEmpty(recommendData.getAvatar())) {
                Glide.with(context)
                        .load(recommendData.getAvatar())
                        .bitmapTransform(new CropCircleTransformation(context))
                        .error(R.drawable.account_defaulticon)
                        .into(viewHolder.personIcon);
            } else {
                viewHolder.personIcon.setImageResource(R.drawable.account_defaulticon);
            }


            // Colour resource ids used as a placeholder image for posts that have no picture.
            int[] colorRIds = new int[]{R.color.random_color_one, R.color.random_color_two,
                    R.color.random_color_three, R.color.random_color_four, R.color.random_color_five,
                    R.color.random_color_six, R.color.random_color_seven};

            // nextInt(5) gives 0 to 4, so the placeholder comes from the first five entries of
            // colorRIds. A new value is drawn on every bind.
            int index = new Random().nextInt(5);
            if (StringUtils.isEmpty(recommendData.getImage())) {
                viewHolder.bigImage.setImage(Uri.parse("res://" + context.getPackageName() + "/" + colorRIds[index]));
            } else {
                // Remote images are requested at the width from AppUtils.getImageWidth.
                viewHolder.bigImage.loadImage(recommendData.getImage(), AppUtils.getImageWidth(context));
            }
            // The comment button opens the comment screen for this post, or the login screen if
            // the user is logged out.
            viewHolder.commentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    if (LoginManager.getInstance().isLoggedIn()) {
                        Intent intent = new Intent(context, RecommentRecycleActivity.class);
                        intent.putExtra("pid", recommendData.getPid());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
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


            // Sharing needs a login. If ShareZoneBean.getInstance() returns null, the click does
            // nothing.
            viewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    if (!LoginManager.getInstance().isLoggedIn()) {
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } else {
                        // The share link is SHARE_POST_URL followed by the user id and the pid.
                        // For example, user 42 and pid 100 give SHARE_POST_URL + "42&pid=100".
                        String uuid = AppUtils.getUserId(context) + "&pid=" + recommendData.getPid();
                        String webUrl = ApiConstants.SHARE_POST_URL + uuid;


                        ShareZoneBean shareZoneBean = ShareZoneBean.getInstance();
                        if (shareZoneBean != null) {
                            String title = recommendData.getNickname() + "的分享";
                            String content = recommendData.getMessage();
                            String imgUrl = recommendData.getImage();

                            // The title is the nickname plus the fixed suffix. Text, image, link
                            // and the amount and text from ShareZoneBean are passed to
                            // ShareHelper.
                            ShareHelper.share((Activity) context, title, content, imgUrl, webUrl, shareZoneBean.getAmount(),
                                    shareZoneBean.getText(), new UMShareListener() {
                                        @Override
                                        public void onResult(SHARE_MEDIA share_media) {

                                            // After a share result, and only if the user is still
                                            // logged in, this builds a post.shareCoupon request.
                                            // Its data is JSON holding uid, app_type "1" and pid.
                                            // The listener sends the request, with the API URL and
                                            // the pid.
                                            if (LoginManager.getInstance().isLoggedIn()) {
                                                MyTextRequestParams requestParams = new MyTextRequestParams();
                                                requestParams.put("cmd", "post.shareCoupon");
                                                HashMap<String, Object> param = new HashMap<String, Object>();
                                                param.put("uid", AppUtils.getUserId(context));
                                                param.put("app_type", "1");
                                                param.put("pid", recommendData.getPid());
                                                requestParams.put("data", JsonUtils.toJson(param));

                                                if (!AppUtils.isNetworkAvailable(context)) {
                                                    Toast.makeText(context, "网络已断开!", Toast.LENGTH_SHORT).show();
                                                } else {
                                                    listener.onShareCoupon(ApiConstants.API_URL, requestParams, recommendData.getPid());
                                                }

                                            }
                                        }

                                        // A failed or cancelled share sends no coupon request.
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
            // Like clicks call onLikeClick with whichButton 0, and unlike clicks with 1. In both
            // cases the position and the avatar strip are passed so the caller can update the
            // likes.
            viewHolder.likeButton.setOnLikeListener(new LikeButtonListener() {
                @Override
                public void onLike(LikeButton likeButton) {
                    // When the like cannot be sent, because the user is logged out or offline, the
                    // button is reset to unliked. This keeps it from showing a like the server
                    // never got.
                    if (!LoginManager.getInstance().isLoggedIn()) {
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        viewHolder.likeButton.setLiked(false);
                    } else {
                        if (!AppUtils.isNetworkAvailable(context)) {
                            Toast.makeText(context, "网络已断开!", Toast.LENGTH_SHORT).show();
                            viewHolder.likeButton.setLiked(false);
                        } else {
                            listener.onLikeClick(0, position, likeAvatarAdapter, viewHolder.iconRecycler);
                        }
                    }
                }

                @Override
                public void onUnlike(LikeButton likeButton) {
                    // The mirror of onLike: a blocked unlike resets the button to liked.
                    if (LoginManager.getInstance().isLoggedIn()) {
                        if (!AppUtils.isNetworkAvailable(context)) {
                            Toast.makeText(context, "网络已断开!", Toast.LENGTH_SHORT).show();
                            viewHolder.likeButton.setLiked(true);
                        } else {
                            listener.onLikeClick(1, position, likeAvatarAdapter, viewHolder.iconRecycler);
                        }
                    } else {
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        viewHolder.likeButton.setLiked(true);
                    }
                }
            });
        } else if (holder instanceof FooterViewHolder) {
            // The footer is hidden when the list is empty. Otherwise it shows only in the LOADING
            // state, and is hidden on LOAD_FAILED and LOAD_END.
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            if (data != null && data.size() == 0) {
                footerViewHolder.loadingView.setVisibility(View.GONE);
            } else if (loadState == LOAD_STATE.LOADING) {
                footerViewHolder.loadingView.setVisibility(View.VISIBLE);

            } else if (loadState == LOAD_STATE.LOAD_FAILED) {
                footerViewHolder.loadingView.setVisibility(View.GONE);

            } else if (loadState == LOAD_STATE.LOAD_END) {
                footerViewHolder.loadingView.setVisibility(View.GONE);

            }
        }
    }

    /**
     * Gets every action that needs a server call. It is null until setListener runs.
     */
    private OnItemActionListener listener;

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Always one more than the number of posts, for the footer. Null data still counts one row.
     */
    @Override
    public int getItemCount() {
        return data != null ? data.size() + 1 : 1;
    }

    /**
     * The whole inflated footer layout is the loading view, so hiding it hides the entire footer
     * row.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {
        View loadingView;

        public FooterViewHolder(View itemView) {
            super(itemView);
            this.loadingView = itemView;
        }
    }

    /**
     * Looks up every child view once when the holder is created, so binding can reuse the
     * references.
     */
    class RecommendViewHolder extends RecyclerView.ViewHolder {
        RecyclerView iconRecycler;
        MDraweeView bigImage;
        LikeButton likeButton;
        ImageView personIcon;
        TextView personName;
        TextView followText;
        ExpandableTextView contentText;
        View commentButton;
        View shareButton;
        TextView timeText;
        TextView followingText;
        View cancelButton;
        View cancelDivider;
        View commentZone;
        View commentLayoutOne;
        View commentLayoutTwo;
        View commentLayoutThree;
        TextView allCommentText;
        TextView commentOneText;
        TextView commentTwoText;
        TextView commentThreeText;
        TagListView tagListView;
        View recycleLayout;

        TextView labelText;

        View labelLayout;
        View labelIcon;
        View labelIconRed;

        public RecommendViewHolder(View itemView) {
            super(itemView);
            iconRecycler = (RecyclerView) itemView.findViewById(R.id.icon_recycle);
            bigImage = (MDraweeView) itemView.findViewById(R.id.big_image);
            likeButton = (LikeButton) itemView.findViewById(R.id.like_button);
            personIcon = (ImageView) itemView.findViewById(R.id.person_icon);
            personName = (TextView) itemView.findViewById(R.id.person_name);
            followText = (TextView) itemView.findViewById(R.id.follow_text);
            contentText = (ExpandableTextView) itemView.findViewById(R.id.expand_text_view);
            commentButton = itemView.findViewById(R.id.comment_textview);
            shareButton = itemView.findViewById(R.id.share_textview);
            timeText = (TextView) itemView.findViewById(R.id.time);
            followingText = (TextView) itemView.findViewById(R.id.following_text);
            cancelButton = itemView.findViewById(R.id.cancel_textview);
            cancelDivider = itemView.findViewById(R.id.cancle_divider);
            commentZone = itemView.findViewById(R.id.comment_zone);
            commentLayoutOne = itemView.findViewById(R.id.layout_comment_one);
            commentLayoutTwo = itemView.findViewById(R.id.layout_comment_two);
            commentLayoutThree = itemView.findViewById(R.id.layout_comment_three);
            allCommentText = (TextView) itemView.findViewById(R.id.all_comment_text);
            commentOneText = (TextView) itemView.findViewById(R.id.onelayout_comment);
            commentTwoText = (TextView) itemView.findViewById(R.id.twolayout_comment);
            commentThreeText = (TextView) itemView.findViewById(R.id.threelayout_comment);
            tagListView = (TagListView) itemView.findViewById(R.id.baoping_listview);
            recycleLayout = itemView.findViewById(R.id.recycle_layout);
            labelText = (TextView) itemView.findViewById(R.id.label_text_right);

            labelLayout = itemView.findViewById(R.id.label_layout);
            labelIcon = itemView.findViewById(R.id.label_icon);
            labelIconRed = itemView.findViewById(R.id.label_icon_red);
        }
    }

    /**
     * Callbacks for actions that need the server. The adapter does the login and network checks
     * first, then passes the row position or the request to run.
     */
    public interface OnItemActionListener {
        void onFollowClick(int position);

        void onUnfollowClick(int position);

        /**
         * whichButton is 0 for like and 1 for unlike. The avatar adapter and its RecyclerView are
         * those of the row that was tapped.
         */
        void onLikeClick(int whichButton, int parentPostion, LikeAvatarAdapter likeAvatarAdapter, RecyclerView recyclerView);

        void onRecommendRemove(int position, String pid);

        void onShareCoupon(String url, MyTextRequestParams requestParams, String pid);
    }

    /**
     * Footer states: LOADING shows the loading view, while LOAD_END and LOAD_FAILED hide it.
     */
    public enum LOAD_STATE {
        LOADING, LOAD_END, LOAD_FAILED
    }
}
