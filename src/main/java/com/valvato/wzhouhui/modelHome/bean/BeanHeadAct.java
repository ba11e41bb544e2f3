/*
 * Flash-sale section of the home header: a display mode value plus a list of entries, each
 * carrying its link, image, shelf window and countdown.
 */
package com.valvato.wzhouhui.modelHome.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class BeanHeadAct implements Serializable{
	public int showType;
	public ArrayList<BeanHeadActItem> mActItemArrayList;

	/**
	 * Non-static inner class, so each entry needs an enclosing BeanHeadAct instance and serializes
	 * a reference to it.
	 */
	public class BeanHeadActItem implements Serializable{
		public	String id;					//活动id
		public	String item_title;			//标题
		public String link;				//链接
		public String link_type;			//link类型
		public String img;					//图片链接
		public String sort;				//排序
		public String shelf_start;			//上架开始时间
		public String shelf_end;			//下架时间
		public String is_shelf;			//是否上架
		public String is_delete;			//是否删除
		public String moudle_id;			//模块ID
		public String remark;				//备注

		public long left_time;				//秒杀的剩余时间
	}
}
