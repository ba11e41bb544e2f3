package com.valvato.wzhouhui.modelHome.bean;

import java.io.Serializable;

/**
 * Every field is a String, including id and link_type. Unset fields are null.
 */
public class BeanHeadAdvertise3 implements Serializable {
	public String id;  					// 广告位id
	public String item_title;  			// 标题
	public String link;  				// 链接
	public String img;  				// 图片
	public String remark;				// 备注
	public String link_type;			// 链接类型
	public String moudle_id;			// 模块ID

}
