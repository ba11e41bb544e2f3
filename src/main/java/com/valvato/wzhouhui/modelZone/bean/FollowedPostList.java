package com.valvato.wzhouhui.modelZone.bean;

/**
 * 关注的人的帖子列表一页（data）
 */
public class FollowedPostList extends PostListPage {
}
