/*
 * Contract for reporting a purchase with its order, price and success flag, and an online-time
 * count.
 */
package com.common.route.applog;

public interface ApplogProvider {
    void eventPayPurchase(String orderId, String productID, String currencyType, int quantity, String type,
                          boolean isSuc, float totalPrices);

    void onEventOnLineTimeNum(int onLineTimeNum);
}
