/*
 * Binds one brand section: a title above a non-scrolling grid of brand logos, both taken from a
 * BeanBrand. The bind method looks up the two views on every call instead of caching them in
 * fields.
 */
package com.valvato.wzhouhui.modelCategory.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.widget.NoScrollbarGridView;
import com.valvato.wzhouhui.modelCategory.adapter.BrandLogoAdapter;
import com.valvato.wzhouhui.modelCategory.bean.BeanBrand;

public class BrandSectionHolder extends RecyclerView.ViewHolder {
	private Context context;
	private View itemView;
	public BrandSectionHolder(Context context, View itemView) {
		super(itemView);
		this.context = context;
		this.itemView = itemView;
	}

	public void bind(BeanBrand beanBrand) {
		TextView tv_title = (TextView) itemView.findViewById(R.id.tv_title);
		NoScrollbarGridView gird = (NoScrollbarGridView) itemView.findViewById(R.id.gridview);
		// A new BrandLogoAdapter is built on every bind, so a recycled holder always shows the
		// items of the section it was last bound to.
		BrandLogoAdapter brandLogoAdapter = new BrandLogoAdapter(context, beanBrand.getBeanBrandItems());
		gird.setAdapter(brandLogoAdapter);
		tv_title.setText(beanBrand.getTitle());
	}
}
