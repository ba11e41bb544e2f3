/*
 * Two static methods apply shared settings to any WebView, while an instance bound to one Activity
 * checks each link with handleUrl. Goods links are tried first, then category links, then brand
 * links. The first hit stops the page load and starts the matching screen instead.
 */
package com.valvato.wzhouhui.model.home.manager;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.valvato.wzhouhui.activity.GoodsDetailsActivity;
import com.valvato.wzhouhui.model.category.activity.GoodsListActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Sets up the app's web views and opens the app's own screens for the shop's goods, category and
 * brand links (.../product123.html or product?id=123, .../category-x-12.html, .../brand-3-45.html).
 */
public class WebViewHelper {
    /**
     * Each pattern must cover the whole url because match uses matches(), and the captured digits
     * are the id. For example, a path ending in /product123.html gives 123, while
     * /product123.html?x=1 does not match.
     */
    private static final Pattern PRODUCT = Pattern.compile("\\s*\\S*/product(\\d+)\\.html");
    private static final Pattern CATEGORY = Pattern.compile("\\s*\\S*/category-\\w+-(\\d+)\\.html");
    private static final Pattern BRAND = Pattern.compile("\\s*\\S*/brand-\\d+-(\\d+)\\.html");
    private Activity activity;

    public WebViewHelper(Activity activity) {
        this.activity = activity;
    }

    public static void setupWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
    }

    public static void setupCache(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDatabaseEnabled(true);
    }

    /**
     * True when the link was a goods, category or brand link and its screen was opened instead.
     */
    public boolean handleUrl(WebView view, String url) {
        String goodsId = match(PRODUCT, url);
        // Fallback for query-style goods links: it takes the text after product?id= up to the
        // first &, so product?id=45&from=a gives 45.
        if (goodsId == null && url.contains("product?id=")) {
            goodsId = url.substring(url.indexOf("product?id=") + "product?id=".length()).split("&")[0];
        }
        // An empty id, as when the url ends right after product?id=, does not count as a goods
        // link, so the category and brand checks run instead.
        if (goodsId != null && goodsId.length() > 0) {
            view.stopLoading();
            Intent intent = new Intent(activity, GoodsDetailsActivity.class);
            intent.putExtra("goodsId", goodsId);
            activity.startActivity(intent);
            return true;
        }
        String categoryId = match(CATEGORY, url);
        if (categoryId != null) {
            view.stopLoading();
            // The category id is passed with "1"; the brand branch below passes "2" in the same
            // place.
            GoodsListActivity.launch(activity, null, categoryId, "1", null, null, null);
            return true;
        }
        String brandId = match(BRAND, url);
        if (brandId != null) {
            view.stopLoading();
            GoodsListActivity.launch(activity, null, brandId, "2", null, null, null);
            return true;
        }
        return false;
    }

    private static String match(Pattern pattern, String url) {
        Matcher matcher = pattern.matcher(url);
        return matcher.matches() ? matcher.group(1) : null;
    }
}
