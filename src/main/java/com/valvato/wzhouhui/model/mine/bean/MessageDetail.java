/*
 * Holds one message of the detail lists as parsed from an answer. The row adapters read title,
 * content, time, image, order id, money and carrier. The base list reads id and sta for the unread
 * badge. Many other fields have setters but no getter, so they are stored while parsing but cannot
 * be read back through this class.
 */
package com.valvato.wzhouhui.model.mine.bean;

/**
 * 消息列表（ctype 0 系统、1-3 订单）的一条消息
 */
public class MessageDetail {
    private String id;
    private String userId;
    /**
     * Kept as text here, while type is a separate int; neither field is read back through this
     * class.
     */
    private String ctype;
    private String content;
    private String relUserId;
    private String relId;
    /**
     * MessageListAdapter treats exactly "0" as unread. setSta changes the value locally after a
     * row is marked read.
     */
    private String sta;
    private String nickname;
    private String username;
    private String avatar;
    private String addTimeFriendly;
    private String pid;
    /**
     * A null or empty address makes OrderMessageAdapter hide the picture.
     */
    private String image;
    /**
     * Defaults to false when not set.
     */
    private boolean hasLink;
    private int btype;
    private String title;
    private int linkType;
    private String shippingName;
    /**
     * OrderMessageAdapter appends the order id, money and carrier only when each is non-empty, so
     * null or "" simply leaves that line out.
     */
    private String orderId;
    private String money;
    private int type;
    private String codeId;
    private String goodsId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUserId(String userId) {
        this.userId = userId;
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

    public void setRelUserId(String relUserId) {
        this.relUserId = relUserId;
    }

    public void setRelId(String relId) {
        this.relId = relId;
    }

    public String getSta() {
        return sta;
    }

    public void setSta(String sta) {
        this.sta = sta;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAddTimeFriendly() {
        return addTimeFriendly;
    }

    public void setAddTimeFriendly(String addTimeFriendly) {
        this.addTimeFriendly = addTimeFriendly;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setHasLink(boolean hasLink) {
        this.hasLink = hasLink;
    }

    public void setBtype(int btype) {
        this.btype = btype;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLinkType(int linkType) {
        this.linkType = linkType;
    }

    public String getShippingName() {
        return shippingName;
    }

    public void setShippingName(String shippingName) {
        this.shippingName = shippingName;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setCodeId(String codeId) {
        this.codeId = codeId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }
}
