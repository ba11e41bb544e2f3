/*
 * Serializable pair of a tag name and its url, both public strings.
 */
package com.valvato.wzhouhui.modelCart.bean;

import java.io.Serializable;

public class TiShiTagsBean implements Serializable {
    public String name;
    public String url;
}
