/*
 * Lists product comments with avatar, name, rating, HTML content, time and an optional picture
 * grid, and tapping a picture opens ImagePagerActivity at that index. addComments appends to the
 * current list, while setComments replaces it with at most the first two entries. Rows are
 * recycled through a CommentViewHolder stored under a view-id tag key. Each bind gives the picture
 * grid a new ImageGridAdapter for that comment's pictures.
 */
package com.valvato.wzhouhui.modelCart.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.activity.ImagePagerActivity;
import com.valvato.wzhouhui.modelOthers.bean.CommentBean;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class CommentAdapter extends BaseAdapter {
    Context context;
    ArrayList<CommentBean> comments;
    /**
     * -1 is the default, and any other value passed to the second constructor hides the time line;
     * nothing else reads it.
     */
    private int displayMode = -1;

    public CommentAdapter(Context context) {
        this.context = context;
        comments = new ArrayList<>();
    }

    public CommentAdapter(Context context, int displayMode) {
        this.comments = new ArrayList<>();
        this.context = context;
        this.displayMode = displayMode;
    }

    public void addComments(ArrayList<CommentBean> list) {
        // Null or empty input leaves the list and the rows untouched.
        if (list == null || list.size() == 0) {
            return;
        }
        this.comments.addAll(list);
        notifyDataSetChanged();
    }

    public void setComments(ArrayList<CommentBean> list) {
        // A new list replaces the old one, so earlier comments are dropped and only the first two
        // are kept, e.g. five comments give two rows and one gives one.
        comments = new ArrayList<>();
        if(list!=null) {
            for (int i = 0; i < 2 && i < list.size(); i++) {
                comments.add(list.get(i));
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return comments != null ? comments.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_cart_comment_text_testview, null);
            holder = new CommentViewHolder();
            holder.avatarView = (ImageView) convertView.findViewById(R.id.imageresouce_touxiang);
            holder.userNameView = (TextView) convertView.findViewById(R.id.num);
            holder.contentView = (TextView) convertView.findViewById(R.id.contenttitle);
            holder.timeView = (TextView) convertView.findViewById(R.id.time);
            holder.pictureGrid = (GridView) convertView.findViewById(R.id.gridView);
            holder.ratingBar = (RatingBar) convertView.findViewById(R.id.app_ratingBar);
            // The holder is stored under a view-id key rather than the plain tag, and read back
            // the same way below.
            convertView.setTag(R.id.imageresouce_touxiang, holder);
        } else {
            holder = (CommentViewHolder) convertView.getTag(R.id.imageresouce_touxiang);
        }

        final CommentBean comment = comments.get(position);

        // The rate string is parsed into the float the rating bar takes, e.g. "4.5" becomes 4.5f.
        float ratting = Float.parseFloat(comment.getRate());

        holder.ratingBar.setRating(ratting);
        holder.userNameView.setText("" + comment.getUserName());
        CharSequence content = TextUtils.isEmpty( comment.getContent() ) ? "" : Html.fromHtml(comment.getContent());
        holder.contentView.setText( content );

        // A date under 13 digits is taken as seconds and scaled to milliseconds, so 1500000000
        // becomes 1500000000000, while a 13-digit value is used as it is.
        long l = Long.parseLong(comment.getDate());
        if (String.valueOf(l).length() < 13) {
            l = l * 1000L;
        }
        // Formatted in the device's default locale and time zone.
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(l));
        holder.timeView.setText(date);
        // The time is still formatted but hidden in the non-default display mode.
        if(displayMode != -1){
            holder.timeView.setVisibility(View.GONE);
        }


        // An empty avatar gets the default icon directly; otherwise Glide loads it and falls back
        // to the same icon on error.
        if(TextUtils.isEmpty(comment.getAvatar())){
            holder.avatarView.setImageResource(R.drawable.user_defaulticon);
        }else if(!TextUtils.isEmpty(comment.getAvatar())){
            Glide.with(context).load(comment.getAvatar()).error(R.drawable.user_defaulticon).into(holder.avatarView);
        }else{
            holder.avatarView.setImageResource(R.drawable.user_defaulticon);
        }

        if (comment.getPictures() != null && comment.getPictures().length > 0) {
            holder.pictureGrid.setVisibility(View.VISIBLE);
            holder.pictureGrid.setAdapter(new ImageGridAdapter(comment.getPictures(), context));
            // The grid's click position indexes the same pictures array that is passed to the
            // pager.
            holder.pictureGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    NBSEventTraceEngine.onItemClickEnter(view, position, this);
                    openImagePager(position, comment.getPictures());
                    NBSEventTraceEngine.onItemClickExit(view, position);
                }
            });
        } else {
            holder.pictureGrid.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * The pager receives the full URL array plus the index to start at.
     */
    private void openImagePager(int position, String[] url1) {
        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.putExtra("image_urls", url1);
        intent.putExtra("image_index", position);
        context.startActivity(intent);
    }

    static class CommentViewHolder {
        ImageView avatarView;
        TextView userNameView;
        TextView timeView;
        TextView contentView;
        GridView pictureGrid;
        RatingBar ratingBar;
    }
}
