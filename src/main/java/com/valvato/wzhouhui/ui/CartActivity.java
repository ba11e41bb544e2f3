/*
 * Shows the shopping cart and keeps the selection, quantities and total in step, using the local
 * cache for guests and the server for logged-in users. onResume calls loadCart, which either binds
 * CartCache.localProducts at once or posts a list request. Each reply comes back to
 * onRequestSuccess or onRequestFailure under the numeric id that was given to sendRequest. The
 * adapter calls back through the CartListener methods. Each callback edits the shared products and
 * checkedStates lists, posts an update when logged in, and then recomputes the total, which also
 * enables or disables the pay button. Paying reloads the cart, checks promotion quantities and
 * sends a cart edit before the order confirmation screen opens.
 */
package com.valvato.wzhouhui.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.wzhouhui.BaseNetActivity;
import com.valvato.wzhouhui.MainApplication;
import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.modelCart.adapter.CartAdapter;
import com.valvato.wzhouhui.bean.CartBean;
import com.valvato.wzhouhui.modelCart.bean.CartProduct;
import com.valvato.wzhouhui.cache.CartCache;
import com.valvato.wzhouhui.fragment.ProductSelector;
import com.valvato.wzhouhui.manager.ActivityRegistry;
import com.valvato.wzhouhui.suppot.SessionManager;
import com.valvato.wzhouhui.util.ApiUtils;
import com.valvato.wzhouhui.util.NetworkUtil;
import com.valvato.wzhouhui.util.UserSession;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.valvato.wzhouhui.modelCart.helper.CartActionHandler;

/**
 * Request ids given to sendRequest decide how each reply is handled: 2 loads the list, 6 loads the
 * list before checkout, 3 updates a quantity, 4 deletes a row, 5 is the edit sent just before
 * checkout, and 188 is the edit sent after a selection change.
 */
public class CartActivity extends BaseNetActivity implements View.OnClickListener, CartAdapter.CartListener {
    private View backLayout;
    private ListView orderList;
    private TextView totalPrice;
    private CheckBox allCheck;
    private Button payButton;
    private TextView tipText;
    private View tipLayout;

    /**
     * For guests this is the same list object as CartCache.localProducts, so removing a row or
     * changing a quantity here also changes the cached cart.
     */
    ArrayList<CartProduct> products;

    private LinearLayout orderLayout;
    /**
     * Read from SessionManager on each loadCart; it decides whether each later edit is also posted
     * to the server.
     */
    private boolean loggedIn;

    /**
     * Last parsed list reply. It stays null for guests, so reading the server time from it fails
     * and the code falls back to the device clock.
     */
    private CartBean cartBean;
    CartAdapter adapter;
    ProductSelector.Listener selectorListener;
    private boolean allChecked = false;
    /**
     * Parallel to products: index i holds the checked flag of products.get(i), so any removal or
     * rebuild must change both lists together.
     */
    private ArrayList<Boolean> checkedStates;

    /**
     * Row index of the last quantity change, so that the id 3 reply can set or clear that row's
     * failure flag in the adapter.
     */
    private int pendingPosition;
    
    /**
     * Ensures the timer task is scheduled only once; scheduling the same java.util.TimerTask a
     * second time throws IllegalStateException.
     */
    private boolean firstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);
        ((TextView) findViewById(R.id.left_title)).setText("购物车");
        tipText = (TextView) findViewById(R.id.textviewfortishitwo);
        tipLayout = findViewById(R.id.layoutfortishi);
        backLayout = findViewById(R.id.left_layout);
        backLayout.setOnClickListener(this);

        orderList = (ListView) findViewById(R.id.order_list);

        totalPrice = (TextView) findViewById(R.id.total_price);

        allCheck = (CheckBox) findViewById(R.id.goods_all_check);
        allCheck.setChecked(false);
        allCheck.setOnClickListener(this);

        orderLayout = (LinearLayout) findViewById(R.id.order_ll);

        payButton = (Button) findViewById(R.id.pay);
        payButton.setOnClickListener(this);

        findViewById(R.id.load_refresh).setOnClickListener(this);
        ActivityRegistry.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Stops the repeating task so it no longer runs after the screen is destroyed.
        if(timer != null) {
            timer.cancel();
        }
        super.onDestroy();
        ActivityRegistry.getInstance().removeActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this.getApplicationContext());
        // userId is refreshed on every resume, so a login made on another screen is already in
        // place before loadCart builds requests.
        if (SessionManager.getInstance().isLoggedIn()) {
            userId = UserSession.getUid(MainApplication.getContext());
        }
        loadCart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this.getApplicationContext());
    }

    /**
     * Returns the empty layout so the caller can wire up its button.
     */
    final View showEmptyView() {
        hideLoading();
        orderLayout.setVisibility(View.GONE);
        View layout = findViewById(R.id.cart_no_goods_layout);
        layout.setVisibility(View.VISIBLE);
        return layout;
    }

    final void showOrderList() {
        findViewById(R.id.cart_no_goods_layout).setVisibility(View.GONE);
        orderLayout.setVisibility(View.VISIBLE);
    }

    private void showLoading() {
        showOrderList();
        findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.no_network_layout).setVisibility(View.GONE);
        // The loading label shows only when there are no rows yet; with rows present, only the
        // loading layout overlays the list.
        if (adapter != null && adapter.getCount() > 0) {
            findViewById(R.id.load_label).setVisibility(View.GONE);
        } else {
            findViewById(R.id.load_label).setVisibility(View.VISIBLE);
        }
    }

    final void hideLoading() {
        findViewById(R.id.loading_layout).setVisibility(View.GONE);
        findViewById(R.id.no_network_layout).setVisibility(View.GONE);
    }

    private void showNoNetwork() {
        showOrderList();
        findViewById(R.id.loading_layout).setVisibility(View.GONE);
        findViewById(R.id.no_network_layout).setVisibility(View.VISIBLE);
    }

    private void loadCart() {
        // Without a network the retry layout is shown; a click on load_refresh calls loadCart
        // again.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            showNoNetwork();
            return;
        }
        hideLoading();
        loggedIn = SessionManager.getInstance().isLoggedIn();
        if (!loggedIn) {// 未登陆
          // Guest path: the cart lives only in the local cache and nothing is sent to the server.
          products = CartCache.localProducts;
            if (products.size() == 0) {// 为空
                View emptyview = showEmptyView();
                Button emptyBtn = (Button) emptyview.findViewById(R.id.cart_empty_hint_btn);
                emptyBtn.setOnClickListener(new EmptyCartClickListener(this));
            } else {
                showOrderList();
                // Guest rows always start checked, one true per product, which keeps checkedStates
                // the same size as products.
                checkedStates = new ArrayList<Boolean>();
                for (int i = 0; i < products.size(); i++) {
                    checkedStates.add(i, true);
                }
                adapter = new CartAdapter(this, this, products, checkedStates);
                // No server reply exists for guests, so the adapter is given the device clock as
                // its server time.
                adapter.setServerTime(System.currentTimeMillis());
                bindAdapter(adapter);
                updateTotal();
            }
            if (firstLoad) {
                // First run after 200 ms, then once every 1000 ms until onDestroy cancels the
                // timer.
                timer.schedule(timerTask, 200, 1000);
                firstLoad = false;
            }
        } else {
            requestCart(false);
        }
    }

    /**
     * forCheckout picks id 6 instead of 2, so the reply goes on to checkDuplicatePromo after the
     * list has been rebuilt.
     */
    private void requestCart(boolean forCheckout) {
        showLoading();
        HashMap<String, String> postParams = new HashMap<String, String>();
        postParams.put("cmd", "cart.cart");// 购物车列表信息
        HashMap<String, Object> tmpMap = new HashMap<String, Object>();
        tmpMap.put("ver", MainApplication.getVersionName());
        tmpMap.put("uid", userId);
        tmpMap.put("page", "1");
        tmpMap.put("page_size", "5");
        tmpMap.put("app_type", "1");
        postParams.put("data", ApiUtils.encodeParams(tmpMap));

        sendRequest((forCheckout == false ? 2 : 6), "http://www.shop.example/api/index.php", postParams);
    }

    @Override
    public final void onDelete(Object positionTag) {
        // The adapter passes the row index as a boxed Integer; any other tag type would fail this
        // cast.
        int position = (Integer) positionTag;
        // The delete is only sent here; the row is removed locally at once whatever the reply, and
        // reply 4 only hides the loading view.
        if (loggedIn) {
            showLoading();
            HashMap<String, String> postParams = new HashMap<String, String>();
            postParams.put("cmd", "cart.delete");// 删除购物车单个信息
            HashMap<String, Object> tmpMap = new HashMap<String, Object>();
            tmpMap.put("ver", MainApplication.getVersionName());
            tmpMap.put("uid", userId);
            tmpMap.put("app_type", "1");
            tmpMap.put("goods_id", products.get(position).getGoodsId());
            postParams.put("data", ApiUtils.encodeParams(tmpMap));
            sendRequest(4, "http://www.shop.example/api/index.php", postParams);
        }
        // Both lists are removed at the same index so they stay parallel.
        products.remove(position);
        checkedStates.remove(position);
        updateTotal();
        adapter.notifyDataSetChanged();
    }

    /**
     * Sums price times quantity over the checked rows only, then sets the tip text and the pay
     * button state from the result.
     */
    private void updateTotal() {
        double sum = 0;
        int productCount = 0;
        for (int i = 0; i < products.size(); i++) {
            if (checkedStates.get(i)) {
                CartProduct cartProduct = products.get(i);
                String start = cartProduct.getPromote_start_date();
                String end = cartProduct.getPromote_end_date();
                String promotePrice = cartProduct.getPromote_price();
                long time;
                try {
                    time = System.currentTimeMillis();
                    // The server time is in seconds and is turned into milliseconds, for example
                    // "60" becomes 60000. Any failure, including a null cartBean for guests, falls
                    // back to the device time.
                    time = Long.valueOf(cartBean.getTime()) * 1000;
                } catch (Exception e) {
                    e.printStackTrace();
                    time = System.currentTimeMillis();
                }
                // The promotional price is used only when UserSession.isPromotionActive accepts
                // the dates, the price and the time; otherwise the normal goods price is used.
                String price = UserSession.isPromotionActive(start, end, promotePrice, time) ? products.get(i).getPromote_price()
                        : products.get(i).getGoods_price();
                // For example, price "19.90" and qty "3" add 59.7 to sum and 3 to productCount. A
                // non-numeric string throws NumberFormatException here, and nothing catches it.
                double tempPrice = Double.parseDouble(price) * Integer.parseInt(products.get(i).getQty());
                int count = Integer.parseInt(products.get(i).getQty());
                sum += tempPrice;
                productCount += count;
            }
        }

        // Tiers: from 0 to 500 there is no tip; above 500 up to 1000 a tip shows but paying is
        // still allowed; above 1000 the branch below decides.
        if (sum <= 500 && sum >= 0) {
            payButton.setClickable(true);
            payButton.setEnabled(true);
            payButton.getBackground().setAlpha(255); // 0--255
                                                     // 透明到不透明
            tipLayout.setVisibility(View.GONE);// 提示去掉
        } else if (sum > 500 && sum <= 1000) {
            tipLayout.setVisibility(View.VISIBLE);// 提示
            tipText.setText("订单超过500元, 海关将征收关税, 建议分次购买.");
            payButton.setClickable(true);
            payButton.setEnabled(true);
            payButton.getBackground().setAlpha(255); // 0--255 透明到不透明
        } else if (sum > 1000) { // 超过1000元 处理
            // Above 1000, paying stays allowed only when getGoodsType is 1 and the checked
            // quantity is below 2. For example, one item at 1200 passes, while two units at 600
            // each disable the button and dim it to alpha 70.
            if ((adapter.getGoodsType() == 1) && (productCount < 2)) {
                payButton.setClickable(true);
                payButton.setEnabled(true);
                payButton.getBackground().setAlpha(255); // 0--255 透明到不透明
                tipLayout.setVisibility(View.VISIBLE);// 提示
                tipText.setText("海关规定：订单只含单件不可分割商品，则可以超过1000元限值");
            } else {
                tipLayout.setVisibility(View.VISIBLE);// 提示
                tipText.setText("抱歉，您已超过海关限额1000元,请分次购买");
                payButton.setClickable(false);
                payButton.setEnabled(false);
                payButton.getBackground().setAlpha(70); // 0--255 透明到不透明
            }
        }
        // Locale.US ensures a dot as decimal separator, so the pay click can parse the text back;
        // 59.7 is shown as "59.70".
        totalPrice.setText(String.format(Locale.US, "%1$2.2f", sum));
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onIncrease(Object positionTag) {
        int position = (Integer) positionTag;
        // The quantity is raised locally before any request, and no upper limit is applied here.
        pendingPosition = position;
        int qty = Integer.parseInt(products.get(position).getQty());
        products.get(position).setQty((qty + 1) + "");

        if (loggedIn) {
            HashMap<String, String> postParams = new HashMap<String, String>();
            postParams.put("cmd", "cart.update");// 购物车信息修改
            HashMap<String, Object> tmpMap = new HashMap<String, Object>();
            tmpMap.put("ver", MainApplication.getVersionName());
            tmpMap.put("uid", userId);
            tmpMap.put("app_type", "1");
            tmpMap.put("goods_id", products.get(position).getGoodsId());
            tmpMap.put("qty", products.get(position).getQty());
            postParams.put("data", ApiUtils.encodeParams(tmpMap));
            sendRequest(3, "http://www.shop.example/api/index.php", postParams);
        }
        updateTotal();
    }

    @Override
    public final void onDecrease(Object positionTag) {
        int position = (Integer) positionTag;
        pendingPosition = position;
        int qty = Integer.parseInt(products.get(position).getQty());
        // Quantity never goes below 1. At 1 nothing changes and no request is sent, but the total
        // is still recomputed.
        if (qty - 1 > 0) {
            products.get(position).setQty((qty - 1) + "");
            if (loggedIn) {
                HashMap<String, String> postParams = new HashMap<String, String>();
                postParams.put("cmd", "cart.update");// 购物车信息修改
                HashMap<String, Object> tmpMap = new HashMap<String, Object>();
                tmpMap.put("ver", MainApplication.getVersionName());
                tmpMap.put("uid", userId);
                tmpMap.put("goods_id", products.get(position).getGoodsId());
                tmpMap.put("qty", products.get(position).getQty());
                tmpMap.put("app_type", "1");
                postParams.put("data", ApiUtils.encodeParams(tmpMap));
                sendRequest(3, "http://www.shop.example/api/index.php", postParams);
            }
        }
        updateTotal();
    }

    @Override
    public final void onResetQuantity(Object positionTag) {
        int position = (Integer) positionTag;
        pendingPosition = position;
        // Forces the row back to 1 and, when logged in, shows the loading view while the update is
        // sent.
        products.get(position).setQty("1");
        if (loggedIn) {
            showLoading();
            HashMap<String, String> postParams = new HashMap<String, String>();
            postParams.put("cmd", "cart.update");// 购物车信息修改
            HashMap<String, Object> tmpMap = new HashMap<String, Object>();
            tmpMap.put("ver", MainApplication.getVersionName());
            tmpMap.put("uid", userId);
            tmpMap.put("goods_id", products.get(position).getGoodsId());
            tmpMap.put("qty", products.get(position).getQty());
            tmpMap.put("app_type", "1");
            postParams.put("data", ApiUtils.encodeParams(tmpMap));
            sendRequest(3, "http://www.shop.example/api/index.php", postParams);
        }
        updateTotal();
    }

    @Override
    public final void onCheckChanged(Object positionTag) {
        int position = (Integer) positionTag;
        // Flips this row's flag.
        if (checkedStates.get(position)) {
            checkedStates.set(position, false);
        } else {
            checkedStates.set(position, true);
        }

        // The all-check box is ticked only if every row is checked; an empty list leaves it
        // ticked.
        allCheck.setChecked(true);
        if (products != null) {
            for (int i = 0; i < products.size(); i++) {
                if (!checkedStates.get(i)) {
                    allCheck.setChecked(false);
                    break;
                }
            }
        }
        if (loggedIn) {
            // When logged in, the full set of checked goods ids is sent under id 188.
            requestEdit(2);
        }
        updateTotal();
    }

    /**
     * getCheckStatus 0 clears every row and 2 checks every row. Any other value keeps the per-row
     * states and only unticks the box. updateTotal runs after each row is set.
     */
    private void bindAdapter(CartAdapter cartAdapter) {
        orderList.setAdapter(cartAdapter);
        int checkStauts = cartAdapter.getCheckStatus();
        if (checkStauts == 0) {
            allChecked = false;
            allCheck.setChecked(allChecked);
            for (int i = 0; i < products.size(); i++) {
                checkedStates.set(i, allChecked);
                updateTotal();
            }
        } else if (checkStauts == 2) {
            allChecked = true;
            allCheck.setChecked(allChecked);
            for (int i = 0; i < products.size(); i++) {
                checkedStates.set(i, allChecked);
                updateTotal();
            }
        } else {
            allChecked = false;
            allCheck.setChecked(allChecked);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
        case R.id.left_layout:
            finish();
            break;
        case R.id.load_refresh:
            loadCart();
            break;
        case R.id.goods_all_check:
            // The new state is toggled from the allChecked field, not read from the CheckBox, so
            // the field must stay in step with the box everywhere it is set.
            if (!allChecked) {
                allChecked = true;

            } else {
                allChecked = false;
            }

            allCheck.setChecked(allChecked);
            if (products != null) {
                for (int i = 0; i < products.size(); i++) {
                    checkedStates.set(i, allChecked);
                    updateTotal();
                }
            }
            // The null check covers a guest or server path where checkedStates was never built,
            // for example an empty guest cart.
            if (loggedIn && checkedStates != null) {
                requestEdit(2);
            }
            break;
        case R.id.pay:
            // Reads back the text written by updateTotal; "0.00" means nothing is selected and
            // only the toast is shown.
            double price = Double.parseDouble(totalPrice.getText().toString());
            if (price > 0) {
                // Logged-in users reload the cart under id 6 to start checkout; guests are sent to
                // LoginActivity instead.
                if (loggedIn) {
                    requestCart(true);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(this, LoginActivity.class);
                    startActivity(intent);
                }
            } else {
                Toast.makeText(this, "请点选商品", Toast.LENGTH_SHORT).show();
            }
            break;
        }
    }

    /**
     * Runs only after an id 6 reply has rebuilt the adapter. It returns early if the screen is
     * closing, so no dialog is shown for a finishing activity.
     */
    private void checkDuplicatePromo() {
        if (adapter == null || isFinishing()) {
            return;
        }
        // When the promotion quantities pass, the edit is sent under id 5, whose success opens
        // ConfirmOrderActivity. Otherwise a dialog stops the checkout.
        if (adapter.isPromotionQuantityValid()) {
            requestEdit(1);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("促销产品不能重复购买多个，请重新下单。");
            builder.setNegativeButton("确认", null);
            builder.create().show();
        }

    }

    /**
     * type 1 sends id 5 and type 2 sends id 188; any other type builds the parameters but sends
     * nothing.
     */
    private void requestEdit(int type) {
        showLoading();

        HashMap<String, String> postParams = new HashMap<String, String>();
        postParams.put("cmd", "cart.edit");
        HashMap<String, Object> dataParams = new HashMap<String, Object>();
        dataParams.put("ver", MainApplication.getVersionName());
        dataParams.put("uid", userId);
        dataParams.put("app_type", "1");
        // Joins the goods ids of the checked rows with commas. For example, checked ids "11" and
        // "12" give "11,12,", which is trimmed below to "11,12".
        String values = "";
        for (int i = 0; i < checkedStates.size(); i++) {
            if (checkedStates.get(i)) {
                String goodId = products.get(i).getGoodsId();
                values += goodId + ",";
            }
        }
        // An empty string means no row is checked, and it is sent as is.
        if (!values.equals("")) {
            values = values.substring(0, values.length() - 1);
        }
        dataParams.put("product", values);
        postParams.put("data", ApiUtils.encodeParams(dataParams));

        if (type == 1) {
            sendRequest(5, "http://www.shop.example/api/index.php", postParams);// 判断是否多个促销产品
        } else if (type == 2) {
            sendRequest(188, "http://www.shop.example/api/index.php", postParams);// 全选或者单选
        }
    }

    @Override
    protected final void onRequestFinished() {

    }

    @Override
    protected final void onRequestSuccess(int what, String responseObject) {
        // A null body becomes "", which JSONObject rejects, so code stays null and the failure
        // branch handles it.
        if (responseObject == null) {
            responseObject = "";
        }

        String code = null;
        try {
            code = new JSONObject(responseObject).optString("code");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only a code of "0" counts as success; a missing or unparsable code goes to the failure
        // branch.
        if ("0".equals(code)) {// 成功
            switch (what) {
            case 2:
            case 6:
                Gson gson = new Gson();
                cartBean = gson.fromJson(responseObject, CartBean.class);
                if (cartBean == null) {
                    showNoNetwork();
                } else {
                    // The server list replaces products; CartCache is not touched on this path.
                    products = cartBean.getData().getCart_list();
                    hideLoading();
                    if (products != null && products.size() != 0) {
                        showOrderList();
                    } else {
                        showEmptyView();
                    }
                    if (products != null) {
                        checkedStates = new ArrayList<Boolean>();
                        for (int i = 0; i < products.size(); i++) {
                            // checkedStates is rebuilt from the server: "1" means checked and any
                            // other value means unchecked.
                            if (products.get(i).getIs_checked().equals("1")) {
                                checkedStates.add(i, true);
                            } else {
                                checkedStates.add(i, false);
                            }
                        }
                        adapter = new CartAdapter(this, this, products, checkedStates);
                        long time;
                        try {
                            time = System.currentTimeMillis();
                            // Same seconds-to-milliseconds conversion as in updateTotal, with the
                            // device time as fallback.
                            time = (Long.valueOf(Long.valueOf(cartBean.getTime())) * 1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                            time = System.currentTimeMillis();
                        }
                        adapter.setServerTime(time);
                        bindAdapter(adapter);
                        updateTotal();
                        // Only the checkout reload goes on to the promotion check.
                        if (what == 6) {
                            checkDuplicatePromo();// 判断是否多个促销产品
                        }
                    } else {
                        showNoNetwork();
                    }
                    // The first successful server load starts the timer, just as the first guest
                    // load does.
                    if (firstLoad) {
                        timer.schedule(timerTask, 200, 1000);
                        firstLoad = false;
                    }
                }
                break;
            case 4:
                hideLoading();
                break;
            case 3:// 购物车信息修改
                hideLoading();
                // A successful update clears the failure flag on the row that was last changed.
                adapter.setUpdateFailed(pendingPosition, false);
                break;
            case 188:// 全选或者单选
                hideLoading();

                break;
            case 5:
                // Opens ConfirmOrderActivity only when the reply's code reads "0"; otherwise it
                // shows a toast.
                boolean entersuccess = false;

                try {
                    if (responseObject != null && !responseObject.equals("null") && !responseObject.equals("")) {
                        JSONObject jsonObject = new JSONObject(responseObject);
                        String codeval = jsonObject.optString("code");

                        if (codeval.equals("0")) {
                            entersuccess = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (entersuccess) {
                    Intent intent = new Intent();
                    intent.setClass(this, ConfirmOrderActivity.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "读取数据失败！", Toast.LENGTH_SHORT).show();
                }
                hideLoading();
                break;
            }

        } else {
            switch (what) {
            // A failed update shows the server's msg if there is one and marks the row as failed.
            // An empty body instead shows the no-network layout.
            case 3:
                hideLoading();
                if (responseObject != null && !responseObject.equals("null") && !responseObject.equals("")) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseObject);
                        String showerrormoess = jsonObject.optString("msg");
                        if (!TextUtils.isEmpty(showerrormoess)) {
                            Toast.makeText(this, showerrormoess, Toast.LENGTH_SHORT).show();
                        }
                        adapter.setUpdateFailed(pendingPosition, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(this, "读取数据失败！", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                showNoNetwork();
                Toast.makeText(this, "读取数据失败！", Toast.LENGTH_SHORT).show();
                break;
            // Any other failed id shows the retry layout; the toast includes the code when one was
            // parsed and a generic message when it is null.
            default:
                showNoNetwork();
                if (code == null) {
                    Toast.makeText(this, "请求失败，请稍后再试", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "返回失败 code=" + code, Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }

    }

    @Override
    protected final void onRequestFailure(int what, String error) {
        // A transport failure on a list load shows the retry layout; on the other ids it only
        // hides the loading view, and id 5 also shows a toast.
        switch (what) {
        case 2:
        case 6:
            showNoNetwork();
            break;
        case 4:
            hideLoading();
            break;
        case 3:
            hideLoading();
            break;
        case 5:// 是否多个促销产品
            hideLoading();
            Toast.makeText(this, "读取数据失败！", Toast.LENGTH_SHORT).show();
            break;
        case 188:// 全选或者单选
            hideLoading();
            break;
        default:
            break;
        }
    }
    
    /**
     * These are built when the activity object is created, so the timer and task already exist
     * before loadCart can schedule them.
     */
    Handler handler = new CartHandler(this);
    Timer timer = new Timer();
    TimerTask timerTask = new CartTimerTask(this);

    /**
     * Static nested listener that keeps an explicit reference to the activity instead of an
     * implicit outer one.
     */
    static class CloseClickListener implements View.OnClickListener {
        final CartActivity activity;

        CloseClickListener(CartActivity cartActivity) {
            this.activity = cartActivity;
        }

        /**
         * Closes the cart screen. The trace engine's enter and exit calls must stay paired around the
         * handler body.
         */
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            this.activity.finish();
            NBSEventTraceEngine.onClickEventExit();
        }
    }

    /**
     * Static nested listener that passes a fixed TextView to CartActionHandler on each click.
     */
    static class AddClickListener implements View.OnClickListener {
        final CartActivity activity;
        final TextView addView;
        final CartActionHandler actionHandler;

        /**
         * The handler comes before the TextView here, the reverse of the field order.
         */
        AddClickListener(CartActivity cartActivity, CartActionHandler cartActionHandler, TextView textView) {
            this.activity = cartActivity;
            this.actionHandler = cartActionHandler;
            this.addView = textView;
        }

        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            // The TextView passed is the one captured at construction, not the clicked view v.
            this.actionHandler.performAction(this.addView);
            NBSEventTraceEngine.onClickEventExit();
        }
    }
}
