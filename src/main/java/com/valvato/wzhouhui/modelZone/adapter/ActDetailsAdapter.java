/*
 * Shows an activity's detail page as a list: a header row with the activity's info at position 0,
 * one square image row per entry in details.picUrls, and a trailing row while more pages remain.
 * The constructor computes the square image size once from the screen width. getItemViewType and
 * getItemCount share the same position layout, and onBindViewHolder maps an image position back to
 * picUrls by subtracting the header row. The trailing row's visibility follows details.curPage and
 * details.totalPages.
 */
package com.valvato.wzhouhui.modelZone.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.bumptech.glide.Glide;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.util.DisplayUtils;
import com.valvato.wzhouhui.modelZone.adapter.holder.ActDetailHeaderHolder;
import com.valvato.wzhouhui.modelZone.adapter.holder.NormalImageHolder;
import com.valvato.wzhouhui.modelZone.adapter.holder.PlaceholderViewHolder;
import com.valvato.wzhouhui.modelZone.bean.ActDetailsBean;

public class ActDetailsAdapter extends RecyclerView.Adapter {
    /**
     * View type ids: the header is always position 0, the footer is position picUrls.size() + 1,
     * and every position between is an image.
     */
    private final int typeHeader = 1;
    private final int typeNormal = 2;
    private final int typeFooter = 3;
    private Context context;
    /**
     * Edge length in pixels of each square image, fixed in the constructor and used by every image
     * bind.
     */
    private int imageSize;
    private ActDetailsBean details;

    public ActDetailsAdapter(Context context, ActDetailsBean data, int dimision) {
        this.context = context;
        this.details = data;

        WindowManager WM = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        int width;
        // Reads the screen width with Display.getSize on API 13 and later, and with the older
        // getWidth below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            WM.getDefaultDisplay().getSize(size);
            width = size.x;
        } else {
            Display display = WM.getDefaultDisplay();
            width = display.getWidth();
        }

        // Integer division of the screen width by the column count, e.g. 1080 px over 3 columns
        // gives 360 px per image; dimision must not be zero.
        float widthDis = width / dimision;
        imageSize = (int) (widthDis + 0.5f);
    }


    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return typeHeader;
        } else if (position == details.picUrls.size() + 1) {
            return typeFooter;
        } else {
            return typeNormal;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case typeHeader:
                View itemView = LayoutInflater.from(context).inflate(R.layout.item_act_detail_header, parent, false);
                ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                // With no pictures the header stretches to the content height minus 50 dp so its
                // empty-state view fills the page. This casts context to Activity, so the adapter
                // needs an Activity context in that case.
                if (details.headerBean.totalCount == 0) {
                    layoutParams.height = DisplayUtils.getContentHeight((Activity) context) - DisplayUtils.dipToPx(context, 50);
                } else {
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                holder = new ActDetailHeaderHolder(context, itemView);
                break;
            case typeNormal:
                itemView = LayoutInflater.from(context).inflate(R.layout.item_act_detail_normal, parent, false);
                holder = new NormalImageHolder(itemView);
                break;
            case typeFooter:
                itemView = LayoutInflater.from(context).inflate(R.layout.item_mine_message_fans_follow_root, parent, false);
                holder = new PlaceholderViewHolder(itemView);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ActDetailHeaderHolder) {
            // The header binds nothing until header data has arrived.
            if (details == null || details.headerBean == null) {
                return;
            }
            ActDetailHeaderHolder headerHolder = (ActDetailHeaderHolder) holder;
            Glide.with(context).load(details.headerBean.bg_img).fitCenter().into(headerHolder.iconView);

            headerHolder.titleView.setText(details.headerBean.name);
            headerHolder.desView.setText(details.headerBean.description);

            String statusTime = details.headerBean.start_time;
            String endTime = details.headerBean.end_time;
            headerHolder.timeView.setText(statusTime + "~" + endTime);

            int imageNum = details.headerBean.totalCount;
            headerHolder.picNumView.setText("图片:" + imageNum + "张");
            headerHolder.joinView.setText(details.headerBean.isEnd ? "活动已经结束" : "参加活动");
            headerHolder.noDataView.setVisibility(details.headerBean.totalCount == 0 ? View.VISIBLE : View.GONE);
        } else if (holder instanceof NormalImageHolder) {
            if (details == null || details.headerBean == null) {
                return;
            }
            NormalImageHolder imageHolder = (NormalImageHolder) holder;
            // Position 1 is picUrls index 0 because the header takes position 0. Images are
            // decoded as imageSize squares and show default_error if loading fails.
            Glide.with(context).load(details.picUrls.get(position - 1).image).override(imageSize, imageSize)
                    .error(R.drawable.default_error).centerCrop().crossFade().into(imageHolder.imageView);
        } else if (holder instanceof PlaceholderViewHolder) {
            PlaceholderViewHolder placeholderViewHolder = (PlaceholderViewHolder) holder;
            // The footer view hides once the current page equals the total page count.
            placeholderViewHolder.view.setVisibility(details.curPage == details.totalPages ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // Gives zero rows without header data. Otherwise it counts the header plus, when there are
        // pictures, each picture and a footer, and drops the footer once curPage reaches
        // totalPages. Example: 4 pictures on page 1 of 2 give 6 rows, and on page 2 of 2 give 5.
        int count = 1;
        if (details != null && details.headerBean != null) {
            if (details.picUrls != null && details.picUrls.size() > 0) {
                count = count + details.picUrls.size() + 1;
                if (details.curPage >= details.totalPages) {
                    count = count - 1;
                }
            }
        } else {
            count = 0;
        }
        return count;
    }
}
