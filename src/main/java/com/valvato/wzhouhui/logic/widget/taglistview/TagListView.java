/*
 * Lets screens receive tag clicks as Tag rather than the library's TagItem, by wrapping their
 * listener in the library's own.
 */
package com.valvato.wzhouhui.logic.widget.taglistview;

import android.content.Context;
import android.util.AttributeSet;

import com.global.team.library.widget.flowlayout.CustomTagListView;
import com.global.team.library.widget.flowlayout.TagItem;
import com.global.team.library.widget.flowlayout.TagView;

/**
 * Tags laid out in wrapping rows: the library's {@link CustomTagListView} with {@link Tag}s.
 */
public class TagListView extends CustomTagListView {

    public interface OnTagClickListener {
        void onTagClick(TagView tagView, Tag tag);
    }

    public TagListView(Context context) {
        super(context);
    }

    public TagListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTagClickListener(final OnTagClickListener listener) {
        // The conditional has the library listener's type, so this calls the inherited overload,
        // not itself, and null clears it. The cast assumes every tag added is a Tag and fails
        // otherwise.
        setOnTagClickListener(listener == null ? null : new CustomTagListView.OnTagClickListener() {
            @Override
            public void onTagClick(TagView tagView, TagItem tagItem) {
                listener.onTagClick(tagView, (Tag) tagItem);
            }
        });
    }
}
