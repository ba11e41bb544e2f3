package com.valvato.wzhouhui.modelZone.customview.icon;

/**
 * 图标类型
 */
public enum  IconType {
    /**
     * ordinal() follows this order, so reordering the constants changes it.
     */
    Heart, Thumb, Star  //喜欢,顶, 收藏
}
