/*
 * Shared singleton that broadcasts follow-state changes to registered observers, together with the
 * new follow status. Publishers must call setChanged before notifyObservers; FollowPresenter does
 * this after a successful follow or unfollow response. Observers stay registered in the singleton
 * until removeObserver is called.
 */
package com.valvato.wzhouhui.modelZone.presenter;

import java.util.ArrayList;
import java.util.List;

public class FollowChangeNotifier {

    private static FollowChangeNotifier instance;
    List<FollowChangeObserver> observers = new ArrayList<>();
    boolean changed = false;

    public static FollowChangeNotifier getInstance() {
        if (instance == null) {
            synchronized (FollowPresenter.class){
                if(instance == null){
                    instance = new FollowChangeNotifier();
                }
            }
        }
        return instance;
    }

    /**
     * Rejects null and skips observers already in the list, so the list never holds duplicates.
     */
    public void addObserver(FollowChangeObserver observer) {
        if (observer == null)
            throw new NullPointerException("observer == null");

        synchronized (this) {
            if (!observers.contains(observer))
                observers.add(observer);
        }
    }

    protected void clearChanged() {
        changed = false;
    }

    public synchronized void removeObserver(FollowChangeObserver observer) {
        observers.remove(observer);
    }

    public boolean hasChanged() {
        return changed;
    }

    /**
     * newsStatus is passed on unchanged as each observer's followStatus argument. A call uses up
     * the changed flag, so a second call without setChanged notifies nobody. The snapshot taken
     * under the lock lets observers unregister themselves while being notified.
     */
    public void notifyObservers(Object data, boolean newsStatus) {
        FollowChangeObserver[] arrays = null;
        synchronized (this) {
            if (hasChanged()) {
                clearChanged();
                arrays = new FollowChangeObserver[observers.size()];
                observers.toArray(arrays);
            }
        }
        if (arrays != null) {
            for (FollowChangeObserver observer : arrays) {
                observer.onChanged(this, data, newsStatus);
            }
        }
    }

    protected void setChanged() {
        changed = true;
    }
}
