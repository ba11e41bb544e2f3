/*
 * Source of a WheelView's items: the count, the text at each index from 0 below the count, and a
 * width hint.
 */
package com.renvotec.view.wheelview;

/**
 * The items a WheelView shows.
 */
public interface WheelAdapter
{
    int getItemsCount();

    /**
     * The text of the item at index, or null.
     */
    String getItem(int index);

    /**
     * The length in characters of the longest item, or 0 to let the wheel measure its items.
     */
    int getMaximumLength();
}
