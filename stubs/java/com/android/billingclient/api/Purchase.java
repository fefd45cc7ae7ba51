/* Stand-in for Google Play Billing's Purchase: the billing stand-in makes none (unpaid); only test code's paid billing does. */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

public final class Purchase {
    private final String productId;
    private final String orderId;
    private final String purchaseToken;
    private final String accountId;
    private final String profileId;

    Purchase(ProductDetails details, String accountId, String profileId) {
        this.productId = details.getProductId();
        this.orderId = "GPA." + UUID.randomUUID();
        this.purchaseToken = UUID.randomUUID().toString();
        this.accountId = accountId;
        this.profileId = profileId;
    }

    public String getOrderId() {
        return orderId;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /** The order id the app gave the flow (BillingFlowParams' obfuscated profile id). */
    public AccountIdentifiers getAccountIdentifiers() {
        return new AccountIdentifiers(accountId, profileId);
    }

    public String getOriginalJson() {
        return "{\"orderId\":\"" + orderId + "\",\"productId\":\"" + productId + "\",\"purchaseToken\":\""
                + purchaseToken + "\",\"obfuscatedProfileId\":\"" + profileId + "\"}";
    }

    public String getSignature() {
        return "";
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + getOriginalJson();
    }
}
