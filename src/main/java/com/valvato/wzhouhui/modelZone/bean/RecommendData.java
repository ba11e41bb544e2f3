/*
 * Carries one post with what a list row needs: the author's uid, nickname and avatar, the text and
 * images, counters, the viewer's follow and like flags, a linked product by goods_id and
 * goods_name, and lists of likers and comments. Every scalar is a String, counters included, so
 * they must be parsed before any arithmetic; a likesNum of "12" becomes 13 only after
 * Integer.parseInt and adding one. ZonePerson and CommendPerson both implement Serializable, so a
 * whole RecommendData, lists included, can go into a Bundle or Intent as one Serializable extra.
 */
package com.valvato.wzhouhui.modelZone.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One post of the zone lists, named as the server's JSON names it. followed and islike are "0" or
 * "1"; type "-1" marks a stand-in that only carries a uid for a follow change.
 */
public class RecommendData implements Serializable {
    private String pid;
    private String uid;
    private String nickname;
    private String avatar;
    private String dateline;
    private String message;
    private String image;
    private String type;
    private String commentsNum;
    private String likesNum;
    /**
     * Kept as a String, so test it with "1".equals(followed), which also handles null without
     * throwing.
     */
    private String followed;
    private String islike;
    private String goods_id;
    private String goods_name;
    /**
     * Every list field is null until set, and the setters store the list they receive rather than
     * a copy.
     */
    private ArrayList<String> tags;
    private ArrayList<String> pictures;
    private ArrayList<ZonePerson> likes;
    /**
     * Each CommendPerson may carry further replies in its own child list, so the total number of
     * comments can exceed this list's size.
     */
    private ArrayList<CommendPerson> comments;

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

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

    public String getDateline() {
        return dateline;
    }

    public void setDateline(String dateline) {
        this.dateline = dateline;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCommentsNum() {
        return commentsNum;
    }

    public void setCommentsNum(String commentsNum) {
        this.commentsNum = commentsNum;
    }

    public String getLikesNum() {
        return likesNum;
    }

    public void setLikesNum(String likesNum) {
        this.likesNum = likesNum;
    }

    public String getFollowed() {
        return followed;
    }

    public void setFollowed(String followed) {
        this.followed = followed;
    }

    public String getIslike() {
        return islike;
    }

    public void setIslike(String islike) {
        this.islike = islike;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public ArrayList<String> getPictures() {
        return pictures;
    }

    public void setPictures(ArrayList<String> pictures) {
        this.pictures = pictures;
    }

    public ArrayList<ZonePerson> getLikes() {
        return likes;
    }

    public void setLikes(ArrayList<ZonePerson> likes) {
        this.likes = likes;
    }

    public ArrayList<CommendPerson> getComments() {
        return comments;
    }

    public void setComments(ArrayList<CommendPerson> comments) {
        this.comments = comments;
    }
}
