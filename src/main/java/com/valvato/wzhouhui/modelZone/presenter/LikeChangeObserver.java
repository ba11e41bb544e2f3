/*
 * Receives the liked object and whether it is now liked (true) or unliked (false).
 */
package com.valvato.wzhouhui.modelZone.presenter;

public interface LikeChangeObserver {
    void onChanged(LikeChangeNotifier notifier, Object data, boolean likeStatus);
}
