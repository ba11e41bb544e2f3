/*
 * Plain holder filled by its caller. CommentAdapter shows list and treats a null list as no rows.
 */
package com.valvato.wzhouhui.model.zone.bean;

import com.valvato.wzhouhui.modelZone.bean.CommendPerson;

import java.util.ArrayList;

/**
 * 一页评论：当前页、总页数和评论（回复在各自评论的 childList 里）
 */
public class CommentPageInfo {
    public int curPage;
    public int totalPages;
    public ArrayList<CommendPerson> list;
}
