/*
 * Builds the category screen. It has a two-page ViewPager, two tab areas that switch between the
 * pages, an indicator under the active tab, and a search field that opens SearchActivity. The view
 * tree is built in onCreate from the Context handed to the constructor, and onCreateView only
 * returns that root. Page changes go through selectPage. If the pager exists, selectPage updates
 * the indicator and pager at once; otherwise it stores the page so onResume can apply it later.
 * onDestroy detaches the adapter and clears the context references.
 */
package com.valvato.wzhouhui.modelCategory.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.modelCategory.adapter.CategoryPagerAdapter;
import com.valvato.wzhouhui.modelOthers.SearchActivity;
import com.valvato.wzhouhui.modelOthers.web.BaseFragment;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * 类description：分类界面
 */
@SuppressLint("ValidFragment")
public class CategoryFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    private Context context;
    private View categoryLayout, brandLayout, categoryIndicator, brandIndicator;
    private ViewPager viewPager;
    private EditText searchEdit;
    private CategoryPagerAdapter pagerAdapter;
    private LayoutInflater inflater;
    /**
     * -1 means no page is pending. Any other value is a page requested through selectPage before
     * the pager existed.
     */
    private int selectedPage = -1;

    /**
     * The inflater comes from this constructor Context, not from the attached activity, and
     * initViews uses it to build the root view.
     */
    public CategoryFragment(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies a page requested before initViews ran. selectPage resets the field to -1 once
        // the pager takes the page.
        if (selectedPage != -1) {
            selectPage(selectedPage);
        }
    }

    /**
     * Inflates at most once and caches the result. Because the parent is null, the root element's
     * layout parameters from XML are not applied.
     */
    public View createRootView() {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frg_categories_model, null);
        }
        return rootView;
    }

    private void initViews() {
        rootView = createRootView();
        categoryLayout = rootView.findViewById(R.id.layout_category);
        brandLayout = rootView.findViewById(R.id.layout_brand);
        categoryIndicator = rootView.findViewById(R.id.v_category);
        brandIndicator = rootView.findViewById(R.id.v_brand);
        viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        searchEdit = (EditText) rootView.findViewById(R.id.search_edit);
        categoryLayout.setOnClickListener(this);
        brandLayout.setOnClickListener(this);
        searchEdit.setOnClickListener(this);

        // The adapter is given getActivity(), while the root view was inflated from the
        // constructor's context.
        pagerAdapter = new CategoryPagerAdapter(getActivity());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                NBSEventTraceEngine.onPageSelectedEnter(position, this);
                updateIndicator(position);
                NBSEventTraceEngine.onPageSelectedExit(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        // Marks page 0 by hand because the listener fires only on later page changes, not on the
        // initial adapter setup.
        updateIndicator(0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the view built in onCreate. That callback runs before onCreateView, so rootView
        // is already set here.
        return rootView;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.search_edit:
                startActivity(new Intent(getActivity(), SearchActivity.class));
                break;
            case R.id.layout_category:
                selectPage(0);
                break;
            case R.id.layout_brand:
                selectPage(1);
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Records the page first. If the pager does not exist yet, the request survives until
     * onResume. Otherwise the indicator moves, the pager scrolls with animation to the page, and
     * the pending value goes back to -1.
     */
    public void selectPage(int page) {
        selectedPage = page;
        if (viewPager != null) {
            updateIndicator(page);
            viewPager.setCurrentItem(page, true);
            selectedPage = -1;
        }
    }

    /**
     * Hides both indicators, then shows the one for position 0 or 1. Any other position leaves
     * both hidden.
     */
    private void updateIndicator(int position) {
        categoryIndicator.setVisibility(View.INVISIBLE);
        brandIndicator.setVisibility(View.INVISIBLE);
        switch (position) {
            case 0:
                categoryIndicator.setVisibility(View.VISIBLE);
                break;
            case 1:
                brandIndicator.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("CategoryModelFragment","分类页面的回收onDestroy");
        // Clears the pager's adapter, the adapter's context and this fragment's own references so
        // none of them is held after destruction.
        viewPager.setAdapter(null);
        pagerAdapter.context = null;
        pagerAdapter = null;
        context = null;

    }

}
