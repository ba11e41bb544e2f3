/*
 * Base class for the paged post lists: FollowedPostList, MinePostList and RecommendPostList add
 * nothing, so all three share these fields and accessors. Both page numbers are Strings and need
 * parsing before they are compared, since as strings "2" sorts after "10".
 */
package com.valvato.wzhouhui.modelZone.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 帖子列表一页（data）：帖子、当前页和总页数
 */
public class PostListPage implements Serializable {
    private ArrayList<RecommendData> hotPostList;
    private String curPage;
    private String totalPages;

    public ArrayList<RecommendData> getHotPostList() {
        return hotPostList;
    }

    public void setHotPostList(ArrayList<RecommendData> hotPostList) {
        this.hotPostList = hotPostList;
    }

    public String getCurPage() {
        return curPage;
    }

    public void setCurPage(String curPage) {
        this.curPage = curPage;
    }

    public String getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(String totalPages) {
        this.totalPages = totalPages;
    }
}
