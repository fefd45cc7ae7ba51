/*
 * Listener for billing purchase updates that also answers whether it is ready.
 */
package billing;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

public interface PurchaseListener {
    boolean isReady();
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
