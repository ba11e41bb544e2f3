/*
 * Gives each item a bottom offset in pixels, converted once from dp. The adapter position is
 * compared with the state's item count so the gap can be dropped under the last item.
 */
package com.valvato.wzhouhui.model.zone.adapter.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves a gap of the given dp below the items of a list; with lastItem false the last item gets
 * none.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int space;
    private boolean lastItem;

    public SpaceItemDecoration(Context context, int spaceDp) {
        this(context, spaceDp, true);
    }

    public SpaceItemDecoration(Context context, int spaceDp, boolean lastItem) {
        // dp to px, rounded half up. Example: 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
        this.space = (int) (spaceDp * context.getResources().getDisplayMetrics().density + 0.5f);
        this.lastItem = lastItem;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        boolean last = position == state.getItemCount() - 1;
        // Only the bottom edge gets space; left, top and right are always 0.
        outRect.set(0, 0, 0, last && !lastItem ? 0 : space);
    }
}
