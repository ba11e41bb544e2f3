/*
 * Shows one order in an order list and runs the actions its buttons offer. bind fills the order
 * number, status, a nested goods list and an HTML total line. It then picks buttons by
 * order_status and wires each one to a flow: pay, cancel or refund, view logistics, confirm
 * receipt, write a review, or buy again. Each network flow shows a progress indicator and sends a
 * request through RequestHelper with this holder as listener; onSuccess then routes the reply by
 * request code to a handler, which may reload the host screen or open another activity. The holder
 * keeps the bound order and the chosen refund reason between a tap and its reply, so bind must run
 * before any button is used.
 */
package com.valvato.wzhouhui.modelPersonal.viewholder;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.valvato.wzhouhui.R;
import com.valvato.wzhouhui.logic.config.ApiConfig;
import com.valvato.wzhouhui.logic.config.ApiPaths;
import com.valvato.wzhouhui.logic.storage.AppPreferences;
import com.valvato.wzhouhui.logic.util.ActivityStack;
import com.valvato.wzhouhui.logic.util.AnalyticsHelper;
import com.valvato.wzhouhui.logic.util.DisplayUtils;
import com.valvato.wzhouhui.logic.util.RequestHelper;
import com.valvato.wzhouhui.logic.widget.DialogHelper;
import com.valvato.wzhouhui.logic.widget.NoSrollListView;
import com.valvato.wzhouhui.logic.widget.ProgressHelper;
import com.valvato.wzhouhui.modelCart.adapter.OrderStockAdapter;
import com.valvato.wzhouhui.model.cart.activity.CartActivity;
import com.valvato.wzhouhui.model.cart.activity.PayWayChooserActivity;
import com.valvato.wzhouhui.modelPersonal.adapter.AfterReasonWheelAdapter;
import com.valvato.wzhouhui.model.mine.activity.LogisticsActivity;
import com.valvato.wzhouhui.model.mine.activity.OrderSearchActivity;
import com.valvato.wzhouhui.model.mine.activity.OrdersActivity;
import com.valvato.wzhouhui.model.mine.activity.WriteGoodsReviewActivity;
import com.valvato.wzhouhui.modelPersonal.bean.AfterResaonItem;
import com.valvato.wzhouhui.modelPersonal.bean.CancelInfo;
import com.valvato.wzhouhui.modelPersonal.bean.OrderBeanStock;
import com.valvato.wzhouhui.modelPersonal.bean.RefundReasonBean;
import com.solnedex.wheelView.wheelcity.OnWheelChangedListener;
import com.solnedex.wheelView.wheelcity.WheelView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class OrderViewHolder extends RecyclerView.ViewHolder implements RequestHelper.ResponseListener {
    private View itemView;
    private Activity activity;

    private TextView tipsView;
    private TextView orderNoView;
    private TextView statusView;
    private NoSrollListView goodsList;
    private TextView countView;
    private View buttonLayout;
    private Button payButton;
    private Button cancelButton;

    /**
     * Set by bind and read later by payOrder, confirmReceipt, the refund dialog and the response
     * handlers, which all act on whichever order was bound last.
     */
    private OrderBeanStock order;
    /**
     * Current choice in the refund-reason wheel; showRefundDialog seeds it with the first item,
     * and the wheel listener replaces it on every scroll.
     */
    private AfterResaonItem selectedReason;

    /**
     * Request codes come back into onSuccess to pick a handler, so they must stay distinct.
     * REQUEST_PAY being 2 also matters, because onPayInfoLoaded receives it as its status and only
     * case 2 opens payment.
     */
    private final int REQUEST_PAY = 2;//请求支付信息
    private final int REQUEST_REFUND = 3;//退款
    private final int REQUEST_CONFIRM_RECEIPT = 4;//确认收货
    private final int REQUEST_REFUND_REASONS = 5;//退款原因
    private final int REQUEST_REBUY = 6;//重新购买

    public OrderViewHolder(Activity activity, View itemView) {
        super(itemView);
        this.activity = activity;
        this.itemView = itemView;
        bindViews();
    }

    //初始化子组件
    private void bindViews() {
        tipsView = (TextView) itemView.findViewById(R.id.tv_ordertips);
        orderNoView = (TextView) itemView.findViewById(R.id.orderNo);
        statusView = (TextView) itemView.findViewById(R.id.orderStatu);
        goodsList = (NoSrollListView) itemView.findViewById(R.id.orderList);
        countView = ((TextView) itemView.findViewById(R.id.orderCount));
        buttonLayout = itemView.findViewById(R.id.orderButtons);
        payButton = ((Button) itemView.findViewById(R.id.btnPay));
        cancelButton = ((Button) itemView.findViewById(R.id.btnCancel));
    }

    //绑定数据
    public void bind(final OrderBeanStock order) {
        // Stored for the later callbacks; the anonymous listeners below read the final parameter,
        // which holds the same order.
        this.order = order;

        orderNoView.setText(order.getOrder_sn());//订单号
        statusView.setText(order.getStatus_name());//订单状态

        //商品个数
        String countString = "共" + order.getProduct_num() + "件商品，合计"
                + "<font color='#e61773'>" + activity.getString(R.string.rmb) + order.getOrder_amount() + "</font>"
                + "（含运费" + activity.getString(R.string.rmb) + order.getShipping_fee() + "）";
        // Html.fromHtml turns the font tag into a colored span around the amount. For example,
        // with product_num 3, order_amount 99 and shipping_fee 10, the line names 3 items, shows
        // 99 after the rmb string in the highlight color, and puts 10 inside the freight
        // parenthesis.
        countView.setText(Html.fromHtml(countString));

        //商品列表
        OrderStockAdapter adapter = new OrderStockAdapter(activity, order);
        // A new OrderStockAdapter is built on every bind, so the nested list shows the goods of
        // the order just bound.
        goodsList.setAdapter(adapter);

        //复制订单号
        orderNoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSEventTraceEngine.onClickEventEnter(v, this);
                // Copies the text currently shown, which bind has set to order_sn.
                DisplayUtils.copyToClipboard(activity, orderNoView.getText().toString());
                Toast.makeText(activity, R.string.copied, Toast.LENGTH_SHORT).show();
                NBSEventTraceEngine.onClickEventExit();
            }
        });

        //订单按钮显示
        buttonLayout.setVisibility(View.GONE);
        // Both the button row and the tip are hidden first. A status with no case below therefore
        // shows neither, and a recycled row drops the previous order's buttons.
        tipsView.setVisibility(View.GONE);
        // Each case sets its listeners again, because the holder is reused for other orders and an
        // old listener would act on the order it captured.
        switch (order.getOrder_status()) {
            case 0://未付款-待付款
                buttonLayout.setVisibility(View.VISIBLE);
                payButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);

                payButton.setText(R.string.paynow);
                cancelButton.setText(R.string.calcelorder);

                // For an unpaid order, cancel passes status 0 into requestRefundReasons, which
                // leads straight to the reason wheel and then to the plain cancel request.
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        AnalyticsHelper.onEvent(activity, "我的订单列表页", "取消订单");
                        requestRefundReasons(order.getOrder_status());
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });

                payButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        AnalyticsHelper.onEvent(activity, "我的订单列表页", "立即付款");
                        payOrder();
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
                break;
            case 1:
            case 2://已付款
                // cancelInfo is used without a null check, so orders with status 1 or 2 must carry
                // one. Cancelling here passes status 1 or 2, which goes through the refund tip
                // alert to the after-sales refund request instead of the plain cancel.
                CancelInfo cancelInfo = order.getCancelInfo();
                final String tipsstring = cancelInfo.getText();
                final String detail = cancelInfo.getRemark();
                //如果处于可取消状态，则显示取消按钮
                if (TextUtils.isEmpty(tipsstring)) {
                    buttonLayout.setVisibility(View.VISIBLE);
                    payButton.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.VISIBLE);

                    cancelButton.setText(R.string.calcelorder);

                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSEventTraceEngine.onClickEventEnter(v, this);
                            AnalyticsHelper.onEvent(activity, "我的订单列表页", "取消订单");
                            requestRefundReasons(order.getOrder_status());
                            NBSEventTraceEngine.onClickEventExit();
                        }
                    });
                } else {//不可点击取消按钮时，显示提示信息
                    buttonLayout.setVisibility(View.VISIBLE);
                    tipsView.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.GONE);
                    payButton.setVisibility(View.GONE);

                    tipsView.setText(tipsstring);
                    // The tip becomes clickable only when there is a remark to show in the alert.
                    if (!TextUtils.isEmpty(detail)) {
                        tipsView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NBSEventTraceEngine.onClickEventEnter(v, this);
                                DialogHelper.showAlertWithTexts(activity, activity.getString(R.string.wxtip), detail,
                                        activity.getString(R.string.dialog_ok), null, null, null, null, null);
                                NBSEventTraceEngine.onClickEventExit();
                            }
                        });
                    }
                }
                break;
            case 3://已发货
                // For this status the two buttons are repurposed: the cancel button opens
                // logistics and the pay button starts the confirm-receipt dialog.
                buttonLayout.setVisibility(View.VISIBLE);
                payButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
                cancelButton.setText(R.string.seelogistics);
                payButton.setText(R.string.suretoget);

                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        openLogistics(order);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });

                payButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        confirmReceipt();
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
                break;
            case 4://已收货待评价
                // The left button again opens logistics, while the right one opens the review
                // screen with the whole order as the "data" extra.
                buttonLayout.setVisibility(View.VISIBLE);
                payButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
                cancelButton.setText(R.string.seelogistics);
                payButton.setText(R.string.gotocomment);

                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        openLogistics(order);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });

                payButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        Intent intent = new Intent(activity, WriteGoodsReviewActivity.class);
                        intent.putExtra("data", order);
                        activity.startActivity(intent);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
                break;
            case 5:
            case 9:
            case 10:
            case 11://可再次购买
                // These four statuses share a single buy-again button. Its request carries only
                // orderId, and the reply is handled in onRebuyResponse.
                buttonLayout.setVisibility(View.VISIBLE);
                payButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.VISIBLE);
                cancelButton.setText(R.string.buyagain);

                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        ProgressHelper.showMessageResId(activity, R.string.loading, true);
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("orderId", order.getOrder_id());
                        RequestHelper.requestWithParams(REQUEST_REBUY, ApiPaths.orderReBuy, params, OrderViewHolder.this);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Hands orderId and the shipping number to LogisticsActivity; no request is made here.
     */
    private void openLogistics(OrderBeanStock order) {
        Intent intent = new Intent(activity, LogisticsActivity.class);
        intent.putExtra("orderId", order.getOrder_id());
        intent.putExtra("shippingNo", order.getShipping_no());
        activity.startActivity(intent);
    }

    private void confirmReceipt() {
        // The confirm request, with type "1", goes out only when the listener passed to this
        // dialog fires; its reply reaches onConfirmReceiptResponse.
        DialogHelper.showAlertWithTexts(activity, null, activity.getString(R.string.suretogettip),
                activity.getString(R.string.dialog_ok), null, activity.getString(R.string.dialog_cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        ProgressHelper.showMessageResId(activity, R.string.loading, true);
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("orderId", order.getOrder_id());
                        params.put("type", "1");
                        RequestHelper.requestWithParams(REQUEST_CONFIRM_RECEIPT, ApiPaths.userOrderConfirm, params,
                                OrderViewHolder.this);
                        NBSEventTraceEngine.onClickEventExit();
                    }
                }, null, null);
    }

    //取消订单-退款原因
    private void requestRefundReasons(int status) {
        // The reasons JSON is cached in AppPreferences after a successful parse, so later cancels
        // skip the network. When it must be fetched, status goes along as the request object, and
        // onSuccess reads it back from obj.
        String string = AppPreferences.getRefundReasons();
        if (TextUtils.isEmpty(string)) {
            ProgressHelper.showMessageResId(activity, R.string.loading, true);
            HashMap<String, Object> parms = new HashMap<>();
            RequestHelper.requestWithData(REQUEST_REFUND_REASONS, status, ApiConfig.baseUrl,
                    ApiPaths.afterSalesMsgBox, parms, this);
        } else {
            onRefundReasonsLoaded(string, status);
        }
    }

    /**
     * Requests the order detail instead of paying directly; onPayInfoLoaded checks the reply's
     * orderType before opening the payment chooser.
     */
    private void payOrder() {
        ProgressHelper.showMessageResId(activity, R.string.loading, true);
        HashMap<String, Object> params = new HashMap<>();
        params.put("orderId", order.getOrder_id());
        RequestHelper.requestWithParams(REQUEST_PAY, ApiPaths.userOrderDetail, params, this);
    }

    //处理pay信息
    private void onPayInfoLoaded(int status, String jsString) {
        // orderType starts at 0 and keeps that value if parsing throws. An orderinfo object
        // without orderType gives -1 and takes the reload path.
        int orderType = 0;
        try {
            JSONObject jo = NBSJSONObjectInstrumentation.init(jsString);
            orderType = jo.optJSONObject("data").optJSONObject("orderinfo").optInt("orderType", -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (orderType == 0) {
            // status is the request code passed in by onSuccess, REQUEST_PAY with value 2, so this
            // case is the one reached.
            switch (status) {
                case 2:
                    toPaySelectActivity();
                    break;
                default:
                    break;
            }
        } else {
            // Any non-zero orderType reloads the host list and shows an alert instead of opening
            // payment.
            refreshOrders();
            DialogHelper.showAlertWithResIds(activity, R.string.wxtip, R.string.order_changed,
                    R.string.dialog_ok, 0, 0, null, null, null);
        }
    }

    private void toPaySelectActivity() {
        Activity activity = this.activity;
        Intent intent = new Intent(activity, PayWayChooserActivity.class);
        // The amount is sent as a string through concatenation, and order_sn fills both the
        // order_sn and the orderName extras.
        intent.putExtra("totalGoodsPrice", order.getOrder_amount() + "");
        intent.putExtra("order_sn", order.getOrder_sn());
        intent.putExtra("orderName", order.getOrder_sn());
        this.activity.startActivity(intent);
    }

    /**
     * Reloads the list this row stands in: the order tabs, or the search result.
     */
    private void refreshOrders() {
        // Only these two host types are recognized; in any other activity nothing is reloaded.
        if (activity instanceof OrdersActivity) {
            ((OrdersActivity) activity).refreshPages();
        } else if (activity instanceof OrderSearchActivity) {
            ((OrderSearchActivity) activity).refresh();
        }
    }

    /**
     * Handles replies to both the plain cancel and the after-sales refund, since both are sent as
     * REQUEST_REFUND. Code 0 reloads the list and toasts success. Otherwise the server msg is
     * shown in an alert, or a generic toast appears when msg is empty, which includes a missing
     * key or an unparsed reply.
     */
    private void onCancelResponse(String jsString) {
        ProgressHelper.dismiss();
        int code = -1;
        String msg = null;
        try {
            JSONObject jo = NBSJSONObjectInstrumentation.init(jsString);
            code = jo.optInt("code", -1);
            msg = jo.optString("msg");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (code == 0) {//取消订单成功
            refreshOrders();
            Toast.makeText(activity, R.string.succancelorder, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(msg)) {
            Toast.makeText(activity, R.string.failsubmit, Toast.LENGTH_SHORT).show();
        } else {
            DialogHelper.showAlertWithTexts(activity, activity.getString(R.string.wxtip), msg,
                    activity.getString(R.string.dialog_ok), null, null, null, null, null);
        }
    }

    /**
     * Unlike the other handlers, a parse failure here is only logged and no toast appears.
     */
    private void onConfirmReceiptResponse(String jsString) {
        try {
            JSONObject jo = NBSJSONObjectInstrumentation.init(jsString);
            int code = jo.optInt("code", -1);
            if (code == 0) {//确认收货成功
                // On success the tab switch to 4 comes before the reload, and only when the host
                // is OrdersActivity; the review screen then opens for this order.
                if (activity instanceof OrdersActivity) ((OrdersActivity) activity).selectTab(4);
                refreshOrders();//刷新数据
                Toast.makeText(activity, R.string.sucsuregot, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(activity, WriteGoodsReviewActivity.class);
                intent.putExtra("data", order);
                activity.startActivity(intent);
            } else {
                Toast.makeText(activity, jo.optString("msg", "failed"), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Status 0 reads the normal message bean and any other status reads the special one, for the
     * list and both button texts. The list must hold at least one item, because its first entry is
     * preselected below.
     */
    private void showRefundDialog(RefundReasonBean bean, final int status) {
        ArrayList<AfterResaonItem> list;
        if (status == 0) {//未付款
            list = bean.getRefundNormalMsgBean().getList();
        } else {//已付款
            list = bean.getRefundSpecialMsgBean().getList();
        }
        String cancel;
        if (status == 0) {//未付款
            cancel = bean.getRefundNormalMsgBean().getButtonCancel();
        } else {//已付款
            cancel = bean.getRefundSpecialMsgBean().getButtonCancel();
        }
        String ok;
        if (status == 0) {//未付款
            ok = bean.getRefundNormalMsgBean().getButtonOk();
        } else {//已付款
            ok = bean.getRefundSpecialMsgBean().getButtonOk();
        }
        selectedReason = list.get(0);//默认选中第一个
        final ArrayList<AfterResaonItem> items = list;
        DialogHelper.showWheelDialog(activity, true, cancel, ok,
                new AfterReasonWheelAdapter(activity, list),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSEventTraceEngine.onClickEventEnter(v, this);
                        ProgressHelper.showMessageResId(activity, R.string.submiting, true);
                        HashMap<String, Object> params = new HashMap<>();

                        if (selectedReason != null) {
                            params.put("reason_id", selectedReason.getReason_id());
                            params.put("reason", selectedReason.getReason_str());
                        }

                        // Unpaid orders cancel by orderId with type "1", and paid ones apply for a
                        // refund by order_sn. Both replies arrive under REQUEST_REFUND.
                        if (status == 0) {//未付款
                            params.put("orderId", order.getOrder_id());
                            params.put("type", "1");
                            RequestHelper.requestWithParams(REQUEST_REFUND, ApiPaths.userOrderCancel, params,
                                    OrderViewHolder.this);
                        } else {//已付款
                            params.put("order_sn", order.getOrder_sn());
                            RequestHelper.requestWithParams(REQUEST_REFUND, ApiPaths.afterSalesApplyRefund, params,
                                    OrderViewHolder.this);
                        }
                        NBSEventTraceEngine.onClickEventExit();
                    }
                },
                new OnWheelChangedListener() {
                    @Override
                    public void onChanged(WheelView wheel, int oldValue, int newValue) {
                        // newValue is the wheel index into the same list the adapter shows, so it
                        // picks the item under the wheel.
                        AfterResaonItem item = items.get(newValue);
                        selectedReason = item;
                    }
                });
    }

    //处理退款原因
    private void onRefundReasonsLoaded(String jsString, final int status) {
        final RefundReasonBean bean = new RefundReasonBean();
        // A successful parse is written back to the cache even when the JSON came from it. A parse
        // failure only toasts and leaves the cache as it was.
        if (bean.init(jsString)) {
            AppPreferences.setRefundReasons(jsString);
            // Status 0 opens the wheel at once. Paid statuses first show the special tip, and the
            // wheel opens only from that alert's listener.
            if (status == 0) {//未付款
                showRefundDialog(bean, status);
            } else {//已付款
                DialogHelper.showAlertWithTexts(activity, activity.getString(R.string.wxtip),
                        bean.getRefundSpecialTipBean().getTip(),
                        bean.getRefundSpecialTipBean().getButtonCancel(), null,
                        bean.getRefundSpecialTipBean().getButtonOk(), null, null,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NBSEventTraceEngine.onClickEventEnter(v, this);
                                showRefundDialog(bean, status);
                                NBSEventTraceEngine.onClickEventExit();
                            }
                        });
            }
        } else {
            Toast.makeText(activity, R.string.requestfailed, Toast.LENGTH_SHORT).show();
        }
    }

    private void onRebuyResponse(String jsString) {
        int code = -1;
        String msg = null;
        try {
            JSONObject jo = NBSJSONObjectInstrumentation.init(jsString);
            code = jo.optInt("code", -1);
            msg = jo.optString("msg");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On code 0 the order-detail and order-list activities are finished through ActivityStack
        // before the cart opens. On failure the server msg is toasted, or a generic text when it
        // is empty.
        if (code == 0) {
            ActivityStack.finishOrderDetailsActivities();
            ActivityStack.finishOrdersActivities();
            //跳转购物车页面
            Intent intent = new Intent();
            intent.setClass(activity, CartActivity.class);
            activity.startActivity(intent);
        } else {
            String msgString = TextUtils.isEmpty(msg) ? activity.getString(R.string.requestfailed) : msg;
            Toast.makeText(activity, msgString, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSuccess(int requestCode, Object obj, String jsString) {
        // A reply that arrives after the host has started finishing is dropped, so no dialog or
        // activity is started from it.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        switch (requestCode) {
            case REQUEST_PAY:
                onPayInfoLoaded(requestCode, jsString);
                break;
            case REQUEST_REFUND:
                onCancelResponse(jsString);
                break;
            case REQUEST_CONFIRM_RECEIPT:
                onConfirmReceiptResponse(jsString);
                break;
            case REQUEST_REFUND_REASONS:
                // The status given to requestRefundReasons comes back as obj and is turned into an
                // int through its string form; for example "2" gives 2.
                onRefundReasonsLoaded(jsString, Integer.valueOf(obj.toString()));
                break;
            case REQUEST_REBUY:
                onRebuyResponse(jsString);
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailure2(int requestCode, Object obj, String jsString) {
        // Every failed request gets the same generic toast, whatever its request code.
        Toast.makeText(activity, R.string.requestfailed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onComplete(int requestCode, Object obj) {
        // Hides the progress indicator that each request flow shows before sending.
        ProgressHelper.dismiss();
    }
}
