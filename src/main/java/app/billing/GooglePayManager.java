package app.billing;

import billing.ProductDetailsListener;
import billing.PurchaseListener;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.common.pay.PayStatisticUtil;
import com.common.pay.LogUtil;

import pay.stats.PayPerformanceTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * 谷歌支付管理类，使用新版 API
 */
public class GooglePayManager implements BillingOperations {

  /**
   * Instance field used only as the log tag for every message this class writes.
   */
  private String TAG = "PayModule-PayManager-GooglePayVersion6";

  /**
   * 查询已购买的内购商品，支持订阅时再查询订阅商品
   */
  @Override
  public void queryPurchases2(BillingClient billingClient, PurchaseListener purchasesListener) {
    LogUtil.log(TAG, "开始查询已拥有商品 queryPurchases");
    // Captured before the in-app query so its callback can log how long that first query took; the
    // subscription query is not timed.
    long startTime = System.currentTimeMillis();

    // 查询内购商品
    QueryPurchasesParams allParams = QueryPurchasesParams.newBuilder()
        .setProductType(BillingClient.ProductType.INAPP)
        .build();
    billingClient.queryPurchasesAsync(allParams, new PurchasesResponseListener() {
      @Override
      public void onQueryPurchasesResponse(@NonNull BillingResult firstBillingResult,
          @NonNull List<Purchase> firstPurchasesList) {
        long end = System.currentTimeMillis();
        LogUtil.log(TAG, "Querying purchases elapsed time: " + ((end - startTime)) + "ms");
        // 如果支持订阅，再查询订阅类型商品
        if (purchasesListener.isReady()) {
          LogUtil.log(TAG, "support subscriptions");
          QueryPurchasesParams subParams = QueryPurchasesParams.newBuilder()
              .setProductType(BillingClient.ProductType.SUBS)
              .build();
          billingClient.queryPurchasesAsync(subParams, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases) {
              // If the subscription query does not return OK, only an error is logged and the
              // listener is never called for this request.
              if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // Subscription purchases are appended to the in-app list so the listener gets one
                // combined list, paired with the in-app query's BillingResult. For example, two
                // in-app purchases plus one subscription give three entries.
                firstPurchasesList.addAll(purchases);
                LogUtil.log(TAG, "onQueryPurchasesFinished---1");
                purchasesListener.onPurchasesUpdated(firstBillingResult, firstPurchasesList);
              } else {
                // 查询失败，拿不到用户的订阅商品
                Log.e(TAG, "Got an error response trying to query subscription purchases");
              }
            }
          });

        } else if (firstBillingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
          // 不支持订阅，直接回调内购查询结果
          LogUtil.log(TAG, "Skipped subscription purchases query since they are not supported");
          LogUtil.log(TAG, "onQueryPurchasesFinished---2");
          purchasesListener.onPurchasesUpdated(firstBillingResult, firstPurchasesList);
        } else {
          // 查询失败，拿不到用户的内购商品
          LogUtil.log(TAG, "queryPurchases() got an error response code: "
              + firstBillingResult.getResponseCode());
        }
      }
    });
  }

  /**
   * 直接启动支付UI
   */
  @Override
  public void launchPurchaseFlow(BillingClient billingClient, Activity activity, String obfuscatedId,
      Object productDetails, String obfuscatedAccId) {
    // The parameter is typed Object, so anything other than a ProductDetails fails here with
    // ClassCastException before any billing work starts.
    ProductDetails itemProductDetails = (ProductDetails) productDetails;
    LogUtil.log(TAG, "根据产品详情想谷歌发起购买：initiatePurchaseFlow() " +
        itemProductDetails.toString());

    List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
    // Subscriptions need an offer token, and the first offer in the list is always used. In-app
    // products, and subscriptions without offer details, are sent without a token.
    if ("subs".equals(itemProductDetails.getProductType()) && itemProductDetails.getSubscriptionOfferDetails() != null) {
      // 初始化 BillingFlowParams.ProductDetailsParams 对象列表
      productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
          .setProductDetails(itemProductDetails)
          .setOfferToken(itemProductDetails.getSubscriptionOfferDetails().get(0).getOfferToken())
          .build());
    } else {
      // 初始化 BillingFlowParams.ProductDetailsParams 对象列表
      productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
          .setProductDetails(itemProductDetails)
          .build());
    }

    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
        .setObfuscatedAccountId(obfuscatedAccId)
        .setObfuscatedProfileId(obfuscatedId)
        .setProductDetailsParamsList(productDetailsParamsList)
        .build();

    // Records the attempt before launching, so it is counted even when the launch fails.
    PayStatisticUtil.getInstance().initiatePurchaseFlowStatistic(itemProductDetails.getProductId(), obfuscatedId);

    // Launch the billing flow
    BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);

    // 判断是否调用失败
    if (billingResult != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
      // An OK result only means the purchase screen was launched. The SDK-call and pre-pay stages
      // close as successful, and timing for the payment result starts under the same id.
      PayPerformanceTracker.finishCallPaySdk(true, obfuscatedId);
      PayPerformanceTracker.finishBeforePay(true, obfuscatedId, "");
      PayPerformanceTracker.startPayResult(obfuscatedId);
    } else {
      // A null or non-OK result closes the SDK-call stage, the pre-pay stage and the whole pay
      // flow as failed, tagged with callPaySdkApiScene.
      PayPerformanceTracker.finishCallPaySdk(false, obfuscatedId);
      PayPerformanceTracker.finishBeforePay(false, obfuscatedId, PayPerformanceTracker.callPaySdkApiScene);
      PayPerformanceTracker.finishPayFlow(false, obfuscatedId, PayPerformanceTracker.callPaySdkApiScene);
    }

  }

  /**
   * Builds one product entry per id, all with the same productType, so in-app and subscription ids
   * need separate calls. The result wrapper is unwrapped to its ProductDetails list before
   * reaching the listener, and the BillingResult is passed on unchanged.
   */
  @Override
  public void queryProductDetails(BillingClient billingClient, String productType, List<String> productIds,
      ProductDetailsListener productListener) {

    // 商品列表
    List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
    for (String productId : productIds) {
      productList.add(QueryProductDetailsParams.Product.newBuilder()
          .setProductId(productId)
          .setProductType(productType)
          .build());
    }

    // 构建异步查询商品的请求
    QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
        .setProductList(productList)
        .build();

    // 异步查询商品信息
    ProductDetailsResponseListener listener = new ProductDetailsResponseListener() {
      @Override
      public void onProductDetailsResponse(@NonNull BillingResult billingResult,
          @NonNull QueryProductDetailsResult queryProductDetailsResult) {
        // 回调
        productListener.onProductDetailsResponse(billingResult, queryProductDetailsResult.getProductDetailsList());
      }
    };

    // 查询商品
    billingClient.queryProductDetailsAsync(params, listener);

  }

}
