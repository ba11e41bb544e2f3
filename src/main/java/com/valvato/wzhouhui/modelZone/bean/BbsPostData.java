/*
 * Groups the data for one post: its detail record, an optional linked goods record, a count and a
 * list of comment entries. The nested classes are non-static, so building one needs an enclosing
 * BbsPostData instance.
 */
package com.valvato.wzhouhui.modelZone.bean;

import java.util.ArrayList;

public class BbsPostData {

    public PostGoods mPostGoods;
    public PostDetail detail;
    public int count;

    /**
     * Stays null until assigned, unlike PostDetail.pictures, which starts as an empty list.
     */
    public ArrayList<CommendPerson> comments ;

    public class PostDetail{
        public String pid;
        public String uid;
        public String nickname;
        public String avatar;
        public String dateline;
        public ArrayList<String> pictures = new ArrayList<String>();
        public String message;
        public String commentsNum;//帖子的评论数
        public String likesNum;//帖子的点赞数
        public int followed;
        public int ba_id ;
        public String ba_title ;
        public String fineline;
        public String pv;
        public int islike;
        public String goods_id;
        public String goods_name ;
        /**
         * tags and likes start null, so readers must check them before iterating.
         */
        public ArrayList<String> tags;
        public ArrayList<ZonePerson> likes;
    }
    public class PostGoods {
        public int goods_id;
        public String goods_img;
        public String goods_name;

        public String goods_title;
        public String shop_price;
        public String market_price;
        public String review_count;
        public String country_logo;
        public String country_name;
        public String country;

    }
}
