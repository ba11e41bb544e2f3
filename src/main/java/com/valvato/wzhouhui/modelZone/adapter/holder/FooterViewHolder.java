/*
 * Holds a list footer row and shows or hides it according to an integer state code.
 */
package com.valvato.wzhouhui.modelZone.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class FooterViewHolder extends RecyclerView.ViewHolder {
    public View view;
    public FooterViewHolder(View itemView) {
        super(itemView);
        view = itemView;
    }

    /**
     * State 1 shows the footer, states 2 and 3 hide it, and any other value leaves visibility as
     * it was.
     */
    public void setState(int state) {
        if (state == 1) {
            view.setVisibility(View.VISIBLE);
        } else if (state == 3) {
            view.setVisibility(View.GONE);
        } else if (state == 2) {
            view.setVisibility(View.GONE);
        }
    }
}
