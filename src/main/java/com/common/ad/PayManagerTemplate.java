/*
 * Singleton that runs in-app purchases through Google Play Billing and the pay server, reporting
 * each stage to statistics, performance tracking and the game callback. init must run first: it
 * stores the activity and builds the BillingClient with this object as its purchase listener, and
 * pay answers with an error when it has not. The order and product of the purchase in progress sit
 * in two fields set by buy and read by onPurchasesUpdated, so only one Play purchase flow is
 * tracked at a time. Lifecycle hooks other than onDestroy are empty.
 */
package com.common.ad;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;

import app.billing.GooglePayManager;
import app.callback.GameCallbackHelper;
import app.pay.api.PayService;
import billing.ProductDetailsListener;
import billing.PurchaseListener;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.common.common.utils.DebugFlags;
import com.common.common.utils.DevicesUtils;
import com.common.pay.AdRequest2;
import com.common.pay.NetResultBean;
import com.common.pay.PayData;
import com.common.pay.PayManagerCom;
import com.common.pay.PayResultCallback;
import com.common.pay.PaySqliteHelper;
import com.common.pay.PayStatisticUtil;
import com.common.pay.PayVerifyOrderNoResponse;
import com.common.pay.VerifyCallback;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import orderstats.OrderStatsStore;

import pay.stats.PayPerformanceTracker;
import router.ServiceLocator;

/**
 * 游戏页面与支付模块之间的入口：初始化、生命周期与退出，以及游戏发起的购买。
 * 购买：本地订单号 → 通知游戏新订单(23) → 服务器下单 → 查商品 → Google Play 支付 →
 * 成功则服务器校验后通知游戏(24)，失败通知游戏(25)。
 */
public class PayManagerTemplate implements PurchasesUpdatedListener {

    private static final String TAG = "COM-PayManagerTemplate";

    private static final PayManagerTemplate instance = new PayManagerTemplate();

    private final GooglePayManager payManager = new GooglePayManager();
    /**
     * Activity from init, used for the local database, launching the purchase flow and reading the
     * device id.
     */
    private Activity act;
    private BillingClient billingClient;
    /** 正在支付的订单号与商品 */
    private String payingOrderId;
    private String payingProductId;

    public static PayManagerTemplate getInstance() {
        return instance;
    }

    public void init(Activity act) {
        DebugFlags.debug(TAG, "init");
        this.act = act;
        // This object receives every purchase update from the client, which is how
        // onPurchasesUpdated is reached.
        billingClient = BillingClient.newBuilder(act).setListener(this).build();
        // The setup result is only logged, and a disconnect is only recorded as a statistic event.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                DebugFlags.debug(TAG, "billing setup " + billingResult.getResponseCode());
            }

            @Override
            public void onBillingServiceDisconnected() {
                PayStatisticUtil.getInstance().reconnectBillingServiceEvent();
            }
        });
    }

    /** 游戏发起购买 */
    public void pay(String productId) {
        // Before init there is no client, so the game gets code -1 with an empty order id and no
        // order is created.
        if (billingClient == null) {
            GameCallbackHelper.getInstance().dispatchEvent("", -1, "pay not initialized");
            return;
        }
        // A random UUID with its dashes removed: 36 characters become a 32-character hex order id.
        String orderId = UUID.randomUUID().toString().replace("-", "");
        PayPerformanceTracker.startAll();
        PayData data = new PayData();
        data.orderId = orderId;
        data.productId = productId;
        // The description is the product id itself.
        data.productDesc = productId;
        data.productPrice = PayManagerCom.getInstance().getProductPrice(productId);
        // The order is saved locally before anything goes to the network.
        PaySqliteHelper.getInstance(act).insert(data);
        PayPerformanceTracker.finishCreateOrderPre();
        AdRequest2.setPayType(0);
        PayStatisticUtil.getInstance().newOrderStatistic(productId, 0, orderId);
        // Tells the game the new order id before the server order is created.
        GameCallbackHelper.getInstance().handleMessage(orderId);

        PayPerformanceTracker.startCreateOrder();
        PayService service = ServiceLocator.getInstance().getProvider(PayService.class);
        // Both callbacks continue to buy, so the Play purchase is attempted even when the server
        // order fails; the server outcome is only recorded in OrderStatsStore and the performance
        // tracker.
        service.createOrder(productId, productId, productId, productId, 1, "", "", data.productPrice, orderId, "", 0,
                new PayResultCallback<NetResultBean>() {
                    @Override
                    public void onSuccess(NetResultBean result) {
                        OrderStatsStore.record(orderId, "create_order", result.getCode());
                        PayPerformanceTracker.finishCreateOrder(true, orderId);
                        buy(orderId, productId);
                    }

                    @Override
                    public void onFailed(String code, String msg) {
                        DebugFlags.debug(TAG, "createOrder failed " + code + " " + msg);
                        OrderStatsStore.record(orderId, "create_order", code);
                        PayPerformanceTracker.finishCreateOrder(false, orderId);
                        buy(orderId, productId);
                    }
                });
    }

    /** 服务器下单有了结果之后：查商品，再拉起 Google Play 支付 */
    private void buy(String orderId, String productId) {
        // Saved before the query so onPurchasesUpdated can match the Play result to this order and
        // product.
        payingOrderId = orderId;
        payingProductId = productId;
        payManager.queryProductDetails(billingClient, BillingClient.ProductType.INAPP, Collections.singletonList(productId),
                (billingResult, list) -> {
                    // A non-OK query or an empty list ends the order through payFailed with Play's
                    // response code; with OK and an empty list, the code sent is OK and the
                    // message is product not found.
                    if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || list.isEmpty()) {
                        payFailed(orderId, productId, billingResult.getResponseCode(), "product not found");
                        return;
                    }
                    PayStatisticUtil.getInstance().buyProductStatistic(productId, orderId);
                    PayPerformanceTracker.startCallPaySdk();
                    // Only the first match is used, since a single product id was queried.
                    ProductDetails details = list.get(0);
                    // The local order id and the device id go along with the purchase flow.
                    payManager.launchPurchaseFlow(billingClient, act, orderId, details, DevicesUtils.getDeviceId(act));
                });
    }

    /** 查询商品详情 */
    public void queryProductDetails(List<String> productIds, ProductDetailsListener listener) {
        // Runs on the client created by init.
        payManager.queryProductDetails(billingClient, BillingClient.ProductType.INAPP, productIds, listener);
    }

    /** 查询已拥有的商品（内购与订阅） */
    public void queryPurchases(PurchaseListener listener) {
        payManager.queryPurchases2(billingClient, listener);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Copies the in-progress order, then clears its id, so an update with no new buy carries a
        // null order id.
        String orderId = payingOrderId;
        String productId = payingProductId;
        payingOrderId = null;
        // Any non-OK code, such as a user cancel, and an OK result with no purchases both end in
        // payFailed.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null || purchases.isEmpty()) {
            PayPerformanceTracker.finishPayResult(false, orderId);
            payFailed(orderId, productId, billingResult.getResponseCode(), billingResult.getDebugMessage());
            return;
        }
        PayPerformanceTracker.finishPayResult(true, orderId);
        // Every purchase in the update is verified on its own.
        for (Purchase purchase : purchases) {
            verify(purchase.getAccountIdentifiers().getObfuscatedProfileId(), purchase);
        }
    }

    private void verify(String orderId, Purchase purchase) {
        // Only the first product of the purchase is reported and verified.
        String productId = purchase.getProducts().get(0);
        PayStatisticUtil.getInstance().doOnPurchasesUpdatedStatistic(productId, orderId, "inapp");
        PayStatisticUtil.getInstance().startVerifyOrderStatistic(productId, orderId, purchase.getOrderId());
        PayPerformanceTracker.startOrderVerify(orderId);
        PayService service = ServiceLocator.getInstance().getProvider(PayService.class);
        // The server checks Play's order id, signature and purchase token together with the local
        // order id.
        service.verifyOrder(productId, act.getPackageName(), purchase.getOrderId(), purchase.getSignature(), 0,
                purchase.getPurchaseToken(), 0, orderId, new VerifyCallback<PayVerifyOrderNoResponse>() {
                    @Override
                    public void onResult(PayVerifyOrderNoResponse result) {
                        PayPerformanceTracker.finishOrderVerify(true, orderId);
                        PayPerformanceTracker.finishPayFlow(true, orderId, "");
                        PayStatisticUtil.getInstance().buySucceedStatistic(act, orderId, purchase.getOrderId(), "", result.getMsg(), "inapp", 1);
                        // Success hands the game the order id and the purchase's original JSON.
                        GameCallbackHelper.getInstance().sendEvent(orderId, purchase.getOriginalJson());
                    }

                    @Override
                    public void onMessage(String code, String msg) {
                        PayPerformanceTracker.finishOrderVerify(false, orderId);
                        PayPerformanceTracker.finishPayFlow(false, orderId, PayPerformanceTracker.orderVerifyScene);
                        PayStatisticUtil.getInstance().buyFailedStatistic(act, orderId, productId, -1, msg);
                        // A verify failure reaches the game as code -1 with the server message.
                        GameCallbackHelper.getInstance().dispatchEvent(orderId, -1, msg);
                    }
                });
    }

    private void payFailed(String orderId, String productId, int code, String msg) {
        // Marks the flow failed at the pay-result stage, unlike verify failures, which use the
        // verify scene.
        PayPerformanceTracker.finishPayFlow(false, orderId, PayPerformanceTracker.payResultScene);
        PayStatisticUtil.getInstance().buyFailedStatistic(act, orderId, productId, code, msg);
        GameCallbackHelper.getInstance().dispatchEvent(orderId, code, msg);
    }

    /**
     * The lifecycle, result, permission and touch hooks are empty for this channel.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        if (billingClient != null) {
            // Closes the Play connection; the client field itself is kept.
            billingClient.endConnection();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void dispatchTouchEvent(MotionEvent event) {
    }

    /** 支付渠道自带退出界面：Google Play 没有 */
    public boolean supportExit() {
        return false;
    }

    /**
     * Does nothing; supportExit returns false for this channel.
     */
    public void exit(Activity act) {
    }
}
