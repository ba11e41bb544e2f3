/*
 * Carries one post as eight strings behind plain getters and setters, with nothing parsed or
 * checked. dateline keeps its text form, id and uid stay strings, and an unset field reads as
 * null.
 */
package com.valvato.wzhouhui.modelCart.bean;

import java.io.Serializable;

/**
 * The zone post shown on a goods detail page (the goods' newest post): id, author and text.
 */
public class GoodsDetailBBS implements Serializable {
    private String id;
    private String uid;
    /**
     * Text rather than a number or date, so comparing two of these compares strings, not times.
     */
    private String dateline;
    private String type;
    private String fineline;
    private String message;
    /**
     * The snake-case name carries into the accessors, so callers must use getHead_img and
     * setHead_img exactly as spelled.
     */
    private String head_img;
    private String nickname;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getDateline() {
        return dateline;
    }

    public void setDateline(String dateline) {
        this.dateline = dateline;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFineline() {
        return fineline;
    }

    public void setFineline(String fineline) {
        this.fineline = fineline;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getHead_img() {
        return head_img;
    }

    public void setHead_img(String head_img) {
        this.head_img = head_img;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
