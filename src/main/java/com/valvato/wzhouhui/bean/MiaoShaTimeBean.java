/*
 * Groups one sale's goods under its name; CountdownUtils shows the name when data is null or
 * empty.
 */
package com.valvato.wzhouhui.bean;

import java.util.List;

/**
 * One seckill sale: its name (the start time, e.g. "10:00") and its goods.
 */
public class MiaoShaTimeBean {
	private String name;
	private List<MiaoShaBean> data;

	public String getName() {
		return name;
	}

	public List<MiaoShaBean> getData() {
		return data;
	}
}
