package com.valvato.wzhouhui.modelCategory.bean;

/**
 * 主题馆的一项：图片和品牌名
 */
public class ZhutiItem {
	private String image;
	private String brand;

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}
}
