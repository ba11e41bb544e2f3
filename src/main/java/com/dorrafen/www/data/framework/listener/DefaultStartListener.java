package com.dorrafen.www.data.framework.listener;

import android.content.Context;

import com.yj.www.frameworks.app.UiMessenger;
import com.yj.www.frameworks.request.OnStartListener;

/**
 * 请求开始时显示加载框
 */
public class DefaultStartListener implements OnStartListener {
    private final Context context;

    public DefaultStartListener(Context context) {
        this.context = context;
    }

    @Override
    public void onStart() {
        if (context instanceof UiMessenger) {
            ((UiMessenger) context).showLoading("");
        }
    }
}
