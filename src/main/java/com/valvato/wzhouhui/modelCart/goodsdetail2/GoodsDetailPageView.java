/*
 * Builds one page of the goods detail screen in one of two modes, fixed at construction. One mode
 * is a web view that loads the detail's FAQ URL; the other is a native panel that fills text
 * fields from the product parameters and loads a country flag. The constructor calls setupView at
 * once, so getView returns a ready root. In the parameter mode webView stays null, which is why
 * clearWebView checks it.
 */
package com.valvato.wzhouhui.modelCart.goodsdetail2;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.widget.RecycWebView;
import com.valvato.wzhouhui.activity.GoodsDetailsActivity;
import com.valvato.wzhouhui.modelCart.bean.GoodsDetail;
import com.valvato.wzhouhui.modelCart.bean.ProductParamsBean;
import com.valvato.wzhouhui.modelOthers.filter.WebViewJsBridge;
import com.maa.android.agent.instrumentation.Instrumented;
import com.albetor.sdk.instrumentation.WebviewInstrumentation;

@Instrumented
public class GoodsDetailPageView {
    private GoodsDetailsActivity activity;
    private View rootView;
    public RecycWebView webView;
    private boolean showWebView;
    private GoodsDetail detail;
    private ProductParamsBean params;
    /**
     * Assigned only in bindParams, so it stays null in the web view mode.
     */
    ImageView countryIcon;

    public GoodsDetailPageView(GoodsDetailsActivity activity, ProductParamsBean params, GoodsDetail detail, boolean showWebView) {
        this.activity = activity;
        this.params = params;
        this.detail = detail;
        this.showWebView = showWebView;
        setupView();
    }

    private void setupView() {
        if (showWebView) {
            rootView = LayoutInflater.from(activity).inflate(R.layout.frg_goods_detail_webview, null);
            setupWebView();
        } else {
            rootView = LayoutInflater.from(activity).inflate(R.layout.frg_goods_detail_params, null);
            bindParams();
            // Returning true consumes every touch that reaches the root without being handled by a
            // child, so the touch is not passed up to the parent view.
            rootView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
    }

    private void setupWebView() {
        // A local helper, used only to put the web view on a software layer.
        WebViewJsBridge webHelper=new WebViewJsBridge(activity);
        webView = (RecycWebView) rootView.findViewById(R.id.webview_fragment);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setVerticalScrollbarOverlay(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportZoom(true);
        webHelper.useSoftwareLayer(webView);

        // Nothing is loaded when the FAQ URL is null or empty, so the web view stays blank; detail
        // itself must be non-null here.
        if (!TextUtils.isEmpty(detail.getFaqUrl())) {
            WebviewInstrumentation.loadUrl(webView,detail.getFaqUrl());
        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
            }
        });
    }

    private void bindParams() {
        TextView sku = (TextView) rootView.findViewById(R.id.textviewforcontent);
        TextView title = (TextView) rootView.findViewById(R.id.textviewforcontent1);
        TextView remarks = (TextView) rootView.findViewById(R.id.textviewforcontent2);
        TextView category = (TextView) rootView.findViewById(R.id.textviewforcontent3);
        TextView source=(TextView) rootView.findViewById(R.id.textviewforcontent4);
        TextView goodsFrom=(TextView) rootView.findViewById(R.id.textviewforcontent5);
        countryIcon = (ImageView) rootView.findViewById(R.id.icon_goods_detail_country);
        if (params != null) {
            // Appending an empty string turns each value into a String. Category, below, is the
            // only field that maps the text "null" or an empty value to blank.
            sku.setText(params.getSku() + "");
            title.setText(params.getGoods_title() + "");
            remarks.setText(params.getRemarks() + "");
            String cate=params.getCatName();
            if ("null".equals(cate)||TextUtils.isEmpty(cate)){
                cate="";
            }
            category.setText(cate +"");
            // parseInt throws NumberFormatException for a null or non-numeric source, and nothing
            // here catches it, so construction fails. A number outside 1 to 3 gives an empty
            // label.
            source.setText(getSourceLabel(Integer.parseInt(params.getSource()))+"");
            // Shows the first two characters of the remarks; for example, "ABCD" gives "AB". With
            // fewer than two characters, the field keeps its layout text.
            if (params != null && params.getRemarks()!=null&&params.getRemarks().length()>=2) {
                goodsFrom.setText(params.getRemarks().substring(0, 2)+"");
            }
        }
        // Runs outside the params check, so detail must be non-null even when params is null. An
        // empty flag URL shows the placeholder directly, and a failed load falls back to the same
        // placeholder.
        if (!TextUtils.isEmpty(detail.getCoutry_flag())) {
            // The Activity cast selects Glide's activity-scoped request, which follows that
            // activity's lifecycle.
            Glide.with((Activity) activity).load(detail.getCoutry_flag()).error(R.drawable.empty_photo).into(countryIcon);
        }else{
            countryIcon.setImageResource(R.drawable.empty_photo);
        }
    }

    public View getView() {
        return rootView;
    }

    /**
     * Maps source codes 1, 2 and 3 to fixed labels; any other code, including 0 or negatives,
     * returns an empty string.
     */
    private String getSourceLabel(int type) {
        String result = "";
        switch (type) {
            case 1:
                result = "现货";
                break;
            case 2:
                result = "极速免税";
                break;
            case 3:
                result = "海外直邮";
                break;
        }
        return result;
    }

    public void clearWebView(){
        if (webView!=null){
            webView.clearHistory();
            webView.clearCache(true);
        }
    }

}
