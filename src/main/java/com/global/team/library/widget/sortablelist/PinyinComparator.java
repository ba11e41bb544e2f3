/*
 * Puts entries whose letter is "#" after all others, then orders each group by sort string with
 * String.compareTo, treating a null string as empty. For example, "a" comes before "b", and "#"
 * entries come last.
 */
package com.global.team.library.widget.sortablelist;

import java.util.Comparator;

/**
 * Orders entries by their pinyin; entries under "#" (not starting with a letter) come last.
 */
public class PinyinComparator implements Comparator<SortableItem> {
    @Override public int compare(SortableItem a, SortableItem b) {
        boolean aOther = "#".equals(a.getSortLetter());
        boolean bOther = "#".equals(b.getSortLetter());
        if (aOther != bOther) {
            return aOther ? 1 : -1;
        }
        String sa = a.getSortString() == null ? "" : a.getSortString();
        String sb = b.getSortString() == null ? "" : b.getSortString();
        return sa.compareTo(sb);
    }
}
