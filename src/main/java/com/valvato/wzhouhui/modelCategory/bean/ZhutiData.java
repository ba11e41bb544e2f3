/*
 * Plain holder pairing a banner string with a list of ZhutiItem entries. With only the default
 * constructor, both start null until their setters run.
 */
package com.valvato.wzhouhui.modelCategory.bean;

import java.util.ArrayList;

public class ZhutiData {
	
	private String banner;
	private ArrayList<ZhutiItem> list;
	/**
	 * @return the banner
	 */
	public String getBanner() {
		return banner;
	}
	/**
	 * @param banner the banner to set
	 */
	public void setBanner(String banner) {
		this.banner = banner;
	}
	/**
	 * @return the list
	 */
	public ArrayList<ZhutiItem> getList() {
		return list;
	}
	/**
	 * @param list the list to set
	 */
	public void setList(ArrayList<ZhutiItem> list) {
		this.list = list;
	}
	
	

}
