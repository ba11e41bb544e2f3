/* Stand-in for the TalkingData ad tracking SDK (com.tendcloud.appcpa), which no registry serves: keeps the events in memory, sends nothing. */
package com.tendcloud.appcpa;

import java.util.ArrayList;
import java.util.List;

public class TalkingDataAppCpa {
    private static final List<String> events = new ArrayList<>();

    private static synchronized void record(String event) {
        events.add(event);
    }

    public static void onRegister(String accountId) {
        record("register " + accountId);
    }

    public static void onLogin(String accountId) {
        record("login " + accountId);
    }

    public static void onViewItem(String itemId, String category, String name, int unitPrice) {
        record("viewItem " + itemId + " " + category + " " + name + " " + unitPrice);
    }

    public static void onAddItemToShoppingCart(String itemId, String category, String name, int unitPrice, int amount) {
        record("addItem " + itemId + " " + category + " " + name + " " + unitPrice + " x" + amount);
    }

    public static void onViewShoppingCart(ShoppingCart cart) {
        record("viewCart " + cart);
    }

    public static void onPlaceOrder(String accountId, Order order) {
        record("placeOrder " + accountId + " " + order);
    }

    public static void onOrderPaySucc(String accountId, String orderId, int amount, String currencyType, String payType) {
        record("orderPaySucc " + accountId + " " + orderId + " " + amount + " " + currencyType + " " + payType);
    }

    public static void onCustEvent1() {
        record("custEvent1");
    }

    public static void onCustEvent2() {
        record("custEvent2");
    }

    public static void onCustEvent3() {
        record("custEvent3");
    }

    public static void onCustEvent4() {
        record("custEvent4");
    }

    public static void onCustEvent5() {
        record("custEvent5");
    }
}
