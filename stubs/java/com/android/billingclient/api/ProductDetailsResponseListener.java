/* Stand-in for Google Play Billing's ProductDetailsResponseListener (Billing 8 form, with QueryProductDetailsResult). */
package com.android.billingclient.api;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult result);
}
