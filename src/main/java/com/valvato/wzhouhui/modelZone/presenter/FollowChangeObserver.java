/*
 * Receives the followed object and whether it is now followed (true) or unfollowed (false).
 */
package com.valvato.wzhouhui.modelZone.presenter;

public interface FollowChangeObserver {
    void onChanged(FollowChangeNotifier notifier, Object object, boolean followStatus);
}
