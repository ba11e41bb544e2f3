/*
 * Drives a RecyclerView of fan and follow messages with the same trailing footer row as the
 * system-notice list, sized by messages plus one. Each message row shows an avatar, a name, a
 * time, the content text and an optional image, all loaded through Picasso. The numeric ctype of a
 * message then decides which of the two time views and the image stay visible, and whether tapping
 * the row opens a person-zone screen, a post screen or nothing. setMessages, addMessages and
 * setLoadState each trigger a full rebind through notifyDataSetChanged.
 */
package com.valvato.wzhouhui.modelPersonal.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.config.ImageConfig;
import com.valvato.wzhouhui.logic.widget.MResizableImageView;
import com.valvato.wzhouhui.modelPersonal.PersonZoneCenterActivity;
import com.valvato.wzhouhui.modelPersonal.bean.MessageUserInfoBean;
import com.valvato.wzhouhui.modelZone.activity.RecommentRecycleActivity;
import com.valvato.wzhouhui.support.network.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MessageFansFollowAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<MessageUserInfoBean> messages = new ArrayList<>();
    private LOAD_STATE loadState;

    public MessageFansFollowAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the footer, and an empty or null list gives only the footer. With 2
        // messages, positions 0 and 1 are type 1 and position 2 is type 2.
        if (messages !=null && messages.size() > 0 && position != messages.size()) {
            return 1;
        }
        return 2;
    }

    public void setLoadState(LOAD_STATE loadState) {
        this.loadState = loadState;
        notifyDataSetChanged();
    }

    /**
     * Keeps the passed list itself, which addMessages later appends to.
     */
    public void setMessages(ArrayList<MessageUserInfoBean> messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }

    public void addMessages(ArrayList<MessageUserInfoBean> messages) {
        this.messages.addAll(messages);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;

        if (viewType == 1) {
            View root = LayoutInflater.from(context).inflate(R.layout.message_fans_follow_item, parent, false);
            holder = new FollowViewHolder(root);
        } else {
            View root = LayoutInflater.from(context).inflate(R.layout.recycle_root_view, parent, false);
            holder = new FooterViewHolder(root);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof FollowViewHolder) {

            FollowViewHolder viewHolder = (FollowViewHolder) holder;
            // Declared final so the click listeners created below can capture this row's bean.
            final MessageUserInfoBean bean = messages.get(position);

            viewHolder.timeView.setText(bean.getAdd_time());
            // The second time view puts each space-separated part on its own line, so a value "A
            // B" displays as two lines.
            viewHolder.timeTwoView.setText(bean.getAdd_time().replace(" ", "\n"));
            // The nickname is preferred; only when it is empty is the username shown, parsed as
            // HTML.
            viewHolder.nameView.setText(TextUtils.isEmpty(bean.getNickname()) ? Html.fromHtml(bean.getUsername()) : bean.getNickname());
            viewHolder.statusView.setText(bean.getContent());

            // An empty avatar URL sets the placeholder directly, so a recycled row does not keep
            // the previous user's avatar.
            if (! StringUtils.isEmpty(bean.getAvatar())) {
                Picasso.with(context).load(bean.getAvatar()).config(ImageConfig.bitmapConfig).placeholder(R.drawable.empty_photo).into(viewHolder.avatarView);
            } else {
                viewHolder.avatarView.setImageResource(R.drawable.empty_photo);
            }

            // With an image, the image replaces the second time view. Without one, INVISIBLE keeps
            // its space. The ctype switch below can still override both views.
            if (! StringUtils.isEmpty(bean.getImage())) {

                viewHolder.imageView.setVisibility(View.VISIBLE);
                viewHolder.timeTwoView.setVisibility(View.GONE);
                // The URL is handed to the resizable view before Picasso loads it into that same
                // view.
                viewHolder.imageView.setImgUrl(bean.getImage());
                Picasso.with(context).load(bean.getImage()).config(ImageConfig.bitmapConfig).placeholder(R.drawable.empty_photo).into(viewHolder.imageView);

            } else {
                viewHolder.imageView.setVisibility(View.INVISIBLE);
            }

            // Clears any listener left from a recycled row, so ctype 0 and unknown types are not
            // clickable with an earlier bean's action.
            viewHolder.rootView.setOnClickListener(null);

            // ctype arrives as a string. Integer.parseInt throws NumberFormatException if it is
            // non-numeric or null, and that exception escapes the bind.
            switch (Integer.parseInt(bean.getCtype())) {

                // Type 0 shows only the single-line time, hides the image and has no click action.
                case 0:
                    viewHolder.timeView.setVisibility(View.VISIBLE);
                    viewHolder.imageView.setVisibility(View.GONE);
                    viewHolder.timeTwoView.setVisibility(View.GONE);
                    break;
                // Type 1 shows only the two-line time and opens the user's zone, passing
                // rel_user_id as "fid" and the nickname as "name".
                case 1:
                    viewHolder.timeView.setVisibility(View.GONE);
                    viewHolder.imageView.setVisibility(View.GONE);
                    viewHolder.timeTwoView.setVisibility(View.VISIBLE);
                    viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The trace-engine enter and exit calls bracket the click work so the
                            // whole handler is recorded as one event.
                            NBSEventTraceEngine.onClickEventEnter(v, this);
                            Intent intent = new Intent(context, PersonZoneCenterActivity.class);
                            intent.putExtra("fid", bean.getRel_user_id());
                            intent.putExtra("name", bean.getNickname());
                            // NEW_TASK lets startActivity work even when this adapter was built
                            // with a non-Activity context.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            NBSEventTraceEngine.onClickEventExit();
                        }
                    });
                    break;
                // Type 3 opens the same user zone as type 1, but shows the single-line time and
                // leaves the image as the earlier image check set it.
                case 3:
                    viewHolder.timeView.setVisibility(View.VISIBLE);
                    viewHolder.timeTwoView.setVisibility(View.GONE);
                    viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSEventTraceEngine.onClickEventEnter(v, this);
                            Intent intent = new Intent(context, PersonZoneCenterActivity.class);
                            intent.putExtra("fid", bean.getRel_user_id());
                            intent.putExtra("name", bean.getNickname());
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            NBSEventTraceEngine.onClickEventExit();
                        }
                    });
                    break;
                // Types 2 and 4 open the post screen with "pid", the nickname as "name" and
                // rel_user_id as "id".
                case 2:
                case 4:
                    viewHolder.timeView.setVisibility(View.VISIBLE);
                    viewHolder.timeTwoView.setVisibility(View.GONE);
                    viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSEventTraceEngine.onClickEventEnter(v, this);
                            Intent intent = new Intent(context, RecommentRecycleActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("pid", bean.getPid());
                            intent.putExtra("name", bean.getNickname());
                            intent.putExtra("id", bean.getRel_user_id());
                            context.startActivity(intent);
                            NBSEventTraceEngine.onClickEventExit();
                        }
                    });
                    break;
                // Other ctype values keep the visibility set by the image check and stay
                // unclickable.
                default:
                    break;
            }

        } else if (holder instanceof FooterViewHolder) {

            FooterViewHolder viewHolder = (FooterViewHolder) holder;

            // The footer is hidden for an empty list, shown only while LOADING, and left unchanged
            // when loadState is still null.
            if (messages != null && messages.size() == 0) {
                viewHolder.loadingView.setVisibility(View.GONE);
            } else if (loadState == LOAD_STATE.LOADING) {
                viewHolder.loadingView.setVisibility(View.VISIBLE);
            } else if (loadState == LOAD_STATE.LOAD_FAILED) {
                viewHolder.loadingView.setVisibility(View.GONE);
            } else if (loadState == LOAD_STATE.LOAD_END) {
                viewHolder.loadingView.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public int getItemCount() {
        // Unlike the notice adapter, this does not check for null, so setMessages(null) makes this
        // call throw.
        return messages.size() + 1;
    }

    /**
     * rootView is the whole row, and it receives the ctype-dependent click listener.
     */
    class FollowViewHolder extends RecyclerView.ViewHolder {

        ImageView avatarView;
        TextView nameView;
        TextView timeView;
        MResizableImageView imageView;
        TextView timeTwoView;
        TextView statusView;
        View rootView;

        public FollowViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.person_icon);
            nameView = (TextView) itemView.findViewById(R.id.name);
            timeView = (TextView) itemView.findViewById(R.id.time);
            imageView = (MResizableImageView) itemView.findViewById(R.id.icon_image);
            timeTwoView = (TextView) itemView.findViewById(R.id.time_two);
            statusView = (TextView) itemView.findViewById(R.id.status_text);

            // FIT_CENTER scales the thumbnail to fit inside the view while keeping its aspect
            // ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

            rootView = itemView;
        }
    }

    /**
     * The inflated root itself is the loading indicator that gets shown or hidden.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {

        View loadingView;

        public FooterViewHolder(View itemView) {
            super(itemView);
            loadingView = itemView;
        }
    }

    /**
     * Only LOADING makes the footer visible.
     */
    public enum LOAD_STATE {

        LOADING, LOAD_END, LOAD_FAILED

    }

}
