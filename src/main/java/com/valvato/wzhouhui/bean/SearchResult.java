/*
 * Carries one page of GoodsInfo search hits and the counters that describe that page. All fields
 * are plain values with no checks. The list is null until set, and the int counters are 0 until
 * set.
 */
package com.valvato.wzhouhui.bean;

import java.util.ArrayList;

public class SearchResult {

	private ArrayList<GoodsInfo> goodsInfos;
	private int result_count;
	private int pageNo;
	private int page_size;
	private int pageCount;

	public ArrayList<GoodsInfo> getGoodsInfos() {
		return goodsInfos;
	}

	public void setGoodsInfos(ArrayList<GoodsInfo> goodsInfos) {
		this.goodsInfos = goodsInfos;
	}

	public int getResult_count() {
		return result_count;
	}

	public void setResult_count(int result_count) {
		this.result_count = result_count;
	}

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public int getPage_size() {
		return page_size;
	}

	public void setPage_size(int page_size) {
		this.page_size = page_size;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

}
