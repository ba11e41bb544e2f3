/*
 * Holds the newest message of a front-page category; MessageAdapter shows its content and friendly
 * time in the row.
 */
package com.valvato.wzhouhui.model.mine.bean;

/**
 * 消息中心首页一组消息里最新的一条：内容和友好时间
 */
public class MessageContent {
    private String content;
    private String addTimeFriendly;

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
}
