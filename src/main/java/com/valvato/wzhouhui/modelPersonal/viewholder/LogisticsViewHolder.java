/*
 * Fills one row of a shipping-progress timeline from a BeanShippingInfo. The constructor looks up
 * the child views once, and bind then styles the row by its place in the list. The first entry
 * gets its own text color, the check icon and a green connector. The entry before last gets a gray
 * connector, and the last hides both lines. Every other entry shows only the left line.
 */
package com.valvato.wzhouhui.modelPersonal.viewholder;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.modelPersonal.bean.BeanShippingInfo;

/**
 * 物流信息ViewHolder
 */
public class LogisticsViewHolder extends RecyclerView.ViewHolder {
    private Context context;
    private View rootView;
    private TextView contentView;
    private TextView timeView;
    private View bottomLineView;
    private View leftLineView;
    private ImageView iconView;

    public LogisticsViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        rootView = itemView;
        bindViews();
    }

    /**
     * Called once from the constructor, so bind can reuse these references for every row the
     * holder is recycled into.
     */
    private void bindViews() {
        contentView = (TextView) rootView.findViewById(R.id.tv_content);
        timeView = (TextView) rootView.findViewById(R.id.tv_time);
        bottomLineView = rootView.findViewById(R.id.v_bottomline);
        leftLineView = rootView.findViewById(R.id.v_leftline);
        iconView = (ImageView) rootView.findViewById(R.id.iv_info);
    }

    /**
     * @param info     当前物流信息
     * @param position 当前物流信息行位置
     * @param count    物流信息列表长度
     */
    public void bind(BeanShippingInfo info, int position, int count) {
        contentView.setText(info.getContext());
        timeView.setText(info.getTime());

        // The branches are tested in order, so position 0 always takes this one, even when count
        // is 1 and it is also the last row.
        if (position == 0) {//第一条物流信息
            contentView.setTextColor(Color.rgb(0x73, 0xba, 0x48));
            timeView.setTextColor(Color.rgb(0x73, 0xba, 0x48));
            iconView.setImageResource(R.drawable.logistics_gou);

            //底部线条设为绿色
            bottomLineView.setVisibility(View.VISIBLE);
            bottomLineView.setBackgroundResource(R.drawable.logistics_line_green);

            leftLineView.setVisibility(View.VISIBLE);
        } else if (position == count - 2) {
            contentView.setTextColor(Color.rgb(0x2c, 0x2c, 0x2c));
            timeView.setTextColor(Color.rgb(0x66, 0x66, 0x66));
            iconView.setImageResource(R.drawable.logistics_dot);

            //底部线条设为灰色
            bottomLineView.setVisibility(View.VISIBLE);
            bottomLineView.setBackgroundResource(R.drawable.logistics_line_gray);

            leftLineView.setVisibility(View.VISIBLE);
        } else if (position == count - 1) {//最后一条物流信息
            contentView.setTextColor(Color.rgb(0x2c, 0x2c, 0x2c));
            timeView.setTextColor(Color.rgb(0x66, 0x66, 0x66));
            iconView.setImageResource(R.drawable.logistics_go);
            bottomLineView.setVisibility(View.INVISIBLE);
            leftLineView.setVisibility(View.INVISIBLE);
        } else {
            contentView.setTextColor(Color.rgb(0x2c, 0x2c, 0x2c));
            timeView.setTextColor(Color.rgb(0x66, 0x66, 0x66));
            iconView.setImageResource(R.drawable.logistics_dot);
            bottomLineView.setVisibility(View.INVISIBLE);
            leftLineView.setVisibility(View.VISIBLE);
        }
    }
}
