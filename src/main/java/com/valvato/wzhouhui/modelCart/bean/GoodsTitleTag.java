/*
 * A coloured label shown with a goods title, filled field by field from title_tags by the
 * goods-detail parser.
 */
package com.valvato.wzhouhui.modelCart.bean;

public class GoodsTitleTag {
	
	public String color;		//标签颜色
	
	public String name;		//标签标题
}
