/*
 * Shows users with an avatar, a nickname and a follow button, and leaves the follow action to the
 * caller. A tap on the button hands the row's position and its bound status to OnFollowListener. A
 * tap anywhere else on the row opens PersonZoneCenterActivity for that user. setData swaps the
 * whole list and redraws everything. getData returns the same list the adapter reads, so a caller
 * can edit an item's status there before notifying the adapter.
 */
package com.valvato.wzhouhui.modelPersonal.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.widget.DraweeView;
import com.valvato.wzhouhui.modelPersonal.PersonZoneCenterActivity;
import com.valvato.wzhouhui.modelPersonal.bean.BeanUserCared;

import java.util.ArrayList;

/**
 * 我关注的人 / 我的粉丝列表：头像、昵称和关注按钮
 */
public class CaredUserAdapter extends RecyclerView.Adapter<CaredUserAdapter.UserHolder> {

    /**
     * Both callbacks receive the row position at click time and the status string that was read
     * when the row was bound. The adapter never changes a status itself.
     */
    public interface OnFollowListener {
        void onFollow(int position, String status);

        void onUnfollow(int position, String status);
    }

    private Context context;
    private OnFollowListener listener;
    /**
     * Starts empty, so the adapter can be shown before setData. setData may store null, and
     * getItemCount then reports 0.
     */
    private ArrayList<BeanUserCared> data = new ArrayList<>();

    public CaredUserAdapter(Context context, OnFollowListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public ArrayList<BeanUserCared> getData() {
        return data;
    }

    public void setData(ArrayList<BeanUserCared> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public UserHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UserHolder(LayoutInflater.from(context).inflate(R.layout.item_cared_user, parent, false));
    }

    @Override
    public void onBindViewHolder(final UserHolder holder, int position) {
        final BeanUserCared user = data.get(position);
        holder.avatarView.setImage(user.getAvatar());
        holder.nameText.setText(user.getNickname());
        final String status = user.getStatus();
        // Status "2" or "3" counts as followed; anything else, including "1" and null, shows the
        // follow button. For example, "3" shows mutual_follow, "2" shows cared and "0" shows
        // addcare.
        final boolean followed = "2".equals(status) || "3".equals(status);
        holder.followText.setText(followed ? ("3".equals(status) ? R.string.mutual_follow : R.string.cared) : R.string.addcare);
        holder.followText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at click time rather than the bound one, so a row shifted by
                // inserts or removals reports its current index. It can be
                // RecyclerView.NO_POSITION while the row is being removed.
                int index = holder.getAdapterPosition();
                if (followed) {
                    listener.onUnfollow(index, status);
                } else {
                    listener.onFollow(index, status);
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PersonZoneCenterActivity.class);
                // Passes the user's uid under "fid" and the nickname under "name" to the opened
                // screen.
                intent.putExtra("fid", user.getUid());
                intent.putExtra("name", user.getNickname());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    static class UserHolder extends RecyclerView.ViewHolder {
        DraweeView avatarView;
        TextView nameText, followText;

        UserHolder(View itemView) {
            super(itemView);
            avatarView = (DraweeView) itemView.findViewById(R.id.iv_user_avatar);
            nameText = (TextView) itemView.findViewById(R.id.tv_user_name);
            followText = (TextView) itemView.findViewById(R.id.tv_user_follow);
        }
    }
}
