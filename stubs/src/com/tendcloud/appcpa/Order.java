/* Stand-in for the TalkingData ad tracking SDK's order (com.tendcloud.appcpa), which no registry serves: holds the order id, total and currency it is given. */
package com.tendcloud.appcpa;

public class Order {
    private final String orderId;
    private final int total;
    private final String currencyType;

    private Order(String orderId, int total, String currencyType) {
        this.orderId = orderId;
        this.total = total;
        this.currencyType = currencyType;
    }

    public static Order createOrder(String orderId, int total, String currencyType) {
        return new Order(orderId, total, currencyType);
    }

    @Override
    public String toString() {
        return orderId + " " + total + " " + currencyType;
    }
}
