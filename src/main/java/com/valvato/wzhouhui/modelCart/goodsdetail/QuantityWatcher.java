/*
 * TextWatcher on the quantity field. It parses the text into GoodsDetailsActivity.goodsNumber,
 * clamped to 1–10000, and rewrites the field only when the value was out of range or the text was
 * empty. It also keeps the cursor at the end of the text. It then enables the buy button, or
 * disables it and shows a customs-limit message when source is "2" or "3" and the total price
 * exceeds price_limit. updateQuantity runs from both onTextChanged and afterTextChanged, and its
 * setText calls re-enter the watcher with an in-range value.
 */
package com.valvato.wzhouhui.modelCart.goodsdetail;

import android.app.Activity;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.util.DebugLog;
import com.valvato.wzhouhui.activity.GoodsDetailsActivity;

/**
 * 商品数量编辑框输入内容对应的监听器。
 * 1. 数量限制在1到10000之间 2. 海淘商品总价是否超出海关限额 3. 设置商品的价格
 */
public class QuantityWatcher implements TextWatcher {

    private Activity activity;
    private TextView limitHint;
    private EditText quantityEdit;
    private View limitView;
    private Button buyButton;
    private TextView subtotalView;

    public QuantityWatcher(Activity activity, TextView limitHint, EditText quantityEdit, View limitView
            , Button buyButton, TextView subtotalView) {
        this.activity = activity;
        this.limitHint = limitHint;
        this.quantityEdit = quantityEdit;
        this.limitView = limitView;
        this.buyButton = buyButton;
        this.subtotalView = subtotalView;
    }

    // 编辑框的内容改变之后的回调方法

    @Override
    public void afterTextChanged(Editable s) {
        // Runs the same validation a second time after the edit has been applied.
        updateQuantity(s.toString());
    }

    // 编辑框的内容改变以前会执行的方法

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    // 编辑框的内容改变的时候会执行的方法

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // The subtotal is refreshed here only, after goodsNumber has been updated.
        updateQuantity(s.toString());
        subtotalView.setText(((GoodsDetailsActivity) activity).getPriceText(subtotalView, ((GoodsDetailsActivity) activity).goodsNumber));
    }


    private void updateQuantity(String s){

        // A null, empty or out-of-range string is replaced by a valid number in the field. That
        // setText triggers this watcher again, but the new text is in range, so the nested pass
        // sets nothing further.
        if (s != null){
            if (s.equals("")) {
                ((GoodsDetailsActivity) activity).goodsNumber = 1;
                quantityEdit.setText(String.valueOf(((GoodsDetailsActivity) activity).goodsNumber));
            }else {

                // Unparseable text, including digit strings too long for an int, falls back to 1.
                // The field is not rewritten in that case.
                int quantity = 1;
                try {
                    quantity = Integer.parseInt(s);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // For example, "20000" sets goodsNumber to 10000 and rewrites the field, and "0"
                // becomes 1.
                if (quantity < 1) {
                    ((GoodsDetailsActivity) activity).goodsNumber = 1;
                    quantityEdit.setText(String.valueOf(((GoodsDetailsActivity) activity).goodsNumber));
                } else if (quantity > 10000) {
                    ((GoodsDetailsActivity) activity).goodsNumber = 10000;
                    quantityEdit.setText(String.valueOf(((GoodsDetailsActivity) activity).goodsNumber));
                } else {
                    ((GoodsDetailsActivity) activity).goodsNumber = quantity;
                }

            }

        }else {
            ((GoodsDetailsActivity) activity).goodsNumber = 1;
            quantityEdit.setText(String.valueOf(((GoodsDetailsActivity) activity).goodsNumber));
        }

        // Setting text moves the cursor, so it is put back after the last character.
        quantityEdit.setSelection(quantityEdit.getText().toString().length());//将cursor放在改编框的最后面。

        DebugLog.logValue("goodsnumber1:"+((GoodsDetailsActivity) activity).goodsNumber);

        //若不为null
        if (((GoodsDetailsActivity) activity).goodsDetail != null){

            // Total is unit price times count. For example, a price of 500 and 3 units give 1500;
            // with a limit of 1000 on source "2" goods, buying is blocked.
            if (((GoodsDetailsActivity) activity).goodsNumber >1){
                double price = Double.parseDouble(((GoodsDetailsActivity) activity).goodsDetail.getGoods_price()) * ((GoodsDetailsActivity) activity).goodsNumber;
                //海淘
                if (("2".equals(((GoodsDetailsActivity) activity).goodsDetail.getSource())
                        || "3".equals(((GoodsDetailsActivity) activity).goodsDetail.getSource()))
                        && price > ((GoodsDetailsActivity) activity).goodsDetail.getPrice_limit()
                        ) {
                    showLimitExceeded();
                } else {
                    enableBuy();
                }
            }else if (((GoodsDetailsActivity) activity).goodsNumber == 1) {
                // A count of 1 always enables buying, with no limit check, so a single item is
                // never blocked here.
                enableBuy();
            }

        }
    }


    /**
     * Reverses showLimitExceeded: enables the button, makes it white and hides the limit banner.
     */
    private void enableBuy() {
        buyButton.setEnabled(true);
        buyButton.setClickable(true);
        buyButton.setTextColor(Color.WHITE);
        limitView.setVisibility(View.GONE);
    }

    /**
     * Shows the limit amount in the hint, reveals the banner and greys out and disables the buy
     * button.
     */
    private void showLimitExceeded() {
        double price_limit = ((GoodsDetailsActivity) activity).goodsDetail.getPrice_limit();
        limitHint.setText("抱歉，您已超过海关限额¥"+price_limit+"，请分次购买");
        limitView.setVisibility(View.VISIBLE);
        //禁止编辑，且低于。灰显。
        buyButton.setEnabled(false);
        buyButton.setClickable(false);
        buyButton.setTextColor(((GoodsDetailsActivity) activity).getResources().getColor(R.color.text_pressed));
    }
}
