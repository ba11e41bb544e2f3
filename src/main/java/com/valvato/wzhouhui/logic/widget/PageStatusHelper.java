/*
 * Drives a shared loading / no-data / refresh status area inside a page's root view. getInstance
 * keeps one helper per invoker hash code in a static map, so a caller gets the same helper on each
 * call until clearInstances empties the map. bindView looks up the sub-views once, and most
 * setters do nothing while no root view is bound. showLoading and showNoData switch between the
 * loading layout and the refresh layout.
 */
package com.valvato.wzhouhui.logic.widget;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvato.wzhouhui.R;

import java.util.HashMap;

public class PageStatusHelper {
	private static HashMap<Integer,PageStatusHelper> instances=new HashMap<Integer,PageStatusHelper>();
	private View rootView;
	private View loadingLayout;
	private View refreshLayout;
	private ImageView noDataImage;
	private TextView noDataText;
	private TextView labelText;
	private Button refreshButton;
	public static synchronized PageStatusHelper getInstance(Object invoker) {
		// Keyed by hashCode rather than identity, so invokers with equal hash codes share one
		// helper.
		PageStatusHelper instance = instances.get(invoker.hashCode());
		if (instance==null){
			instance=new PageStatusHelper();
			instances.put(invoker.hashCode(),instance);
		}
		return instance;
	}
	public void bindView(View rootView,View.OnClickListener refreshListener){
		this.rootView=rootView;
		if (rootView!=null){
			loadingLayout=rootView.findViewById(R.id.loading_data_layout);
			refreshLayout=rootView.findViewById(R.id.click_to_refresh_layout);
			noDataImage=(ImageView)rootView.findViewById(R.id.iv_nodata_tip);
			noDataText=(TextView)rootView.findViewById(R.id.tv_nodata_tip);
			// The label view is optional. When the layout lacks it, the field is null, so
			// setLabelText checks the label itself instead of rootView.
			labelText=(TextView)(rootView.findViewById(R.id.load_label)==null?null:rootView.findViewById(R.id.load_label));
			refreshButton=(Button)rootView.findViewById(R.id.click_to_refresh_button);
			// A null listener leaves any click listener already on the button in place.
			if (refreshListener!=null){
				refreshButton.setOnClickListener(refreshListener);
			}
		}
	}

	private PageStatusHelper(){
	}
	
	public void setBackgroundColor(int color){
		if (rootView!=null){
			rootView.setBackgroundColor(color);
		}
	}
	
	public boolean isShown(){
		if (rootView==null){
			return false;
		}
		// isShown also needs every ancestor to be visible, so a hidden root makes this return
		// false.
		return loadingLayout.isShown();
	}
	
	public void showLoading(){
		if (rootView!=null){
			rootView.setVisibility(View.VISIBLE);
		 	loadingLayout.setVisibility(View.VISIBLE);
		 	refreshLayout.setVisibility(View.GONE);
		}
	}
	
	public void setRefreshListener(View.OnClickListener listener){
		if (rootView!=null){
			refreshButton.setOnClickListener(listener);
		}
	}
	public void showNoData(){
		if (rootView!=null){
			rootView.setVisibility(View.VISIBLE);
		 	loadingLayout.setVisibility(View.GONE);
		 	refreshLayout.setVisibility(View.VISIBLE);
		}
	}
	
	public void hideAll(){
		// Hiding the root hides both the loading layout and the refresh layout with it.
		if(rootView!=null)
			rootView.setVisibility(View.GONE);
	}
	
	public void hideRefreshButton(){
		if(rootView!=null)
			refreshButton.setVisibility(View.GONE);
	}
	
	public void showRefreshButton(){
		if(rootView!=null)
			refreshButton.setVisibility(View.VISIBLE);
	}
	
	public void setNoDataText(String text){
		if (rootView!=null){
			noDataText.setText(text);
		}
	}
	public void setLabelText(String text){
		if (labelText!=null){
			labelText.setText(text);
		}
	}
	public void setRefreshButtonText(String text){
		if (rootView!=null){
			refreshButton.setText(text);
		}
	}
	public void setNoDataImage(int resId){
		if (rootView!=null){
			noDataImage.setImageResource(resId);
		}
	}
	public static void clearInstances(){
		// Drops every helper; the next getInstance call returns a fresh, unbound one.
		instances.clear();
	}
}
