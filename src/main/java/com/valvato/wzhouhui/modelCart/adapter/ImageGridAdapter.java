/*
 * Backs a comment's picture grid with an array of image URLs, one cell per entry, and loads each
 * image with Glide. Cells are recycled, with their holder stored in a tag keyed by the image
 * view's id.
 */
package com.valvato.wzhouhui.modelCart.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.valvato.wzhouhui.R;

public class ImageGridAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private String[] urls;
    Context context;

    public ImageGridAdapter(String[] urls, Context context) {
        this.urls = urls;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        // A null array gives an empty grid.
        return urls == null ? 0 : urls.length;
    }

    @Override
    public Object getItem(int position) {
        return getUrl(position);
    }

    public String getUrl(int pos) {
        return urls[pos];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageViewHolder holder;
        if (convertView == null) {
            holder = new ImageViewHolder();
            // Inflated against the parent with attachToRoot false, so the cell keeps the layout
            // params from its XML.
            convertView = inflater.inflate(R.layout.item_cart_comment_gridview, parent, false);
            holder.image = (ImageView) convertView.findViewById(R.id.album_image);
            convertView.setTag(R.id.album_image, holder);
        } else {
            holder = (ImageViewHolder) convertView.getTag(R.id.album_image);
        }
        String url = getUrl(position);
        // An empty URL starts no load and leaves the cell's current image in place.
        if(!TextUtils.isEmpty(url)){
            Glide.with(context).load(url).error(R.drawable.empty_photo).into(holder.image);
        }
        return convertView;
    }
    private static class ImageViewHolder {
        ImageView image;
    }
}
