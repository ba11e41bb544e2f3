package com.dorrafen.www.data.framework.listener;

import android.content.Context;

import com.yj.www.frameworks.app.UiMessenger;
import com.yj.www.frameworks.request.OnFinishListener;

/**
 * 请求结束时隐藏加载框
 */
public class DefaultFinishListener implements OnFinishListener {
    private final Context context;

    public DefaultFinishListener(Context context) {
        this.context = context;
    }

    @Override
    public void onFinish() {
        if (context instanceof UiMessenger) {
            ((UiMessenger) context).hideLoading();
        }
    }
}
