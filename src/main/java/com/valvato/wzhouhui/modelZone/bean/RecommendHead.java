/*
 * Groups the three parts of the recommendation page header into lists of inner classes: Banner
 * adds an action type and value to a title and icon, while Kind and Type carry only a title and an
 * icon URL. All three lists are null until set, and the getters hand out the stored lists
 * themselves rather than copies.
 */
package com.valvato.wzhouhui.modelZone.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 推荐页头部：轮播图（banner_list）、标签（tag_list）和三个榜单入口（three_list）
 */
public class RecommendHead implements Serializable {
    private ArrayList<Banner> banners;
    private ArrayList<Kind> kinds;
    private ArrayList<Type> types;

    public ArrayList<Banner> getBanners() {
        return banners;
    }

    public void setBanners(ArrayList<Banner> banners) {
        this.banners = banners;
    }

    public ArrayList<Kind> getKinds() {
        return kinds;
    }

    public void setKinds(ArrayList<Kind> kinds) {
        this.kinds = kinds;
    }

    public ArrayList<Type> getTypes() {
        return types;
    }

    public void setTypes(ArrayList<Type> types) {
        this.types = types;
    }

    /**
     * Banner, Kind and Type are inner, non-static classes, so code outside creating one with new
     * needs an enclosing RecommendHead, as in head.new Banner().
     */
    public class Banner implements Serializable {
        private String actionValue;
        /**
         * An int that defaults to 0 when unset, while actionValue is a String that stays null.
         */
        private int actionType;
        private String actionTitle;
        private String iconUrl;

        public String getActionValue() {
            return actionValue;
        }

        public void setActionValue(String actionValue) {
            this.actionValue = actionValue;
        }

        public int getActionType() {
            return actionType;
        }

        public void setActionType(int actionType) {
            this.actionType = actionType;
        }

        public String getActionTitle() {
            return actionTitle;
        }

        public void setActionTitle(String actionTitle) {
            this.actionTitle = actionTitle;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }
    }

    public class Kind implements Serializable {
        private String actionTitle;
        private String iconUrl;

        public String getActionTitle() {
            return actionTitle;
        }

        public void setActionTitle(String actionTitle) {
            this.actionTitle = actionTitle;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }
    }

    /**
     * Kind and Type have identical fields; the name Type can clash with java.lang.reflect.Type in
     * a file that imports both, where one of them has to be written out in full.
     */
    public class Type implements Serializable {
        private String actionTitle;
        private String iconUrl;

        public String getActionTitle() {
            return actionTitle;
        }

        public void setActionTitle(String actionTitle) {
            this.actionTitle = actionTitle;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }
    }
}
