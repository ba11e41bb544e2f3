/*
 * Lists a forum post's details as one scrolling list: an author row, a description/tags row, one
 * full-width row per picture, a likes row, an optional goods row, one row per comment, and a
 * loading footer while the owning activity reports more pages. getItemCount and getItemViewType
 * derive these positions from postData and from activity.currentPage and totalPages, and
 * onBindViewHolder reverses them to find the picture or comment index. The activity supplies page
 * state and starts the screens opened from rows. Comment taps go back to it through
 * OnCommentClickListener with the comment's list index. setLoading redraws every row so the footer
 * picks up the new loading flag.
 */
package com.valvato.wzhouhui.modelZone.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Animatable;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.valvato.wzhouhui.AppContext;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.storage.AppPreferences;
import com.valvato.wzhouhui.logic.util.DisplayUtils;
import com.valvato.wzhouhui.activity.GoodsDetailsActivity;
import com.valvato.wzhouhui.modelOthers.goods.adapter.FooterViewHolder;
import com.valvato.wzhouhui.modelPersonal.PersonZoneCenterActivity;
import com.valvato.wzhouhui.model.zone.activity.BbsPostDetailsActivity;
import com.valvato.wzhouhui.modelZone.adapter.holder.CommentHolder;
import com.valvato.wzhouhui.modelZone.adapter.holder.GoodsHolder;
import com.valvato.wzhouhui.modelZone.adapter.holder.LikesListHolder;
import com.valvato.wzhouhui.modelZone.adapter.holder.PostBigImageHolder;
import com.valvato.wzhouhui.modelZone.adapter.holder.PostDescTagsHolder;
import com.valvato.wzhouhui.modelZone.adapter.holder.PostPersonHolder;
import com.valvato.wzhouhui.modelZone.bean.BbsPostData;
import com.valvato.wzhouhui.support.network.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

/**
 * 发帖详情列表适配器
 */
public class BbsPostDetailsAdapter extends RecyclerView.Adapter {

    /**
     * View type ids run consecutively from 200, in the same order the rows appear in the list.
     */
    private final int typeAvatar = 200;
    private final int typeDesc = typeAvatar + 1;
    private final int typeImage = typeDesc + 1;
    private final int typeLikes = typeImage + 1;
    private final int typeGoods = typeLikes + 1;
    private final int typeComment = typeGoods + 1;
    private final int typeFooter = typeComment + 1;

    /**
     * The hosting activity supplies the page counters that decide the footer, as well as the
     * context for inflating views and starting screens.
     */
    public BbsPostDetailsActivity activity;

    /**
     * Holds the avatar row holder most recently created by onCreateViewHolder; it stays null until
     * that row is first created.
     */
    public PostPersonHolder headerHolder;

    public BbsPostData postData;
    private OnCommentClickListener commentClickListener;
    /**
     * The footer row reads this flag through getLoading each time it binds.
     */
    private boolean loading;

    public BbsPostDetailsAdapter(BbsPostDetailsActivity activity, BbsPostData data, OnCommentClickListener commentClickListener) {
        this.activity = activity;
        this.postData = data;
        this.commentClickListener = commentClickListener;
    }

    public boolean getLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        // A full refresh is what rebinds the footer, because its holder reads getLoading only at
        // bind time.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View itemView = null;
        switch (viewType) {
            case typeAvatar:
                itemView = LayoutInflater.from(activity).inflate(R.layout.item_zone_post_details_avatar, parent, false);
                // The avatar holder is also kept in headerHolder, so the adapter's owner can reach
                // it.
                headerHolder = new PostPersonHolder(activity, itemView, postData);
                holder = headerHolder;
                break;
            case typeDesc:
                itemView = LayoutInflater.from(activity).inflate(R.layout.item_zone_post_detail_des, parent, false);
                holder = new PostDescTagsHolder(activity, itemView, postData);
                break;
            case typeImage:
                itemView = LayoutInflater.from(activity).inflate(R.layout.item_zone_post_details_img, parent, false);
                holder = new PostBigImageHolder(itemView);
                break;
            case typeLikes:
                itemView = LayoutInflater.from(activity).inflate(R.layout.item_zone_post_details_likes, parent, false);
                LinearLayout recycleLayout = (LinearLayout) itemView.findViewById(R.id.recycle_layout);
                // The likes strip is as tall as one eighth of the screen width minus 20 dp, using
                // integer division, e.g. (1080 − 60) / 8 = 127 px at density 3.
                int w = (AppContext.getApp().getScreenWidth() - DisplayUtils.dipToPx(activity, 20)) / 8;
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, w);
                recycleLayout.setLayoutParams(layoutParams);
                holder = new LikesListHolder(activity, itemView, postData);
                break;
            case typeFooter:
                itemView = LayoutInflater.from(activity).inflate(R.layout.item_order_list_foot, parent, false);
                holder = new FooterViewHolder(activity, itemView);
                break;
            case typeGoods:
                itemView = LayoutInflater.from(activity).inflate(R.layout.item_zone_post_details_goods, parent, false);
                holder = new GoodsHolder(itemView);
                break;
            case typeComment:
                itemView = LayoutInflater.from(activity).inflate(R.layout.item_zone_post_details_comment, parent, false);
                holder = new CommentHolder(itemView);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PostPersonHolder) {
            // The avatar row binds nothing while detail is missing.
            if (postData.detail != null) {
                PostPersonHolder avatarHolder = (PostPersonHolder) holder;
                String uid = AppPreferences.getUid();
                // detail.uid must be non-null here. The post is the viewer's own when detail.uid
                // matches the stored uid, and then neither follow label is shown.
                boolean isMine = postData.detail.uid.equals(uid);
                // For someone else's post, a non-zero followed shows the "following" label and
                // zero shows the "follow" label.
                avatarHolder.followingText.setVisibility(!isMine && (postData.detail.followed != 0) ? View.VISIBLE : View.GONE);
                avatarHolder.followText.setVisibility(!isMine && (postData.detail.followed == 0) ? View.VISIBLE : View.GONE);

                Glide.with((Activity) activity).load(postData.detail.avatar).bitmapTransform(new Transformation[]{new CropCircleTransformation(activity)})
                        .into(avatarHolder.iconView);

                if (!TextUtils.isEmpty(postData.detail.nickname)) {
                    avatarHolder.nameView.setText(postData.detail.nickname);
                } else {
                    avatarHolder.nameView.setText("");
                }
            }
        } else if (holder instanceof PostDescTagsHolder) {
            PostDescTagsHolder descTagsHolder = (PostDescTagsHolder) holder;
            if (postData.detail != null) {
                descTagsHolder.bindData();
            }
        } else if (holder instanceof PostBigImageHolder) {
            final PostBigImageHolder imageHolder = (PostBigImageHolder) holder;
            // Pictures start after the avatar and description rows, so position 2 is pictures
            // index 0; the first picture has no divider above it.
            final int index = position - 2;
            imageHolder.dividerView.setVisibility(index == 0 ? View.GONE : View.VISIBLE);

            // Sizes the image view from the decoded image. Only the final image reaches the
            // three-argument handleImageInfo, which passes its width, height and the screen width
            // to applyHeightRatio. Intermediate images go to the empty two-argument overload, and
            // failures do nothing.
            BaseControllerListener controllerListener = new BaseControllerListener() {
                @Override
                public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable animatable) {
                    ImageInfo imageInfo1 = (ImageInfo) imageInfo;
                    handleImageInfo(id, imageInfo1, animatable);
                }

                @Override
                public void onIntermediateImageSet(String id, @Nullable Object imageInfo) {
                    ImageInfo imageInfo1 = (ImageInfo) imageInfo;
                    handleImageInfo(id, imageInfo1);
                }

                @Override
                public void onFailure(String id, Throwable throwable) {

                }

                public void handleImageInfo(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                    if (imageInfo != null) {
                        int width = imageInfo.getWidth();
                        int height = imageInfo.getHeight();
                        int screenW = DisplayUtils.getScreenWidth(activity);

                        imageHolder.bigImageView.applyHeightRatio(width, height, screenW);
                    }
                }

                public void handleImageInfo(String id, @Nullable ImageInfo imageInfo) {
                }
            };

            // Picture rows exist only when getItemCount found detail, so detail and its pictures
            // list are read without a further check.
            imageHolder.bigImageView.loadImageWithListener(postData.detail.pictures.get(index), controllerListener);
        } else if (holder instanceof LikesListHolder) {
            LikesListHolder likeshHolder = (LikesListHolder) holder;
            if (postData.detail != null) {
                likeshHolder.bindData();
            }
        } else if (holder instanceof GoodsHolder) {
            GoodsHolder goodsHolder = (GoodsHolder) holder;
            // The goods row draws only when mPostGoods is present. Both prices are prefixed with
            // the R.string.rmb text, and the market price is drawn struck through.
            if (postData.mPostGoods != null) {
                Glide.with((Activity) activity).load(postData.mPostGoods.goods_img).placeholder(R.drawable.empty_photo).into(goodsHolder.goodsImageView);
                goodsHolder.nameView.setText(postData.mPostGoods.goods_name);

                Glide.with((Activity) activity).load(postData.mPostGoods.country_logo)
                        .bitmapTransform(new Transformation[]{new CropCircleTransformation(activity)}).placeholder(R.drawable.empty_photo)
                        .into(goodsHolder.countryIconView);
                goodsHolder.countryView.setText(postData.mPostGoods.country_name);
                goodsHolder.commentNumView.setText(postData.mPostGoods.review_count);

                goodsHolder.shopPriceView.setText(activity.getString(R.string.rmb) + postData.mPostGoods.shop_price);
                goodsHolder.marketPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                goodsHolder.marketPriceView.setText(activity.getString(R.string.rmb) + postData.mPostGoods.market_price);

                goodsHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        // mPostGoods is checked again at tap time, since the data can change after
                        // binding. The goods id is sent as a String extra named "goodsId".
                        if (postData.mPostGoods != null) {
                            Intent intent = new Intent(activity, GoodsDetailsActivity.class);
                            intent.putExtra("goodsId", String.valueOf(postData.mPostGoods.goods_id));
                            activity.startActivity(intent);
                        }
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            }
        } else if (holder instanceof CommentHolder) {
            // The comment index is the position minus the avatar and description rows, the
            // pictures, the likes row and the goods row if present. E.g. with 3 pictures and
            // goods, position 7 is comment 0 (7 − 2 − 3 − 1 − 1).
            final int commentPosition = position - 2 - postData.detail.pictures.size() - 1 - (postData.mPostGoods == null ? 0 : 1);
            final CommentHolder commentHolder = (CommentHolder) holder;
            String commentsNum = postData.detail.commentsNum;
            // Only the first comment row shows the total-count heading and its divider; the count
            // is colored through HTML.
            commentHolder.commentNumView.setText(Html.fromHtml("所有<font color='#e61773'>" + commentsNum + "</font>条评论"));
            commentHolder.commentNumView.setVisibility(commentPosition == 0 ? View.VISIBLE : View.GONE);
            commentHolder.dividerView.setVisibility(commentPosition == 0 ? View.VISIBLE : View.GONE);

            // An empty avatar URL shows the default icon directly. Otherwise Glide loads the
            // avatar cropped to a circle, using the same icon as placeholder and error image.
            if (!StringUtils.isEmpty(postData.comments.get(commentPosition).avatar)) {
                Glide.with((Activity) activity).load(postData.comments.get(commentPosition).avatar)
                        .bitmapTransform(new Transformation[]{new CropCircleTransformation(activity)}).placeholder(R.drawable.account_defaulticon)
                        .error(R.drawable.account_defaulticon).into(commentHolder.avatarView);
            } else {
                commentHolder.avatarView.setImageResource(R.drawable.account_defaulticon);
            }

            // Tapping the avatar opens that commenter's zone page, passing the author id as "fid"
            // and the author's name as "name", with the NEW_TASK flag set.
            commentHolder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    Intent intent = new Intent(activity, PersonZoneCenterActivity.class);
                    intent.putExtra("fid", postData.comments.get(commentPosition).authorid);
                    intent.putExtra("name", postData.comments.get(commentPosition).author);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });

            commentHolder.nicknameView.setText(postData.comments.get(commentPosition).author);
            String text = postData.comments.get(commentPosition).comment;

            String at = postData.comments.get(commentPosition).at;
            // A comment gets the "回复 name：" reply prefix only when both at and atid are non-empty;
            // the whole text is then parsed as HTML.
            if (!TextUtils.isEmpty(at) && (!TextUtils.isEmpty(postData.comments.get(commentPosition).atid))) {
                text = "回复<font color='#e61773'>" + at + "</font>：" + text;
            }

            // Empty comment text is shown as an empty string instead of being parsed.
            commentHolder.desView.setText(TextUtils.isEmpty(text) ? "" : Html.fromHtml(text));

            commentHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // The listener gets the index into postData.comments, not the adapter
                    // position; commentClickListener must be non-null when a comment is tapped.
                    commentClickListener.onCommentClick(commentPosition);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        } else if (holder instanceof FooterViewHolder) {
            ((FooterViewHolder) holder).setItemVisible(getLoading());
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The checks follow the row order. The goods row is tested before the footer, and any
        // position not matched earlier is a comment.
        if (position == 0) {
            return typeAvatar;
        } else if (position == 1) {
            return typeDesc;
        } else if (position < (postData.detail.pictures.size() + 2)) {
            return typeImage;
        } else if (position == (postData.detail.pictures.size() + 2)) {
            return typeLikes;
        } else if (postData.mPostGoods != null && position == (postData.detail.pictures.size() + 3)) {
            return typeGoods;
        } else if (activity != null && activity.currentPage < activity.totalPages && position == getItemCount() - 1) {
            return typeFooter;
        } else {
            return typeComment;
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;
        // The list has no rows until the post detail has loaded.
        if (postData == null || postData.detail == null) {
            return count;
        }

        // Counts the pictures plus the avatar, description and likes rows.
        count = postData.detail.pictures.size() + 2 + 1;

        if (postData.mPostGoods != null) {
            count = count + 1;
        }

        // A null comments list counts as no comments.
        count = (postData.comments != null ? postData.comments.size() : 0) + count;

        // Example: 3 pictures, goods, 4 comments and more pages give 6 + 1 + 4 + 1 = 12 rows, with
        // the footer at position 11.
        if (activity != null && activity.currentPage < activity.totalPages) {
            count = count + 1;
        }
        return count;
    }

    /**
     * Callback for comment row taps; position is the index into postData.comments.
     */
    public interface OnCommentClickListener {
        /**
         * comment 点击
         */
        void onCommentClick(int position);
    }
}
