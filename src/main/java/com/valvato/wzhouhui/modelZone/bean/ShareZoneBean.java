/*
 * Keeps the share texts in one lazily created instance for the whole process. Only getInstance is
 * synchronized; the getters and setters are not, so values written on one thread and read on
 * another have no visibility guarantee without outside locking.
 */
package com.valvato.wzhouhui.modelZone.bean;

/**
 * The share texts the server hands out once (title, desc, text, url, amount), kept in one
 * process-wide instance: MainActivity fills it, the post lists read it when a post is shared.
 */
public class ShareZoneBean {
    private static ShareZoneBean instance;
    private String title;
    private String desc;
    private String text;
    private String url;
    private String amount;

    /**
     * The instance lives only as long as the process, so after the process is killed the fields
     * are null again until they are set anew.
     */
    public static synchronized ShareZoneBean getInstance() {
        if (instance == null) {
            instance = new ShareZoneBean();
        }
        return instance;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
