/*
 * Serializable page of follow entries plus paging counters; FollowBean is a static nested class,
 * so its instances serialize without an enclosing list object.
 */
package com.valvato.wzhouhui.modelZone.bean;

import java.io.Serializable;
import java.util.List;

public class FollowListBean implements Serializable {

    public int curPage;
    public int totalPages;
    public int pageSize;
    public int totalCount;

    public int type;


    public List<FollowBean> likeList;

    public int count;

    public static class FollowBean implements Serializable {
        public String pid;
        public String uid;
        public String avatar;
        public String nickname;
        public String dateline;
        public String id;//关注Id
        public String followStatus;//关注状态

    }
}
