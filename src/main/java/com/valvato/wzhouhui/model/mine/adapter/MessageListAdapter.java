/*
 * Base class for the per-category message lists. It owns the item list, inflates the shared row
 * layout, shows the unread badge and handles tap-to-read. Subclasses decide how a row is filled
 * and how an item's id and sta are read and changed. The screen calls setData with append false
 * for the first page and true for later pages, and uses the loadingMore flag to remember that a
 * page request is pending. Tapping an unread row asks MessageSecondActivity to mark it read, then
 * updates the item and hides the badge without rebinding the row.
 */
package com.valvato.wzhouhui.model.mine.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.model.mine.activity.MessageSecondActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * 消息列表（MessageSecondActivity）各类消息共用的列表：一页一页追加，翻页时标记正在加载；
 * 点一条未读消息（sta 为 "0"）标记为已读。
 */
public abstract class MessageListAdapter<T> extends RecyclerView.Adapter<MessageListAdapter.MessageHolder> {
    protected Context context;
    /**
     * Owned by the adapter and never null. setData copies the given items in, so later changes to
     * the caller's list do not appear here.
     */
    private ArrayList<T> items = new ArrayList<>();
    /**
     * Set and read only through the two accessors; nothing inside the adapter consults it.
     */
    private boolean loadingMore;

    public MessageListAdapter(Context context) {
        this.context = context;
    }

    /** append 为 true 时接在已有消息后面，否则替换 */
    public void setData(ArrayList<T> data, boolean append) {
        // With append false the list is cleared first, so refreshing with an empty page leaves an
        // empty list. With append true, 20 existing items plus a page of 20 give 40 rows.
        if (!append) {
            items.clear();
        }
        items.addAll(data);
        notifyDataSetChanged();
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public MessageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MessageHolder(LayoutInflater.from(context).inflate(R.layout.item_mine_message_row, parent, false));
    }

    @Override
    public void onBindViewHolder(final MessageHolder holder, int position) {
        final T item = items.get(position);
        // The subclass fills the row before the badge is set, so the badge visibility decided here
        // wins over anything bind does to unreadView.
        bind(holder, item);
        // Only the exact string "0" counts as unread; null or any other value hides the badge.
        holder.unreadView.setVisibility("0".equals(getSta(item)) ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap does something only for an unread item and only when the context is a
                // MessageSecondActivity. Any other context ignores the tap. An item already marked
                // read also does nothing, so a second tap sends no second request.
                if ("0".equals(getSta(item)) && context instanceof MessageSecondActivity) {
                    ((MessageSecondActivity) context).markAsRead(getId(item));
                    // The item is changed locally right after the call, without checking any
                    // outcome of markAsRead. This keeps a later rebind from bringing the badge
                    // back.
                    setRead(item);
                    // The badge is hidden directly instead of through notifyItemChanged, so the
                    // row is not rebound.
                    holder.unreadView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Must fill title, content, time and image; the unread badge is set by onBindViewHolder after
     * this returns.
     */
    protected abstract void bind(MessageHolder holder, T item);

    protected abstract String getId(T item);

    /**
     * The value "0" means unread to this class; every other value means read.
     */
    protected abstract String getSta(T item);

    /**
     * Must make getSta stop returning "0" for the item, or the badge shows again the next time the
     * row is bound.
     */
    protected abstract void setRead(T item);

    /** 有图片地址时显示图片，否则不占位置 */
    protected void showImage(ImageView imageView, String url) {
        // A null or empty address hides the view with GONE so it takes no space. This also clears
        // a picture left on a recycled row.
        if (TextUtils.isEmpty(url)) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            // Picasso shows empty_photo until the load finishes. Calling into() on a reused
            // ImageView replaces the earlier request for that view.
            Picasso.with(context).load(url).placeholder(R.drawable.empty_photo).into(imageView);
        }
    }

    /**
     * Also used by MessageAdapter. All five views are looked up once, when the holder is created.
     */
    public static class MessageHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView contentView;
        public TextView timeView;
        public TextView unreadView;
        public ImageView imageView;

        public MessageHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.message_title);
            contentView = (TextView) itemView.findViewById(R.id.message_content);
            timeView = (TextView) itemView.findViewById(R.id.message_time);
            unreadView = (TextView) itemView.findViewById(R.id.message_unread);
            imageView = (ImageView) itemView.findViewById(R.id.message_image);
        }
    }
}
