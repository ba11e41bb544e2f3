/*
 * Shows a follower list in a RecyclerView, with one footer row after the followers that reports
 * whether more pages remain. Each follower row draws the avatar, the name and a follow button. The
 * row's numeric followStatus sets the button's look and its click action. A tap on the name area
 * opens that user's profile, and a tap on the button goes to the FollowListener set through
 * setFollowListener, which can store the new status with setFollowStatus and then refresh the row.
 * The footer reads curPage and totalPages from the same FollowListBean the rows come from.
 */
package com.valvato.wzhouhui.modelZone.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.storage.AppPreferences;
import com.valvato.wzhouhui.logic.util.CommonUtils;
import com.valvato.wzhouhui.modelOthers.goods.adapter.FooterViewHolder;
import com.valvato.wzhouhui.modelPersonal.LoginManager;
import com.valvato.wzhouhui.activity.LoginActivity;
import com.valvato.wzhouhui.modelPersonal.PersonZoneCenterActivity;
import com.valvato.wzhouhui.model.zone.activity.FollowersActivity;
import com.valvato.wzhouhui.modelZone.bean.FollowListBean;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class FollowersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds both the rows (likeList) and the paging state (curPage, totalPages, type); it is
     * public, so outside code can swap or change it, and every bind reads it afresh.
     */
    public FollowListBean followList;
    private FollowersActivity activity;
    private FollowListener listener;
    /**
     * Read once when the adapter is built, so a later change of the signed-in user is not seen
     * here.
     */
    private final String currentUserId;

    /**
     * Button callbacks; position is the adapter position of the tapped row, which is also its
     * index in likeList.
     */
    public interface FollowListener {
        void onFollow(String followId, int position);
        void onUnfollow(String followId, int position);
    }

    public FollowersAdapter (FollowersActivity activity, FollowListBean followList) {
        this.activity = activity;
        this.followList = followList;
        currentUserId = AppPreferences.getUid();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Type 0 is a follower row and 1 is the footer, as getItemViewType returns them.
        if (viewType == 0) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_zone_followers, null);
            holder = new FollowViewHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_order_list_foot, parent, false);
            holder = new FooterViewHolder(activity, view);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is the footer: with three followers getItemCount is 4, so
        // positions 0 to 2 are rows and 3 is the footer.
        return position + 1 == getItemCount() ? 1 : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FollowViewHolder) {
            FollowViewHolder followViewHolder = (FollowViewHolder) holder;
            // Rows map one-to-one onto likeList because the footer always comes after them.
            final FollowListBean.FollowBean follower = followList.likeList.get(position);
            // An empty URL sets the default icon directly so a recycled row does not keep another
            // user's avatar; Glide also falls back to it on a load error.
            if (!TextUtils.isEmpty(follower.avatar)) {
                Glide.with((Activity) activity).load(follower.avatar).
                        bitmapTransform(new CropCircleTransformation(activity)).
                        error(R.drawable.account_defaulticon).into(followViewHolder.avatarView);
            } else {
                followViewHolder.avatarView.setImageResource(R.drawable.account_defaulticon);
            }
            followViewHolder.infoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // The profile opens only when both uid and nickname are present, passed as the
                    // "fid" and "name" extras.
                    if (!TextUtils.isEmpty(follower.uid) && !TextUtils.isEmpty(follower.nickname)) {
                        Intent intent = new Intent(activity, PersonZoneCenterActivity.class);
                        intent.putExtra("fid", follower.uid);
                        intent.putExtra("name", follower.nickname);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
            // An empty nickname shows a fixed placeholder name instead.
            if(!TextUtils.isEmpty(follower.nickname)){
                followViewHolder.nameText.setText(follower.nickname);
            }else{
                followViewHolder.nameText.setText("匿名");
            }
            // The button is hidden on the signed-in user's own row; INVISIBLE keeps its space so
            // rows stay aligned.
            followViewHolder.followBackground.setVisibility(currentUserId.equals(follower.uid) ? View.INVISIBLE : View.VISIBLE);
            // followStatus must be a numeric string, since parseInt throws on anything else. 0 and
            // 1 draw the follow style, 2 the followed style and 3 the mutual style; any other
            // number changes nothing, so a recycled row keeps its old look.
            switch (Integer.parseInt(follower.followStatus)) {
                case 0:
                case 1: {
                    followViewHolder.followText.setTextColor(activity.getResources().getColor(R.color.white));
                    followViewHolder.followText.setText(activity.getResources().getString(R.string.addcare));
                    followViewHolder.followBackground.setBackgroundResource(R.drawable.guangzhu_shape);
                    followViewHolder.followIcon.setImageResource(R.drawable.zone_item_add);
                    followViewHolder.followText.setPadding(3, 0, 20, 0);
                    break;
                }
                case 2:
                    followViewHolder.followText.setTextColor(activity.getResources().getColor(R.color.txt_grey_more));
                    followViewHolder.followText.setText(activity.getResources().getString(R.string.cared));
                    followViewHolder.followBackground.setBackgroundResource(R.drawable.text_shape);
                    followViewHolder.followIcon.setImageResource(R.drawable.zone_item_tick);
                    followViewHolder.followText.setPadding(3, 0, 20, 0);
                    break;
                case 3:
                    followViewHolder.followText.setTextColor(activity.getResources().getColor(R.color.colorAccent));
                    followViewHolder.followText.setText(activity.getResources().getString(R.string.eachcared));
                    followViewHolder.followBackground.setBackgroundResource(R.drawable.guangzhu_shape_checked);
                    followViewHolder.followIcon.setImageResource(R.drawable.zone_item_each);
                    followViewHolder.followText.setPadding(3, 0, 20, 0);
                    break;
            }
            followViewHolder.followBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    // A logged-out tap opens the login screen only when the list type is 2, with
                    // request code 3 so the result returns to the hosting activity; for other
                    // types the tap does nothing.
                    if (LoginManager.getInstance().isLoggedIn()) {
                        if (!CommonUtils.isNetworkConnected(activity) && !activity.isFinishing()) {
                            Toast.makeText(activity, "网络已断开", Toast.LENGTH_SHORT).show();
                        } else {
                            // With no listener the handler returns early, but it still calls the
                            // exit hook so the trace engine's enter and exit calls stay paired.
                            if(listener == null) {
                                NBSEventTraceEngine.onClickEventExit();
                                return;
                            }
                            // The status is parsed again at click time, so the action follows the
                            // model's current value: 0 or 1 asks to follow and 2 or 3 asks to
                            // unfollow, giving the listener the user's uid and the row position.
                            switch (Integer.parseInt(follower.followStatus)) {
                                case 0:
                                case 1: {
                                    listener.onFollow(follower.uid, position);
                                    break;
                                }
                                case 3:
                                case 2:
                                    listener.onUnfollow(follower.uid, position);
                                    break;
                            }
                        }
                    } else {
                        Intent intent = new Intent(activity, LoginActivity.class);
                        if (followList.type == 2) {
                            activity.startActivityForResult(intent, 3);
                        }
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            // While curPage is below totalPages the footer shows a spinner with loading text, for
            // example on page 2 of 5. Once curPage reaches totalPages it shows the no-more-data
            // text without progress.
            if (followList.curPage < followList.totalPages) {
                footerViewHolder.setProgressVisible(true);
                footerViewHolder.showContent(activity.getResources().getString(R.string.loading), true);
            } else {
                footerViewHolder.setProgressVisible(false);
                footerViewHolder.showContent(activity.getResources().getString(R.string.loadnodata), false);
            }
        }
    }

    class FollowViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarView;
        LinearLayout infoLayout;
        TextView nameText;
        RelativeLayout followBackground;
        TextView followText;
        ImageView followIcon;

        public FollowViewHolder(View view) {
            super(view);
            avatarView = (ImageView) view.findViewById(R.id.zone_person_icon);
            infoLayout = (LinearLayout) view.findViewById(R.id.zone_person_info);
            nameText = (TextView) view.findViewById(R.id.zone_person_name);
            followIcon = (ImageView) view.findViewById(R.id.zone_person_follow_icon);
            followBackground = (RelativeLayout) view.findViewById(R.id.zone_person_follow_bg);
            followText = (TextView) view.findViewById(R.id.zone_person_follow);
        }
    }

    /**
     * Changes only the model; the caller must notify the adapter, for example with
     * notifyItemChanged(position), before the row is redrawn.
     */
    public void setFollowStatus (int position, String status) {
        followList.likeList.get(position).followStatus = status;
    }

    public String getFollowStatus (int position) {
        return followList.likeList.get(position).followStatus;
    }

    @Override
    public int getItemCount() {
        // With no bean or no likeList the count is 0, so not even the footer appears; an empty
        // likeList gives 1, the footer alone.
        return followList != null && followList.likeList != null ? followList.likeList.size() + 1 : 0;
    }

    /**
     * The footer shows the spinner while more pages remain; redraws it when a page load starts or ends.
     */
    public void setLoadingMore(boolean loadingMore) {
        // The guard avoids notifying position -1 when the adapter has no rows.
        if (getItemCount() > 0) {
            notifyItemChanged(getItemCount() - 1);
        }
    }

    public void setFollowListener (FollowListener listener) {
        this.listener = listener;
    }
}
