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

import com.bumptech.glide.Glide;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.model.mine.activity.MessageCenterHomeActivity;
import com.valvato.wzhouhui.modelPersonal.PersonZoneCenterActivity;
import com.valvato.wzhouhui.modelPersonal.bean.MessageUserInfoBean;
import com.valvato.wzhouhui.modelZone.activity.RecommentRecycleActivity;
import com.valvato.wzhouhui.support.network.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;

/**
 * Adapter for the message list: one row per message, then a single footer row that is always last.
 */
public class MessageAdapter2 extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<MessageUserInfoBean> messages = new ArrayList<>();
    /**
     * Footer mode: 1 shows the footer, 2 and 3 hide it, and any other value leaves its visibility
     * as it was.
     */
    private int state;


    public MessageAdapter2(Context context) {
        this.context = context;
    }

    // The position after the last message is the footer.
    @Override
    public int getItemViewType(int position) {
        // With an empty list, position 0 is the footer. With n messages, position n is the footer.
        if (messages != null && messages.size() > 0 && position != messages.size()) {
            return 1;
        } else {
            return 2;
        }
    }

    public void setState(int state) {
        this.state = state;
        notifyDataSetChanged();
    }

    public void clearMessages() {
        messages = new ArrayList<>();
        notifyDataSetChanged();
    }

    /**
     * Appends to the current list rather than replacing it. clearMessages must be called first to
     * start over.
     */
    public void addMessages(ArrayList<MessageUserInfoBean> messageUserInfoBeans) {
        if (messages == null) {
            messages = new ArrayList<>();
        }
        messages.addAll(messageUserInfoBeans);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_mine_message_fans_follow, parent, false);
            holder = new MessageHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_mine_message_fans_follow_root, parent, false);
            holder = new FooterHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MessageHolder) {
            final MessageHolder messageHolder = (MessageHolder) holder;

            // Only message rows reach this point, so position is always below messages.size().
            final MessageUserInfoBean user = messages.get(position);
            messageHolder.timeText.setText(user.getAdd_time());
            // Every space becomes a line break, so a date and a time separated by one space stack
            // on two lines.
            messageHolder.timeTwoText.setText(user.getAdd_time().replace(" ", "\n"));
            // When there is no nickname, the username is shown instead and rendered as HTML.
            messageHolder.nameText.setText(TextUtils.isEmpty(user.getNickname()) ? Html.fromHtml(user.getUsername()) : user.getNickname());
            messageHolder.statusText.setText(user.getContent());
            if (!StringUtils.isEmpty(user.getAvatar())) {
                Glide.with(context).load(user.getAvatar()).error(R.drawable.empty_photo).into(messageHolder.avatar);
            } else {
                messageHolder.avatar.setImageResource(R.drawable.empty_photo);

            }
            // When there is an image, it replaces the second time text. Without one, INVISIBLE
            // keeps the image's space in the row. The switch below runs afterwards and overrides
            // these visibilities for ctype 0 and 1.
            if (!StringUtils.isEmpty(user.getImage())) {
                messageHolder.contentImage.setVisibility(View.VISIBLE);
                messageHolder.timeTwoText.setVisibility(View.GONE);
                Glide.with(context).load(user.getImage()).error(R.drawable.empty_photo).into(messageHolder.contentImage);
            } else {
                messageHolder.contentImage.setVisibility(View.INVISIBLE);

            }
            // A message counts as unread only when sta is exactly "0". Null, empty or any other
            // value counts as read.
            final boolean isUnread = (!TextUtils.isEmpty(user.getSta()) && user.getSta().equals("0"));
            messageHolder.root.setOnClickListener(null);
            // ctype must be a decimal integer string, or parseInt throws. Values outside 0 to 4
            // keep whatever visibilities the row already had.
            switch (Integer.parseInt(user.getCtype())) {
                case 0: {
                    messageHolder.timeText.setVisibility(View.VISIBLE);
                    messageHolder.contentImage.setVisibility(View.GONE);
                    messageHolder.timeTwoText.setVisibility(View.GONE);
                }
                break;
                case 1: {
                    messageHolder.noticeIcon.setVisibility(isUnread ? View.VISIBLE : View.GONE);
                    messageHolder.timeText.setVisibility(View.GONE);
                    messageHolder.contentImage.setVisibility(View.GONE);
                    messageHolder.timeTwoText.setVisibility(View.VISIBLE);
                    messageHolder.root.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            NBSEventTraceEngine.onClickEventEnter(view, this);
                            if (isUnread) {
                                messageHolder.noticeIcon.setVisibility(View.GONE);
                                // Fans notices reset their unread count to zero on any click.
                                // Comment notices in the branch below decrement by one instead.
                                MessageCenterHomeActivity.unreadFansCount = 0;
                            }
                            Intent intent = new Intent(context, PersonZoneCenterActivity.class);
                            intent.putExtra("fid", user.getRel_user_id());
                            intent.putExtra("name", user.getNickname());
                            // Lets startActivity work even when context is not an Activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            NBSEventTraceEngine.onClickEventExit();
                        }
                    });
                }
                break;
                case 2:
                case 4: {
                    messageHolder.noticeIcon.setVisibility(isUnread ? View.VISIBLE : View.GONE);
                    messageHolder.timeText.setVisibility(View.VISIBLE);
                    messageHolder.timeTwoText.setVisibility(View.GONE);
                    messageHolder.root.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            NBSEventTraceEngine.onClickEventEnter(view, this);
                            if (isUnread) {
                                messageHolder.noticeIcon.setVisibility(View.GONE);
                                // Only one unread comment is consumed per click, unlike fans and
                                // follow notices, which reset their count to zero.
                                MessageCenterHomeActivity.unreadCommentCount -= 1;
                            }
                            Intent intent = new Intent(context, RecommentRecycleActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("pid", user.getPid());
                            intent.putExtra("name", user.getNickname());
                            intent.putExtra("id", user.getRel_user_id());
                            intent.putExtra("msg_id", user.getId());
                            context.startActivity(intent);
                            NBSEventTraceEngine.onClickEventExit();
                        }
                    });

                }
                break;
                case 3: {
                    messageHolder.noticeIcon.setVisibility(isUnread ? View.VISIBLE : View.GONE);
                    messageHolder.timeText.setVisibility(View.VISIBLE);
                    messageHolder.timeTwoText.setVisibility(View.GONE);
                    messageHolder.root.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            NBSEventTraceEngine.onClickEventEnter(view, this);
                            if (isUnread) {
                                messageHolder.noticeIcon.setVisibility(View.GONE);
                                MessageCenterHomeActivity.unreadFollowCount = 0;
                            }
                            Intent intent = new Intent(context, PersonZoneCenterActivity.class);
                            intent.putExtra("fid", user.getRel_user_id());
                            intent.putExtra("name", user.getNickname());
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                            NBSEventTraceEngine.onClickEventExit();
                        }
                    });
                }
            }

        } else if (holder instanceof FooterHolder) {
            FooterHolder footerHolder = (FooterHolder) holder;
            // An empty list shows only the footer, and it is hidden so the list looks empty.
            if (messages != null && messages.size() == 0) {
                footerHolder.footerView.setVisibility(View.GONE);

            } else {
                if (state == 1) {
                    footerHolder.footerView.setVisibility(View.VISIBLE);
                } else if (state == 3) {
                    footerHolder.footerView.setVisibility(View.GONE);
                } else if (state == 2) {
                    footerHolder.footerView.setVisibility(View.GONE);
                }

            }

        }
    }

    @Override
    public int getItemCount() {
        // The count is one more than the messages for the footer: 3 messages give 4 items.
        return messages == null ? 1 : messages.size() + 1;
    }


    class MessageHolder extends RecyclerView.ViewHolder {

        ImageView avatar;
        ImageView noticeIcon;
        TextView nameText;
        TextView timeText;
        ImageView contentImage;
        TextView timeTwoText;
        View root;
        TextView statusText;

        public MessageHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.person_icon);
            noticeIcon = (ImageView) itemView.findViewById(R.id.notice_icon);
            nameText = (TextView) itemView.findViewById(R.id.name);
            timeText = (TextView) itemView.findViewById(R.id.time);
            contentImage = (ImageView) itemView.findViewById(R.id.icon_image);
            timeTwoText = (TextView) itemView.findViewById(R.id.time_two);
            statusText = (TextView) itemView.findViewById(R.id.status_text);
            contentImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            root = itemView;
        }
    }

    class FooterHolder extends RecyclerView.ViewHolder {
        View footerView;

        public FooterHolder(View itemView) {
            super(itemView);
            footerView = itemView;
        }
    }


}
