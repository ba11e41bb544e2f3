/*
 * Shows up to eight round avatars of users who liked a post in a horizontal row, and puts the
 * total like count in the eighth cell when there are eight or more. Callers set the list through
 * setPersons and the total through setLikeCount, then refresh. getItemCount caps the cells at
 * eight, and onBindViewHolder decides per position whether to load an avatar or show the count.
 * Tapping an avatar opens that person's zone page, while a tap on the count cell goes to the
 * OnAvatarClickListener set by the caller.
 */
package com.valvato.wzhouhui.modelZone.adapter;

import android.content.Context;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.valvato.wzhouhui.AppContext;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.util.DisplayUtils;
import com.valvato.wzhouhui.modelPersonal.PersonZoneCenterActivity;
import com.valvato.wzhouhui.modelZone.bean.ZonePerson;
import com.valvato.wzhouhui.support.network.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class LikeAvatarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * Receives only taps on the count cell; it stays null until setOnItemClickListener is called,
     * and taps are ignored while it is null.
     */
    private OnAvatarClickListener itemClickListener = null;
    private Context context;
    /**
     * Total likes shown in the count cell, kept apart from persons.size(), so the count cell can
     * show more likes than there are avatars.
     */
    private int likeCount;

    ArrayList<ZonePerson> persons = new ArrayList<>();

    /**
     * Stores the given list itself rather than a copy; the caller must call notifyDataSetChanged
     * afterwards for the row to redraw.
     */
    public void setPersons(ArrayList<ZonePerson> persons) {
        this.persons = persons;
    }

    /**
     * Parses the total as an integer; on text that does not parse, including null, the exception
     * is printed and likeCount keeps its previous value, which starts at 0.
     */
    public void setLikeCount(String likeNum) {
        try {
            likeCount = Integer.parseInt(likeNum);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    public LikeAvatarAdapter(Context context) {
        this.context = context;
    }

    public interface OnAvatarClickListener {
        public void onAvatarClick(View view);
    }

    public void setOnItemClickListener(OnAvatarClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        // The adapter is registered as a click listener only on the count view at position 7, so
        // this switch forwards just that view's taps.
        switch (view.getId()) {
            case R.id.text_view_nunber:
                if (itemClickListener != null)
                    itemClickListener.onAvatarClick(view);
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_zone_like_icon, null);
        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.icon_layout);
        // Each cell is square, an eighth of the screen width less 20 dp; if dipToPx gives 60 for
        // 20 on a 1080-pixel screen, the side is (1080 - 60) / 8 = 127 pixels, so eight cells fill
        // the row.
        int width = (AppContext.getApp().getScreenWidth() - DisplayUtils.dipToPx(context, 20)) / 8;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
        layout.setLayoutParams(params);
        AvatarHolder holder = new LikeAvatarAdapter.AvatarHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final AvatarHolder itemHolder = (AvatarHolder) holder;
        final ZonePerson person = persons.get(position);
        // Set on every bind so a recycled holder opens the person now at this position; navigation
        // happens only when both uid and nickname are non-empty.
        itemHolder.avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                if (!TextUtils.isEmpty(person.getUid()) && !TextUtils.isEmpty(person.getNickname())) {
                    Intent intent = new Intent(context, PersonZoneCenterActivity.class);
                    intent.putExtra("fid", person.getUid());
                    intent.putExtra("name", person.getNickname());
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an
                    // Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        // With eight or more likes, the eighth cell shows the total like count instead of an avatar
        if (persons.size() >= 8) {
            if (position < 7) {
                itemHolder.countView.setVisibility(View.GONE);
                if (!StringUtils.isEmpty(person.getAvatar())) {
                    RequestManager requestManager = Glide.with(context);
                    requestManager.load(person.getAvatar()).bitmapTransform(new CropCircleTransformation(context)).placeholder(R.drawable.account_defaulticon).into(itemHolder.avatarView);
                } else {
                    itemHolder.avatarView.setImageResource(R.drawable.account_defaulticon);
                }
            } else if (position == 7) {
                itemHolder.countView.setVisibility(View.VISIBLE);
                // Totals from 99 upward collapse to "99+", so 42 shows "42" while 99 and 150 both
                // show "99+".
                if (likeCount >= 99) {
                    itemHolder.countView.setText("99+");
                } else {
                    itemHolder.countView.setText(String.valueOf(likeCount));
                }
                itemHolder.countView.setOnClickListener(this);
            } else {
                if (position < 7) {
                    itemHolder.countView.setVisibility(View.GONE);
                    if (!StringUtils.isEmpty(person.getAvatar())) {
                        RequestManager requestManager = Glide.with(context);
                        requestManager.load(person.getAvatar()).bitmapTransform(new CropCircleTransformation(context)).placeholder(R.drawable.account_defaulticon).into(itemHolder.avatarView);
                    } else {
                        itemHolder.avatarView.setImageResource(R.drawable.account_defaulticon);
                    }
                }
            }
        } else {
            // With fewer than eight people every cell is an avatar and the count is hidden; an
            // empty avatar URL falls back to the default icon, which is also the placeholder while
            // Glide loads.
            itemHolder.countView.setVisibility(View.GONE);
            if (!StringUtils.isEmpty(person.getAvatar())) {
                RequestManager requestManager = Glide.with(context);
                requestManager.load(person.getAvatar()).bitmapTransform(new CropCircleTransformation(context)).placeholder(R.drawable.account_defaulticon).into(itemHolder.avatarView);
            } else {
                itemHolder.avatarView.setImageResource(R.drawable.account_defaulticon);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Caps the row at eight cells: 12 persons give 8 cells, seven avatars plus the count cell,
        // while 3 persons give 3.
        if (persons.size() < 8)
            return persons.size();
        else
            return 8;
    }

    /**
     * Holds the avatar image and the count text of one cell; both exist in every cell, and binding
     * toggles the count's visibility.
     */
    class AvatarHolder extends RecyclerView.ViewHolder {
        ImageView avatarView;
        TextView countView;

        public AvatarHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.zone_person_icon);
            countView = (TextView) itemView.findViewById(R.id.text_view_nunber);
        }
    }
}
