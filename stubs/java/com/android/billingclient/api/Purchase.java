/* Stand-in for Google Play Billing's Purchase: made by the billing stand-in only when a test lets it pay. */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

public final class Purchase {
    final String productType;
    private final String productId;
    private final String orderId;
    private final String purchaseToken;
    private final String accountId;
    private final String profileId;

    Purchase(ProductDetails details, String accountId, String profileId) {
        this.productType = details.getProductType();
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
