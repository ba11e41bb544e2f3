/*
 * Carries one goods review as text fields set one by one, plus an array of picture addresses. Both
 * the date and the rate are text, so a reader parses them before formatting a time or showing
 * stars.
 */
package com.valvato.wzhouhui.modelOthers.bean;

import java.io.Serializable;

/**
 * One goods review: who wrote it, when (seconds), the star rate, the text and its picture addresses.
 */
public class CommentBean implements Serializable {
    private String userName;
    private String userId;
    /**
     * Seconds as text. Multiply by 1000 after parsing to get Java milliseconds; for example, "60"
     * becomes 60000L.
     */
    private String date;
    private String rate;
    private String content;
    private String avatar;
    private String reviewId;
    /**
     * The array is stored and returned as the same reference. It is null until setPictures is
     * called, so check it before reading its length.
     */
    private String[] pictures;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getReviewId() {
        return reviewId;
    }

    public void setReviewId(String reviewId) {
        this.reviewId = reviewId;
    }

    public String[] getPictures() {
        return pictures;
    }

    public void setPictures(String[] pictures) {
        this.pictures = pictures;
    }
}
