/*
 * Binds a feed of RecommendData posts into a RecyclerView, with one extra footer row after the
 * posts that shows a loading view while more data is being fetched. Callers fill the list with
 * setData or addData and report paging progress with setLoadState; each of these redraws the whole
 * list. Each bound post row wires its own click handlers. Most of them open another activity
 * through the stored context. Cancelling, liking and the post-share request are handed to the
 * ActionListener set by setListener. Comment, share and like actions first check login through
 * LoginManager, and the network is checked before every listener call.
 */
package com.valvato.wzhouhui.modelZone.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class MineZoneAdapter extends RecyclerView.Adapter {
    /**
     * Used to inflate rows, load images and start activities; sharing casts it to Activity, so it
     * must be an Activity for the share button to work.
     */
    private Context context;
    /**
     * Adapter position i maps to index i here for every i below size(), and position size() is the
     * footer. setData replaces this reference with the caller's list rather than copying it, so
     * later addData and clearData calls change that caller's list too.
     */
    private ArrayList<RecommendData> recommendList = new ArrayList<>();
    /**
     * Null until setLoadState is first called; with null and a non-empty list, none of the footer
     * branches run, so the footer keeps whatever visibility its view already had.
     */
    private LOAD_STATE loadState;
    private ActionListener listener;
    /**
     * Keyed by adapter position and handed to ExpandableTextView.setText, so each message keeps
     * its expanded or collapsed state when its row view is recycled and rebound.
     */
    private SparseBooleanArray expandedStates = new SparseBooleanArray();

    public MineZoneAdapter(Context context) {
        this.context = context;
    }

    /**
     * Triggers a full rebind so the footer picks up the new state; LOADING shows the loading view,
     * while LOAD_END and LOAD_FAILED hide it.
     */
    public void setLoadState(LOAD_STATE loadState) {
        this.loadState = loadState;
        notifyDataSetChanged();
    }

    /**
     * Stores the given list itself, not a copy; the list must not be null, since getItemCount
     * calls size() on it.
     */
    public void setData(ArrayList<RecommendData> recommendList) {
        this.recommendList = recommendList;
        notifyDataSetChanged();
    }

    /**
     * Appends the new page to the current list, which may be the list last passed to setData, and
     * redraws every row rather than only the inserted range.
     */
    public void addData(ArrayList<RecommendData> recommendList) {
        this.recommendList.addAll(recommendList);
        notifyDataSetChanged();
    }

    /**
     * Empties the list in place without notifying the RecyclerView, so callers must follow it with
     * setData, addData or setLoadState for the screen to update.
     */
    public void clearData() {
        if (recommendList != null) {
            recommendList.clear();
        }
    }

    public ArrayList<RecommendData> getData() {
        return recommendList;
    }

    public enum LOAD_STATE {
        LOADING, LOAD_END, LOAD_FAILED
    }

    // the position after the last item is the loading footer
    @Override
    public int getItemViewType(int position) {
        if (recommendList != null && recommendList.size() > 0 && position != recommendList.size()) {
            return 1;
        }
        return 2;
    }

    public interface ActionListener {
        /**
         * type is 0 for a like and 1 for an unlike; the row's avatar adapter and its RecyclerView
         * are passed along with the position.
         */
        public void onLikeChanged(int type, int position, LikeAvatarAdapter likeAvatarAdapter, RecyclerView recyclerView);

        /**
         * position is the adapter position captured when the row was bound, and pid the post id.
         */
        public void onCancelPost(int position, String pid);

        /**
         * Receives the API endpoint and the prepared post.shareCoupon parameters after a share
         * reports a result.
         */
        public void onShareRequested(String url, MyTextRequestParams reqparam, String pid);
    }

    /**
     * Must be set before any cancel, like or share callback fires, since those call the listener
     * without a null check.
     */
    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == 2) {
            View view = LayoutInflater.from(context).inflate(R.layout.recycle_root_view, parent, false);
            holder = new FooterViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.mine_recycle_item, parent, false);
            RelativeLayout recycleLey = (RelativeLayout) view.findViewById(R.id.recycle_layout);
            RelativeLayout imageBigRoot = (RelativeLayout) view.findViewById(R.id.image_bigpic_layout);
            // Makes the big-picture area square by setting its height to the full screen width.
            imageBigRoot.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    AppContext.getApp().getScreenWidth()));
            // The likers row height is one eighth of the screen width less 20dp. Example: on a
            // 1080-pixel-wide screen where 20dp converts to 60 pixels, the height is (1080 - 60) /
            // 8 = 127 after integer division.
            recycleLey.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    (AppContext.getApp().getScreenWidth() - AppUtils.dip2px(context, 20.0F)) / 8));
            holder = new ItemViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Relies on getItemViewType: recommendList.get(position) runs only for post rows, so the
        // footer position never indexes past the end of the list.
        if (holder instanceof ItemViewHolder) {
            final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            final RecommendData recommend = recommendList.get(position);
            // A fresh layout manager and LikeAvatarAdapter are created on every bind, so a
            // recycled row never keeps the previous post's likers; the adapter is final because
            // the like listener below passes it on.
            LinearLayoutManager iconsLayoutManager = new LinearLayoutManager(context);
            iconsLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            itemViewHolder.iconRecycler.setLayoutManager(iconsLayoutManager);
            final LikeAvatarAdapter likeAvatarAdapter = new LikeAvatarAdapter(context);
            itemViewHolder.iconRecycler.setAdapter(likeAvatarAdapter);
            ((LikeAvatarAdapter) itemViewHolder.iconRecycler.getAdapter()).setOnItemClickListener(new LikeAvatarAdapter.OnAvatarClickListener() {
                @Override
                public void onAvatarClick(View v) {
                    Intent indend = new Intent(context, FollowersActivity.class);
                    // NEW_TASK lets startActivity work when the stored context is not an Activity;
                    // the same flag is set on every launch in this method.
                    indend.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    indend.putExtra("zonePersons", recommend.getLikes());
                    indend.putExtra("pid", (Serializable) recommend.getPid());
                    context.startActivity(indend);
                }
            });

            // The likers row is hidden when likes is null or empty and filled otherwise.
            if (recommend.getLikes() != null) {
                if (recommend.getLikes().size() <= 0) {
                    itemViewHolder.likesLayout.setVisibility(View.GONE);
                } else {
                    itemViewHolder.likesLayout.setVisibility(View.VISIBLE);
                    likeAvatarAdapter.setPersons(recommend.getLikes());
                }
            } else {
                itemViewHolder.likesLayout.setVisibility(View.GONE);
            }
            // Both goods name and goods id are needed for the label. When either is empty, the big
            // image's click listener is cleared explicitly, because a recycled view would
            // otherwise keep the goods link of the post it showed before.
            if (StringUtils.isEmpty(recommend.getGoods_name()) || StringUtils.isEmpty(recommend.getGoods_id())) {
                itemViewHolder.labelLayout.setVisibility(View.GONE);
                itemViewHolder.bigImage.setOnClickListener(null);
            } else {
                itemViewHolder.labelLayout.setVisibility(View.VISIBLE);
                itemViewHolder.labelText.setText(recommend.getGoods_name());
                TagLabelHelper.bindIcon(itemViewHolder.labelIcon);
                // The label and the big image both open GoodsDetailsActivity for the same
                // goods_id.
                itemViewHolder.labelLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, GoodsDetailsActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("goodsId", recommend.getGoods_id());
                        context.startActivity(intent);
                    }
                });
                itemViewHolder.bigImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, GoodsDetailsActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("goodsId", recommend.getGoods_id());
                        context.startActivity(intent);
                    }
                });
            }


            // Each tag title becomes a Tag with the theme colour, the baoping_icon drawable, text
            // size 13 and the trans_bg background. getTags must not return null, since size() is
            // called on it directly.
            List<Tag> tags = new ArrayList<>();
            ArrayList<String> tagTitles = recommend.getTags();
            for (int tagNum = 0; tagNum < tagTitles.size(); tagNum++) {
                Tag tag = new Tag();
                tag.setTitle(tagTitles.get(tagNum));
                tag.setColor(R.color.wuzhouhui_theme_color);
                Drawable drawable = context.getResources().getDrawable(R.drawable.baoping_icon);
                tag.setDrawable(drawable);
                tag.setTextSize(13);
                tag.setBackgroundResId(R.drawable.trans_bg);
                tags.add(tag);
            }

            itemViewHolder.tagList.setTags(tags);
            // The tag list is hidden when the post has no tags.
            if (tags.size() > 0) {
                itemViewHolder.tagList.setVisibility(View.VISIBLE);
            } else {
                itemViewHolder.tagList.setVisibility(View.GONE);
            }
            itemViewHolder.tagList.setTags(tags);
            // Tapping a tag opens TagPostListActivity with that tag's title.
            itemViewHolder.tagList.setOnTagClickListener(new TagListView.OnTagClickListener() {
                @Override
                public void onTagClick(TagView tagView, Tag tag) {
                    Intent intent = new Intent(context, TagPostListActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("tag", tag.getTitle());
                    context.startActivity(intent);
                }
            });

            if (recommend.getLikes() != null) {
                likeAvatarAdapter.setPersons(recommend.getLikes());
            }
            // Message and nickname are parsed with Html.fromHtml, so markup in them is rendered
            // rather than shown as raw text.
            itemViewHolder.messageText.setText(Html.fromHtml(recommend.getMessage()), expandedStates, position);
            itemViewHolder.nameText.setText(Html.fromHtml(recommend.getNickname()));
            // Calling equals on the constant means a null islike, or any value other than "1",
            // shows the button as not liked.
            if ("1".equals(recommend.getIslike())) {
                itemViewHolder.likeButton.setLiked(true);
            } else {
                itemViewHolder.likeButton.setLiked(false);
            }
            // Time, cancel divider and cancel button are made visible on every bind, so every post
            // row here offers cancellation.
            itemViewHolder.timeText.setVisibility(View.VISIBLE);
            itemViewHolder.cancelDivider.setVisibility(View.VISIBLE);
            itemViewHolder.cancelButton.setVisibility(View.VISIBLE);
            itemViewHolder.timeText.setText(recommend.getDateline());
            final ArrayList<CommendPerson> comments = recommend.getComments();
            // With at least one comment, the all-comments link shows the total from
            // getCommentsNum, while the preview below shows at most three comments.
            if (comments != null && comments.size() > 0) {
                itemViewHolder.allCommentsText.setVisibility(View.VISIBLE);
                itemViewHolder.allCommentsText.setText("查看全部" + recommend.getCommentsNum() + "条评论");
                itemViewHolder.allCommentsText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without login the user goes to LoginActivity; otherwise
                        // RecommentRecycleActivity receives the pid and the whole post.
                        if (!LoginManager.getInstance().isLoggedIn()) {
                            Intent mIntent = new Intent(context, LoginActivity.class);
                            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(mIntent);
                        } else {
                            Intent mIntent = new Intent(context, RecommentRecycleActivity.class);
                            mIntent.putExtra("pid", recommend.getPid());
                            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mIntent.putExtra("recommendData", recommend);
                            context.startActivity(mIntent);
                        }
                    }
                });
                // One preview slot is shown per comment, up to three. Example: two comments show
                // slots one and two and hide slot three.
                switch (comments.size()) {
                    case 0: {
                        itemViewHolder.commentZone.setVisibility(View.GONE);
                        break;
                    }
                    case 1: {
                        itemViewHolder.commentZone.setVisibility(View.VISIBLE);
                        itemViewHolder.commentTwoLayout.setVisibility(View.GONE);
                        itemViewHolder.commentThreeLayout.setVisibility(View.GONE);
                        itemViewHolder.commentOneLayout.setVisibility(View.VISIBLE);
                        CommentBinder.bindComment(itemViewHolder.commentOneText, comments.get(0), context, recommend);
                        break;
                    }

                    case 2: {
                        itemViewHolder.commentZone.setVisibility(View.VISIBLE);
                        itemViewHolder.commentTwoLayout.setVisibility(View.VISIBLE);
                        itemViewHolder.commentThreeLayout.setVisibility(View.GONE);
                        itemViewHolder.commentOneLayout.setVisibility(View.VISIBLE);

                        CommentBinder.bindComment(itemViewHolder.commentOneText, comments.get(0), context, recommend);
                        CommentBinder.bindComment(itemViewHolder.commentTwoText, comments.get(1), context, recommend);
                        break;
                    }
                    case 3: {
                        itemViewHolder.commentZone.setVisibility(View.VISIBLE);
                        itemViewHolder.commentTwoLayout.setVisibility(View.VISIBLE);
                        itemViewHolder.commentThreeLayout.setVisibility(View.VISIBLE);
                        itemViewHolder.commentOneLayout.setVisibility(View.VISIBLE);

                        CommentBinder.bindComment(itemViewHolder.commentOneText, comments.get(0), context, recommend);
                        CommentBinder.bindComment(itemViewHolder.commentTwoText, comments.get(1), context, recommend);
                        CommentBinder.bindComment(itemViewHolder.commentThreeText, comments.get(2), context, recommend);
                        break;
                    }
                    // Four or more comments fill all three slots with comments 0 to 2; the rest
                    // are not shown in the preview.
                    default: {
                        itemViewHolder.commentZone.setVisibility(View.VISIBLE);
                        itemViewHolder.commentTwoLayout.setVisibility(View.VISIBLE);
                        itemViewHolder.commentThreeLayout.setVisibility(View.VISIBLE);
                        itemViewHolder.commentOneLayout.setVisibility(View.VISIBLE);

                        CommentBinder.bindComment(itemViewHolder.commentOneText, comments.get(0), context, recommend);
                        CommentBinder.bindComment(itemViewHolder.commentTwoText, comments.get(1), context, recommend);
                        CommentBinder.bindComment(itemViewHolder.commentThreeText, comments.get(2), context, recommend);
                    }
                }

            } else {
                // With no comments, both the link and the preview area are hidden, so a recycled
                // row does not show another post's comments.
                itemViewHolder.allCommentsText.setVisibility(View.GONE);
                itemViewHolder.commentZone.setVisibility(View.GONE);
            }
            // Cancelling needs only a network connection, not login; the removal itself is left to
            // the listener.
            itemViewHolder.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!AppUtils.isNetworkAvailable(context)){
                        Toast.makeText(context,"网络已断开!",Toast.LENGTH_SHORT).show();
                    } else{
                        listener.onCancelPost(position, recommend.getPid());
                    }
                }
            });
            // Tapping a preview comment opens the comment screen with that comment's author name
            // and author id, plus the pid and the whole post. The three handlers differ only in
            // using comment index 0, 1 or 2.
            itemViewHolder.commentOneText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!LoginManager.getInstance().isLoggedIn()) {
                        Intent mIntent = new Intent(context, LoginActivity.class);
                        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(mIntent);
                    } else {
                        Intent mIntent = new Intent(context, RecommentRecycleActivity.class);
                        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mIntent.putExtra("pid", recommend.getPid());
                        mIntent.putExtra("name", comments.get(0).getAuthor());
                        mIntent.putExtra("id", comments.get(0).getAuthorid());
                        mIntent.putExtra("recommendData", recommend);
                        context.startActivity(mIntent);
                    }
                }
            });
            itemViewHolder.commentTwoText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!LoginManager.getInstance().isLoggedIn()) {
                        Intent mIntent = new Intent(context, LoginActivity.class);
                        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(mIntent);
                    } else {
                        Intent mIntent = new Intent(context, RecommentRecycleActivity.class);
                        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mIntent.putExtra("pid", recommend.getPid());
                        mIntent.putExtra("name", comments.get(1).getAuthor());
                        mIntent.putExtra("id", comments.get(1).getAuthorid());
                        mIntent.putExtra("recommendData", recommend);
                        context.startActivity(mIntent);
                    }
                }
            });
            itemViewHolder.commentThreeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!LoginManager.getInstance().isLoggedIn()) {
                        Intent mIntent = new Intent(context, LoginActivity.class);
                        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(mIntent);
                    } else {
                        Intent mIntent = new Intent(context, RecommentRecycleActivity.class);
                        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mIntent.putExtra("pid", recommend.getPid());
                        mIntent.putExtra("name", comments.get(2).getAuthor());
                        mIntent.putExtra("id", comments.get(2).getAuthorid());
                        mIntent.putExtra("recommendData", recommend);
                        context.startActivity(mIntent);
                    }
                }
            });

            // Opens PersonZoneCenterActivity for the poster, passing uid as fid and the nickname.
            itemViewHolder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PersonZoneCenterActivity.class);
                    intent.putExtra("fid", recommend.getUid());
                    intent.putExtra("name", recommend.getNickname());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });
            // An empty avatar URL sets the default icon directly; a failed Glide load falls back
            // to the same icon.
            String avatarUrl = recommend.getAvatar();
            if (!StringUtils.isEmpty(avatarUrl)) {
                Glide.with(context).load(avatarUrl).error(R.drawable.account_defaulticon).into(itemViewHolder.avatar);
            } else {
                itemViewHolder.avatar.setImageResource(R.drawable.account_defaulticon);
            }

            // Fallback colours used as the big image for posts that have no image.
            int[] randomSrc = new int[]{
                    R.color.random_color_one, R.color.random_color_two, R.color.random_color_three,
                    R.color.random_color_four, R.color.random_color_five, R.color.random_color_six,
                    R.color.random_color_seven
            };
            Random mRandom = new Random();
            // nextInt(5) gives an index from 0 to 4 into randomSrc. It is drawn again on every
            // bind, so an imageless post can change colour when its row is rebound.
            int number = mRandom.nextInt(5);
            if (StringUtils.isEmpty(recommend.getImage())) {
                itemViewHolder.bigImage.setImage(Uri.parse("res://" + context.getPackageName() + "/" + randomSrc[number]));
            } else {
                // Otherwise the image URL is loaded with the size returned by
                // AppUtils.getImageSize.
                itemViewHolder.bigImage.loadImage(recommend.getImage(), AppUtils.getImageSize(context));
            }
            // The comment button uses the same login check as the all-comments link and passes the
            // pid and the post.
            itemViewHolder.commentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!LoginManager.getInstance().isLoggedIn()) {
                        Intent mIntent = new Intent(context, LoginActivity.class);
                        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(mIntent);
                    } else {
                        Intent mIntent = new Intent(context, RecommentRecycleActivity.class);
                        mIntent.putExtra("pid", recommend.getPid());
                        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mIntent.putExtra("recommendData", recommend);
                        context.startActivity(mIntent);
                    }
                }
            });
            itemViewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!LoginManager.getInstance().isLoggedIn()) {
                        Intent mIntent = new Intent(context, LoginActivity.class);
                        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(mIntent);
                    } else {
                        // The share URL appends the current uid, then "&pid=" and the post id, to
                        // SHARE_POST_URL.
                        String shareUrl = ApiConstants.SHARE_POST_URL + AppUtils.getUid(context) + "&pid=" + recommend.getPid();
                        ShareZoneBean shareZoneBean = ShareZoneBean.getInstance();
                        // Sharing goes ahead only when a ShareZoneBean instance exists. Its amount
                        // and text go to ShareHelper together with a nickname-based title, the
                        // message, the post image and the share URL.
                        if (shareZoneBean != null) {
                            String shareTitle = recommend.getNickname() + "的分享";
                            String shareContent = recommend.getMessage();
                            ShareHelper.share((Activity) context, shareTitle, shareContent, recommend.getImage(), shareUrl, shareZoneBean.getAmount(), shareZoneBean.getText(), new UMShareListener() {
                                @Override
                                public void onResult(SHARE_MEDIA share_media) {
                                    //share success and update data
                                    if (LoginManager.getInstance().isLoggedIn()) {
                                        // If the user is still logged in after the share, this
                                        // builds a post.shareCoupon request whose data field is a
                                        // JSON object with uid, app_type "1" and pid.
                                        MyTextRequestParams mParams = new MyTextRequestParams();
                                        mParams.put("cmd", "post.shareCoupon");
                                        HashMap<String, Object> dataMap = new HashMap<>();
                                        dataMap.put("uid", AppUtils.getUid(context));
                                        dataMap.put("app_type", "1");
                                        dataMap.put("pid", recommend.getPid());
                                        mParams.put("data", JsonUtils.toJson(dataMap));
                                        // The network is checked only after the parameters are
                                        // built; when offline, a toast is shown and the request is
                                        // dropped.
                                        if(!AppUtils.isNetworkAvailable(context)){
                                            Toast.makeText(context,"网络已断开!",Toast.LENGTH_SHORT).show();
                                        } else{
                                            listener.onShareRequested(ApiConstants.API_URL, mParams, recommend.getPid());
                                        }
                                    }
                                }

                                // Share errors and cancellations are ignored, so neither produces
                                // a shareCoupon request.
                                @Override
                                public void onError(SHARE_MEDIA share_media, Throwable throwable) {

                                }

                                @Override
                                public void onCancel(SHARE_MEDIA share_media) {

                                }
                            });
                        }
                    }
                }
            });
            // The final local lets the like listener set the state of the same button that fired
            // it.
            final LikeButton likeBtn = itemViewHolder.likeButton;
            likeBtn.setOnLikeListener(new LikeButtonListener() {
                @Override
                public void onLike(LikeButton likeButton) {
                    // A like without login opens LoginActivity and sets the button back to not
                    // liked.
                    if (!LoginManager.getInstance().isLoggedIn()) {
                        Intent mIntent = new Intent(context, LoginActivity.class);
                        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(mIntent);
                        likeBtn.setLiked(false);
                    } else {
                        // When offline, the like is also reverted with a toast; only a logged-in,
                        // online like reaches the listener with type 0.
                        if(!AppUtils.isNetworkAvailable(context)){
                            Toast.makeText(context,"网络已断开!",Toast.LENGTH_SHORT).show();
                            likeBtn.setLiked(false);
                        } else{
                            listener.onLikeChanged(0, position, likeAvatarAdapter, itemViewHolder.iconRecycler);
                        }
                    }
                }

                @Override
                public void onUnlike(LikeButton likeButton) {
                    // Mirrors onLike: an unlike without login or network sets the button back to
                    // liked, and only the logged-in, online path calls the listener with type 1.
                    if (LoginManager.getInstance().isLoggedIn()) {
                        if(!AppUtils.isNetworkAvailable(context)){
                            Toast.makeText(context,"网络已断开!",Toast.LENGTH_SHORT).show();
                            likeBtn.setLiked(true);
                        } else{
                            listener.onLikeChanged(1, position, likeAvatarAdapter, itemViewHolder.iconRecycler);
                        }
                    } else {
                        Intent mIntent = new Intent(context, LoginActivity.class);
                        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(mIntent);
                        likeBtn.setLiked(true);
                    }
                }
            });


        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            // With an empty list the footer is hidden whatever the load state; a null list skips
            // this check and goes on to the state checks.
            if (recommendList != null && recommendList.size() == 0) {
                footerViewHolder.loadingView.setVisibility(View.GONE);
            } else {
                // Only LOADING shows the loading view; LOAD_FAILED and LOAD_END both hide it.
                if (loadState == LOAD_STATE.LOADING) {
                    footerViewHolder.loadingView.setVisibility(View.VISIBLE);
                } else if (loadState == LOAD_STATE.LOAD_FAILED) {
                    footerViewHolder.loadingView.setVisibility(View.GONE);
                } else if (loadState == LOAD_STATE.LOAD_END) {
                    footerViewHolder.loadingView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // One more than the post count, for the footer; an empty list still yields 1, the footer
        // alone.
        return recommendList.size() + 1;
    }


    /**
     * Caches every view a post row binds; likesLayout is the same recycle_layout view whose height
     * onCreateViewHolder sets.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        RecyclerView iconRecycler;
        MDraweeView bigImage;
        LikeButton likeButton;
        ImageView avatar;
        TextView nameText;
        ExpandableTextView messageText;
        TextView allCommentsText;

        View commentZone;
        View commentOneLayout;
        View commentTwoLayout;
        View commentThreeLayout;
        TextView commentOneText;
        TextView commentTwoText;
        TextView commentThreeText;
        TextView timeText;
        View cancelButton;
        View cancelDivider;
        View commentButton;
        View shareButton;
        TagListView tagList;
        View likesLayout;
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
            messageText = (ExpandableTextView) itemView.findViewById(R.id.expand_text_view);
            commentButton = itemView.findViewById(R.id.comment_textview);
            shareButton = itemView.findViewById(R.id.share_textview);
            timeText = (TextView) itemView.findViewById(R.id.time);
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
            likesLayout = itemView.findViewById(R.id.recycle_layout);
            labelText = (TextView) itemView.findViewById(R.id.label_text_right);
            labelLayout = itemView.findViewById(R.id.label_layout);
            labelIcon = itemView.findViewById(R.id.label_icon);
            labelIconRed = itemView.findViewById(R.id.label_icon_red);
        }
    }


    /**
     * The footer's root view is itself the loading view, so hiding it hides the whole footer row.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {
        View loadingView;

        public FooterViewHolder(View itemView) {
            super(itemView);
            loadingView = itemView;
        }
    }
}
