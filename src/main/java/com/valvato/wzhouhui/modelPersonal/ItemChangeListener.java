package com.valvato.wzhouhui.modelPersonal;

/**
 * Change notifications for a list, given as adapter positions, for one item or a range.
 */
public interface ItemChangeListener {

    /**
     * this method will be invoked when an item in the list changes.
     * @param position Position of the item whose data was updated.
     */
    void onItemChanged(int position);

    /**
     * this method will be invoked when an item in the list range changes.
     * @param positionStart The position from which the change started.
     * @param itemCount The number of items in the range.
     */
    void onRangeChanged(int positionStart, int itemCount);

}
