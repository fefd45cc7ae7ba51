package app.billing;

import billing.ProductDetailsListener;
import billing.PurchaseListener;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;

import java.util.List;

/**
 * Each call receives the BillingClient rather than holding one. productDetails is typed Object;
 * the shown implementation casts it to ProductDetails, so any other type fails with
 * ClassCastException.
 */
public interface BillingOperations {

  /**
   * 查询已购买的商品信息
   * 
   * @param billingClient     BillingClient实例
   * @param purchasesListener 查询结果监听器
   */
  void queryPurchases2(BillingClient billingClient, PurchaseListener purchasesListener);

  /**
   *
   * 发起购买流程
   * 
   * @param billingClient   BillingClient实例
   * @param activity        当前Activity
   * @param obfuscatedId    混淆ID
   * @param productDetails  商品详情
   * @param obfuscatedAccId 混淆账户ID
   */
  void launchPurchaseFlow(BillingClient billingClient, Activity activity, String obfuscatedId,
      Object productDetails, String obfuscatedAccId);

  /**
   * 查询商品详情
   * 
   * @param billingClient   BillingClient实例
   * @param productType     商品类型（inapp/subs）
   * @param productIds      商品ID列表
   * @param productListener 商品详情查询结果监听器
   */
  void queryProductDetails(BillingClient billingClient, String productType, List<String> productIds,
      ProductDetailsListener productListener);
}
