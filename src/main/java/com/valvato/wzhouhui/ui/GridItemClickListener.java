/*
 * Click handler for the classify screen's results grid. It takes the Product at the tapped
 * position and starts GoodsDetailsActivity, passing the product's goods id under the extra key
 * goodsId.
 */
package com.valvato.wzhouhui.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.valvato.wzhouhui.activity.GoodsDetailsActivity;
import com.valvato.wzhouhui.modelCart.bean.Product;

/**
 * A goods of the search results opens its details.
 */
class GridItemClickListener implements AdapterView.OnItemClickListener {
    private final ClassifyActivity activity;

    GridItemClickListener(ClassifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast requires the adapter's items to be Product.
        Product product = (Product) parent.getItemAtPosition(position);
        Intent intent = new Intent(activity, GoodsDetailsActivity.class);
        intent.putExtra("goodsId", product.getGoodsId());
        activity.startActivity(intent);
    }
}
