package com.valvato.wzhouhui.logic.widget;

import android.content.Context;
import android.view.View;

import com.valvato.wzhouhui.R;

import java.util.HashMap;

/**
 * The loading / empty / error cover of a screen (the included page status layout, include_nodatafound), one
 * per screen, kept in a static map like {@link PageStatusHelper}, which shows the cover's views.
 */
public class EmptyViewHelper {
	private static HashMap<Integer, EmptyViewHelper> instances = new HashMap<Integer, EmptyViewHelper>();
	private final PageStatusHelper status = PageStatusHelper.getInstance(this);
	private Context context;
	private String emptyText;
	private int emptyImage;

	public static synchronized EmptyViewHelper getInstance(Object invoker) {
		EmptyViewHelper instance = instances.get(invoker.hashCode());
		if (instance == null) {
			instance = new EmptyViewHelper();
			instances.put(invoker.hashCode(), instance);
		}
		return instance;
	}

	public static EmptyViewHelper from(Object invoker) {
		return getInstance(invoker);
	}

	/** All screens are finished: their helpers go, with the covers' views, as PageStatusHelper's do. */
	public static synchronized void clearInstances() {
		instances.clear();
	}

	private EmptyViewHelper() {
	}

	/** Binds the cover's views; the listener answers the refresh button. */
	public void init(Context context, View rootView, View.OnClickListener refreshListener) {
		this.context = context;
		status.bindView(rootView, refreshListener);
	}

	public void bind(Context context, View rootView, View.OnClickListener refreshListener) {
		init(context, rootView, refreshListener);
	}

	public void setEmptyText(String text) {
		emptyText = text;
	}

	public void setEmptyImage(int resId) {
		emptyImage = resId;
	}

	public void showLoading() {
		status.showLoading();
	}

	public void hideLoading() {
		status.hideAll();
	}

	/** The screen's content is shown: the cover goes. */
	public void showContent() {
		status.hideAll();
	}

	public void hideAll() {
		status.hideAll();
	}

	/** Nothing to show: the empty text and picture, without the refresh button. */
	public void showEmpty() {
		if (emptyText != null) {
			status.setNoDataText(emptyText);
		}
		if (emptyImage != 0) {
			status.setNoDataImage(emptyImage);
		}
		status.hideRefreshButton();
		status.showNoData();
	}

	/** The data could not be loaded: the failure text and picture, with the refresh button. */
	public void showError() {
		if (context != null) {
			status.setNoDataText(context.getString(R.string.nodatafound));
		}
		status.setNoDataImage(R.drawable.wzhouhui_faild_icon);
		status.showRefreshButton();
		status.showNoData();
	}
}
