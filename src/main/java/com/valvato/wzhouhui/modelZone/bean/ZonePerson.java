/*
 * Holds one liker as three public String fields that are also reachable through getters and
 * setters; both routes read and write the same values, and each field is null until assigned.
 */
package com.valvato.wzhouhui.modelZone.bean;

import java.io.Serializable;

/**
 * A user in a post's likes list: the keys "uid", "nickname" and "avatar" of the server's JSON.
 */
public class ZonePerson implements Serializable {
    public String uid;
    public String nickname;
    public String avatar;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
