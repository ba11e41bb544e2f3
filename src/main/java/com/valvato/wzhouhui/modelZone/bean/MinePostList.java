package com.valvato.wzhouhui.modelZone.bean;

/**
 * 我的帖子列表一页（data）
 */
public class MinePostList extends PostListPage {
}
