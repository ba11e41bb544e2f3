/*
 * Holds one page of a user's posts; with no setters and no initial values, both fields stay null
 * unless set by reflection.
 */
package com.valvato.wzhouhui.modelZone.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 个人主页的帖子列表一页（post/myposts 的 data）：帖子和总页数
 */
public class PersonCenterList implements Serializable {
    private ArrayList<RecommendData> hotPostList;
    private String totalPages;

    public ArrayList<RecommendData> getHotPostList() {
        return hotPostList;
    }

    public String getTotalPages() {
        return totalPages;
    }
}
