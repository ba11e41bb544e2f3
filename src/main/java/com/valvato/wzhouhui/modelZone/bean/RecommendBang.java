/*
 * Holds one leaderboard response in two layers: the top-level fields carry one user's own
 * standing, and rankingList carries the entries as Item objects with the same avatar, uid,
 * fraction and nickname fields. Score and rank are ints, so a response without them leaves both at
 * 0, which a caller can't tell apart from a real zero.
 */
package com.valvato.wzhouhui.modelZone.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 人气榜 / 活跃榜的一页：当前用户自己的名次、分数和说明，以及榜单上的用户
 */
public class RecommendBang implements Serializable {
    private String explain;
    private String nickname;
    private int fraction;
    private int rank;
    private String uid;
    private String avatar;
    /**
     * Item has no rank field, so an entry's place can only come from its index in this list, which
     * is null until set.
     */
    private ArrayList<Item> rankingList;

    public String getExplain() {
        return explain;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getFraction() {
        return fraction;
    }

    public void setFraction(int fraction) {
        this.fraction = fraction;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public ArrayList<Item> getRankingList() {
        return rankingList;
    }

    public void setRankingList(ArrayList<Item> rankingList) {
        this.rankingList = rankingList;
    }

    /**
     * Item is an inner, non-static class, so creating one with new needs an enclosing
     * RecommendBang instance, as in bang.new Item().
     */
    public class Item implements Serializable {
        private String avatar;
        private String uid;
        private int fraction;
        private String nickname;

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public int getFraction() {
            return fraction;
        }

        public void setFraction(int fraction) {
            this.fraction = fraction;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }
    }
}
