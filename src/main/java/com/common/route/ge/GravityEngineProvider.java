/*
 * Pay event contract. The longer overload adds quantity, description and payment procedure, and
 * price is an int while amount is a String.
 */
package com.common.route.ge;

public interface GravityEngineProvider {
    void onPayEvent(int price, String currencyType, String orderId, String amount, String itemId);

    void onPayEvent(int price, String currencyType, String orderId, String amount, String itemId, int quantity,
                    String description, String paymentProcedure);
}
