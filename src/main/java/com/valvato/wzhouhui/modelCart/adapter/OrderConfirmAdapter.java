/*
 * Builds the order confirmation list: a notice row at position 0, the address row at 1, one row
 * per goods group from 2, and a footer row after the last group that holds the coupon and money
 * lines. The owning activity pushes data through the three setters, and each setter redraws the
 * whole list. The constructor starts with empty objects, so the first bind reads those instead of
 * null fields. Address taps, coupon taps and a missing address are reported to the
 * OrderConfirmListener set through setListener. The footer also calls the activity's applyCoupon
 * whenever a used coupon with a title is present.
 */
package com.valvato.wzhouhui.modelCart.adapter;

import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.widget.GlobalSaleListView;
import com.valvato.wzhouhui.model.cart.activity.ConfirmOrderActivity;
import com.valvato.wzhouhui.modelCart.bean.AddressInfo;
import com.valvato.wzhouhui.modelCart.bean.CartProduct;
import com.valvato.wzhouhui.modelCart.bean.ConfirmMoneyList;
import com.valvato.wzhouhui.modelCart.bean.NewOrderConfirmBaseInfo;
import com.valvato.wzhouhui.modelCart.bean.NewOrderGoodsAndInfo;
import com.valvato.wzhouhui.activity.WebViewActivity;
import com.valvato.wzhouhui.support.network.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;

/**
 * 确认订单adapter
 */
public class OrderConfirmAdapter extends RecyclerView.Adapter {

    /**
     * Row type ids are used only inside this adapter to choose the layout and the holder.
     */
    private final int TYPE_ADDRESS = 1;
    private final int TYPE_GOODS = 2;
    private final int TYPE_FOOT = 3;
    private final int TYPE_NOTICE = 4;

    private ConfirmOrderActivity activity;

    private ArrayList<NewOrderGoodsAndInfo> goodsList;
    private AddressInfo address;
    private NewOrderConfirmBaseInfo baseInfo;
    /**
     * Lets the missing-address callback fire at most once per adapter; the flag is cleared after
     * the first call and never set again.
     */
    private boolean needAddressNotify = true;

    public OrderConfirmAdapter(ConfirmOrderActivity activity) {
        this.activity = activity;
        goodsList = new ArrayList<NewOrderGoodsAndInfo>();
        address = new AddressInfo();
        baseInfo = new NewOrderConfirmBaseInfo();
    }


    /**
     * The list is kept by reference, and the footer's position moves with its size.
     */
    public void setGoodsList(ArrayList<NewOrderGoodsAndInfo> goodsList) {
        this.goodsList = goodsList;
        notifyDataSetChanged();
    }

    /**
     * Passing null switches the address row to its hidden state, and the no-address callback may
     * fire.
     */
    public void setAddress(AddressInfo address) {
        this.address = address;
        notifyDataSetChanged();
    }

    /**
     * The footer binding reads baseInfo without a check, so this must not be given null.
     */
    public void setBaseInfo(NewOrderConfirmBaseInfo baseInfo) {
        this.baseInfo = baseInfo;
        notifyDataSetChanged();
    }

    /**
     * With two goods groups: position 0 is the notice, 1 the address, 2 and 3 are goods, and 4 is
     * the footer, which is size + 2. That gives 5 rows, matching getItemCount.
     */
    @Override
    public int getItemViewType(int position) {
        if (goodsList != null) {
            if (position == 0) {
                return TYPE_NOTICE;
            } else if (position == 1) {
                return TYPE_ADDRESS;
            } else if (position == goodsList.size() + 2) {
                return TYPE_FOOT;
            } else {
                return TYPE_GOODS;
            }
        } else {
            if (position == 0) {
                return TYPE_NOTICE;
            } else if (position == 1) {
                return TYPE_ADDRESS;
            } else {
                return TYPE_GOODS;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder viewHolder;
        if (viewType == TYPE_FOOT) {
            // The footer layout is bound through CouponHolder, because it carries the coupon entry
            // and the money rows.
            view = LayoutInflater.from(activity).inflate(R.layout.item_orde_confirmr_foot, parent, false);
            viewHolder = new CouponHolder(view);
        } else if (viewType == TYPE_NOTICE) {
            view = LayoutInflater.from(activity).inflate(R.layout.item_order_confirm_notice, parent, false);
            viewHolder = new NoticeHolder(view);
        } else if (viewType == TYPE_ADDRESS) {
            view = LayoutInflater.from(activity).inflate(R.layout.item_order_confirm_shouhuodizhi, parent, false);
            viewHolder = new AddressHolder(view);
        } else {
            view = LayoutInflater.from(activity).inflate(R.layout.item_order_confirm_normal, parent, false);
            viewHolder = new GoodsHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof GoodsHolder) {
            // Subtracting 2 skips the notice and address rows, so position 2 maps to group 0.
            final NewOrderGoodsAndInfo info = goodsList.get(position - 2);
            final GoodsHolder goodsHolder = (GoodsHolder) holder;
            ArrayList<CartProduct> goods_list = info.getGoods_list();
            long time = System.currentTimeMillis();
            // Every bind builds a fresh CartProductAdapter for the group's products, passing it
            // the current time.
            CartProductAdapter cartProductAdapter = new CartProductAdapter(activity, goods_list, time);
            // The limit message is shown only when the error info has a non-empty message;
            // otherwise it is hidden, so a recycled row does not keep a previous message.
            if (info.getErrorInfo() != null && !TextUtils.isEmpty(info.getErrorInfo().getMsg())) {
                goodsHolder.limitInfoLayout.setVisibility(View.VISIBLE);
                goodsHolder.limitInfoText.setText(info.getErrorInfo().getMsg());
            } else {
                goodsHolder.limitInfoLayout.setVisibility(View.GONE);
            }
            // When there is no total text, the view is left as it was.
            if (info.getBaseInfo() != null && !TextUtils.isEmpty(info.getBaseInfo().getTotalText())) {
                goodsHolder.totalText.setText(info.getBaseInfo().getTotalText());
            }

            goodsHolder.goodsList.setAdapter(cartProductAdapter);
            // Without baseInfo, the money list, item count, prices and warehouse name are not
            // touched.
            if (info.getBaseInfo() != null) {
                CartMoneyAdapter moneyAdapter = new CartMoneyAdapter(activity, info.getBaseInfo().getMoneyList());
                goodsHolder.infoList.setAdapter(moneyAdapter);
                goodsHolder.goodsNumText.setText(info.getBaseInfo().getTotalGoodsNums() + "");
                // Both price views show the same payAmount after the currency string; priceText is
                // the one that stays visible while the section is collapsed.
                goodsHolder.totalPriceText.setText(activity.getString(R.string.rmb) + info.getBaseInfo().getPayAmount());
                goodsHolder.priceText.setText(activity.getString(R.string.rmb) + info.getBaseInfo().getPayAmount());
                goodsHolder.warehouseText.setText(info.getBaseInfo().getStock_name());
            }
            // The tap toggles between expanded (goneLayout shown, arrow row and short price
            // hidden, up arrow) and collapsed. The state is read only from goneLayout's current
            // visibility.
            goodsHolder.totalLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSEventTraceEngine.onClickEventEnter(view, this);
                    if (goodsHolder.goneLayout.getVisibility() == View.VISIBLE) {
                        goodsHolder.goneLayout.setVisibility(View.GONE);
                        goodsHolder.arrowLayout.setVisibility(View.VISIBLE);
                        goodsHolder.priceText.setVisibility(View.VISIBLE);
                        goodsHolder.arrowImage.setImageResource(R.drawable.arrow_down);
                    } else {
                        goodsHolder.goneLayout.setVisibility(View.VISIBLE);
                        goodsHolder.arrowLayout.setVisibility(View.GONE);
                        goodsHolder.priceText.setVisibility(View.GONE);
                        goodsHolder.arrowImage.setImageResource(R.drawable.arrow_up);
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        } else if (holder instanceof AddressHolder) {
            AddressHolder addressHolder = (AddressHolder) holder;

            if (address != null) {
                // The literal string "null" counts as an empty username, and the address block is
                // hidden.
                if (!TextUtils.isEmpty(address.getUsername()) && !"null".equals(address.getUsername())) {
                    String province = address.getProvince();
                    String city = address.getCity();
                    String district = address.getDistrict();
                    String addressline = address.getAddressline();

                    addressHolder.consigneeText.setText("收货人：" + address.getUsername());
                    addressHolder.phoneText.setText(address.getTel());
                    addressHolder.addressText.setText("收货地址：" + province + " " + city + " " + district + " " + addressline);
                    addressHolder.addressLayout.setVisibility(View.VISIBLE);
                    // Explicit MATCH_PARENT/WRAP_CONTENT params restore the size after an earlier
                    // bind shrank the block to 0x0; hiding it sets both GONE and 0x0 params.
                    addressHolder.addressLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                } else {
                    addressHolder.addressLayout.setVisibility(View.GONE);
                    addressHolder.addressLayout.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
                }
            } else {
                addressHolder.addressLayout.setVisibility(View.GONE);
                addressHolder.addressLayout.setLayoutParams(new ViewGroup.LayoutParams(0, 0));

                // Fires only when a listener is already set; if no listener exists on that bind,
                // the flag stays true and a later bind can still notify.
                if (listener != null && needAddressNotify) {
                    listener.onNoAddress();
                    needAddressNotify = false;
                }
            }

            // The tap handler is attached whether or not the address is shown.
            addressHolder.addressLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSEventTraceEngine.onClickEventEnter(view, this);
                    if (listener != null) {
                        listener.onAddressClick();
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        } else if (holder instanceof CouponHolder) {
            CouponHolder couponHolder = (CouponHolder) holder;
            // The footer is filled only when available coupons are present; otherwise its views
            // keep their previous state.
            if (baseInfo.getAvailCoupons() != null) {
                if (baseInfo.getUsedCoupon() != null && !StringUtils.isEmpty(baseInfo.getUsedCoupon().getShowDiscountTitle())) {
                    couponHolder.couponView.setVisibility(View.VISIBLE);
                    couponHolder.pieceText.setText(baseInfo.getUsedCoupon().getShowDiscountTitle());
                    // This runs on every footer bind while a used coupon has a title, so each
                    // setter's notifyDataSetChanged applies the coupon code again.
                    activity.applyCoupon(baseInfo.getUsedCoupon().getCode());
                } else {
                    couponHolder.pieceText.setText(R.string.usecupon);
                    couponHolder.couponView.setVisibility(View.VISIBLE);
                }

                // Money rows are rebuilt from scratch on each bind; clearing first prevents
                // duplicates.
                couponHolder.rootLayout.removeAllViews();
                ArrayList<ConfirmMoneyList> moneyList = baseInfo.getMoneyList();
                if (moneyList != null) {
                    for (ConfirmMoneyList money : moneyList) {
                        addMoneyRow(couponHolder.rootLayout, money);
                    }
                }

                couponHolder.couponView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSEventTraceEngine.onClickEventEnter(view, this);
                        // setListener must be called before the coupon entry is tapped, because
                        // the listener is used without a check.
                        listener.onCouponClick();
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
            }
        } else if (holder instanceof NoticeHolder) {
            NoticeHolder noticeHolder = (NoticeHolder) holder;
            // The notice shows only when there is more than one goods group: size 2 shows it, size
            // 1 or 0 hides it.
            if (goodsList != null) {
                if (goodsList.size() > 1) {
                    noticeHolder.noticeLayout.setVisibility(View.VISIBLE);
                    noticeHolder.noticeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                } else {
                    noticeHolder.noticeLayout.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
                    noticeHolder.noticeLayout.setVisibility(View.GONE);
                }
            } else {
                noticeHolder.noticeLayout.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
                noticeHolder.noticeLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Inflates one money line and adds it to the layout. The amount is struck through when
     * underline is "1", a url makes the line open in WebViewActivity, and a remark adds an arrow
     * that toggles the remark, which starts hidden.
     */
    private void addMoneyRow(LinearLayout layout, final ConfirmMoneyList money) {
        View row = LayoutInflater.from(activity).inflate(R.layout.item_cart_money_info, null);
        final TextView nameText = (TextView) row.findViewById(R.id.name);
        final TextView noticeText = (TextView) row.findViewById(R.id.notice);
        final TextView moneyText = (TextView) row.findViewById(R.id.money);
        final TextView remarkText = (TextView) row.findViewById(R.id.tv_remark);
        final View priceLayout = row.findViewById(R.id.layout_price);
        final ImageView arrowImage = (ImageView) row.findViewById(R.id.arrow_image);

        remarkText.setVisibility(View.GONE);
        arrowImage.setImageResource(R.drawable.arrow_down);

        if ("1".equals(money.getUnderline())) {
            moneyText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            // Paint.setFlags replaces every paint flag, so this clears strike-through along with
            // any other flags.
            moneyText.getPaint().setFlags(0);
        }

        nameText.setText(money.getName());
        noticeText.setText(money.getTag());
        moneyText.setText(money.getMoney());

        if (!TextUtils.isEmpty(money.getUrl())) {
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSEventTraceEngine.onClickEventEnter(view, this);
                    Intent intent = new Intent(activity, WebViewActivity.class);
                    // The WebViewActivity is started with FLAG_ACTIVITY_NEW_TASK.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("url", money.getUrl());
                    activity.startActivity(intent);
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        } else {
            row.setOnClickListener(null);
        }

        if (TextUtils.isEmpty(money.getRemark())) {
            arrowImage.setVisibility(View.GONE);
        } else {
            remarkText.setText(money.getRemark());
            arrowImage.setVisibility(View.VISIBLE);
            priceLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSEventTraceEngine.onClickEventEnter(view, this);
                    // isShown is also false when an ancestor is not visible; in that case the tap
                    // reveals the remark.
                    if (remarkText.isShown()) {
                        remarkText.setVisibility(View.GONE);
                        arrowImage.setImageResource(R.drawable.arrow_down);
                    } else {
                        remarkText.setVisibility(View.VISIBLE);
                        arrowImage.setImageResource(R.drawable.arrow_up);
                    }
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        }

        layout.addView(row);
    }

    public interface OrderConfirmListener {
        void onNoAddress();

        void onAddressClick();

        void onCouponClick();
    }

    private OrderConfirmListener listener;

    public void setListener(OrderConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Groups plus three fixed rows (notice, address, footer), so an empty list still yields 3
        // rows.
        return goodsList.size() + 3;
    }

    /**
     * Holds one goods group: its product list, its money list, the collapsible total section and
     * the limit message.
     */
    class GoodsHolder extends RecyclerView.ViewHolder {
        GlobalSaleListView goodsList, infoList;
        View totalLayout;
        TextView goodsNumText, totalPriceText, warehouseText, priceText, totalText, limitInfoText;
        View goneLayout, arrowLayout;
        ImageView arrowImage;
        RelativeLayout limitInfoLayout;

        public GoodsHolder(View itemView) {
            super(itemView);
            goodsList = (GlobalSaleListView) itemView.findViewById(R.id.orderlist);
            infoList = (GlobalSaleListView) itemView.findViewById(R.id.info_list);
            totalLayout = itemView.findViewById(R.id.zongji_bencang_layout);
            goneLayout = itemView.findViewById(R.id.gone_layout);
            goodsNumText = (TextView) itemView.findViewById(R.id.goods_num);
            totalPriceText = (TextView) itemView.findViewById(R.id.tatla_price);
            warehouseText = (TextView) itemView.findViewById(R.id.cangku);
            priceText = (TextView) itemView.findViewById(R.id.price);
            arrowLayout = itemView.findViewById(R.id.layout_arrow);
            arrowImage = (ImageView) itemView.findViewById(R.id.arrow_image);
            limitInfoLayout = (RelativeLayout) itemView.findViewById(R.id.layout_limitinfo);
            limitInfoText = (TextView) itemView.findViewById(R.id.tv_limit_info);
            totalText = (TextView) itemView.findViewById(R.id.item_order_confirm_tv_totaltext);
        }
    }

    class AddressHolder extends RecyclerView.ViewHolder {
        LinearLayout addressLayout;
        TextView consigneeText, phoneText, addressText;

        public AddressHolder(View itemView) {
            super(itemView);
            addressLayout = (LinearLayout) itemView.findViewById(R.id.address_item_ll);
            consigneeText = (TextView) itemView.findViewById(R.id.consignee);
            phoneText = (TextView) itemView.findViewById(R.id.phone_num);
            addressText = (TextView) itemView.findViewById(R.id.address);
        }
    }

    /**
     * Holds the footer: the coupon entry, its label, and the container that the money rows are
     * added to.
     */
    class CouponHolder extends RecyclerView.ViewHolder {
        LinearLayout rootLayout;
        TextView pieceText;
        View couponView;

        public CouponHolder(View itemView) {
            super(itemView);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.layout_root);
            pieceText = (TextView) itemView.findViewById(R.id.piece);
            couponView = itemView.findViewById(R.id.coupon);
        }
    }

    class NoticeHolder extends RecyclerView.ViewHolder {

        LinearLayout noticeLayout;

        public NoticeHolder(View itemView) {
            super(itemView);
            noticeLayout = (LinearLayout) itemView.findViewById(R.id.notici_layout);
        }
    }

}
