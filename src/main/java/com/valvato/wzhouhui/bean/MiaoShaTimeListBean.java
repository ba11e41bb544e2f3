/*
 * Holds the seckill answer as Gson reads it. CountdownUtils picks one sale from getSales by index,
 * so that index must exist in sales.
 */
package com.valvato.wzhouhui.bean;

import java.util.List;

/**
 * The seckill answer (goods.seckill's data, read by Gson): "1" in success when it holds sales, and
 * the day's sales in time order.
 */
public class MiaoShaTimeListBean {
	private String success;
	private List<MiaoShaTimeBean> sales;

	public String getSuccess() {
		return success;
	}

	public List<MiaoShaTimeBean> getSales() {
		return sales;
	}
}
