/*
 * Plain data holder for the start-up settings. The outer class is filled through setters, while
 * ServInfoAdvert and AdvertItem take all their values in the constructor and have getters only, so
 * each of them stays fixed once built. No field is checked or converted here, and the getters hand
 * back exactly what was stored.
 */
package com.valvato.wzhouhui.model.home.bean;

import java.util.ArrayList;

/**
 * The server's start-up settings ("server.info"): the address version, the start advert and the
 * advert images to show or preload.
 */
public class ServInfo {

    private String addressVersion;
    private ServInfoAdvert advert;
    /**
     * Null until setAdvertItems runs. The getter returns this same list rather than a copy, so
     * changes made through it are seen by every reader.
     */
    private ArrayList<AdvertItem> advertItems;

    public String getAddressVersion() {
        return addressVersion;
    }

    public void setAddressVersion(String addressVersion) {
        this.addressVersion = addressVersion;
    }

    public ServInfoAdvert getAdvert() {
        return advert;
    }

    public void setAdvert(ServInfoAdvert advert) {
        this.advert = advert;
    }

    public ArrayList<AdvertItem> getAdvertItems() {
        return advertItems;
    }

    public void setAdvertItems(ArrayList<AdvertItem> advertItems) {
        this.advertItems = advertItems;
    }

    /** The start advert: its image, the page it opens and that page's title. */
    public static class ServInfoAdvert {
        private String imageUrl;
        private String clickUrl;
        private String title;

        public ServInfoAdvert(String imageUrl, String clickUrl, String title) {
            this.imageUrl = imageUrl;
            this.clickUrl = clickUrl;
            this.title = title;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getClickUrl() {
            return clickUrl;
        }

        public String getTitle() {
            return title;
        }
    }

    /** An advert image: type 0 is only preloaded, any other type is shown on the ad page. */
    public static class AdvertItem {
        /**
         * A plain int as stored; this class applies no rule to it and accepts any value, including
         * ones other than 0.
         */
        private int type;
        private String image;
        private String url;
        private String title;

        public AdvertItem(int type, String image, String url, String title) {
            this.type = type;
            this.image = image;
            this.url = url;
            this.title = title;
        }

        public int getType() {
            return type;
        }

        public String getImage() {
            return image;
        }

        public String getUrl() {
            return url;
        }

        public String getTitle() {
            return title;
        }
    }
}
