/*
 * Keeps one received text message unchanged: the constructor sets both values once, and afterwards
 * they are only read.
 */
package com.valvato.wzhouhui.bean;

/**
 * 一条短信记录：内容和收到的时间（毫秒）
 */
public class MMsRecordBean {

    private String content;
    private long dateLong;

    public MMsRecordBean(String content, long dateLong) {
        this.content = content;
        this.dateLong = dateLong;
    }

    public String getContent() {
        return content;
    }

    public long getDateLong() {
        return dateLong;
    }
}
