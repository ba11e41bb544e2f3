/*
 * Holds the letter and sort string used by PinyinComparator and SortableListAdapter; both are set
 * from outside and are null until then. Subclasses give the name that each row shows.
 */
package com.global.team.library.widget.sortablelist;

/**
 * An entry of CustomSortableListView: its name, and the letter and pinyin string the list sorts
 * and groups it by.
 */
public abstract class SortableItem {
    private String sortLetter;
    private String sortString;

    public abstract String getName();

    public String getSortLetter() {
        return sortLetter;
    }

    public void setSortLetter(String sortLetter) {
        this.sortLetter = sortLetter;
    }

    public String getSortString() {
        return sortString;
    }

    public void setSortString(String sortString) {
        this.sortString = sortString;
    }
}
