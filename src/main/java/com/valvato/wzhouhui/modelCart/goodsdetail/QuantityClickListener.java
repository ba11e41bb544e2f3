/*
 * Click handler shared by the plus and minus quantity buttons. It changes goodsNumber on
 * GoodsDetailsActivity, writes the result back into the quantity field and asks the activity for
 * the new subtotal text. An empty field resets the count to 1 whichever button is pressed. Plus is
 * held at 1, with a toast, for buy-one-only or free-tax goods, and minus never goes below 1.
 */
package com.valvato.wzhouhui.modelCart.goodsdetail;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.activity.GoodsDetailsActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * 商品数量增加/减少按钮对应的监听器
 */
public class QuantityClickListener implements View.OnClickListener {

    private Activity activity;
    private EditText quantityEdit;
    private TextView subtotalView;



    /**
     * activity must be a GoodsDetailsActivity, since every branch of onClick casts it.
     */
    public QuantityClickListener(Activity activity, TextView subtotalView, EditText quantityEdit) {
        this.activity = activity;
        this.subtotalView = subtotalView;
        this.quantityEdit = quantityEdit;
    }


    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        //获取当前购买数量
        String temp = quantityEdit.getText().toString();
        // Empty text resets the count to 1 and skips the button check entirely.
        if (TextUtils.isEmpty(temp) || temp.equals("")) {
            ((GoodsDetailsActivity) activity).goodsNumber = 1;
        } else {
            //判断为增加数量，还是减少数量。
            if (view.getId() == R.id.plusbutton) {//增加。

                // buyOneOnly is checked before the free-tax flag. Either one forces the count to 1
                // instead of incrementing it, and the toast text differs between the two.
                if (((GoodsDetailsActivity) activity).buyOneOnly) {
                    Toast.makeText(activity,
                            R.string.prompgoodstip, Toast.LENGTH_SHORT).show();
                    ((GoodsDetailsActivity) activity).goodsNumber = 1;
                } else if (((GoodsDetailsActivity) activity).goodsDetail.isHasFreeTax()) {
                    ((GoodsDetailsActivity) activity).goodsNumber = 1;
                    Toast.makeText(activity, R.string.justcanbuyone, Toast.LENGTH_SHORT).show();
                } else {
                    ((GoodsDetailsActivity) activity).goodsNumber++;
                }


            } else if (view.getId() == R.id.cutbutton) {//减少。
                ((GoodsDetailsActivity) activity).goodsNumber--;
                // Floors the count at 1, so pressing minus at 1 leaves it at 1.
                if (((GoodsDetailsActivity) activity).goodsNumber < 1)
                    ((GoodsDetailsActivity) activity).goodsNumber = 1;
                quantityEdit.setText(String.valueOf(((GoodsDetailsActivity) activity).goodsNumber));
            }


        }

        // Runs for every branch, so the field always shows the final count, including the
        // empty-field reset to 1.
        quantityEdit.setText(String.valueOf(((GoodsDetailsActivity) activity).goodsNumber));
        // The subtotal is computed by the activity from the updated goodsNumber.
        subtotalView.setText(((GoodsDetailsActivity) activity).getPriceText(subtotalView, ((GoodsDetailsActivity) activity).goodsNumber));
        NBSEventTraceEngine.onClickEventExit();
    }

}
