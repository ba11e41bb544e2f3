/*
 * Builds the brand zone header: banner, logo, name, follow button, expandable description, two
 * horizontal goods strips and a sort and filter bar. The constructor wires the views and creates
 * both strip adapters and the filter chooser once; bind then only pushes a BeanBrandZoneHead into
 * them. User actions go to the owning BrandZoneActivity: sort clicks call sortBy, the follow
 * button calls toggleCare, and filter selections reach onFilterChanged through the
 * FilterResultView listener. Opening the chooser highlights its label and scrolls the activity's
 * list; the controller's hide callback removes that highlight.
 */
package com.valvato.wzhouhui.modelCategory.holder;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.util.DebugLog;
import com.valvato.wzhouhui.logic.util.DisplayUtils;
import com.valvato.wzhouhui.logic.widget.DraweeView;
import com.valvato.wzhouhui.model.category.activity.BrandZoneActivity;
import com.valvato.wzhouhui.modelCategory.adapter.BrandZoneHeadAdapter;
import com.valvato.wzhouhui.modelCategory.bean.BeanBrandZoneHead;
import com.valvato.wzhouhui.modelOthers.bean.FilterChooserBeanChild;
import com.valvato.wzhouhui.modelOthers.filter.FilterChooserController;
import com.valvato.wzhouhui.modelOthers.filter.FilterResultView;
import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;

public class BrandZoneHeadHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

	private View itemView;
	private TextView tv_sortby_display;
	private TextView tv_sortby_sale;
	private TextView tv_sortby_price;
	private TextView tv_chooser;
	private BrandZoneActivity activity;
	private View v_sortby_price;
	private DraweeView iv_banner;
	private DraweeView iv_logo;
	private TextView tv_bannername;
	private TextView tv_care;
	private RecyclerView hot_recyclerView;
	private RecyclerView new_recyclerView;
	private View layout_hot;
	private View layout_new;
	private View layout_sort;
	private View view_line2;
	private View view_line3;
	/**
	 * Created in initViews and exposed through getFilterChooser.
	 */
	private FilterChooserController filterChooserController;
	private View layout_sort_price;
	private ExpandableTextView expand_text_view;
	private BrandZoneHeadAdapter hotAdapter;
	private BrandZoneHeadAdapter newAdapter;
	private BeanBrandZoneHead modelBrandZoneHead;

	public BrandZoneHeadHolder(BrandZoneActivity activity, View itemView) {
		super(itemView);
		this.activity = activity;
		this.itemView = itemView;
		initViews();
	}

	private void initViews() {
		layout_sort_price = itemView.findViewById(R.id.layout_sortby_price);
		layout_sort = itemView.findViewById(R.id.layout_sort);
		v_sortby_price = itemView.findViewById(R.id.v_sortby_price);
		view_line2 = itemView.findViewById(R.id.view_line2);
		view_line3 = itemView.findViewById(R.id.view_line3);

		expand_text_view = (ExpandableTextView) itemView.findViewById(R.id.expand_text_view);
		iv_banner = (DraweeView) itemView.findViewById(R.id.iv_banner);
		iv_logo = (DraweeView) itemView.findViewById(R.id.iv_logo);
		tv_bannername = (TextView) itemView.findViewById(R.id.tv_bannername);
		tv_care = (TextView) itemView.findViewById(R.id.tv_care);

		tv_sortby_display = (TextView) itemView.findViewById(R.id.tv_sortby_display);
		tv_sortby_sale = (TextView) itemView.findViewById(R.id.tv_sortby_sale);
		tv_sortby_price = (TextView) itemView.findViewById(R.id.tv_sortby_price);
		tv_chooser = (TextView) itemView.findViewById(R.id.tv_chooser);
		layout_hot = itemView.findViewById(R.id.layout_hot);
		layout_new = itemView.findViewById(R.id.layout_new);
		hot_recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerview_hot);
		new_recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerview_new);
		// Each RecyclerView needs its own LayoutManager instance, because a manager cannot be
		// attached to two RecyclerViews at once.
		LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(activity);
		linearLayoutManager1.setOrientation(LinearLayoutManager.HORIZONTAL);
		hot_recyclerView.setLayoutManager(linearLayoutManager1);
		LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(activity);
		linearLayoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
		new_recyclerView.setLayoutManager(linearLayoutManager2);

		// The adapters are created once and reused; bind only replaces their items.
		hotAdapter = new BrandZoneHeadAdapter(activity);
		newAdapter = new BrandZoneHeadAdapter(activity);

		hot_recyclerView.setAdapter(hotAdapter);
		new_recyclerView.setAdapter(newAdapter);

		tv_sortby_display.setOnClickListener(this);
		tv_sortby_sale.setOnClickListener(this);
		layout_sort_price.setOnClickListener(this);
		tv_chooser.setOnClickListener(this);
		tv_care.setOnClickListener(this);

		// The result view works inside this header's item view, and every change in the selected
		// filter items is logged and handed to the activity.
		FilterResultView filterChooserView = new FilterResultView(activity, this.itemView, new FilterResultView.ResultListener() {
			@Override
			public void onItemsChanged(ArrayList<FilterChooserBeanChild> items) {
				DebugLog.logValue("filterChooserView changed:" + items);
				activity.onFilterChanged(items);
			}
		});
		// When the controller calls onHide, the chooser label turns grey again and the touch
		// intercept on the four bar controls is switched off.
		filterChooserController = new FilterChooserController(filterChooserView, new FilterChooserController.HideListener() {
			@Override
			public void onHide() {
				tv_chooser.setTextColor(activity.getResources().getColor(R.color.txt_grey_more));
				setChooserHighlight(false);
			}
		});
		// The activity's filter data is read once, at construction, so changes made later need
		// another setData call to reach the chooser.
		filterChooserController.setData(activity.getFilterData());
		filterChooserController.enableTouchIntercept();

		ViewGroup.LayoutParams layoutParams = filterChooserController.getView().getLayoutParams();
		// The chooser panel is as tall as the content area minus 95.5dp. For example, at density
		// 2, 95.5dp is 191px, so a 1200px content height gives 1009px.
		layoutParams.height = DisplayUtils.getContentHeight(activity) - DisplayUtils.dipToPx(activity, 95.5f);
	}

	public FilterChooserController getFilterChooser() {
		return filterChooserController;
	}

	public void bind(BeanBrandZoneHead beanBrandZoneHead) {
		this.modelBrandZoneHead = beanBrandZoneHead;
		hotAdapter.setItems(beanBrandZoneHead.getBeanBrandZoneHeadItemsHot());
		newAdapter.setItems(beanBrandZoneHead.getBeanBrandZoneHeadItemsNew());
		String bannerImage = beanBrandZoneHead.getApp_img();
		// The app-specific banner is preferred and the generic banner URL is used only when it is
		// empty; the image is requested at full screen width.
		if (TextUtils.isEmpty(bannerImage)) {
			bannerImage = beanBrandZoneHead.getBannerImgUrl();
		}
		int screenWidth = DisplayUtils.getScreenWidth(activity);
		iv_banner.loadPathWithWidth(bannerImage, screenWidth);
		String logoImage = beanBrandZoneHead.getApp_brand_logo();
		// The logo uses the same fallback: the app logo first, then the brand logo when that is
		// empty.
		if (TextUtils.isEmpty(logoImage)) {
			logoImage = beanBrandZoneHead.getBrand_logo();
		}
		iv_logo.setImage(logoImage);
		tv_bannername.setText(beanBrandZoneHead.getBrand_name());
		tv_care.setText(beanBrandZoneHead.isCared() ? R.string.cared : R.string.addcare);
		String des = beanBrandZoneHead.getDescription();
		// An empty or null description becomes an empty string; any other description is parsed as
		// HTML.
		expand_text_view.setText(TextUtils.isEmpty(des) ? "" : Html.fromHtml(des));
		// 热品少于5个 不显示
		if(hotAdapter.getItemCount()<5){
			layout_hot.setVisibility(View.GONE);
			hot_recyclerView.setVisibility(View.GONE);
			view_line2.setVisibility(View.GONE);
		}
		if (newAdapter.getItemCount()<5){
			layout_new.setVisibility(View.GONE);
			new_recyclerView.setVisibility(View.GONE);
			view_line3.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
		// Each sort case first hides the chooser, then calls sortBy with its code (0, 1 or 2),
		// colors its own label with the accent and greys the rest. The display and sales cases
		// also reset the price arrow.
		case R.id.tv_sortby_display:
			filterChooserController.hide();
			activity.sortBy(0);
			v_sortby_price.setBackgroundResource(R.drawable.goods_sort);

			tv_sortby_display.setTextColor(activity.getResources().getColor(R.color.colorAccent));
			tv_sortby_sale.setTextColor(activity.getResources().getColor(R.color.txt_grey_more));
			tv_sortby_price.setTextColor(activity.getResources().getColor(R.color.txt_grey_more));
			tv_chooser.setTextColor(activity.getResources().getColor(R.color.txt_grey_more));
			break;
		//销量
		case R.id.tv_sortby_sale:
			filterChooserController.hide();
			activity.sortBy(1);
			v_sortby_price.setBackgroundResource(R.drawable.goods_sort);
			tv_sortby_display.setTextColor(activity.getResources().getColor(R.color.txt_grey_more));
			tv_sortby_sale.setTextColor(activity.getResources().getColor(R.color.colorAccent));
			tv_sortby_price.setTextColor(activity.getResources().getColor(R.color.txt_grey_more));
			tv_chooser.setTextColor(activity.getResources().getColor(R.color.txt_grey_more));
			break;
		case R.id.layout_sortby_price:
			filterChooserController.hide();
			activity.sortBy(2);
			// The order is read after sortBy(2) so the arrow matches what that call left. A value
			// of 0 shows the higher drawable and 1 the lower drawable; any other value leaves the
			// arrow unchanged.
			int mSort = activity.getPriceOrder();
			if (mSort == 0) {
				v_sortby_price.setBackgroundResource(R.drawable.goods_sortpricehigher);
			} else if (mSort == 1) {
				v_sortby_price.setBackgroundResource(R.drawable.goods_sort_pricelower);
			}
			tv_sortby_display.setTextColor(activity.getResources().getColor(R.color.txt_grey_more));
			tv_sortby_sale.setTextColor(activity.getResources().getColor(R.color.txt_grey_more));
			tv_sortby_price.setTextColor(activity.getResources().getColor(R.color.colorAccent));

			tv_chooser.setTextColor(activity.getResources().getColor(R.color.txt_grey_more));

			break;
		// The chooser label toggles the panel. When show2 returns false, nothing else changes. On
		// success, the list scrolls by the sort bar's top minus the current scroll offset: a top
		// of 600 with an offset of 250 scrolls 350px down.
		case R.id.tv_chooser:
			if (filterChooserController.isShowing()) {
				filterChooserController.hide();
			} else {
				if (filterChooserController.show2()) {
					tv_chooser.setTextColor(activity.getResources().getColor(R.color.colorAccent));
					activity.getRecyclerView().smoothScrollBy(0, layout_sort.getTop() - activity.getRecyclerView().computeVerticalScrollOffset());
					setChooserHighlight(true);
				}
			}
			break;
		// The follow label text is set only in bind, from isCared.
		case R.id.tv_care:
			activity.toggleCare();
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	/**
	 * Passes the same flag to the controller for each of the four bar controls: true when the
	 * chooser opens and false when its hide callback runs.
	 */
	private void setChooserHighlight(boolean highlight) {
		filterChooserController.setParentTouchIntercept(tv_sortby_display, highlight);
		filterChooserController.setParentTouchIntercept(tv_sortby_sale, highlight);
		filterChooserController.setParentTouchIntercept(layout_sort_price, highlight);
		filterChooserController.setParentTouchIntercept(tv_chooser, highlight);
	}


}
