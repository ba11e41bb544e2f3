/*
 * Binds cart products into BaseAdapter rows, each showing an image, a title prefixed with tags, a
 * price and a quantity. The price depends on isPromoted, which passes the product's promotion
 * start, end and price as strings, along with the currentTime given at construction, to
 * DisplayUtils.isInTimeRange. Tapping a row's image opens GoodsDetailsActivity with that product's
 * goods id.
 */
package com.valvato.wzhouhui.modelCart.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.util.DisplayUtils;
import com.valvato.wzhouhui.logic.widget.DraweeView;
import com.valvato.wzhouhui.activity.GoodsDetailsActivity;
import com.valvato.wzhouhui.modelCart.bean.CartProduct;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;

public class CartProductAdapter extends BaseAdapter {
    ArrayList<CartProduct> products;
    private Context context;
    /**
     * Reference time fixed at construction and used for every promotion check; nothing in this
     * class updates it.
     */
    private long currentTime;

    public CartProductAdapter(Context context, ArrayList<CartProduct> cartProducts, long currentTime) {
        this.context = context;
        this.products = cartProducts;
        this.currentTime = currentTime;
    }

    @Override
    public int getCount() {
        return products == null ? 0 : products.size();
    }

    @Override
    public Object getItem(int i) {
        return getProduct(i);
    }

    public CartProduct getProduct(int i) {
        return products.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        CartProductViewHolder viewHolder;
        // Only the holder object is created on inflation; the child views are looked up again on
        // every bind below.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_order_commit, null);
            viewHolder = new CartProductViewHolder();
            view.setTag(viewHolder);
        } else {
            viewHolder = (CartProductViewHolder) view.getTag();
        }

        viewHolder.image = (DraweeView) view.findViewById(R.id.commit_order_img);
        viewHolder.title = (TextView) view.findViewById(R.id.commit_order_title);
        viewHolder.tag = (TextView) view.findViewById(R.id.commit_order_tag);
        viewHolder.price = (TextView) view.findViewById(R.id.commit_order_price);
        viewHolder.count = (TextView) view.findViewById(R.id.commit_order_count);

        final CartProduct product = products.get(i);
        String image = product.getThumbImg();
        // The promotion price replaces the goods price only when isPromoted is true for this
        // position; String.valueOf then shows a double such as 59.0 as "59.0".
        double price = isPromoted(i) ? product.getPromote_price() : product.getGoods_price();
        int count = product.getGoods_number();

        viewHolder.price.setText(String.valueOf(price));
        viewHolder.count.setText(String.valueOf(count));
        viewHolder.image.setImage(image);

        // The separate tag view is always hidden, because the tags are shown inside the title
        // instead.
        viewHolder.tag.setVisibility(View.GONE);

        String displayTags = "";

        ArrayList<String> tags = product.getTags();
        // Each non-empty tag is wrapped in 【】; for tags ["New", "", "Hot"] the result is
        // "【New】【Hot】", while a null or all-empty list leaves displayTags empty.
        if (tags != null) {
            StringBuilder sb = new StringBuilder();
            for (String tagName : tags) {
                if (!TextUtils.isEmpty(tagName)) {
                    sb.append("【");
                    sb.append(tagName);
                    sb.append("】");
                }
            }
            displayTags = sb.toString();
        }

        // When there are tags, the bracketed text goes inside a colored font element ahead of the
        // plain title, and Html.fromHtml renders the whole string, so markup characters in the
        // title are also read as HTML.
        String titleHtml = TextUtils.isEmpty(displayTags) ? product.getGoods_title() : "<font color='#e61773'>" + displayTags + "</font>" + product.getGoods_title();
        viewHolder.title.setText(Html.fromHtml(titleHtml));

        viewHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                Intent intent = new Intent();
                //设置 Activity启动模式
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(context, GoodsDetailsActivity.class);
                intent.putExtra("goodsId", product.getGoods_id());
                context.startActivity(intent);
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        return view;
    }

    /**
     * Looks the product up by position, so the index must be valid for the current list.
     */
    public boolean isPromoted(int i) {
        CartProduct cartProduct = getProduct(i);
        return DisplayUtils.isInTimeRange(String.valueOf(cartProduct.getPromote_start_date()),
                String.valueOf(cartProduct.getPromote_end_date()), String.valueOf(cartProduct.getPromote_price()), currentTime);
    }

    static class CartProductViewHolder {
        DraweeView image;
        TextView title;
        TextView tag;
        TextView price;
        TextView count;
    }
}
