/*
 * Holds the server start-up settings of ServInfo plus one extra block, the shop's upload settings
 * in BeanServShopInfo. The outer bean is filled through setters, but the inner block only through
 * its constructor, so its address and picture type cannot change after it is built.
 */
package com.valvato.wzhouhui.model.home.bean;

/**
 * The server's start-up settings ("server.info") with the shop's picture upload settings
 * ("imgUploadConfig"): where proof pictures are sent and under which picture type.
 */
public class BeanServInfo extends ServInfo {

    private BeanServShopInfo shopInfo;

    public BeanServShopInfo getShopInfo() {
        return shopInfo;
    }

    public void setShopInfo(BeanServShopInfo shopInfo) {
        this.shopInfo = shopInfo;
    }

    /** The upload address (processDomain/processRoute) and the picture type of after-sale proofs. */
    public static class BeanServShopInfo {
        private String uploadUrl;
        private String imgType;

        public BeanServShopInfo(String uploadUrl, String imgType) {
            this.uploadUrl = uploadUrl;
            this.imgType = imgType;
        }

        public String getUploadUrl() {
            return uploadUrl;
        }

        public String getImgType() {
            return imgType;
        }
    }
}
