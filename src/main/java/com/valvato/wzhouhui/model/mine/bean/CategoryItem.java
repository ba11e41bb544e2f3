/*
 * Holds one interest category. InterestAdapter flips checked on each tap and collects the ids and
 * names of checked items.
 */
package com.valvato.wzhouhui.model.mine.bean;

/**
 * 兴趣分类：名称、图片、id 和是否选中
 */
public class CategoryItem {
    private int id;
    private String name;
    private String picPath;
    /**
     * False by default, so a new item starts unselected.
     */
    private boolean checked;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
