/*
 * Collects the start-up settings from server.info into one object, with a nested object per
 * section. The sections are API domains, image upload settings, the update offer, a notice, the
 * zone tab icon, a pop-up and a list of start pages. Most of them can only be written here. Every
 * nested class is a non-static inner class, so each instance needs an enclosing BeanServInfo to be
 * created with new, as in outer.new Update().
 */
package com.valvato.wzhouhui.modelHome.bean;

import java.util.ArrayList;

/**
 * What server.info tells the app at start: request rates, the cart's keep time, the address data
 * version, the image upload address, the API domains, the update offer, a notice, the zone tab's
 * icon link, a pop-up and the start pages. ServerInfoLoader fills it.
 */
public class BeanServInfo {
    /**
     * Only written here. The value is kept in whatever unit server.info sends.
     */
    private int msgRequestRate;
    /**
     * An int that defaults to 0, so a reader of getCartTime cannot tell a 0 that was sent from a
     * value that was never set.
     */
    private int cartTime;
    private ApiDomain apiDomain;
    private ImgUploadConfig imgUploadConfig;
    private Update update;
    private Publish publish;
    private TabIconInfo tabIconInfo;
    private PopDialog popDialog;
    /**
     * Null until setStartPages is called. The list is stored as the same reference, so the
     * caller's later changes to it show here.
     */
    private ArrayList<StartPage> startPages;
    /**
     * Read through getAddressVersion, whose name differs from the field's. It is null until
     * setAddressVer is called.
     */
    private String addressVer;

    public void setMsgRequestRate(int msgRequestRate) {
        this.msgRequestRate = msgRequestRate;
    }

    public int getCartTime() {
        return cartTime;
    }

    public void setCartTime(int cartTime) {
        this.cartTime = cartTime;
    }

    public void setApiDomain(ApiDomain apiDomain) {
        this.apiDomain = apiDomain;
    }

    public void setImgUploadConfig(ImgUploadConfig imgUploadConfig) {
        this.imgUploadConfig = imgUploadConfig;
    }

    public void setUpdate(Update update) {
        this.update = update;
    }

    public void setPublish(Publish publish) {
        this.publish = publish;
    }

    /**
     * Returns null until setTabIconInfo is called, so callers check for null before reading
     * getRedirectUrl.
     */
    public TabIconInfo getTabIconInfo() {
        return tabIconInfo;
    }

    public void setTabIconInfo(TabIconInfo tabIconInfo) {
        this.tabIconInfo = tabIconInfo;
    }

    public void setPopDialog(PopDialog popDialog) {
        this.popDialog = popDialog;
    }

    public void setStartPages(ArrayList<StartPage> startPages) {
        this.startPages = startPages;
    }

    public String getAddressVersion() {
        return addressVer;
    }

    public void setAddressVer(String addressVer) {
        this.addressVer = addressVer;
    }

    /**
     * Holds the image upload address plus one type string per upload kind: community post image,
     * user avatar, after-sale, id card and goods review.
     */
    public class ImgUploadConfig {
        private String url;
        private String type_community_post_img;
        private String type_user_avator;
        private String type_user_after_sale;
        private String type_user_idcard;
        private String type_user_pd_review;

        public void setUrl(String url) {
            this.url = url;
        }

        public void setType_community_post_img(String type_community_post_img) {
            this.type_community_post_img = type_community_post_img;
        }

        public void setType_user_avator(String type_user_avator) {
            this.type_user_avator = type_user_avator;
        }

        public void setType_user_after_sale(String type_user_after_sale) {
            this.type_user_after_sale = type_user_after_sale;
        }

        public void setType_user_idcard(String type_user_idcard) {
            this.type_user_idcard = type_user_idcard;
        }

        public void setType_user_pd_review(String type_user_pd_review) {
            this.type_user_pd_review = type_user_pd_review;
        }
    }

    /**
     * Holds two API domains, older and newer, side by side as text.
     */
    public class ApiDomain {
        private String older;
        private String newer;

        public void setOlder(String older) {
            this.older = older;
        }

        public void setNewer(String newer) {
            this.newer = newer;
        }
    }

    /**
     * Holds the update offer: version name, download address and message, plus two ints, isForce
     * and upgrade. Both ints read 0 when never set.
     */
    public class Update {
        private String verName;
        private String appUrl;
        private int isForce;
        private String updateMsg;
        private int upgrade;

        public void setVerName(String verName) {
            this.verName = verName;
        }

        public void setAppUrl(String appUrl) {
            this.appUrl = appUrl;
        }

        public void setIsForce(int isForce) {
            this.isForce = isForce;
        }

        public void setUpdateMsg(String updateMsg) {
            this.updateMsg = updateMsg;
        }

        public void setUpgrade(int upgrade) {
            this.upgrade = upgrade;
        }
    }

    /**
     * Holds a notice with a title, a message, two button labels and the address tied to the OK
     * button.
     */
    public class Publish {
        private String title;
        private String message;
        private String okButton;
        private String cancelButton;
        private String okUrl;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setOkButton(String okButton) {
            this.okButton = okButton;
        }

        public void setCancelButton(String cancelButton) {
            this.cancelButton = cancelButton;
        }

        public void setOkUrl(String okUrl) {
            this.okUrl = okUrl;
        }
    }

    /**
     * Holds the zone tab icon: title, icon image and redirect address. Only the redirect address
     * can be read back.
     */
    public class TabIconInfo {
        private String title;
        private String iconImg;
        private String redirectUrl;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setIconImg(String iconImg) {
            this.iconImg = iconImg;
        }

        public String getRedirectUrl() {
            return redirectUrl;
        }

        public void setRedirectUrl(String redirectUrl) {
            this.redirectUrl = redirectUrl;
        }
    }

    /**
     * Has the same three fields as TabIconInfo but is a separate type, so one cannot be passed
     * where the other is expected.
     */
    public class PopDialog {
        private String title;
        private String iconImg;
        private String redirectUrl;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setIconImg(String iconImg) {
            this.iconImg = iconImg;
        }

        public void setRedirectUrl(String redirectUrl) {
            this.redirectUrl = redirectUrl;
        }
    }

    /**
     * Holds one start page. is_display is an int that stays 0 unless set; the others are the
     * picture, the link and the link's title as text.
     */
    public class StartPage {
        private int is_display;
        private String android_img;
        private String url;
        private String url_title;

        public void setIs_display(int is_display) {
            this.is_display = is_display;
        }

        public void setAndroid_img(String android_img) {
            this.android_img = android_img;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setUrl_title(String url_title) {
            this.url_title = url_title;
        }
    }
}
