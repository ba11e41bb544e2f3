/*
 * Holds one album picture by its file path only.
 */
package com.valvato.wzhouhui.modelZone.photo.model;

/**
 * 相册中的一张照片：文件路径
 */
public class ZonePhoto {
    public String path;

    public ZonePhoto(String path) {
        this.path = path;
    }
}
