package com.valvato.wzhouhui.modelZone.bean;

/**
 * 推荐帖子列表一页（data）
 */
public class RecommendPostList extends PostListPage {
}
