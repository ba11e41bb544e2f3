/*
 * Holds the profile header data as strings, every field starting non-null, so getters return "" or
 * "0" until a setter or parser replaces them. Counts are kept as text such as "0", so any
 * arithmetic on them needs parsing first.
 */
package com.valvato.wzhouhui.modelZone.bean;

import java.io.Serializable;

/**
 * 圈子个人主页的用户信息：头像、昵称、关注数、粉丝数、积分，以及我是否关注了他、是否是我自己
 */
public class PersonInfoBean implements Serializable {
    /**
     * The setters do no checks, so passing null puts null back in place of these initial values.
     */
    private String uid = "";
    private String avatar = "";
    private String nickname = "";
    private String followsNum = "0";
    private String fansNum = "0";
    private String points = "0";
    /** "1" 已关注 */
    private String followed = "0";
    /** "1" 是自己 */
    private String self = "0";

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getFollowsNum() {
        return followsNum;
    }

    public void setFollowsNum(String followsNum) {
        this.followsNum = followsNum;
    }

    public String getFansNum() {
        return fansNum;
    }

    public void setFansNum(String fansNum) {
        this.fansNum = fansNum;
    }

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public String getFollowed() {
        return followed;
    }

    public void setFollowed(String followed) {
        this.followed = followed;
    }

    public void setSelf(String self) {
        this.self = self;
    }
}
