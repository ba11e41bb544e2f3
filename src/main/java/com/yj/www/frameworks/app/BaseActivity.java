/*
 * Base activity that hands request sending and app-context lookup to a RequestDispatcher, and
 * toasts and loading indicators to a UiMessengerImpl, both built with this activity. It registers
 * itself with AppManager on create, unregisters on destroy, and calls StartupTracker on every
 * start.
 */
package com.yj.www.frameworks.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.android.volley.Request;
import com.yj.www.frameworks.util.Logger;
import com.yj.www.frameworks.util.StartupTracker;

/**
 * Activity基类，提供BaseActivity的公共属性和行为等等
 *
 */
public class BaseActivity extends FragmentActivity implements UiMessenger, RequestHandler {

	protected Logger logger = new Logger(getClass());
	private RequestHandler requestHandler;

	private UiMessenger messenger;

	/**
	 * The delegates are created at construction, before the activity is attached to a context.
	 */
	public BaseActivity() {
		requestHandler = new RequestDispatcher(this);
		messenger = new UiMessengerImpl(this);
	}

	@Override
	public void sendRequest(Request<?> request) {
		requestHandler.sendRequest(request);
	}

	@Override
	public Context getAppContext() {
		return requestHandler.getAppContext();
	}

	@Override
	public void showToast(String msg) {
		messenger.showToast(msg);
	}

	@Override
	public void hideLoading() {
		messenger.hideLoading();
	}

	@Override
	public void showLoading(String msg) {
		messenger.showLoading(msg);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Registration comes after super.onCreate, so AppManager sees an activity that has already
		// been created.
		AppManager.getInstance().addActivity(this);
	}

	@Override
	public void onDestroy() {
		// Unregisters before super.onDestroy, so the activity leaves AppManager before it is torn
		// down.
		AppManager.getInstance().removeActivity(this);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
		// onStart also runs each time the activity returns from the background, so this call can
		// happen many times.
		StartupTracker.track();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * The target type is inferred from the assignment. A mismatch throws ClassCastException where
	 * the result is assigned, not inside this method.
	 */
	@SuppressWarnings("unchecked")
	public <T> T findView(int id) {
		return (T) findViewById(id);
	}
}
