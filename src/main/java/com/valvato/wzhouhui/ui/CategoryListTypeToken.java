/*
 * A Gson TypeToken subclass whose only job is to carry CategoryListBean as its type argument at
 * runtime.
 */
package com.valvato.wzhouhui.ui;

import com.google.gson.reflect.TypeToken;
import com.valvato.wzhouhui.bean.CategoryListBean;

/**
 * The type the classify screen reads its category answer into.
 */
class CategoryListTypeToken extends TypeToken<CategoryListBean> {
    CategoryListTypeToken(ClassifyActivity activity) {
    }
}
