/*
 * Lays the order screen out as one header row, one row per goods item and one footer row. The
 * goods of all groups are flattened into one list, while the address, real-name and price data sit
 * in fields that the header and footer read when bound. Each setter rebinds everything, and clicks
 * go to an optional listener that decides what the address and coupon rows open.
 */
package com.valvato.wzhouhui.model.cart.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.model.cart.bean.CartGoods;
import com.valvato.wzhouhui.model.cart.bean.CheckoutResponse;
import com.valvato.wzhouhui.model.cart.bean.GoodsGroup;
import com.valvato.wzhouhui.modelCart.bean.AddressInfo;

import java.util.ArrayList;

/**
 * The list of the order screen: a header with the delivery address and the buyer's real name (or a row to
 * add an address), the goods of every group, and a footer with the coupon row and the amount to pay.
 */
public class CartConfirmAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnAdapterActionListener {
        void onAddAddressClick();

        void onSelectAddressClick();

        void onCouponClick();
    }

    private static final int TYPE_HEADER = 0, TYPE_GOODS = 1, TYPE_FOOTER = 2;

    private final Context context;
    private OnAdapterActionListener listener;
    /**
     * Holds the goods of every group in group order; adapter position p shows goods.get(p - 1).
     */
    private final ArrayList<CartGoods> goods = new ArrayList<CartGoods>();
    private AddressInfo address;
    private CheckoutResponse.RealnameInfo realnameInfo;
    private CheckoutResponse.PriceInfo priceInfo;

    public CartConfirmAdapter(Context context) {
        this.context = context;
    }

    public void setOnAdapterActionListener(OnAdapterActionListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the list rather than appending. Null groups, or a group with no goods list, add
     * nothing.
     */
    public void setGoodsGroups(ArrayList<GoodsGroup> groups) {
        goods.clear();
        if (groups != null) {
            for (GoodsGroup group : groups) {
                if (group.getGoodsList() != null) {
                    goods.addAll(group.getGoodsList());
                }
            }
        }
        notifyDataSetChanged();
    }

    public void setAddressInfo(AddressInfo address, CheckoutResponse.RealnameInfo realnameInfo) {
        this.address = address;
        this.realnameInfo = realnameInfo;
        notifyDataSetChanged();
    }

    public void setPriceInfo(CheckoutResponse.PriceInfo priceInfo) {
        this.priceInfo = priceInfo;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The header and footer are always present. With no goods there are still 2 rows, the
        // header at 0 and the footer at 1; 3 goods give 5 rows, with the footer at 4.
        return goods.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The header test comes first, so with no goods position 0 is the header and position 1
        // the footer.
        return position == 0 ? TYPE_HEADER : position == getItemCount() - 1 ? TYPE_FOOTER : TYPE_GOODS;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_HEADER) {
            return new HeaderViewHolder(inflater.inflate(R.layout.item_confirm_header, parent, false));
        } else if (viewType == TYPE_FOOTER) {
            return new FooterViewHolder(inflater.inflate(R.layout.item_confirm_footer, parent, false));
        }
        return new GoodsViewHolder(inflater.inflate(R.layout.item_confirm_goods, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's class rather than on the view type, and shifts goods rows by
        // one for the header.
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).bind();
        } else if (holder instanceof FooterViewHolder) {
            ((FooterViewHolder) holder).bind();
        } else {
            ((GoodsViewHolder) holder).bind(goods.get(position - 1));
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        final TextView nameText, addressText, realnameText, addText;

        HeaderViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_confirm_name);
            addressText = (TextView) itemView.findViewById(R.id.tv_confirm_address);
            realnameText = (TextView) itemView.findViewById(R.id.tv_confirm_realname);
            addText = (TextView) itemView.findViewById(R.id.tv_confirm_add_address);
        }

        void bind() {
            // An address counts only when its address id is not empty. Otherwise the name and
            // address lines hide and the add-address row shows.
            boolean hasAddress = address != null && !TextUtils.isEmpty(address.getAddress_id());
            nameText.setVisibility(hasAddress ? View.VISIBLE : View.GONE);
            addressText.setVisibility(hasAddress ? View.VISIBLE : View.GONE);
            addText.setVisibility(hasAddress ? View.GONE : View.VISIBLE);
            if (hasAddress) {
                // Two spaces separate the name and the phone, while province, city, district and
                // street line are joined with nothing between them.
                nameText.setText(address.getUsername() + "  " + address.getTel());
                addressText.setText(address.getProvince() + address.getCity() + address.getDistrict() + address.getAddressline());
            }
            // Shown only when the checkout answer carries the verified person; the line is a
            // real-name verification label followed by the name.
            boolean hasRealname = realnameInfo != null && realnameInfo.idCardPerson != null;
            realnameText.setVisibility(hasRealname ? View.VISIBLE : View.GONE);
            if (hasRealname) {
                realnameText.setText("实名认证：" + realnameInfo.idCardPerson.name);
            }
            // The listener is set again on every bind. The address check runs at click time, so it
            // follows the fields as they are then, not as they were when bound.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener == null) {
                        return;
                    }
                    if (address != null && !TextUtils.isEmpty(address.getAddress_id())) {
                        listener.onSelectAddressClick();
                    } else {
                        listener.onAddAddressClick();
                    }
                }
            });
        }
    }

    class GoodsViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title, price, count;

        GoodsViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.iv_confirm_goods);
            title = (TextView) itemView.findViewById(R.id.tv_confirm_goods_title);
            price = (TextView) itemView.findViewById(R.id.tv_confirm_goods_price);
            count = (TextView) itemView.findViewById(R.id.tv_confirm_goods_count);
        }

        void bind(CartGoods item) {
            // Glide shows empty_photo when the load fails.
            Glide.with(context).load(item.getGoodsImg()).error(R.drawable.empty_photo).into(image);
            title.setText(item.getGoodsTitle());
            // Two decimals in the default locale, so 12.5 shows as 12.50 after the currency sign.
            price.setText(context.getString(R.string.rmb) + String.format("%.2f", item.getPrice()));
            // The count shows as × followed by the number, for example ×3.
            count.setText("×" + item.getGoodsNumber());
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        final TextView couponText, payText;

        FooterViewHolder(View itemView) {
            super(itemView);
            couponText = (TextView) itemView.findViewById(R.id.tv_confirm_coupon);
            payText = (TextView) itemView.findViewById(R.id.tv_confirm_pay_amount);
        }

        void bind() {
            // A chosen coupon shows its name and discount. Otherwise the row counts the available
            // coupons: 2 show as two available, and none or a missing list show as none available.
            if (priceInfo != null && priceInfo.getDefaultCoupon() != null) {
                couponText.setText("优惠券：" + priceInfo.getDefaultCoupon().getName()
                        + " -" + context.getString(R.string.rmb) + priceInfo.getDefaultCoupon().getDiscountMoney());
            } else {
                int avail = priceInfo == null || priceInfo.getAvailCoupons() == null ? 0 : priceInfo.getAvailCoupons().size();
                couponText.setText("优惠券：" + (avail > 0 ? avail + " 张可用" : "无可用"));
            }
            // The label, the currency sign and the amount are joined as the answer gives them,
            // without formatting. With no price data the line is empty.
            payText.setText(priceInfo == null ? "" : priceInfo.getTotalLabel() + context.getString(R.string.rmb) + priceInfo.getPayAmount());
            // Only the coupon line is clickable, and the listener may be unset.
            couponText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCouponClick();
                    }
                }
            });
        }
    }
}
