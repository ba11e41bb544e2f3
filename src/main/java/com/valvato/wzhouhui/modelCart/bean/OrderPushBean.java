/*
 * Holds one push message: its text, an image reference and an int interval. These can be set
 * through the three-argument constructor or the public fields.
 */
package com.valvato.wzhouhui.modelCart.bean;

public class OrderPushBean {
    public String content;
    public String img;
    public int interval;

    public OrderPushBean() {
    }

    public OrderPushBean(String content, String img, int interval) {
        this.content = content;
        this.img = img;
        this.interval = interval;
    }

}
