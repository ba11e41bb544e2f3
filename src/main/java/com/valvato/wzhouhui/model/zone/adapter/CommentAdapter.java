/*
 * Adapter over the list of a CommentPageInfo, plus one footer row while loadingMore is true.
 * setPageInfo and setLoadingMore each redraw the whole list. Each comment row shows its replies
 * inline as text views rebuilt on every bind. Clicks go to the CommentItemListener with the bound
 * position, so the screen does the replying and liking. Texts are rendered as HTML, which is how
 * the "reply to" name gets its color.
 */
package com.valvato.wzhouhui.model.zone.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.model.zone.bean.CommentPageInfo;
import com.valvato.wzhouhui.modelZone.bean.CommendPerson;

import java.util.ArrayList;

/**
 * The comments of a post (or of one comment thread): each with its author, text ("reply to" when it
 * answers someone), like count and like button, and its replies under it; a footer row while the next
 * page loads. Tapping a comment selects it to reply to, tapping the like button likes or unlikes it.
 */
public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View types: a normal comment, and the loading footer, which is always the last row.
     */
    private static final int TYPE_COMMENT = 0;
    private static final int TYPE_FOOTER = 1;

    public interface CommentItemListener {
        void onReplySelected(int position);

        void onLikeClicked(String commentId, String isLikeOld, int position);
    }

    private final Context context;
    private final CommentItemListener listener;
    /**
     * Replaced whole by setPageInfo; null means there are no rows.
     */
    private CommentPageInfo pageInfo;
    private boolean loadingMore;

    public CommentAdapter(Context context, CommentItemListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setPageInfo(CommentPageInfo pageInfo) {
        this.pageInfo = pageInfo;
        notifyDataSetChanged();
    }

    public ArrayList<CommendPerson> getList() {
        // Hands out the page's own list, so changes a caller makes to it show after the next
        // notify.
        return pageInfo == null ? null : pageInfo.list;
    }

    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        int count = getList() == null ? 0 : getList().size();
        // Example: 10 comments while loading more gives 11 rows, and the last one is the footer.
        return loadingMore ? count + 1 : count;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is the footer, and only while loading; every other position is a
        // comment.
        return loadingMore && position == getItemCount() - 1 ? TYPE_FOOTER : TYPE_COMMENT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            // The footer holder just wraps an inflated layout and binds nothing.
            return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_mine_message_fans_follow_root, parent, false)) {
            };
        }
        return new CommentHolder(LayoutInflater.from(context).inflate(R.layout.item_zone_comment, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Footer holders return here, so only comment positions reach getList().get.
        if (!(holder instanceof CommentHolder)) {
            return;
        }
        CommentHolder h = (CommentHolder) holder;
        final CommendPerson person = getList().get(position);
        if (!TextUtils.isEmpty(person.getAvatar())) {
            // Glide falls back to the default icon on a load error. An empty avatar sets the icon
            // directly, so a recycled row does not keep the previous picture.
            Glide.with(context).load(person.getAvatar()).error(R.drawable.account_defaulticon).into(h.avatarView);
        } else {
            h.avatarView.setImageResource(R.drawable.account_defaulticon);
        }
        h.nameView.setText(person.getAuthor());
        h.textView.setText(Html.fromHtml(commentText(person)));
        h.likeView.setText(String.valueOf(person.getLikesNum()));
        // The like view is selected when is-like is "1". The click passes that value from before
        // the click, along with the comment id.
        h.likeView.setSelected("1".equals(person.getIsLike()));
        h.likeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onLikeClicked(person.getId(), person.getIsLike(), position);
            }
        });
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onReplySelected(position);
            }
        });
        // Cleared first because a recycled row still holds the replies of the comment it showed
        // before.
        h.repliesLayout.removeAllViews();
        if (person.getChildList() != null) {
            for (CommendPerson child : person.getChildList()) {
                TextView reply = new TextView(context);
                // Each reply reads author, a full-width colon, then its text, which carries its
                // own reply prefix when it has one.
                reply.setText(Html.fromHtml(child.getAuthor() + "：" + commentText(child)));
                h.repliesLayout.addView(reply);
            }
        }
        // Hidden when the comment has no replies, so no empty area is left.
        h.repliesLayout.setVisibility(h.repliesLayout.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    private static String commentText(CommendPerson person) {
        // A null comment becomes "", so the prefix can still be built.
        String text = person.getComment() == null ? "" : person.getComment();
        // The prefix is added only when both at and atid are set. Example: at "Li" and comment
        // "ok" give "回复<font color='#e61773'>Li</font>：ok".
        if (!TextUtils.isEmpty(person.getAt()) && !TextUtils.isEmpty(person.getAtid())) {
            text = "回复<font color='#e61773'>" + person.getAt() + "</font>：" + text;
        }
        return text;
    }

    static class CommentHolder extends RecyclerView.ViewHolder {
        ImageView avatarView;
        TextView nameView;
        TextView textView;
        TextView likeView;
        LinearLayout repliesLayout;

        CommentHolder(View itemView) {
            super(itemView);
            // Views are looked up once per holder, so binding does not search the layout again.
            avatarView = (ImageView) itemView.findViewById(R.id.comment_avatar);
            nameView = (TextView) itemView.findViewById(R.id.comment_author);
            textView = (TextView) itemView.findViewById(R.id.comment_text);
            likeView = (TextView) itemView.findViewById(R.id.comment_like);
            repliesLayout = (LinearLayout) itemView.findViewById(R.id.comment_replies);
        }
    }
}
