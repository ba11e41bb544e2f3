/*
 * Holds one message as four strings with getters only. push_time is seconds in text, and
 * Message_Type is compared as text.
 */
package com.valvato.wzhouhui.modelPersonal.bean;

/**
 * 消息中心的一条消息：标题、内容（可带 [链接]）、推送时间（秒）和消息类型（"1" 公告，其他为活动）
 */
public class MessageCenterBean {
    private String title;
    private String content;
    private String push_time;
    private String Message_Type;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getPush_time() {
        return push_time;
    }

    public String getMessage_Type() {
        return Message_Type;
    }
}
