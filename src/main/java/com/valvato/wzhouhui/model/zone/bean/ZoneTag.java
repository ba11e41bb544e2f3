/*
 * Tag with a fixed id and title set once in the constructor. Because it is Serializable, it can be
 * put in an Intent extra.
 */
package com.valvato.wzhouhui.model.zone.bean;

import java.io.Serializable;

/**
 * 发帖时可选的一个话题标签：id 和标题
 */
public class ZoneTag implements Serializable {
    private String id;
    private String title;

    public ZoneTag(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
