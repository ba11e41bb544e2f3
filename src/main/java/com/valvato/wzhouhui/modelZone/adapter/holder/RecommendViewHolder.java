/*
 * Binds one recommended post into a feed row: a picture pager with a page counter, a goods label,
 * tags, expandable text, author info, like avatars, up to three comment previews, and follow,
 * share, comment and like controls. The constructor looks up the child views once. bindData then
 * runs for each item the row shows and resets adapters, listeners and visibility for that item.
 * Follow, cancel, like and share-result actions are passed to the ZoneActionListener with the row
 * position and item type, after login and network checks. Navigation taps start activities from
 * the given context with FLAG_ACTIVITY_NEW_TASK.
 */
package com.valvato.wzhouhui.modelZone.adapter.holder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.ViewAnimations;
import com.valvato.wzhouhui.logic.config.ApiConfig;
import com.valvato.wzhouhui.logic.storage.AppPreferences;
import com.valvato.wzhouhui.logic.util.AnalyticsHelper;
import com.valvato.wzhouhui.logic.util.CommonUtils;
import com.valvato.wzhouhui.logic.util.DebugLog;
import com.valvato.wzhouhui.logic.util.ShareDialogs;
import com.valvato.wzhouhui.logic.widget.taglistview.Tag;
import com.valvato.wzhouhui.logic.widget.taglistview.TagListView;
import com.global.team.library.widget.flowlayout.TagView;
import com.valvato.wzhouhui.activity.GoodsDetailsActivity;
import com.valvato.wzhouhui.modelPersonal.LoginManager;
import com.valvato.wzhouhui.activity.LoginActivity;
import com.valvato.wzhouhui.modelPersonal.PersonZoneCenterActivity;
import com.valvato.wzhouhui.modelZone.adapter.LikeAvatarAdapter;
import com.valvato.wzhouhui.modelZone.adapter.RecommendImagePagerAdapter;
import com.valvato.wzhouhui.model.zone.activity.FollowersActivity;
import com.valvato.wzhouhui.modelZone.activity.RecommentRecycleActivity;
import com.valvato.wzhouhui.modelZone.activity.TagPostListActivity;
import com.valvato.wzhouhui.modelZone.bean.CommendPerson;
import com.valvato.wzhouhui.modelZone.bean.RecommendData;
import com.valvato.wzhouhui.modelZone.bean.ShareZoneBean;
import com.valvato.wzhouhui.modelZone.customview.CommentSpanBinder;
import com.valvato.wzhouhui.modelZone.customview.icon.LikeButton;
import com.valvato.wzhouhui.modelZone.customview.icon.LikeButtonListener;
import com.valvato.wzhouhui.support.network.StringUtils;
import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class RecommendViewHolder extends RecyclerView.ViewHolder {


    /**
     * Shows the post's pictures through mpageradapterViewPager; the page listener can rewrite its
     * current item to keep wrap-around paging going.
     */
    public ViewPager viewPager;
    public RecyclerView likesRecycler;
    public LikeButton likeButton;

    public ImageView iconImageView;
    /**
     * indexTextView and indexTextView2 always receive the same "current/total" text and the same
     * visibility.
     */
    public TextView indexTextView;
    public TextView indexTextView2;
    public TextView textViewName;
    public TextView textViewFollow;

    public ExpandableTextView expandableTextView;
    public View textViewComment;

    public View textViewShare;
    public TextView textViewTime;
    public TextView textViewFollowing;
    public View textViewCancel;
    public View cancelDivider;

    public View layoutComment;
    /**
     * Rows for the first three comment previews; comments beyond the third are not shown.
     */
    public View layout1st;
    public View layout2nd;
    public View layout3rd;
    public TextView textAllComment;

    public TextView textComment1st;
    public TextView textComment2nd;
    public TextView textComment3rd;

    public TagListView tagListView;

    public View recycleLayout;
    public RelativeLayout bigPicRlayout;

    public TextView labelText;
    public View labelLayout;
    public View labelIcon;
    public View labelIconRed;
    /**
     * Replaced by a new adapter on every bind. The page listener reads this field only when it
     * fires, so it uses the adapter of the current item even though the listener is created before
     * the adapter.
     */
    public RecommendImagePagerAdapter mpageradapterViewPager;

    /**
     * Recreated on each bind and passed to the listener, together with likesRecycler, on like and
     * unlike.
     */
    private LikeAvatarAdapter iconAdapter;
    private CommentSpanBinder commentSpanBinder;
    /**
     * Kept so the next bindData can remove it; otherwise a reused row would collect listeners that
     * read an earlier item's data.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;


    /**
     * Looks up each child view once per holder; findViewById returns null for any ID missing from
     * the inflated layout.
     */
    public RecommendViewHolder(View v) {
        super(v);
        viewPager = (ViewPager) v.findViewById(R.id.bbs_viewpager);

        likesRecycler = (RecyclerView) v.findViewById(R.id.icon_recycle);
        likeButton = (LikeButton) v.findViewById(R.id.like_button);

        iconImageView = (ImageView) v.findViewById(R.id.person_icon);
        indexTextView = (TextView) v.findViewById(R.id.bbs_pageindex);
        indexTextView2 = (TextView) v.findViewById(R.id.bbs_pageindex_repaint);

        textViewName = (TextView) v.findViewById(R.id.person_name);
        textViewFollow = (TextView) v.findViewById(R.id.follow_text);
        expandableTextView = (ExpandableTextView) v.findViewById(R.id.expand_text_view);
        textViewComment = v.findViewById(R.id.comment_textview);

        textViewShare = v.findViewById(R.id.share_textview);
        textViewTime = (TextView) v.findViewById(R.id.time);
        textViewFollowing = (TextView) v.findViewById(R.id.following_text);

        textViewCancel = v.findViewById(R.id.cancel_textview);

        cancelDivider = v.findViewById(R.id.cancle_divider);

        layoutComment = v.findViewById(R.id.comment_zone);
        layout1st = v.findViewById(R.id.layout_comment_one);
        layout2nd = v.findViewById(R.id.layout_comment_two);
        layout3rd = v.findViewById(R.id.layout_comment_three);
        textAllComment = (TextView) v.findViewById(R.id.all_comment_text);

        textComment1st = (TextView) v.findViewById(R.id.onelayout_comment);
        textComment2nd = (TextView) v.findViewById(R.id.twolayout_comment);
        textComment3rd = (TextView) v.findViewById(R.id.threelayout_comment);
        tagListView = (TagListView) v.findViewById(R.id.baoping_listview);

        recycleLayout = v.findViewById(R.id.recycle_layout);
        bigPicRlayout = (RelativeLayout) v.findViewById(R.id.image_bigpic_layout);
        labelText = (TextView) v.findViewById(R.id.label_text_right);
        labelLayout = v.findViewById(R.id.label_layout);
        labelIcon = v.findViewById(R.id.label_icon);
        labelIconRed = v.findViewById(R.id.label_icon_red);


    }


    /**
     * Fills the views from data and installs fresh listeners, so it must run on every bind because
     * the holder is reused. position keys the expandable text state and is reported back to
     * listener. itemType 2 swaps the follow controls for the time and cancel action. Sharing casts
     * mContext to Activity.
     */
    public void bindData(final Context mContext, final RecommendData data, final ZoneActionListener listener, final int position, final int itemType) {

        // A new binder per bind; it formats each shown comment together with the post data.
        commentSpanBinder = new CommentSpanBinder(mContext);

        // Remove the previous bind's listener before adding this one.
        if (pageChangeListener != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                int realPosition = position;
                // The goods label can appear only on pager items 0 and 1; from item 2 on it is
                // hidden and its pulse stopped.
                if (position > 1) {
                    labelIcon.clearAnimation();
                    labelLayout.setVisibility(View.GONE);
                } else {
                    if (!StringUtils.isEmpty(data.getGoods_name())) {
                        labelLayout.setVisibility(View.VISIBLE);
                        ViewAnimations.startPulse(labelIcon);
                    } else {
                        labelIcon.clearAnimation();
                        labelLayout.setVisibility(View.GONE);
                    }
                }


                // With more than three pages the pager wraps around, so map back to the picture index
                int picsNum = data.getPictures().size();
                int count = mpageradapterViewPager.getImageCount();
                // Example with count 5 and 3 pictures: item 0 maps to index 2 (shown as 3/3), item
                // 4 maps to 0 (1/3), and item 2 maps to 1 (2/3). With a count of 3 or less, the
                // raw position is used as it is.
                if (count > 3) {
                    if (realPosition == 0) {
                        realPosition = picsNum - 1;
                    } else if (realPosition == count - 1) {
                        realPosition = 0;
                    } else {
                        realPosition--;
                    }
                }

                // The display is one-based, so index 0 shows as "1/n".
                indexTextView.setText((realPosition + 1) + "/" + picsNum);
                indexTextView2.setText((realPosition + 1) + "/" + picsNum);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                int realPosition = viewPager.getCurrentItem();
                // When scrolling stops on an edge item, jump without animation to the inner item
                // that maps to the same picture. With count 5, item 0 moves to 3 and item 4 moves
                // to 1, so swiping can continue in either direction.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    int count = mpageradapterViewPager.getImageCount();
                    if (count > 3) {
                        if (realPosition == 0) {
                            viewPager.setCurrentItem(count - 2, false);
                        } else if (realPosition == count - 1) {
                            viewPager.setCurrentItem(1, false);
                        }
                    }
                }

            }
        };
        // Registered before setCurrentItem below, so moving to item 1 can run onPageSelected and
        // fill in the counter.
        viewPager.addOnPageChangeListener(pageChangeListener);

        // The field must hold the new adapter before any page callback calls getImageCount on it.
        mpageradapterViewPager = new RecommendImagePagerAdapter(mContext);
        viewPager.setAdapter(mpageradapterViewPager);
        mpageradapterViewPager.setRecommendData(data);
        // The counter shows only with more than one picture; a null picture list hides it.
        indexTextView.setVisibility(data.getPictures() != null && data.getPictures().size() > 1 ? View.VISIBLE : View.GONE);
        indexTextView2.setVisibility(data.getPictures() != null && data.getPictures().size() > 1 ? View.VISIBLE : View.GONE);

        // Start on item 1 when there is more than one image. With a count above 3, that maps to
        // picture index 0, shown as 1/n.
        if (mpageradapterViewPager.getImageCount() > 1) {
            viewPager.setCurrentItem(1);
        }


        // Horizontal row of avatars of users who liked the post; the layout manager and adapter
        // are recreated on each bind.
        LinearLayoutManager likesLayoutManager = new LinearLayoutManager(mContext);
        likesLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        likesRecycler.setLayoutManager(likesLayoutManager);
        iconAdapter = new LikeAvatarAdapter(mContext);
        likesRecycler.setAdapter(iconAdapter);
        // Any avatar tap opens the same followers screen for this post with type 2, not the tapped
        // user's page.
        iconAdapter.setOnItemClickListener(new LikeAvatarAdapter.OnAvatarClickListener() {
            @Override
            public void onAvatarClick(View v) {
                Intent i = new Intent(mContext, FollowersActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("pid", (Serializable) data.getPid());
                i.putExtra("type", 2);
                mContext.startActivity(i);
            }
        });


        // The likes row is hidden when the list is null or empty; otherwise the total count and
        // the persons go to the adapter.
        if (data.getLikes() != null && data.getLikes().size() > 0) {
            recycleLayout.setVisibility(View.VISIBLE);
            iconAdapter.setLikeCount(data.getLikesNum());
            iconAdapter.setPersons(data.getLikes());

        } else {
            recycleLayout.setVisibility(View.GONE);
        }


        // Shows the goods name with a pulsing icon; tapping the label opens goods details for the
        // goods id.
        if (!StringUtils.isEmpty(data.getGoods_name())) {
            labelLayout.setVisibility(View.VISIBLE);
            labelText.setText(data.getGoods_name());
            ViewAnimations.startPulse(labelIcon);
            labelLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(mContext, GoodsDetailsActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra("goodsId", data.getGoods_id());
                    mContext.startActivity(i);
                }
            });
        } else {
            // The pulse is stopped as well, because a reused row may still be animating from an
            // earlier item.
            labelIcon.clearAnimation();
            labelLayout.setVisibility(View.GONE);
        }


        // Each tag string becomes a Tag with the accent color, size 14 and a transparent
        // background; only the first tag gets the leading icon. data.getTags() must not be null
        // here.
        List<Tag> tags = new ArrayList<>();
        ArrayList<String> tag = data.getTags();

        for (int i = 0; i < tag.size(); i++) {
            Tag tag1 = new Tag();
            tag1.setTitle(tag.get(i));
            tag1.setColor(R.color.colorAccent);
            if (i == 0) {
                tag1.setLeftDrawable(mContext.getResources().getDrawable(R.drawable.baoping_icon));
            }
            tag1.setTextSize(14);
            tag1.setBackgroundResId(R.drawable.trans_bg);
            tags.add(tag1);
        }
        tagListView.setTags(tags);
        // The list is hidden when there are no tags so it takes no space.
        if (tags.size() > 0) {
            tagListView.setVisibility(View.VISIBLE);
        } else {
            tagListView.setVisibility(View.GONE);
        }
        // Logs an analytics event, then opens the post list for the tapped tag's title.
        tagListView.setOnTagClickListener(new TagListView.OnTagClickListener() {
            @Override
            public void onTagClick(TagView tagView, Tag tag) {
                AnalyticsHelper.trackEvent(mContext, "五洲圈（社区）", "标签页");
                Intent i = new Intent(mContext, TagPostListActivity.class);        //Tag页面
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("tag", tag.getTitle());
                mContext.startActivity(i);
            }
        });


        expandableTextView.setLetterSpacing(1.0f);

        // A fresh state array on each bind, so the collapsed or expanded state for this position
        // is not carried between binds.
        SparseBooleanArray collapsedStatus = new SparseBooleanArray();
        // The message is parsed as HTML; null or empty gives empty text.
        CharSequence spannableString = TextUtils.isEmpty(data.getMessage()) ? "" : Html.fromHtml(data.getMessage());
        expandableTextView.setText(spannableString, collapsedStatus, position);

        if (TextUtils.isEmpty(data.getNickname())) {
            textViewName.setText("");
        } else {
            textViewName.setText(Html.fromHtml(data.getNickname()));
        }


        // Only the exact string "1" counts as liked; null or any other value shows the post as not
        // liked.
        boolean like = "1".equals(data.getIslike());
        likeButton.setLiked(like);
        textViewTime.setText(data.getDateline());

        // Type 2 rows show the time and a cancel action instead of follow controls.
        if (itemType == 2) {
            textViewFollowing.setVisibility(View.GONE);
            textViewFollow.setVisibility(View.GONE);
            textViewTime.setVisibility(View.VISIBLE);
            cancelDivider.setVisibility(View.VISIBLE);
            textViewCancel.setVisibility(View.VISIBLE);
        } else {
            // Other rows need a non-null followed flag: "0" shows the follow button, and any other
            // value shows the following state.
            String follow = data.getFollowed();
            boolean isFollow = follow.equals("0");
            textViewFollowing.setVisibility(isFollow ? View.GONE : View.VISIBLE);
            textViewFollow.setVisibility(isFollow ? View.VISIBLE : View.GONE);
            textViewTime.setVisibility(View.GONE);
            textViewCancel.setVisibility(View.GONE);
            cancelDivider.setVisibility(View.GONE);
        }


        final ArrayList<CommendPerson> comments = data.getComments();

        // The preview block and the "view all N comments" link appear only when comments exist. N
        // comes from getCommentsNum, not from the list size.
        if (comments != null && comments.size() > 0) {
            textAllComment.setVisibility(View.VISIBLE);
            String all = data.getCommentsNum();
            textAllComment.setText("查看全部" + all + "条评论");
            textAllComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a login, the tap opens the login screen instead of the comment
                    // screen.
                    if (!LoginManager.getInstance().isLoggedIn()) {
                        Intent i = new Intent(mContext, LoginActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(i);
                    } else {
                        Intent i = new Intent(mContext, RecommentRecycleActivity.class);
                        i.putExtra("pid", data.getPid());
                        i.putExtra("recommendData", data);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(i);
                    }
                }
            });

            // Shows one row per comment up to three. More than three falls through to default and
            // shows the first three; for example, 5 comments show rows 1 to 3.
            switch (comments.size()) {
                case 0:
                    layoutComment.setVisibility(View.GONE);
                    break;
                case 1:
                    layoutComment.setVisibility(View.VISIBLE);
                    layout2nd.setVisibility(View.GONE);
                    layout3rd.setVisibility(View.GONE);
                    layout1st.setVisibility(View.VISIBLE);
                    textComment1st.setVisibility(View.VISIBLE);
                    commentSpanBinder.bindComment(textComment1st, comments.get(0), data);
                    break;
                case 2:
                    layoutComment.setVisibility(View.VISIBLE);
                    layout2nd.setVisibility(View.VISIBLE);
                    layout3rd.setVisibility(View.GONE);

                    layout1st.setVisibility(View.VISIBLE);
                    textComment1st.setVisibility(View.VISIBLE);
                    textComment2nd.setVisibility(View.VISIBLE);
                    commentSpanBinder.bindComment(textComment1st, comments.get(0), data);
                    commentSpanBinder.bindComment(textComment2nd, comments.get(1), data);
                    break;
                case 3:
                    layoutComment.setVisibility(View.VISIBLE);
                    layout2nd.setVisibility(View.VISIBLE);
                    layout3rd.setVisibility(View.VISIBLE);
                    layout1st.setVisibility(View.VISIBLE);

                    textComment1st.setVisibility(View.VISIBLE);
                    textComment2nd.setVisibility(View.VISIBLE);
                    textComment3rd.setVisibility(View.VISIBLE);
                    commentSpanBinder.bindComment(textComment1st, comments.get(0), data);
                    commentSpanBinder.bindComment(textComment2nd, comments.get(1), data);
                    commentSpanBinder.bindComment(textComment3rd, comments.get(2), data);
                    break;
                default:
                    layoutComment.setVisibility(View.VISIBLE);
                    layout2nd.setVisibility(View.VISIBLE);
                    layout3rd.setVisibility(View.VISIBLE);
                    layout1st.setVisibility(View.VISIBLE);

                    textComment1st.setVisibility(View.VISIBLE);
                    textComment2nd.setVisibility(View.VISIBLE);
                    textComment3rd.setVisibility(View.VISIBLE);
                    commentSpanBinder.bindComment(textComment1st, comments.get(0), data);
                    commentSpanBinder.bindComment(textComment2nd, comments.get(1), data);
                    commentSpanBinder.bindComment(textComment3rd, comments.get(2), data);
                    break;
            }
        } else {
            textAllComment.setVisibility(View.GONE);
            layoutComment.setVisibility(View.GONE);
        }

        // Row listeners are installed whatever the comment count. Each row passes its own
        // comment's author name and author id along with the post.
        textComment1st.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginManager.getInstance().isLoggedIn()) {
                    Intent i = new Intent(mContext, RecommentRecycleActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra("pid", data.getPid());
                    if (comments != null) {
                        i.putExtra("name", comments.get(0).getAuthor());
                        i.putExtra("id", comments.get(0).getAuthorid());
                    }
                    i.putExtra("recommendData", data);
                    mContext.startActivity(i);
                } else {
                    Intent i = new Intent(mContext, LoginActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(i);
                }
            }
        });
        textComment2nd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginManager.getInstance().isLoggedIn()) {
                    Intent i = new Intent(mContext, RecommentRecycleActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra("pid", data.getPid());
                    if (comments != null) {
                        i.putExtra("name", comments.get(1).getAuthor());
                        i.putExtra("id", comments.get(1).getAuthorid());
                    }
                    i.putExtra("recommendData", data);
                    mContext.startActivity(i);
                } else {
                    Intent i = new Intent(mContext, LoginActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(i);
                }
            }
        });
        textComment3rd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginManager.getInstance().isLoggedIn()) {
                    Intent i = new Intent(mContext, RecommentRecycleActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra("pid", data.getPid());
                    if (comments != null) {
                        i.putExtra("name", comments.get(2).getAuthor());
                        i.putExtra("id", comments.get(2).getAuthorid());
                    }
                    i.putExtra("recommendData", data);
                    mContext.startActivity(i);
                } else {
                    Intent i = new Intent(mContext, LoginActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(i);
                }
            }
        });


        // Cancel reports position and post id to the listener only when online; otherwise it shows
        // a network-disconnected toast.
        textViewCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!CommonUtils.isNetworkConnected(mContext)) {
                    Toast.makeText(mContext, "网络已断开!", Toast.LENGTH_SHORT).show();
                } else {
                    listener.onTextAction(position, data.getPid());
                }
            }
        });

        // Follow listeners are set only for rows other than type 2, where those views are visible.
        if (itemType != 2) {
            textViewFollowing.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Login is checked before the network here, whereas cancel checks only the
                    // network.
                    if (LoginManager.getInstance().isLoggedIn()) {
                        if (!CommonUtils.isNetworkConnected(mContext)) {
                            Toast.makeText(mContext, "网络已断开!", Toast.LENGTH_SHORT).show();
                        } else {

                            // Tapping "following" while logged in and online hands position and
                            // item type to onPositionSwiped.
                            listener.onPositionSwiped(position, itemType);

                        }
                    } else {
                        Intent i = new Intent(mContext, LoginActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(i);
                    }
                }
            });

            textViewFollow.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (!LoginManager.getInstance().isLoggedIn()) {
                        Intent i = new Intent(mContext, LoginActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(i);
                    } else if (!CommonUtils.isNetworkConnected(mContext)) {
                        Toast.makeText(mContext, "网络已断开!", Toast.LENGTH_SHORT).show();
                    } else {
                        // Compares the stored uid with the post author's uid and shows a toast
                        // instead of following oneself.
                        if (AppPreferences.getUid().equals(data.getUid())) {
                            Toast.makeText(mContext, "您不能关注自己的哦~", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        listener.onPositionChanged(position, itemType);
                    }
                }
            });
        }


        // Loads a circle-cropped avatar with the default icon as placeholder and on error. An
        // empty avatar sets the default directly, so a reused view does not keep the previous
        // image.
        if (!StringUtils.isEmpty(data.getAvatar())) {
            Glide.with(mContext).load(data.getAvatar())
                    .bitmapTransform(new com.bumptech.glide.load.Transformation[]{new CropCircleTransformation(mContext)})
                    .placeholder(R.drawable.account_defaulticon)
                    .error(R.drawable.account_defaulticon)
                    .into(iconImageView);
        } else {
            iconImageView.setImageResource(R.drawable.account_defaulticon);
        }
        iconImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the author's personal page, with their uid as fid and their nickname as
                // name.
                Intent i = new Intent(mContext, PersonZoneCenterActivity.class);
                i.putExtra("fid", data.getUid());
                i.putExtra("name", data.getNickname());
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(i);
            }
        });

        // The comment button opens the comment screen with the post, or the login screen when not
        // logged in.
        textViewComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginManager.getInstance().isLoggedIn()) {

                    Intent i = new Intent(mContext, RecommentRecycleActivity.class);
                    i.putExtra("pid", data.getPid());
                    i.putExtra("recommendData", data);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(i);

                } else {
                    Intent i = new Intent(mContext, LoginActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(i);
                }
            }
        });

        textViewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoginManager.getInstance().isLoggedIn()) {
                    AnalyticsHelper.trackEvent(mContext, "五洲圈（社区）", "推荐-分享");
                    // The share link is the configured base URL, then the current uid, then
                    // "&pid=" and the post id.
                    String shareUrl = ApiConfig.shareUrl + AppPreferences.getUid() + "&pid=" + data.getPid();
                    ShareZoneBean shareBean = ShareZoneBean.getInstance();
                    // No dialog appears when the share settings instance is null; the dialog's
                    // title, amount and text come from it.
                    if (shareBean != null) {
                        String message = data.getMessage();
                        ShareDialogs.showMoneyShareDialog((Activity) mContext, shareBean.getTitle(), message, data.getImage(), shareUrl,
                                shareBean.getAmount(), shareBean.getText(), new UMShareListener() {
                                    @Override
                                    public void onResult(SHARE_MEDIA share_media) {
                                        // After a share result, if still logged in and online, the
                                        // post id goes to onDataAction in a map under "pid".
                                        // Errors and cancels do nothing.
                                        if (LoginManager.getInstance().isLoggedIn()) {
                                            HashMap<String, Object> map = new HashMap<>();
                                            map.put("pid", data.getPid());
                                            if (!CommonUtils.isNetworkConnected(mContext)) {
                                                Toast.makeText(mContext, "网络已断开!", Toast.LENGTH_SHORT).show();
                                            } else {
                                                listener.onDataAction(map, data.getPid());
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
                } else {
                    Intent i = new Intent(mContext, LoginActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(i);
                }
            }
        });

        likeButton.setOnLikeListener(new LikeButtonListener() {

            @Override
            public void onLike(LikeButton likeButton) {

                // When not logged in or offline, the visual toggle is undone by setting the button
                // back to unliked. Otherwise action code 0 goes to the listener with the avatar
                // adapter and list.
                if (!LoginManager.getInstance().isLoggedIn()) {
                    Intent i = new Intent(mContext, LoginActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(i);
                    likeButton.setLiked(false);
                } else if (!CommonUtils.isNetworkConnected(mContext)) {
                    Toast.makeText(mContext, "网络已断开!", Toast.LENGTH_SHORT).show();
                    likeButton.setLiked(false);
                } else {
                    // Logs the tap time before delegating the like.
                    DebugLog.logObject("点赞时间统计", (Object) ("1--" + System.currentTimeMillis()));
                    listener.onRecommendItemAction(0, position, iconAdapter, likesRecycler, itemType);
                }

            }

            @Override
            public void onUnlike(LikeButton likeButton) {
                // Mirror of onLike: a failed check restores the liked state, and success sends
                // action code 1.
                if (!LoginManager.getInstance().isLoggedIn()) {
                    Intent i = new Intent(mContext, LoginActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(i);
                    likeButton.setLiked(true);
                } else if (!CommonUtils.isNetworkConnected(mContext)) {
                    Toast.makeText(mContext, "网络已断开!", Toast.LENGTH_SHORT).show();
                    likeButton.setLiked(true);
                } else {

                    listener.onRecommendItemAction(1, position, iconAdapter, likesRecycler, itemType);
                }
            }
        });


    }

}
