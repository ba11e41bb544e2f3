/*
 * Every value is set once by the constructor, which stores its six arguments as given without
 * checks. There are no setters, so a changed tab means a new object.
 */
package com.valvato.wzhouhui.modelHome.bean;

import java.io.Serializable;

/**
 * One tab of the home page. Tab type 3 is a web page whose address is the value; other types are
 * native lists.
 */
public class BeanHomeTab implements Serializable {
	private String tabId;
	private String tabName;
	private int tab_type;
	private String value;		//activity_url
	private int is_show;
	private int is_delete;

	/**
	 * tabId, tabName and value are all Strings, so passing them in the wrong order still compiles;
	 * callers must follow the parameter order.
	 */
	public BeanHomeTab(String tabId, String tabName, int tab_type, String value, int is_show, int is_delete) {
		this.tabId = tabId;
		this.tabName = tabName;
		this.tab_type = tab_type;
		this.value = value;
		this.is_show = is_show;
		this.is_delete = is_delete;
	}

	public String getTabId() {
		return tabId;
	}

	public String getTabName() {
		return tabName;
	}

	public int getTab_type() {
		return tab_type;
	}

	public String getValue() {
		return value;
	}
}
