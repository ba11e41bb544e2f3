package com.valvato.wzhouhui.modelZone.presenter;

/**
 * Called for each change that ChangeNotifier broadcasts, with the data given to notifyObservers.
 */
public interface ChangeObserver {
    void onChanged(ChangeNotifier notifier, Object data);
}
