/*
 * Keeps the current Properties and its name in static fields. setConfig builds a new Properties,
 * using defaults as the fallback when given, fills it from assets/name.properties and replaces the
 * current one; init resets it to empty with no name.
 */
package com.yj.www.frameworks.util;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

/**
 * 读取assets下的配置文件（name.properties），当前配置可切换
 */
public class ConfigUtil {
    private static Properties config = new Properties();
    private static String configName;

    public static void init(Context context) {
        config = new Properties();
        configName = null;
    }

    /**
     * 切换到名为name的配置；defaults不为空时作为缺省值
     */
    public static void setConfig(Context context, String name, Properties defaults) {
        Properties p = defaults == null ? new Properties() : new Properties(defaults);
        try {
            // The asset name is name plus .properties, so the name prod opens prod.properties.
            InputStream in = context.getAssets().open(name + ".properties");
            try {
                p.load(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // 没有该配置文件时只使用缺省值
        }
        // The new set and its name replace the old ones only after loading has finished or failed.
        config = p;
        configName = name;
    }
}
