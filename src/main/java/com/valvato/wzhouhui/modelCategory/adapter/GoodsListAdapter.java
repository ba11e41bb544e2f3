/*
 * Fills a grid of product cells and opens the goods detail screen when a cell is tapped. getView
 * recycles cells through a holder kept in the tag. For each product it sets the image, a centre
 * label driven by the goods count, one corner tag chosen by priority, an optional logo that hides
 * that tag, the prices, and a bundle layout chosen by the bind type. Because cells are reused,
 * each branch sets both the shown and the hidden state of every view it touches.
 */
package com.valvato.wzhouhui.modelCategory.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.widget.DraweeView;
import com.valvato.wzhouhui.activity.GoodsDetailsActivity;
import com.valvato.wzhouhui.modelCart.bean.Product;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;

public class GoodsListAdapter extends BaseAdapter {

    private String downlineFrom;
    private Context context;
    ArrayList<Product> products;
    private boolean enabled;

    public void setEnabled(boolean enabled){
        // Refreshes only on a real change. The constructor's call flips the default false to true
        // and so triggers one refresh.
        if(this.enabled != enabled){
            this.enabled = enabled;
            super.notifyDataSetChanged();
        }
    }

    /** Told of the goods of the grid by the screens that show it (the classify screen). */
    public interface ItemActionListener {
    }

    private ItemActionListener itemActionListener;

    public void setItemActionListener(ItemActionListener itemActionListener) {
        this.itemActionListener = itemActionListener;
    }

    public GoodsListAdapter(Context context, ArrayList<Product> products) {
        this.context = context;
        this.products = products;
        setEnabled(true);
    }

    @Override
    public int getCount() {
        return products == null ? 0 : products.size();
    }

    public Product getProduct(int position) {
        return products.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getProduct(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GoodsHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_category_classify_goodsinfo, null);
            holder = new GoodsHolder();
            // Every view is looked up once here and kept in the holder, so rebinding a recycled
            // cell needs no further searches.
            holder.bindLayout = convertView.findViewById(R.id.layout_bindprice);
            holder.bindIcon = (ImageView) convertView.findViewById(R.id.iv_bindprice);
            holder.logo = (DraweeView) convertView.findViewById(R.id.iv_topright);
            holder.tagLabel = (TextView) convertView.findViewById(R.id.iv_leftbottom);
            holder.centerLabel = (TextView) convertView.findViewById(R.id.iv_center);
            holder.bindPrice = (TextView) convertView.findViewById(R.id.tv_bindprice);
            holder.icon = (DraweeView) convertView.findViewById(R.id.iv_icon);
            holder.price = (TextView) convertView.findViewById(R.id.tv_goods_price);
            holder.oldPrice = (TextView) convertView.findViewById(R.id.tv_goods_oldprice);
            holder.goodsName = (TextView) convertView.findViewById(R.id.tv_goods_name);
            // The strike-through is set once, when the cell is inflated, since the paint stays
            // with the reused view.
            holder.oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            convertView.setTag(holder);
        } else {
            holder = (GoodsHolder) convertView.getTag();
        }
        final Product product = getProduct(position);
        String icons = product.getGoods_img();
        holder.icon.setImage(icons);
        int goodsNum = 0;
        // The count arrives as text. A null or non-numeric value is caught and leaves goodsNum at
        // 0, which shows the centre label just as a count of zero does.
        try {
            goodsNum = Integer.valueOf(product.getGoods_num());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (goodsNum == 0) {
            holder.centerLabel.setVisibility(View.VISIBLE);
        } else {
            holder.centerLabel.setVisibility(View.GONE);
        }
        int hotTag = product.getApp_tag();
        int newTag = product.getNew_goods();
        // Only one corner tag shows, chosen by priority: app_tag 1, then app_tag 2, then new_goods
        // 1. For example, app_tag 2 with new_goods 1 shows the sale tag, not the new tag.
        if (hotTag == 1) {
            holder.tagLabel.setText(R.string.goodstag_hot);
            holder.tagLabel.setBackgroundResource(R.drawable.goodstag_hot);
            holder.tagLabel.setVisibility(View.VISIBLE);
        } else if (hotTag == 2) {
            holder.tagLabel.setText(R.string.goodstag_sale);
            holder.tagLabel.setBackgroundResource(R.drawable.goodstag_promp);
            holder.tagLabel.setVisibility(View.VISIBLE);
        } else if (newTag == 1) {
            holder.tagLabel.setText(R.string.goodstag_new);
            holder.tagLabel.setBackgroundResource(R.drawable.goodstag_new);
            holder.tagLabel.setVisibility(View.VISIBLE);
        } else {
            holder.tagLabel.setVisibility(View.GONE);
        }

        // This must run after the tag step, because a non-empty logo hides whatever tag was just
        // shown there.
        if (TextUtils.isEmpty(product.getLogo())) {
            holder.logo.setVisibility(View.GONE);
        } else {
            holder.logo.setVisibility(View.VISIBLE);
            holder.logo.setImage(product.getLogo());
            holder.tagLabel.setVisibility(View.GONE);
        }

        // Both prices are prefixed with the currency string; the old price is hidden further down
        // for the bundle types.
        holder.price.setText(context.getString(R.string.rmb) + product.getGoods_price());
        holder.oldPrice.setText(context.getString(R.string.rmb)+product.getMarket_price());
        // Bind types "2" and "3" share a layout that swaps the old price for the bind price, and
        // they differ only in the icon. Any other type, including null, hides the bind layout and
        // shows the old price again.
        if("2".equals(product.getBindtype())){
            holder.bindLayout.setVisibility(View.VISIBLE);
            holder.oldPrice.setVisibility(View.GONE);
            holder.bindIcon.setImageResource(R.drawable.danjia_new_icon);
            holder.bindPrice.setText(context.getString(R.string.rmb)+product.getBindprice());
            int num = product.getBind_num();
            // A positive bind count prefixes the title with a coloured count label through HTML;
            // zero or less leaves the plain title.
            if(num > 0){
                holder.goodsName.setText(Html.fromHtml("<font color='#e61773'>"+num+"件装 | </font>" + product.getGoods_title()));
            }else{
                holder.goodsName.setText(product.getGoods_title());
            }
        }else if("3".equals(product.getBindtype())){
            holder.bindLayout.setVisibility(View.VISIBLE);
            holder.oldPrice.setVisibility(View.GONE);
            holder.bindIcon.setImageResource(R.drawable.lisheng_new_icon);
            holder.bindPrice.setText(context.getString(R.string.rmb)+product.getBindprice());
            int num = product.getBind_num();
            if(num > 0){
                holder.goodsName.setText(Html.fromHtml("<font color='#e61773'>"+num+"件装 | </font>" + product.getGoods_title()));
            }else{
                holder.goodsName.setText(product.getGoods_title());
            }
        }else{
            holder.bindLayout.setVisibility(View.GONE);
            holder.oldPrice.setVisibility(View.VISIBLE);
            holder.goodsName.setText(product.getGoods_title());
        }
        // The listener is set again on every bind, so a tap uses the product now at this cell,
        // captured as the final local.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trace enter and exit calls bracket the navigation, so the tap is recorded.
                NBSEventTraceEngine.onClickEventEnter(v, this);
                Intent intent = new Intent(context, GoodsDetailsActivity.class);
                // The detail screen gets the goods id and the downline source under the "goodsId"
                // and "from_downline" keys.
                intent.putExtra("goodsId", product.getGoodsId());
                intent.putExtra("from_downline", downlineFrom);
                context.startActivity(intent);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
        return convertView;
    }

    private class GoodsHolder {
        private DraweeView logo;
        private TextView tagLabel;
        private DraweeView icon;
        private TextView price;
        private TextView oldPrice;
        private TextView goodsName;
        private TextView centerLabel;
        private TextView bindPrice;
        private View bindLayout;
        private ImageView bindIcon;
    }
}
