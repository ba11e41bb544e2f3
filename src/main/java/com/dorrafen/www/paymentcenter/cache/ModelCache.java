/*
 * Converts one model type to and from JSON with a shared Gson instance, and can write that JSON to
 * shared preferences under a fixed key. Gson works from the stored Type rather than T, so generic
 * lists keep their element type.
 */
package com.dorrafen.www.paymentcenter.cache;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.yj.www.frameworks.util.SharedPrefsHelper;

import java.lang.reflect.Type;

/**
 * 一种模型的缓存：JSON序列化，并可持久化保存
 */
public class ModelCache<T> {
    private static final Gson GSON = new Gson();
    private final String key;
    private final Type type;

    ModelCache(String key, Type type) {
        this.key = key;
        this.type = type;
    }

    public String serialize(T model) {
        return model == null ? null : GSON.toJson(model, type);
    }

    /**
     * 空串或无法解析时返回null
     */
    public T deserialize(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public void save(T model) {
        // A null model serializes to null, and putting null into shared preferences removes the
        // key. apply writes in the background.
        SharedPrefsHelper.getPreferences().edit().putString(key, serialize(model)).apply();
    }
}
