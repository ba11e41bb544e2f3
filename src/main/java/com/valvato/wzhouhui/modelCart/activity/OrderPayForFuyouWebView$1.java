package com.valvato.wzhouhui.modelCart.activity;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class OrderPayForFuyouWebView$1 extends WebChromeClient {
    final OrderPayForFuyouWebView this$0;

    OrderPayForFuyouWebView$1(OrderPayForFuyouWebView this$0) {
        this.this$0 = this$0;
    }

    public void onProgressChanged(WebView view, int newProgress) {
        // At 100 the bar is set to INVISIBLE (4). Any lower value makes it VISIBLE (0) again and
        // updates the progress.
        if (newProgress == 100) {
            this.this$0.progressBar.setVisibility(4);
        } else {
            if (!this.this$0.progressBar.isShown()) {
                this.this$0.progressBar.setVisibility(0);
            }
            this.this$0.progressBar.setProgress(newProgress);
        }
        super.onProgressChanged(view, newProgress);
    }
}
