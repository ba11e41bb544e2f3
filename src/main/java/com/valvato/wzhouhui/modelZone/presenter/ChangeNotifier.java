/*
 * Process-wide observer registry with a changed flag, in the style of java.util.Observable.
 * Observers register once, code in the same package calls setChanged, and notifyObservers then
 * delivers data to a snapshot of the registered observers. Without a setChanged call first,
 * notifyObservers does nothing.
 */
package com.valvato.wzhouhui.modelZone.presenter;

import java.util.ArrayList;
import java.util.List;

public class ChangeNotifier {

    private static ChangeNotifier instance;
    List<ChangeObserver> observers = new ArrayList<>();
    boolean changed = false;

    /**
     * Creates the single instance lazily with a double-checked lock, taken on the FollowPresenter
     * class object.
     */
    public static ChangeNotifier getInstance() {
        if (instance == null) {
            synchronized (FollowPresenter.class){
                if(instance == null){
                    instance = new ChangeNotifier();
                }
            }
        }
        return instance;
    }

    /**
     * Null observers are rejected and duplicates are ignored, so each observer is called at most
     * once per notification.
     */
    public void addObserver(ChangeObserver observer) {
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

    public synchronized void removeObserver(ChangeObserver observer) {
        observers.remove(observer);
    }

    public boolean hasChanged() {
        return changed;
    }

    /**
     * The flag is cleared and the list copied under the lock, and the callbacks run outside it. An
     * observer can therefore add or remove observers during onChanged without changing who is
     * called in the current round.
     */
    public void notifyObservers(Object data) {
        ChangeObserver[] arrays = null;
        synchronized (this) {
            if (hasChanged()) {
                clearChanged();
                arrays = new ChangeObserver[observers.size()];
                observers.toArray(arrays);
            }
        }
        if (arrays != null) {
            for (ChangeObserver observer : arrays) {
                observer.onChanged(this, data);
            }
        }
    }

    protected void setChanged() {
        changed = true;
    }
}
