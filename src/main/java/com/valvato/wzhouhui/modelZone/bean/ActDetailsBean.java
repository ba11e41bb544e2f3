/*
 * Holds one page of an activity's details: paging counters, a header with display fields, and
 * picture entries that each pair a pid with an image.
 */
package com.valvato.wzhouhui.modelZone.bean;

import java.util.ArrayList;

public class ActDetailsBean {
    public int curPage;
    public int totalPages;
    public ActDetailsHeaderBean headerBean = new ActDetailsHeaderBean();
    public ArrayList<ActDetailsPicBean> picUrls = new ArrayList<>();

    /**
     * This is a non-static inner class, so each instance needs an enclosing ActDetailsBean, as in
     * bean.new ActDetailsPicBean(pid, image).
     */
    public class ActDetailsPicBean {
        public String image;
        public String pid;
        public ActDetailsPicBean(String pid,String image){
            this.image = image;
            this.pid = pid;
        }
    }

    public class ActDetailsHeaderBean {
        public String bg_img;
        public String name;
        public int totalCount;
        public String description;
        public boolean isEnd;
        public String start_time;
        public String end_time;

    }
}
