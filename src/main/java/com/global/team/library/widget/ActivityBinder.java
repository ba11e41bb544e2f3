/*
 * Keeps one binder per owner object in a static map and drives a state view whose loading panel
 * (loadingViewId) and message panel (emptyViewId, holding the message, icon and retry button) are
 * switched inside it. The state view is looked up lazily from the owner on first use, or taken
 * from a host passed to bind or attachToView. Texts, icons and the retry listener are stored so
 * they still apply once the view is found. An entry stays in the map until unbind removes it.
 */
package com.global.team.library.widget;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.global.team.library.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The state view of a screen or a list (layout tlib_state_view): loading, empty, error with a retry
 * button, or hidden so that the content shows. One binder per owner (an activity, a view, a
 * class), found again by with/of/get/from/bind; the owner's state view is found in it by
 * STATE_VIEW_ID unless one is set.
 */
public class ActivityBinder {
    public static final int STATE_VIEW_ID = R.id.tlib_state_view;
    public static final int CONTAINER_ID = R.id.tlib_state_container;
    public static final int RETRY_VIEW_ID = R.id.tlib_state_retry;
    public static final int loadingViewId = R.id.tlib_state_loading;
    public static final int emptyViewId = R.id.tlib_state_empty;

    /**
     * Keyed by the owner's equals and hashCode; an entry and the views it holds stay reachable
     * until unbind is called for that owner.
     */
    private static final Map<Object, ActivityBinder> binders = new HashMap<Object, ActivityBinder>();

    private final Object owner;
    private View stateView;
    private View loadingView;
    private View.OnClickListener retryListener;
    private CharSequence emptyText;
    private CharSequence errorText;
    private CharSequence retryText;
    private int emptyIcon;
    private int errorIcon;
    /**
     * Starts true, so showError offers retry unless hideRetryButton has run.
     */
    private boolean retryButtonShown = true;

    private ActivityBinder(Object owner) {
        this.owner = owner;
    }

    /**
     * Synchronized together with unbind, so two threads asking for the same owner get one binder;
     * repeated calls return that binder with its texts and listener kept.
     */
    public static synchronized ActivityBinder with(Object owner) {
        ActivityBinder binder = binders.get(owner);
        if (binder == null) {
            binder = new ActivityBinder(owner);
            binders.put(owner, binder);
        }
        return binder;
    }

    public static ActivityBinder of(Object owner) {
        return with(owner);
    }

    public static ActivityBinder get(Object owner) {
        return with(owner);
    }

    public static ActivityBinder from(Object owner) {
        return with(owner);
    }

    public static ActivityBinder bind(Object owner) {
        return with(owner);
    }

    public static synchronized void unbind(Object owner) {
        binders.remove(owner);
    }

    // ---- binding the state view and its retry action ----

    /**
     * Binds the state view found in host (an activity or a view) and the retry button's listener.
     */
    public ActivityBinder bind(Object host, View.OnClickListener listener) {
        // The host may differ from the owner; when it holds no state view, the binder keeps any
        // view it had and only the listener changes.
        View view = findStateView(host);
        if (view != null) {
            setStateView(view);
        }
        // Runs after setStateView, so the new listener replaces the old one on the freshly bound
        // retry button; a null listener clears it.
        setOnRetryClickListener(listener);
        return this;
    }

    public ActivityBinder init(Object host, View.OnClickListener listener) {
        return bind(host, listener);
    }

    public ActivityBinder attach(Object host, View.OnClickListener listener) {
        return bind(host, listener);
    }

    public ActivityBinder attach(Object host) {
        // Rebinds to a new host while keeping the listener already stored.
        return bind(host, retryListener);
    }

    public ActivityBinder attachToActivity(Activity activity, View.OnClickListener listener) {
        return bind(activity, listener);
    }

    public ActivityBinder attachWithAction(Object host, View.OnClickListener listener) {
        return bind(host, listener);
    }

    public ActivityBinder bindTo(Object host, View.OnClickListener listener) {
        return bind(host, listener);
    }

    public ActivityBinder bindRetry(Object host, View.OnClickListener listener) {
        return bind(host, listener);
    }

    public ActivityBinder setRetryListener(Object host, View.OnClickListener listener) {
        return bind(host, listener);
    }

    public ActivityBinder setOnRetryListener(Object host, View.OnClickListener listener) {
        return bind(host, listener);
    }

    public ActivityBinder setOnRetryClickListener(Object host, View.OnClickListener listener) {
        return bind(host, listener);
    }

    public ActivityBinder setOnActionClickListener(Object host, View.OnClickListener listener) {
        return bind(host, listener);
    }

    public ActivityBinder setOnReloadListener(Object host, View.OnClickListener listener) {
        return bind(host, listener);
    }

    /**
     * Puts a state view into container (it is added when the container has none) and binds it.
     */
    public ActivityBinder attachToView(View container, View.OnClickListener listener) {
        // Inflates only when the container has no state view yet, so repeated calls do not stack
        // copies; a container that is not a ViewGroup is passed to bind as it is.
        if (container != null && container.findViewById(STATE_VIEW_ID) == null && container instanceof ViewGroup) {
            // attachToRoot is true, so the inflated state view becomes the container's child and
            // bind below finds it by STATE_VIEW_ID.
            LayoutInflater.from(container.getContext()).inflate(R.layout.tlib_state_view, (ViewGroup) container, true);
        }
        return bind(container, listener);
    }

    public ActivityBinder setOnRetryClickListener(View.OnClickListener listener) {
        // Stored before the lookup so that a state view found later still gets the listener
        // through setStateView.
        retryListener = listener;
        View retry = find(RETRY_VIEW_ID);
        if (retry != null) {
            retry.setOnClickListener(listener);
        }
        return this;
    }

    public ActivityBinder setRetryClickListener(View retryView, View.OnClickListener listener) {
        // This retry view may lie outside the state view; storing the listener also wires the
        // state view's own retry button when that view is bound later.
        retryListener = listener;
        if (retryView != null) {
            retryView.setOnClickListener(listener);
        }
        return this;
    }

    public ActivityBinder setStateView(View view) {
        stateView = view;
        // With no stored listener, the retry button keeps whatever listener it had.
        if (view != null && retryListener != null) {
            View retry = view.findViewById(RETRY_VIEW_ID);
            if (retry != null) {
                retry.setOnClickListener(retryListener);
            }
        }
        return this;
    }

    public ActivityBinder setLoadingView(View view) {
        // A loading view outside the state view, shown and hidden alongside the loading panel.
        loadingView = view;
        return this;
    }

    // ---- texts and images ----

    public ActivityBinder setMessage(CharSequence text) {
        // Sets both the empty and the error message and writes it into the current view at once.
        emptyText = text;
        errorText = text;
        setText(R.id.tlib_state_message, text);
        return this;
    }

    public ActivityBinder setStateText(CharSequence text) {
        return setMessage(text);
    }

    public ActivityBinder setStatusText(CharSequence text) {
        return setMessage(text);
    }

    public ActivityBinder setStateMessage(CharSequence text) {
        return setMessage(text);
    }

    public ActivityBinder setEmptyText(CharSequence text) {
        // Only stored: the new text shows at the next showEmpty or showEmptyAction, whereas
        // setErrorText also writes it at once.
        emptyText = text;
        return this;
    }

    public ActivityBinder setErrorText(CharSequence text) {
        errorText = text;
        setText(R.id.tlib_state_message, text);
        return this;
    }

    public ActivityBinder setIcon(int resId) {
        emptyIcon = resId;
        errorIcon = resId;
        // A zero id clears both stored icons, so later states keep whatever image the view already
        // shows.
        setImage(resId);
        return this;
    }

    public ActivityBinder setStateImage(int resId) {
        return setIcon(resId);
    }

    public ActivityBinder setStatusImage(int resId) {
        return setIcon(resId);
    }

    public ActivityBinder setStatusIcon(int resId) {
        return setIcon(resId);
    }

    public ActivityBinder setEmptyImage(int resId) {
        emptyIcon = resId;
        return this;
    }

    public ActivityBinder setEmptyIcon(int resId) {
        return setEmptyImage(resId);
    }

    public ActivityBinder setErrorImage(int resId) {
        errorIcon = resId;
        setImage(resId);
        return this;
    }

    public ActivityBinder setRetryText(CharSequence text) {
        retryText = text;
        setText(RETRY_VIEW_ID, text);
        return this;
    }

    public ActivityBinder setActionText(CharSequence text) {
        return setRetryText(text);
    }

    public ActivityBinder setBackgroundColor(int color) {
        // Does nothing until a state view is found; the colour is not remembered for a view bound
        // later.
        View view = getStateView();
        if (view != null) {
            view.setBackgroundColor(color);
        }
        return this;
    }

    // ---- states ----

    public void showLoading() {
        View view = getStateView();
        // The separate loading view is shown even when no state view exists.
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        if (view == null) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        // The loading panel replaces the message panel inside the same state view.
        setVisible(loadingViewId, true);
        setVisible(emptyViewId, false);
    }

    public void showProgress() {
        showLoading();
    }

    public void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        View view = getStateView();
        // Hides the state view only while it shows the loading panel, so an empty or error state
        // shown meanwhile stays up; for example, showError followed by hideLoading leaves the
        // error visible.
        if (view != null && view.findViewById(loadingViewId) != null
                && view.findViewById(loadingViewId).getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the state view so that the content shows.
     */
    public void showContent() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        View view = getStateView();
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        // A list owner is made visible again, undoing hideContent.
        if (owner instanceof View) {
            ((View) owner).setVisibility(View.VISIBLE);
        }
    }

    public void hideState() {
        showContent();
    }

    public void hideStateView() {
        showContent();
    }

    public void clearState() {
        showContent();
    }

    public void dismiss() {
        showContent();
    }

    public void hideError() {
        showContent();
    }

    /**
     * Hides the owner when it is a view (a list), so only the state view shows.
     */
    public void hideContent() {
        if (owner instanceof View) {
            ((View) owner).setVisibility(View.GONE);
        }
    }

    public void showEmpty() {
        // Falls back to the tlib_no_data string when no empty text is set; the retry button is
        // hidden whatever retryButtonShown says.
        showState(emptyText == null ? text(R.string.tlib_no_data) : emptyText, emptyIcon, false);
    }

    public void showEmptyState() {
        showEmpty();
    }

    public void showEmptyView() {
        showEmpty();
    }

    public void showNoData() {
        showEmpty();
    }

    public void showEmptyImage() {
        showEmpty();
    }

    public void showEmptyText() {
        showEmpty();
    }

    public void apply() {
        showEmpty();
    }

    /**
     * The empty state with its action button.
     */
    public void showEmptyAction() {
        showState(emptyText == null ? text(R.string.tlib_no_data) : emptyText, emptyIcon, true);
    }

    public void showError() {
        // Falls back to the tlib_network_error string; the retry button follows retryButtonShown.
        showState(errorText == null ? text(R.string.tlib_network_error) : errorText, errorIcon, retryButtonShown);
    }

    public void showErrorState() {
        showError();
    }

    public void showErrorView() {
        showError();
    }

    public void showFailure() {
        showError();
    }

    public void showLoadFailed() {
        showError();
    }

    public void showNetworkError() {
        showError();
    }

    public void showServerError() {
        showError();
    }

    public void showDataError() {
        showError();
    }

    public void showRetry() {
        showError();
    }

    /**
     * Shows the state view as its texts and images are now set.
     */
    public void showState() {
        // Only switches panels: the message, icon and retry button keep what was last written, and
        // loadingView is not touched.
        View view = getStateView();
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            setVisible(loadingViewId, false);
            setVisible(emptyViewId, true);
        }
    }

    public void showStateView() {
        showState();
    }

    public void showStatus() {
        showState();
    }

    public void showStatusView() {
        showState();
    }

    public void show() {
        showState();
    }

    public void showRetryButton() {
        retryButtonShown = true;
        // Acts on the current view now and is remembered for the next showError.
        setVisible(RETRY_VIEW_ID, true);
    }

    public void hideRetryButton() {
        retryButtonShown = false;
        setVisible(RETRY_VIEW_ID, false);
    }

    public void hideAction() {
        hideRetryButton();
    }

    public void hideEmptyAction() {
        hideRetryButton();
    }

    public boolean isShowing() {
        View view = getStateView();
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    // ---- helpers ----

    private void showState(CharSequence message, int icon, boolean retry) {
        // The separate loading view is hidden whenever a message state is shown.
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        View view = getStateView();
        if (view == null) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        setVisible(loadingViewId, false);
        setVisible(emptyViewId, true);
        // A null or empty message leaves the previous text in place, since setText skips it.
        setText(R.id.tlib_state_message, message);
        if (icon != 0) {
            setImage(icon);
        }
        // Reapplied on every state, so a retry text set before the view existed still reaches the
        // button.
        if (retryText != null) {
            setText(RETRY_VIEW_ID, retryText);
        }
        // Shows or hides the button on each call, so showEmpty after showError hides retry again.
        setVisible(RETRY_VIEW_ID, retry);
    }

    private View getStateView() {
        // The owner is searched again on each call until a view is found, so a binder created
        // before its layout is inflated starts working once that layout is inflated.
        if (stateView == null) {
            stateView = findStateView(owner);
            // Passing through setStateView wires the stored retry listener to the newly found
            // button.
            if (stateView != null && retryListener != null) {
                setStateView(stateView);
            }
        }
        return stateView;
    }

    private static View findStateView(Object host) {
        // An owner that is neither an activity nor a view finds nothing here and needs bind or
        // setStateView with a real host.
        if (host instanceof Activity) {
            return ((Activity) host).findViewById(STATE_VIEW_ID);
        }
        if (host instanceof View) {
            View view = (View) host;
            // A view carrying the state id is itself the state view; otherwise its descendants are
            // searched.
            return view.getId() == STATE_VIEW_ID ? view : view.findViewById(STATE_VIEW_ID);
        }
        return null;
    }

    private View find(int id) {
        View view = getStateView();
        return view == null ? null : view.findViewById(id);
    }

    private CharSequence text(int resId) {
        View view = getStateView();
        // Null only when no state view exists, in which case showState returns before using it.
        return view == null ? null : view.getContext().getText(resId);
    }

    private void setVisible(int id, boolean visible) {
        View view = find(id);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void setText(int id, CharSequence text) {
        View view = find(id);
        // Views that are not TextViews, and empty text, are skipped silently; Button is a
        // TextView, so the retry button takes text too.
        if (view instanceof TextView && !TextUtils.isEmpty(text)) {
            ((TextView) view).setText(text);
        }
    }

    private void setImage(int resId) {
        View view = find(R.id.tlib_state_icon);
        // A zero id is ignored, so the image already shown stays.
        if (view instanceof ImageView && resId != 0) {
            ((ImageView) view).setImageResource(resId);
        }
    }
}
