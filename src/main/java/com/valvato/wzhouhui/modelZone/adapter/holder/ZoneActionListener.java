/*
 * Callback contract that ZoneRecommendAdapter2 hands to its post holders so they can report
 * actions back to the host; each method carries positions, an adapter, text or a data map with a
 * user id.
 */
package com.valvato.wzhouhui.modelZone.adapter.holder;

import android.support.v7.widget.RecyclerView;

import com.valvato.wzhouhui.modelZone.adapter.LikeAvatarAdapter;

import java.util.HashMap;

public interface ZoneActionListener {
    void onRecommendItemAction(int actionType, int parentPosition, LikeAvatarAdapter parentAdapter, RecyclerView parentRecyclerView, int adapterPagePositionOffset);

    void onPositionChanged(int fromPosition, int toPosition);

    void onPositionSwiped(int position, int direction);

    void onTextAction(int actionType, String text);

    void onDataAction(HashMap<String, Object> data, String uid);
}
