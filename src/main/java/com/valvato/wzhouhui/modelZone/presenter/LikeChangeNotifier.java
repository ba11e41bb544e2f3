/*
 * Shared singleton that broadcasts like-state changes, with the new like status, to registered
 * observers. It uses the same changed-flag protocol as the other notifiers: setChanged first, then
 * notifyObservers, which delivers to a snapshot of the observer list. LikePresenter publishes
 * through it after every like or unlike success callback.
 */
package com.valvato.wzhouhui.modelZone.presenter;

import java.util.ArrayList;
import java.util.List;

public class LikeChangeNotifier {

    private static LikeChangeNotifier instance;
    List<LikeChangeObserver> observers = new ArrayList<>();
    boolean changed = false;

    public static LikeChangeNotifier getInstance() {
        if (instance == null) {
            synchronized (FollowPresenter.class){
                if(instance == null){
                    instance = new LikeChangeNotifier();
                }
            }
        }
        return instance;
    }

    /**
     * Null is rejected with a NullPointerException, and an observer already in the list is not
     * added twice.
     */
    public void addObserver(LikeChangeObserver observer) {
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

    public synchronized void removeObserver(LikeChangeObserver observer) {
        observers.remove(observer);
    }

    public boolean hasChanged() {
        return changed;
    }

    /**
     * The flag is cleared under the lock, so two quick calls after one setChanged produce only one
     * round of callbacks. The copied array keeps the loop independent of add or remove calls made
     * at the same time.
     */
    public void notifyObservers(Object data, boolean likeStatus) {
        LikeChangeObserver[] arrays = null;
        synchronized (this) {
            if (hasChanged()) {
                clearChanged();
                arrays = new LikeChangeObserver[observers.size()];
                observers.toArray(arrays);
            }
        }
        if (arrays != null) {
            for (LikeChangeObserver observer : arrays) {
                observer.onChanged(this, data, likeStatus);
            }
        }
    }

    protected void setChanged() {
        changed = true;
    }
}
