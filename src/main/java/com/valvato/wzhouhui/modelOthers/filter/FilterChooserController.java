/*
 * Drives a two-column filter panel: categories on the left, the selected category's options on the
 * right, and Reset and Sure buttons acting on the check marks. setData loads categories once and
 * prepends to each non-empty category a synthetic entry named 全部 with code ALL_KIND_$. Each item
 * click, reset and resync leaves that entry checked exactly when no other option of its category
 * is. show2 hides the FilterResultView, opens the panel and rebuilds checks from the result view's
 * items. confirmChoices writes the checked options back, and hide closes the panel. Check state
 * lives on the shared child beans, so changes are followed by adapter refreshes.
 */
package com.valvato.wzhouhui.modelOthers.filter;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.util.DebugLog;
import com.valvato.wzhouhui.logic.util.RequestHelper;
import com.valvato.wzhouhui.logic.widget.PageStatusHelper;
import com.valvato.wzhouhui.modelOthers.adapter.ChildFilterAdapter;
import com.valvato.wzhouhui.modelOthers.adapter.FilterParentAdapter;
import com.valvato.wzhouhui.modelOthers.bean.FilterChooserBean;
import com.valvato.wzhouhui.modelOthers.bean.FilterChooserBeanChild;
import com.valvato.wzhouhui.modelOthers.bean.FilterChooserBeanParent;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;

public class FilterChooserController implements View.OnClickListener, RequestHelper.ResponseListener {

    private Context context;
    private View parentView;
    private FilterResultView resultView;
    private HideListener listener;

    private View filterView;
    private View buttonsLayout;
    private TextView resetButton;
    private TextView sureButton;
    private ListView typeListView;
    private ListView itemListView;
    private Animation showAnimation;
    private Animation hideAnimation;

    private FilterParentAdapter parentAdapter;
    private ChildFilterAdapter childAdapter;

    /**
     * Null until setData runs. After that it is the caller's own list, whose children lists get
     * the synthetic entry inserted in place.
     */
    private ArrayList<FilterChooserBeanParent> choosers;

    /**
     * The result view supplies the context and the anchor view holding both panels, so it must
     * exist first. initViews must run before setPanelVisibility because it assigns filterView. The
     * panel starts hidden.
     */
    public FilterChooserController(FilterResultView controller, HideListener listener) {
        this.resultView = controller;
        this.context = resultView.getContext();
        this.parentView = resultView.getAnchorView();
        this.listener = listener;
        initViews();
        setPanelVisibility(View.GONE);
    }

    private void initViews() {
        // layout_filter_chooser must contain tv_reset, tv_sure, typeview and listview;
        // layout_buttons is looked up in the anchor view, not inside the panel.
        filterView = parentView.findViewById(R.id.layout_filter_chooser);
        buttonsLayout = parentView.findViewById(R.id.layout_buttons);
        resetButton = (TextView) filterView.findViewById(R.id.tv_reset);
        sureButton = (TextView) filterView.findViewById(R.id.tv_sure);
        typeListView = (ListView) filterView.findViewById(R.id.typeview);
        itemListView = (ListView) filterView.findViewById(R.id.listview);
        showAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_alpha_show);
        hideAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_alpha_hide);

        parentAdapter = new FilterParentAdapter(context);
        typeListView.setAdapter(parentAdapter);
        childAdapter = new ChildFilterAdapter(context);
        itemListView.setAdapter(childAdapter);

        resetButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);

        typeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSEventTraceEngine.onItemClickEnter(view, position, this);
                // Tapping a category switches the right list to that category's options.
                selectParent(position);
                NBSEventTraceEngine.onItemClickExit(view, position);
            }
        });
        itemListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSEventTraceEngine.onItemClickEnter(view, position, this);
                // The right list always shows the children of the category selected in the parent
                // adapter, so the tapped child belongs to parentChooser.
                FilterChooserBeanParent parentChooser = parentAdapter.getParentItem(parentAdapter.getSelectedPosition());
                FilterChooserBeanChild child = childAdapter.getChild(position);
                if (!"ALL_KIND_$".equals(child.getCode())) {
                    boolean checked = !child.isChecked();
                    ArrayList<FilterChooserBeanChild> children = parentChooser.getChildren();
                    // A single-choice category unchecks its other options only when an option is
                    // being checked; unchecking leaves the rest as they are. The comparison is by
                    // name, so a same-named sibling stays checked.
                    if (parentChooser.isSingleChooser() && checked) {
                        for (FilterChooserBeanChild one : children) {
                            if (!child.equals(one)) {
                                one.setChecked(false);
                            }
                        }
                    }
                    child.setChecked(checked);
                    // Example in a category All, Red, Blue with All checked: tapping Red checks
                    // Red, and since a real option is now checked, All is unchecked. Tapping Red
                    // again leaves none checked, so All is checked again.
                    boolean unchecked = true;
                    for (FilterChooserBeanChild one : children) {
                        if (one.isChecked() && !"ALL_KIND_$".equals(one.getCode())) {
                            unchecked = false;
                            break;
                        }
                    }
                    if (unchecked) {
                        for (FilterChooserBeanChild one : children) {
                            if ("ALL_KIND_$".equals(one.getCode())) {
                                one.setChecked(true);
                            }
                        }
                    } else {
                        for (FilterChooserBeanChild one : children) {
                            if ("ALL_KIND_$".equals(one.getCode())) {
                                one.setChecked(false);
                            }
                        }
                    }
                } else {
                    // Tapping All clears every other option of the category and keeps All checked,
                    // so it cannot be unchecked by tapping it.
                    ArrayList<FilterChooserBeanChild> children = parentChooser.getChildren();
                    for (FilterChooserBeanChild one : children) {
                        if (!child.equals(one)) {
                            one.setChecked(false);
                        }
                    }
                    child.setChecked(true);
                }

                // Both lists are redrawn because the check state lives on the shared beans.
                childAdapter.notifyDataSetChanged();
                parentAdapter.notifyDataSetChanged();
                NBSEventTraceEngine.onItemClickExit(view, position);
            }
        });
        // Binds the panel's no-data placeholder to PageStatusHelper, which setData switches to
        // through showNoData when no categories arrive.
        PageStatusHelper.getInstance(this).bindView(filterView.findViewById(R.id.include_nodatafound), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                onInitDone();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        onInitDone();
    }

    public View getView() {
        return filterView;
    }

    /**
     * With intercept on, ACTION_DOWN tells the parent not to intercept and ACTION_UP allows it
     * again, so a gesture starting on the view stays with it. The listener passes every event to
     * the view's own onTouchEvent and returns true, consuming it. With intercept off, the listener
     * is removed.
     */
    public void setParentTouchIntercept(View view, boolean intercept) {
        if (intercept) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                            break;
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                    v.onTouchEvent(event);
                    return true;
                }
            });
        } else {
            view.setOnTouchListener(null);
        }
    }

    /**
     * Applies the touch handling to both lists, the buttons layout and both buttons.
     */
    public void enableTouchIntercept() {
        setParentTouchIntercept(itemListView, true);
        setParentTouchIntercept(typeListView, true);
        setParentTouchIntercept(buttonsLayout, true);
        setParentTouchIntercept(resetButton, true);
        setParentTouchIntercept(sureButton, true);
    }

    private void onInitDone() {
    }

    public void setData(FilterChooserBean data) {
        // Only the first non-empty load takes effect; later calls return here, so the 全部 entry is
        // never inserted twice.
        if (choosers != null && choosers.size() > 0) {
            return;
        }
        // Null or empty data leaves choosers empty and shows the no-data view; a later call can
        // still load.
        if (data == null) {
            choosers = new ArrayList<>();
        } else {
            choosers = data.getChoosers();
        }
        if (choosers == null || choosers.size() == 0) {
            PageStatusHelper.getInstance(this).showNoData();
        } else {
            for (FilterChooserBeanParent parent : choosers) {
                ArrayList<FilterChooserBeanChild> children = parent.getChildren();
                // Categories with null or no children get no 全部 entry.
                if (children != null && children.size() > 0) {
                    FilterChooserBeanChild allChildBean = new FilterChooserBeanChild();
                    allChildBean.setParentCode(parent.getCode());
                    allChildBean.setName("全部");
                    allChildBean.setCode("ALL_KIND_$");
                    allChildBean.setChecked(true);
                    children.add(0, allChildBean);
                }
            }
            // The first category is selected and its options are shown.
            parentAdapter.setParents(choosers);
            childAdapter.setChildren(choosers.get(0).getChildren());
            parentAdapter.setSelectedPosition(0);
        }
    }

    private void setPanelVisibility(int visibility) {
        filterView.setVisibility(visibility);
    }

    private void selectParent(int position) {
        // Positions past the end, and calls made before data is loaded, are ignored.
        if (choosers != null && choosers.size() > position) {
            parentAdapter.setSelectedPosition(position);
            childAdapter.setChildren(choosers.get(position).getChildren());
        }
    }

    /**
     * Returns false without opening when there are no categories (showing a toast) or when the
     * panel is already shown. Otherwise it swaps the result strip for the panel and returns true.
     */
    public boolean show2() {
        if (choosers == null || choosers.size() == 0) {
            Toast.makeText(context, R.string.nochoiceyet, Toast.LENGTH_SHORT).show();
            return false;
        } else if (isShowing()) {
            return false;
        }
        resultView.setPanelVisibility(View.GONE);
        setPanelVisibility(View.VISIBLE);
        filterView.startAnimation(showAnimation);
        filterView.bringToFront();

        ArrayList<FilterChooserBeanChild> results = resultView.getItems();
        DebugLog.logValue("showFilterChooserView results:" + results);
        // When results is null, the checks keep their current state.
        if (results != null) {
            for (FilterChooserBeanParent parent : choosers) {
                ArrayList<FilterChooserBeanChild> children = parent.getChildren();
                boolean hasChecked = false;
                for (FilterChooserBeanChild child : children) {
                    // A child is checked when the results contain an equal child, that is, one
                    // with the same name. Results from confirmChoices include the 全部 entries,
                    // which share one name, so every category's 全部 entry is marked here. The pass
                    // below corrects it from whether a real option was found.
                    child.setChecked(results.contains(child));
                    if (child.isChecked() && !"ALL_KIND_$".equals(child.getCode())) {
                        hasChecked = true;
                    }
                }
                if (hasChecked) {
                    for (FilterChooserBeanChild child : children) {
                        if ("ALL_KIND_$".equals(child.getCode())) {
                            child.setChecked(false);
                            break;
                        }
                    }
                } else {
                    for (FilterChooserBeanChild child : children) {
                        if ("ALL_KIND_$".equals(child.getCode())) {
                            child.setChecked(true);
                            break;
                        }
                    }
                }
                childAdapter.notifyDataSetChanged();
                parentAdapter.notifyDataSetChanged();
            }
        }

        // Always reopens on the first category.
        selectParent(0);
        return true;
    }

    /**
     * Returns false when the panel is not shown. Otherwise it hides the panel, notifies the hide
     * listener, then shows the result strip only if it holds options other than 全部 entries.
     */
    public boolean hide() {
        if (!isShowing()) {
            return false;
        }
        setPanelVisibility(View.GONE);
        filterView.startAnimation(hideAnimation);
        if (listener != null) {
            listener.onHide();
        }
        resultView.updateEmptyState();
        return true;
    }

    public boolean isShowing() {
        // isShown is also false when an ancestor is hidden, so in that case the panel counts as
        // not showing.
        return filterView.isShown();
    }

    /**
     * Puts every category back to only its 全部 entry checked; the result view is unchanged until
     * Sure is tapped.
     */
    private void resetChoices() {
        if (choosers != null) {
            for (FilterChooserBeanParent parent : choosers) {
                ArrayList<FilterChooserBeanChild> children = parent.getChildren();
                for (FilterChooserBeanChild child : children) {
                    if ("ALL_KIND_$".equals(child.getCode())) {
                        child.setChecked(true);
                    } else {
                        child.setChecked(false);
                    }
                }
            }
            childAdapter.notifyDataSetChanged();
            parentAdapter.notifyDataSetChanged();
        }
    }

    private void confirmChoices() {
        // Collects the checked children of all categories in category order, 全部 entries included;
        // FilterResultView leaves those out of display and notification.
        ArrayList<FilterChooserBeanChild> results = new ArrayList<>();
        for (FilterChooserBeanParent parent : choosers) {
            ArrayList<FilterChooserBeanChild> children = parent.getChildren();
            for (FilterChooserBeanChild child : children) {
                if (child.isChecked()) {
                    results.add(child);
                }
            }
        }
        // setItems notifies the result listener before hide runs, so the listener sees the new
        // selection before onHide.
        resultView.setItems(results);
        hide();
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.tv_reset:
                resetChoices();
                break;
            case R.id.tv_sure:
                confirmChoices();
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override public void onSuccess(int actionId, Object arg1, String result) {

    }

    @Override public void onComplete(int actionId, Object arg1) {

    }

    @Override public void onFailure2(int actionId, Object arg1, String errMsg) {

    }

    /**
     * Called from hide after the panel is hidden and before the result strip's visibility is
     * updated.
     */
    public interface HideListener {
        void onHide();
    }
}
