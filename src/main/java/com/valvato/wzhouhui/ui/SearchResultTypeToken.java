/*
 * A Gson TypeToken subclass that carries SearchBean as its type argument at runtime.
 */
package com.valvato.wzhouhui.ui;

import com.google.gson.reflect.TypeToken;
import com.valvato.wzhouhui.bean.SearchBean;

/**
 * The type the classify screen reads its search answer into.
 */
class SearchResultTypeToken extends TypeToken<SearchBean> {
    SearchResultTypeToken(ClassifyActivity activity) {
    }
}
