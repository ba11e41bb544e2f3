/*
 * Holds one message of a list as mutable fields, nearly all kept as strings just as they arrive,
 * with skipType the only number. Each setter stores its argument unchanged and each getter returns
 * the stored value, so nothing is parsed, checked or defaulted here. A field that was never set
 * reads back as null, or as 0 for skipType.
 */
package com.valvato.wzhouhui.model.mine.bean;

/**
 * 消息列表（ctype 6 拼团、7 促销）的一条消息
 */
public class MessageSummary {
    private String content;
    /**
     * A time text ready to show, kept beside the raw addTime in the next field; the two are set
     * separately and nothing here keeps them in step.
     */
    private String addTimeFriendly;
    private String addTime;
    /**
     * The message type as text, unlike the int type of MessageItem, so comparing the two needs a
     * conversion by the caller.
     */
    private String ctype;
    private String avatar;
    private String id;
    private String btype;
    private String nickname;
    private String relId;
    private String relUserId;
    private String sta;
    private String userId;
    private String username;
    private String url;
    private String title;
    private String image;
    /**
     * The only numeric field; it reads 0 until setSkipType is called.
     */
    private int skipType;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAddTimeFriendly() {
        return addTimeFriendly;
    }

    public void setAddTimeFriendly(String addTimeFriendly) {
        this.addTimeFriendly = addTimeFriendly;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public void setCtype(String ctype) {
        this.ctype = ctype;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setBtype(String btype) {
        this.btype = btype;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setRelId(String relId) {
        this.relId = relId;
    }

    public void setRelUserId(String relUserId) {
        this.relUserId = relUserId;
    }

    public String getSta() {
        return sta;
    }

    public void setSta(String sta) {
        this.sta = sta;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setSkipType(int skipType) {
        this.skipType = skipType;
    }
}
