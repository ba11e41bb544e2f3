/*
 * Holds one group on the message center's front page as plain fields with getters and setters.
 * Nothing here checks or derives a value, so a caller reads back exactly what was set.
 */
package com.valvato.wzhouhui.model.mine.bean;

/**
 * 消息中心首页的一组消息：标题、消息类型（ctype）、最新一条和未读数
 */
public class MessageItem {
    private String title;
    private int type;
    /**
     * Stays null until setContent is called.
     */
    private MessageContent content;
    private int unreadTotal;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public MessageContent getContent() {
        return content;
    }

    public void setContent(MessageContent content) {
        this.content = content;
    }

    public int getUnreadTotal() {
        return unreadTotal;
    }

    public void setUnreadTotal(int unreadTotal) {
        this.unreadTotal = unreadTotal;
    }
}
