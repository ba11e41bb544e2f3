/*
 * Abstract LinearLayout that also implements DownloadObserver, so a view subclass can be
 * registered with DownloadOperator and receive download callbacks.
 */
package com.valvato.wzhouhui.download;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public abstract class AbsDownloadObserverView extends LinearLayout
		implements DownloadObserver {
    /**
     * Public mutable field starting at 0. Subclasses and callers read and write it directly.
     */
    public  int state = 0;

	public AbsDownloadObserverView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
