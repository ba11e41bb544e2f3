/*
 * Pairs a filter's display name with its GPUImageFilterTools.FilterType; both are set only in the
 * constructor and have no setters, so an item does not change after creation.
 */
package com.valvato.wzhouhui.modelZone.imagezoom;

import com.valvato.wzhouhui.modelZone.imagezoom.utils.GPUImageFilterTools;

/**
 * 一个滤镜：显示的名称和它的 GPUImage 滤镜类型
 */
public class FilterItem {
    private String name;
    private GPUImageFilterTools.FilterType filterType;

    public FilterItem(String name, GPUImageFilterTools.FilterType filterType) {
        this.name = name;
        this.filterType = filterType;
    }

    public String getName() {
        return name;
    }

    public GPUImageFilterTools.FilterType getFilterType() {
        return filterType;
    }
}
