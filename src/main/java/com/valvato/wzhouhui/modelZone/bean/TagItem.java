/*
 * Describes one tag placed on a photo as a plain mutable value, with id a long and the position
 * stored as int coordinates.
 */
package com.valvato.wzhouhui.modelZone.bean;

import java.io.Serializable;

/**
 * 图片上的一个标签：名称、类型（1 为地点）、文字在图标左侧还是右侧，以及按 1242 宽度换算的位置
 */
public class TagItem implements Serializable {
    private long id;
    private int type;
    private String name;
    private boolean left = true;
    /**
     * x and y start at -1 and left at true under both constructors, so a new tag has no position
     * until setX and setY run.
     */
    private int x = -1;
    private int y = -1;

    public TagItem() {
    }

    /**
     * Sets only type and name; id stays 0, and side and position keep their initial values.
     */
    public TagItem(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isLeft() {
        return left;
    }

    public void setLeft(boolean left) {
        this.left = left;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }
}
