/*
 * Holds one followed user or fan as text, with the follow state in status as a number in text.
 */
package com.valvato.wzhouhui.modelPersonal.bean;

/**
 * 关注的人或粉丝
 */
public class BeanUserCared {
    /**
     * uid is the id CaredUserAdapter sends as "fid" when a row is opened.
     */
    private String uid;
    private String nickname;
    private String avatar;
    private String dateline;
    /** 0、1 未关注（1 为对方关注了我），2 已关注，3 互相关注 */
    private String status;
    private String fid;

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

    public void setDateline(String dateline) {
        this.dateline = dateline;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }
}
