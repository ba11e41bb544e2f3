/*
 * Models a comment as a tree: each instance carries its own text, author and like state, and its
 * replies sit in childList as further CommendPerson objects of the same shape. Fields are public
 * and also have accessors, so both routes read and write the same values. The SerializedName
 * annotations bind mIsLike, mLikesNum and childList to the JSON keys "islike", "likesNum" and
 * "children" for Gson, while the other fields are matched by their own names.
 */
package com.valvato.wzhouhui.modelZone.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One comment of a post. tid is "0" for a top-level comment, otherwise the id of the comment it
 * answers; its replies come in "children".
 */
public class CommendPerson implements Serializable {
    public String id;
    public String pid;
    /**
     * The class has an implicit no-argument constructor, so when Gson fills an object from JSON
     * that lacks "tid", this field keeps "0" rather than becoming null.
     */
    public String tid = "0";
    public String author;
    public String authorid;
    public String at;
    public String atid;
    public String avatar;
    public String comment;
    public String dateline;
    public String hasMore;
    public String useip;
    @SerializedName("islike")
    public String mIsLike;
    /**
     * An int, so a JSON comment without "likesNum" leaves it at 0.
     */
    @SerializedName("likesNum")
    public int mLikesNum;
    /**
     * Null, not empty, when the JSON has no "children" key, so code walking the replies has to
     * check for null first.
     */
    @SerializedName("children")
    private ArrayList<CommendPerson> childList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAuthorid() {
        return authorid;
    }

    public void setAuthorid(String authorid) {
        this.authorid = authorid;
    }

    public String getAt() {
        return at;
    }

    public void setAt(String at) {
        this.at = at;
    }

    public String getAtid() {
        return atid;
    }

    public void setAtid(String atid) {
        this.atid = atid;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getDateline() {
        return dateline;
    }

    public void setDateline(String dateline) {
        this.dateline = dateline;
    }

    public String getHasMore() {
        return hasMore;
    }

    public void setHasMore(String hasMore) {
        this.hasMore = hasMore;
    }

    public void setUseip(String useip) {
        this.useip = useip;
    }

    public String getIsLike() {
        return mIsLike;
    }

    public void setIsLike(String isLike) {
        this.mIsLike = isLike;
    }

    public int getLikesNum() {
        return mLikesNum;
    }

    public void setLikesNum(int likesNum) {
        this.mLikesNum = likesNum;
    }

    public ArrayList<CommendPerson> getChildList() {
        return childList;
    }

    public void setChildList(ArrayList<CommendPerson> childList) {
        this.childList = childList;
    }
}
