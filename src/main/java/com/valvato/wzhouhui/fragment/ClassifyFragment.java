/*
 * Builds the right pane from one root of the shared roots list. For the root at index it adds a
 * title and one row per entry, first for its categories and then for its brands, straight into the
 * inflated LinearLayout. Clicking a row starts GoodsListActivity with the entry's name, id and a
 * type that tells a category from a brand. A null list, or an index past its end, leaves the pane
 * empty.
 */
package com.valvato.wzhouhui.fragment;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.bean.ClassifyBean;
import com.valvato.wzhouhui.bean.ClassifyItem;
import com.valvato.wzhouhui.bean.ClassifyRootBean;
import com.valvato.wzhouhui.model.category.activity.GoodsListActivity;

import java.util.ArrayList;

/**
 * The right pane of the classify screen: the sub-categories and the brands of one root; an entry opens
 * its goods list (type 1 a category, type 2 a brand).
 */
@SuppressLint("ValidFragment")
public class ClassifyFragment extends Fragment {
    private int index;
    /**
     * Shared with the caller, not copied: changes made to it later show up in the next view built.
     */
    private ArrayList<ClassifyRootBean> roots;

    public ClassifyFragment(int index, ArrayList<ClassifyRootBean> roots) {
        this.index = index;
        this.roots = roots;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.frg_classify, container, false);
        // In either failing case only the empty inflated layout is returned.
        if (roots != null && index < roots.size()) {
            // Categories are added before brands, so they appear above them.
            addGroup(inflater, root, roots.get(index).getCategory(), "1");
            addGroup(inflater, root, roots.get(index).getBrand(), "2");
        }
        return root;
    }

    private void addGroup(LayoutInflater inflater, LinearLayout root, ClassifyBean group, final String type) {
        // A null or empty group adds nothing, not even its title.
        if (group == null || group.getList() == null || group.getList().isEmpty()) {
            return;
        }
        TextView title = (TextView) inflater.inflate(R.layout.item_classify_title, root, false);
        title.setText(group.getTitle());
        root.addView(title);
        // item and type are final so each row's click listener can read them later; every row
        // keeps its own item.
        for (final ClassifyItem item : group.getList()) {
            TextView entry = (TextView) inflater.inflate(R.layout.item_classify_entry, root, false);
            entry.setText(item.getName());
            entry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getActivity() is read at click time, and the last two arguments are passed
                    // as null.
                    GoodsListActivity.start(getActivity(), item.getName(), item.getId(), type, null, null);
                }
            });
            root.addView(entry);
        }
    }
}
