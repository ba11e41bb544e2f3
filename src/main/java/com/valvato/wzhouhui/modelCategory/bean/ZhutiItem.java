/*
 * Three strings with plain accessors. Unlike the other beans here it does not implement
 * Serializable, so Java serialization of it fails as it stands.
 */
package com.valvato.wzhouhui.modelCategory.bean;

/**
 * 主题馆的一项：图片、品牌名和品牌码
 */
public class ZhutiItem {
	private String image;
	private String brand;
	private String brandCode;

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

	public String getBrandCode() {
		return brandCode;
	}

	public void setBrandCode(String brandCode) {
		this.brandCode = brandCode;
	}
}
