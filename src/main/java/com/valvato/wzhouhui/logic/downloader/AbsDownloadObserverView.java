/*
 * Abstract LinearLayout base for views that implement DownloadObserver; it holds a public int
 * status, starting at 0, that subclasses may set directly and getStaus returns.
 */
package com.valvato.wzhouhui.logic.downloader;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public abstract class AbsDownloadObserverView extends LinearLayout implements DownloadObserver {
    /**
     * 初始状态
     */
    public int status = 0;

    public AbsDownloadObserverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public int getStaus(){
    	return status;
    }
}
