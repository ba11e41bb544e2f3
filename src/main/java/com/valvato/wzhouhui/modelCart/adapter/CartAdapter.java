/*
 * Feeds cart products into a swipeable list, and the inner CartItemViewHolder renders each row
 * from a CartProduct and its base, full-minus and error sub-objects. Row views are recycled:
 * getView reuses the holder stored in the view's tag and rebinds it. Edit mode is shared by all
 * rows, and setEditMode relabels the edit button and switches every row between title and edit
 * controls. Clicks go through an ItemClickListener built on each bind. It blocks while the
 * CartFragment reports loading and closes any swiped-open row first. Otherwise it hands checks,
 * quantity changes and deletes to CartActionListener, or opens a web page or the goods detail
 * screen.
 */
package com.valvato.wzhouhui.modelCart.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.widget.DialogHelper;
import com.valvato.wzhouhui.logic.widget.DraweeView;
import com.valvato.wzhouhui.logic.widget.SwipeListView;
import com.valvato.wzhouhui.activity.GoodsDetailsActivity;
import com.valvato.wzhouhui.modelCart.bean.CartBaseInfo;
import com.valvato.wzhouhui.modelCart.bean.CartErrorInfo;
import com.valvato.wzhouhui.modelCart.bean.CartFullminusBean;
import com.valvato.wzhouhui.modelCart.bean.CartProduct;
import com.valvato.wzhouhui.modelCart.fragment.CartFragment;
import com.valvato.wzhouhui.modelCart.goodsdetail.CartActionListener;
import com.valvato.wzhouhui.activity.WebViewActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;

public class CartAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private boolean editMode;
    /**
     * Only isLoading is read from it; while that is true, every row click shows a wait toast and
     * does nothing else.
     */
    private CartFragment busyState;
    /**
     * Held by reference, so clear empties the caller's list as well.
     */
    private ArrayList<CartProduct> products;
    private SwipeListView listView;
    private TextView editButton;
    private CartActionListener operator;

    public CartAdapter(Context context, SwipeListView listView, TextView editButton, CartFragment state, CartActionListener operator ) {
        this.context = context;
        this.listView = listView;
        this.editButton = editButton;
        this.busyState = state;
        this.operator = operator;
        inflater = LayoutInflater.from(context);
    }

    public void setProducts( ArrayList<CartProduct> products ) {
        this.products = products;
        notifyDataSetChanged();
    }

    public void clear() {
        // With no list set, clear does nothing and skips the refresh.
        if( products != null ) {
            products.clear();
            notifyDataSetChanged();
        }
    }

    public ArrayList<CartProduct> getProducts() {
        return products;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean mode) {
        editMode = mode;
        // The label reads "done" while editing and "edit" otherwise; a null button is allowed and
        // simply skipped.
        if( editButton != null ) editButton.setText(editMode ? R.string.action_done : R.string.item_address_edit);
        // Closes any swiped-open row, then rebinds all rows so each one shows or hides its edit
        // layout.
        listView.closeOpenedItem();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return products == null ? 0 : products.size();
    }

    public CartProduct getProduct(int i) {
        // Unlike getCount, this does not guard against a null list, so callers must stay below
        // getCount.
        return products.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return i;
    }

    @Override
    public Object getItem(int i) {
        return getProduct( i );
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        CartItemViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_carts_normal, null);
            holder = new CartItemViewHolder( convertView );// 缓存
            convertView.setTag( holder );// 设置tag
        } else {
            // A reused row carries the holder that was stored in its tag when the row was first
            // inflated.
            holder = ( CartItemViewHolder ) convertView.getTag();
        }
        holder.bind( position );
        return convertView;
    }

    /**
     * Keeps the looked-up child views of one row, so rebinding a recycled row needs no
     * findViewById calls.
     */
    private class CartItemViewHolder {
        private View itemRightView;
        private TextView tagsView;
        private TextView storageView;
        private View nynjLayout;
        private View contentLayout;
        private TextView nynjContentView;
        private TextView invalidateView;
        private TextView soldView;
        private TextView totalPriceView;
        private TextView limitInfoView;
        private DraweeView iconView;
        private TextView titleView;
        private TextView plusView;
        private TextView countsView;
        private TextView priceView;
        private TextView minusView;
        private TextView numberView;
        private View tagsLayout;
        private View lineBottomView;
        private View editLayout;
        private CheckBox checkBox;
        private View deleteView;

        private CartItemViewHolder( View v ) {
           storageView = (TextView) v.findViewById(R.id.tv_storage);
           nynjContentView = (TextView) v.findViewById(R.id.tv_nynj_content);
           invalidateView = (TextView) v.findViewById(R.id.tv_goods_invalidate);
           soldView = (TextView) v.findViewById(R.id.tv_sold);
           titleView = (TextView) v.findViewById( R.id.tv_title );
           minusView = (TextView) v.findViewById(R.id.tv_minus);
           numberView = (TextView) v.findViewById(R.id.tv_number);
           plusView = (TextView) v.findViewById(R.id.tv_plus);
           priceView = (TextView) v.findViewById( R.id.tv_price );
           countsView = (TextView) v.findViewById(R.id.tv_counts);
           tagsView = (TextView) v.findViewById(R.id.tv_tags);
           totalPriceView = (TextView) v.findViewById(R.id.tv_total_price );
           limitInfoView = (TextView) v.findViewById(R.id.tv_limit_info);
           nynjLayout = v.findViewById(R.id.layout_nynj);
           tagsLayout = v.findViewById(R.id.layout_tags);
           contentLayout = v.findViewById(R.id.layout_content);
           editLayout = v.findViewById(R.id.layout_edit);
           deleteView = v.findViewById( R.id.iv_delete );
           itemRightView = v.findViewById(R.id.item_right);
           lineBottomView = v.findViewById( R.id.line_bottom );
           checkBox = (CheckBox) v.findViewById(R.id.checkbox);
           iconView = (DraweeView) v.findViewById(R.id.icon);
           // The tags row is hidden once here and bind never shows it; tags are instead put in
           // front of the title text.
           tagsLayout.setVisibility(View.GONE);
        }

        private void bind( final int position ) {
            // Each condition below sets the view in both branches, because a recycled row still
            // shows whatever the previous product set.
            CartProduct product = getProduct( position );
            CartBaseInfo baseInfo =  product.getCartBaseInfo();
            CartFullminusBean fullminusBean =  product.getFullMinusSignBean();
            CartErrorInfo errorInfo = product.getCartErrorInfo();

            // The storage name shows only when the product asks for it and the base info has a
            // non-empty name.
            if(product.isShowStorage() && baseInfo != null && !TextUtils.isEmpty(baseInfo.getName())){
                storageView.setVisibility(View.VISIBLE);
                storageView.setText(baseInfo.getName());
            }else{
                storageView.setVisibility(View.GONE);
            }

            // The full-minus banner shows only when its flag is set and the bean has group type 1;
            // the banner text is the bean's name.
            if( product.isShowNyuanNjian() && fullminusBean != null && fullminusBean.getGroupType() == 1 ){
                nynjLayout.setVisibility(View.VISIBLE);
                nynjContentView.setText(fullminusBean.getName());
            }else{
                nynjLayout.setVisibility(View.GONE);
            }

            if( product.isShowToalPrice() ) {
                totalPriceView.setVisibility(View.VISIBLE);
                // Missing base info prints 0.0 after the label rather than hiding the total.
                totalPriceView.setText(context.getString(R.string.goodspricenotraiff) + (baseInfo != null ? baseInfo.getPayAmount() : 0.0));
            }else{
                totalPriceView.setVisibility(View.GONE);
            }

            // Error text shows only for a non-zero code with a non-empty message; code 0 stays
            // hidden whatever its message.
            if( product.isShowErrorInfo()
                    && errorInfo != null && errorInfo.getCode()!=0 && !TextUtils.isEmpty(errorInfo.getMsg())) {
                limitInfoView.setVisibility(View.VISIBLE);
                limitInfoView.setText(errorInfo.getMsg());
            }else{
                limitInfoView.setVisibility(View.GONE);
            }

            String tagString = "";
            // The bottom divider goes under rows that show a total, except the last row: with 5
            // rows, position 4 never gets it.
            if(product.isShowToalPrice()
                    && position < getCount() - 1){
                lineBottomView.setVisibility(View.VISIBLE);
            }else{
                lineBottomView.setVisibility(View.GONE);
            }

            // Each non-empty tag is wrapped as 【tag】, e.g. ["new", "", "hot"] gives 【new】【hot】.
            ArrayList<String> tags = product.getTags();
            if (tags != null) {
                for (String tag : tags ){
                    if (!TextUtils.isEmpty(tag)) {
                        tagString += "【";
                        tagString += tag;
                        tagString += "】";
                    }
                }
            }
            String html="";
            if(TextUtils.isEmpty(tagString)) {
                html = product.getGoods_title();
            }else{
                // The tag run is wrapped in a font colour tag, and the whole string, title
                // included, is parsed by Html.fromHtml below.
                html = "<font color='#e61773'>" + tagString + "</font>" + product.getGoods_title();
            }

            // Unusable items lose the checkbox and both quantity buttons. Usable items with a
            // no-active note keep the minus button but not plus, and both of these cases get the
            // grey background.
            if (!product.isUseful()) {
                invalidateView.setVisibility(View.VISIBLE);
                checkBox.setVisibility(View.GONE);
                contentLayout.setBackgroundColor(Color.parseColor("#F7F7F7"));
                minusView.setEnabled(false);
                plusView.setEnabled(false);
                if( !TextUtils.isEmpty( product.getNo_active_info() ) ) {
                    soldView.setVisibility(View.VISIBLE);
                    soldView.setText(product.getNo_active_info());
                }else{
                    soldView.setVisibility(View.GONE);
                }
            } else {
                invalidateView.setVisibility(View.GONE);
                checkBox.setVisibility(View.VISIBLE);
                if( !TextUtils.isEmpty(product.getNo_active_info()) ) {
                    soldView.setVisibility(View.VISIBLE);
                    soldView.setText(product.getNo_active_info());
                    contentLayout.setBackgroundColor(Color.parseColor("#F7F7F7"));
                    minusView.setEnabled(true);
                    plusView.setEnabled(false);
                } else{
                    soldView.setVisibility(View.GONE);
                    contentLayout.setBackgroundColor(Color.TRANSPARENT);
                    minusView.setEnabled(true);
                    plusView.setEnabled(true);
                }

            }

            titleView.setText(Html.fromHtml(html));
            iconView.setImage( product.getThumbImg() );
            // Only is_checked equal to 1 counts as checked.
            checkBox.setChecked( product.getIs_checked() == 1 );
            numberView.setText(String.valueOf( product.getGoods_number() ));
            // The same count shows twice: plainly in the stepper and as "xN" elsewhere, e.g. 3
            // becomes "x3".
            countsView.setText("x"+String.valueOf( product.getGoods_number() ));
            priceView.setText(context.getString(R.string.rmb) + product.getGoods_price());

            // Edit mode swaps the title for the edit layout.
            if (isEditMode()) {
                titleView.setVisibility(View.GONE);
                editLayout.setVisibility(View.VISIBLE);
            } else {
                titleView.setVisibility(View.VISIBLE);
                editLayout.setVisibility(View.GONE);
            }

            // A fresh listener built on each bind captures this row's product, so a recycled view
            // never acts on the product it showed before.
            ItemClickListener listener = new ItemClickListener( product );
            checkBox.setOnClickListener( listener );
            minusView.setOnClickListener(listener);
            plusView.setOnClickListener(listener);
            deleteView.setOnClickListener(listener);

            nynjLayout.setOnClickListener( listener );
            iconView.setOnClickListener( listener );
            itemRightView.setOnClickListener( listener );
            titleView.setOnClickListener( listener );
        }
        private class ItemClickListener implements  View.OnClickListener {
            private CartProduct product;
            public ItemClickListener(CartProduct product) {
                this.product = product;
            }

            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // The loading check comes first, so no action, delete included, runs while a cart
                // operation is pending; each early return calls onClickEventExit to balance the
                // enter call above.
                if (busyState.isLoading()) {
                    Toast.makeText(context, R.string.waitingloading, Toast.LENGTH_SHORT).show();
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }

                // 右侧删除
                if( v.getId() == R.id.item_right ) {
                    // This check comes before the open-item check, so tapping the swiped-out area
                    // opens the delete dialog instead of just closing the row.
                    showDeleteDialog();
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }

                // Any other tap while a row is swiped open only closes that row, and the tap's own
                // action is dropped.
                if(listView.hasOpenedItem()){
                    listView.closeOpenedItem();
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }

                switch (v.getId() ) {
                    case R.id.checkbox:
                        // A CheckBox has already toggled itself when onClick runs, so isChecked
                        // gives the new state.
                        operator.onCheckedChanged2(product, ((CheckBox) v).isChecked());
                        break;
                    case R.id.tv_minus:
                        operator.onRemove(product);
                        break;
                    case R.id.tv_plus:
                        operator.onAddToCart(product);
                        break;
                    case R.id.layout_nynj:
                        openWebPage();
                        break;
                    case R.id.icon:
                    // Tapping either the image or the title opens the goods details.
                    case R.id.tv_title:
                        openDetails();
                        break;
                    case R.id.iv_delete:
                        showDeleteDialog();
                        break;
                }
                NBSEventTraceEngine.onClickEventExit();
            }

            private void showDeleteDialog() {
                // Only the confirm button has a listener: it closes the swiped row and hands the
                // product to operator.onItemClick, while cancel just closes the dialog.
                DialogHelper.showAlertWithTexts(context, null,
                        context.getString(R.string.sure_del_cart),
                        context.getString(R.string.dialog_ok), null,
                        context.getString(R.string.dialog_cancel),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                NBSEventTraceEngine.onClickEventEnter(view, this);
                                listView.closeOpenedItem();
                                operator.onItemClick(product);
                                NBSEventTraceEngine.onClickEventExit();
                            }
                        }, null, null);
            }

            private void openWebPage() {
                CartFullminusBean fullminusBean =  product.getFullMinusSignBean();
                // Reached from the full-minus banner, which bind shows only when the bean is
                // non-null; an empty URL opens nothing.
                if( !TextUtils.isEmpty(fullminusBean.getUrl()) ) {
                    Intent it1 = new Intent(context, WebViewActivity.class);
                    it1.putExtra("title", context.getString( R.string.app_name ));
                    it1.putExtra("url", fullminusBean.getUrl());
                    context.startActivity(it1);
                }
            }

            private void openDetails() {
                Intent intent = new Intent();
                // If a goods detail screen is already in the task, CLEAR_TOP closes the screens
                // above it instead of stacking a new copy on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(context, GoodsDetailsActivity.class);
                intent.putExtra( "goodsId", product.getGoods_id() );
                context.startActivity(intent);
            }
        }
    }
}
