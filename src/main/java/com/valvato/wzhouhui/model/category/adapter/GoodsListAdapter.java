/*
 * Feeds a two-column staggered RecyclerView with goods cells plus one trailing footer row. Goods
 * arrive as CartGoodsItem pages through addGoods and are converted to Product on every bind,
 * because GoodsViewHolder binds a Product together with the fromDownline value. The footer's
 * visibility follows loadingMore, and every mutator calls notifyDataSetChanged so the whole list
 * rebinds.
 */
package com.valvato.wzhouhui.model.category.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.model.cart.bean.CartGoodsItem;
import com.valvato.wzhouhui.modelCart.bean.Product;
import com.valvato.wzhouhui.modelOthers.goods.adapter.EmptyViewHolder;
import com.valvato.wzhouhui.modelOthers.goods.adapter.FooterViewHolder;
import com.valvato.wzhouhui.modelOthers.goods.adapter.GoodsViewHolder;

import java.util.ArrayList;

/**
 * 商品列表：商品格子，最后一行是"加载更多"（始终计数，所以没有商品时数目为 1）
 */
public class GoodsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int TYPE_GOODS = 1;
    private final int TYPE_FOOTER = 2;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Grows across pages through addGoods; only clear empties it.
     */
    private ArrayList<CartGoodsItem> goodsList = new ArrayList<CartGoodsItem>();
    /**
     * Handed unchanged to every goods cell bind; null until setFromDownline is called.
     */
    private String fromDownline;
    private boolean loadingMore;

    public GoodsListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setFromDownline(String fromDownline) {
        this.fromDownline = fromDownline;
    }

    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
        notifyDataSetChanged();
    }

    public void clear() {
        goodsList.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends rather than replaces, so pages pile up in arrival order; the list passed in must not
     * be null, since ArrayList.addAll throws on null.
     */
    public void addGoods(ArrayList<CartGoodsItem> goods) {
        goodsList.addAll(goods);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            View footView = inflater.inflate(R.layout.item_order_list_foot, parent, false);
            // The footer spans both columns of the staggered grid.
            StaggeredGridLayoutManager.LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setFullSpan(true);
            footView.setLayoutParams(params);
            return new FooterViewHolder(context, footView);
        } else if (viewType == TYPE_GOODS) {
            View goodsView = inflater.inflate(R.layout.item_category_classify_goodsinfo, parent, false);
            return new GoodsViewHolder(context, goodsView);
        }
        // Fallback for any other view type; getItemViewType only returns the two types above, so
        // this blank holder is not reached through it.
        return new EmptyViewHolder(new View(context));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Goods positions map straight onto goodsList because the footer is the last position, not
        // the first.
        if (holder instanceof GoodsViewHolder) {
            ((GoodsViewHolder) holder).bind(toProduct(goodsList.get(position)), fromDownline);
        } else if (holder instanceof FooterViewHolder) {
            ((FooterViewHolder) holder).setItemVisible(loadingMore);
        }
    }

    @Override
    public int getItemCount() {
        // The footer is always counted: with 3 goods the count is 4 and position 3 is the footer;
        // with no goods the single row is the footer.
        return goodsList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == getItemCount() - 1 ? TYPE_FOOTER : TYPE_GOODS;
    }

    /** The goods cell binds a Product: the same goods under the names the cell reads. */
    private Product toProduct(CartGoodsItem item) {
        // A new Product is built on each bind, so cells do not share an instance with goodsList.
        Product product = new Product();
        product.setGoodsId(item.getGoodsId());
        product.setGoods_title(item.getGoodsTitle());
        product.setGoods_img(item.getGoodsImg());
        product.setGoods_num(item.getGoodsNum());
        product.setGoods_price(item.getGoodsPrice());
        product.setMarket_price(item.getMarketPrice());
        product.setLogo(item.getLogo());
        product.setApp_tag(item.getAppTag());
        product.setNew_goods(item.getNewGoods());
        product.setBind_num(item.getBindNum());
        product.setBindtype(item.getBindType());
        product.setBindprice(item.getBindPrice());
        return product;
    }
}
