/*
 * Supplies the filter choices for the photo editor from a lazily created, process-wide instance
 * that holds no state of its own. Each FilterItem pairs a display name with a
 * GPUImageFilterTools.FilterType, and the list order is fixed by the order of the add calls below.
 */
package com.valvato.wzhouhui.modelZone;

import com.valvato.wzhouhui.modelZone.imagezoom.FilterItem;
import com.valvato.wzhouhui.modelZone.imagezoom.utils.GPUImageFilterTools.FilterType;

import java.util.ArrayList;

/**
 * 晒图可选的滤镜：原图加十四种曲线滤镜，每次取得一份新的列表
 */
public class FilterRepository {
    private static FilterRepository instance;

    /**
     * synchronized makes the null check and the creation one step, so two threads calling at once
     * still get the same instance.
     */
    public static synchronized FilterRepository getInstance() {
        if (instance == null) {
            instance = new FilterRepository();
        }
        return instance;
    }

    public ArrayList<FilterItem> getFilters() {
        ArrayList<FilterItem> filters = new ArrayList<FilterItem>();
        // Index 0 is always the NORMAL entry, so position 0 of the list maps to the unfiltered
        // type.
        filters.add(new FilterItem("原图", FilterType.NORMAL));
        filters.add(new FilterItem("暧昧", FilterType.ACV_AIMEI));
        filters.add(new FilterItem("淡蓝", FilterType.ACV_DANLAN));
        filters.add(new FilterItem("淡黄", FilterType.ACV_DANHUANG));
        filters.add(new FilterItem("复古", FilterType.ACV_FUGU));
        filters.add(new FilterItem("高冷", FilterType.ACV_GAOLENG));
        filters.add(new FilterItem("怀旧", FilterType.ACV_HUAIJIU));
        filters.add(new FilterItem("胶片", FilterType.ACV_JIAOPIAN));
        filters.add(new FilterItem("可爱", FilterType.ACV_KEAI));
        filters.add(new FilterItem("LOMO", FilterType.ACV_LOMO));
        filters.add(new FilterItem("加强", FilterType.ACV_MORENJIAQIANG));
        filters.add(new FilterItem("暖心", FilterType.ACV_NUANXIN));
        filters.add(new FilterItem("清新", FilterType.ACV_QINGXIN));
        filters.add(new FilterItem("日系", FilterType.ACV_RIXI));
        filters.add(new FilterItem("温暖", FilterType.ACV_WENNUAN));
        return filters;
    }
}
