/*
 * Holds one entry of the message lists as text fields set one by one. The message itself is id,
 * ctype, content and add_time. The other user appears as avatar, nickname and username, alongside
 * an image. The linked ids are rel_id, rel_user_id, user_id and pid, and sta is kept too. Every
 * field is a string, so ids and times are compared and parsed as text, and each is null until set.
 */
package com.valvato.wzhouhui.modelPersonal.bean;

/**
 * 消息（粉丝、关注、评论、系统通知）：消息 id、类型、内容、时间和关联的用户与帖子
 */
public class MessageUserInfoBean {
    private String id;
    /**
     * A string; compare it with String.equals, not ==.
     */
    private String ctype;
    private String content;
    /**
     * Seconds or a time in text, as the server sends it. Parse it before formatting and expect
     * null when unset.
     */
    private String add_time;
    private String avatar;
    private String image;
    private String nickname;
    private String username;
    private String rel_id;
    private String rel_user_id;
    private String sta;
    private String user_id;
    private String pid;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCtype() {
        return ctype;
    }

    public void setCtype(String ctype) {
        this.ctype = ctype;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setRel_id(String rel_id) {
        this.rel_id = rel_id;
    }

    public String getRel_user_id() {
        return rel_user_id;
    }

    public void setRel_user_id(String rel_user_id) {
        this.rel_user_id = rel_user_id;
    }

    public String getSta() {
        return sta;
    }

    public void setSta(String sta) {
        this.sta = sta;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }
}
