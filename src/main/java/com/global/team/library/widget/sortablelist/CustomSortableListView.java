/*
 * Shows a list of named items grouped by first letter, with a sticky letter header above the list
 * and a letter side bar for jumping. setData derives each item's sort letter from its name
 * converted to uppercase pinyin, sorts the list and passes it to the adapter. The adapter then
 * answers every section and position lookup made by the scroll listener and the side bar callback.
 * initView creates the adapter and comparator, so it must run before setData.
 */
package com.global.team.library.widget.sortablelist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.global.team.library.R;
import com.global.team.library.utils.common.ChineseUtils;
import com.global.team.library.utils.common.DeviceUtils;
import com.global.team.library.utils.common.PinyinUtils;

import java.util.Collections;
import java.util.List;

public class CustomSortableListView extends RelativeLayout {
    private ItemClickListener itemClickListener;
    private SortableListAdapter adapter;
    private PinyinComparator comparator;
    /**
     * First visible position seen by the last scroll callback; it starts at -1 so the first
     * callback always sets the header text.
     */
    private int lastFirstVisibleItem = -1;
    private TextView catalogText;
    private LinearLayout catalogLayout;
    private TextView dialogText;
    private ListViewInScroller listView;
    private SideBar sideBar;

    public CustomSortableListView(Context context) {
        this(context, null);
    }

    public CustomSortableListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomSortableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(params);
        // Keeps the widget at least 80dp tall even with no rows.
        this.setMinimumHeight(DeviceUtils.dp2px(getContext(), 80f));

        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.tlib_sortable_list, null);
        addView(rootView);

        comparator = new PinyinComparator();
        catalogText = (TextView) rootView.findViewById(R.id.catalog);
        dialogText = (TextView) rootView.findViewById(R.id.dialog);
        listView = (ListViewInScroller) rootView.findViewById(R.id.listview);
        catalogLayout = (LinearLayout) rootView.findViewById(R.id.layout_catalog);
        sideBar = (SideBar)rootView.findViewById(R.id.sidrbar);
        sideBar.setTextView(dialogText);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Only the first character of the touched letter is used; -1 means no item has
                // that letter, so the list stays where it is.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });
        adapter = new SortableListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // No rows means there is no section to show in the header.
                if (adapter.getCount() == 0) {
                    return;
                }
                int section = adapter.getSectionForPosition(firstVisibleItem);
                if (section == -1) {
                    return;
                }
                // Section of the row just below the first visible one, used to tell whether a new
                // letter group starts next.
                int nextSection = adapter.getSectionForPosition(firstVisibleItem + 1);
                if (nextSection == -1) {
                    return;
                }
                int nextSecPosition = adapter.getPositionForSection(nextSection);
                // The header text changes only when the first visible row changes, and the margin
                // is reset so a header pushed up earlier starts flush again.
                if (firstVisibleItem != lastFirstVisibleItem) {
                    MarginLayoutParams params = (MarginLayoutParams) catalogLayout
                            .getLayoutParams();
                    params.topMargin = 0;
                    catalogText.setText(adapter.getSortableItem(adapter.getPositionForSection(section)).getSortLetter());
                }
                // The next row opens a new group, so the current header slides up as that row
                // reaches it. Example: a header 40px tall and a first child bottom at 25px give
                // topMargin -15, hiding 15px of the header.
                if (nextSecPosition == firstVisibleItem + 1) {
                    View childView = view.getChildAt(0);
                    if (childView != null) {
                        int titleHeight = catalogLayout.getHeight();
                        int bottom = childView.getBottom();
                        MarginLayoutParams params = (MarginLayoutParams) catalogLayout
                                .getLayoutParams();
                        if (bottom < titleHeight) {
                            float pushedDistance = bottom - titleHeight;
                            params.topMargin = (int) pushedDistance;
                        } else {
                            if (params.topMargin != 0) {
                                params.topMargin = 0;
                            }
                        }
                    }
                }
                lastFirstVisibleItem = firstVisibleItem;
            }
        });
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Exposed so the adapter, which gets this view in its constructor, can reach the listener.
     */
    protected ItemClickListener getOnItemClickListener() {
        return this.itemClickListener;
    }

    /**
     * Sorts the given list in place, so the caller's list order changes; a null list is ignored
     * and the adapter keeps its old data.
     */
    public void setData(List<? extends SortableItem> listItems) {
        if (listItems != null) {
            for (int i = 0; i < listItems.size(); i++) {
                try {
                    SortableItem t = listItems.get(i);
                    String pinyin = t.getName();
                    StringBuilder b = new StringBuilder();
                    // A space is appended after each Chinese character so the pinyin of
                    // neighbouring characters comes out as separate syllables.
                    for (int j = 0; j < pinyin.length(); j++) {
                        String s = pinyin.substring(j, j + 1);
                        b.append(s);
                        if (ChineseUtils.isChinese(s)) {
                            b.append(" ");
                        }
                    }
                    String sortString = PinyinUtils.toPinyin(b.toString())
                            .toUpperCase();
                    String sortLetter1 = sortString.substring(0, 1);
                    if (sortLetter1.matches("[A-Z]")) {// 正则表达式，判断首字母是否是英文字母
                        t.setSortLetter(sortLetter1);
                        t.setSortString(sortString);
                    } else {
                        // Names whose pinyin does not start with A–Z fall into the "#" group,
                        // which matches the last side bar letter.
                        t.setSortLetter("#");
                        t.setSortString("#");
                    }
                } catch (Exception e) {
                    // A failure on one item is printed and that item keeps whatever sort letter
                    // and string it had; the remaining items are still processed.
                    e.printStackTrace();
                }
            }
            //排序
            Collections.sort(listItems, comparator);
            adapter.setData(listItems);
        }
    }

    /**
     * Delegates to the adapter, so it reflects only the data last passed to setData.
     */
    public int getPositionForLetter(String letter) {
        return adapter.getPositionForLetter(letter);
    }

    /**
     * Passed on to the list so it can share drag gestures with an enclosing scrolling parent.
     */
    public void setInScroller(boolean inScroller) {
        listView.setInScroller(inScroller);
    }

    public ListViewInScroller getListView() {
        return listView;
    }
}
