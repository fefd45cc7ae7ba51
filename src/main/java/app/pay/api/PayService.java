/*
 * Contract for calls to the payment backend: creating, cancelling and verifying orders, querying
 * refundable, pending and fix orders, submitting refunds, binding an account, requesting payment
 * and reporting status. Every method returns void and hands its result to a callback. verifyOrder
 * uses a VerifyCallback typed to PayVerifyOrderNoResponse; the other methods use
 * PayResultCallback.
 */
package app.pay.api;

import android.content.Context;

import com.common.pay.NetResultBean;
import com.common.pay.PayQryFixOrderOut;
import com.common.pay.PayResultCallback;
import com.common.pay.PayVerifyOrderNoResponse;
import com.common.pay.VerifyCallback;
import com.common.pay.bean.PayQryPendingOrderOutV3;
import com.common.pay.response.PayQryRefundProductOut;

public interface PayService {
    /**
     * Gets the product details, price, order id and payType from the caller; the result comes back
     * as a NetResultBean.
     */
    void createOrder(String productId, String productName, String productDesc, String productSku, int quantity, String extra1, String extra2, float price, String orderId, String customMsg, int payType, PayResultCallback<NetResultBean> callback);

    void cancelOrder(String orderId, PayResultCallback<NetResultBean> callback);

    void queryRefundProducts(Context context, PayResultCallback<PayQryRefundProductOut> refundProductCallback);

    void bindAccount(String netToken, String openId, String nickName, String headImgUrl, String loginMethod, PayResultCallback<NetResultBean> netTokenCallback);

    void queryPendingOrders(Context context, PayResultCallback<PayQryPendingOrderOutV3> orderCallback);

    /**
     * The callback is raw-typed, so this interface does not fix the result type; the same is true
     * for submitRefund.
     */
    void reportStatus(String status, int isPaySuccess, PayResultCallback statusCallback);

    void queryFixOrders(Context context, PayResultCallback<PayQryFixOrderOut> fixOrderCallback);

    void submitRefund(Context activity, String productName, String remind, String refundReason, float refundNum, String refundType, String productDesc, String orderId, PayResultCallback callback);

    /**
     * Receives the store order id and signature together with the pending order id; the result is
     * typed as PayVerifyOrderNoResponse.
     */
    void verifyOrder(String productId, String packageName, String googleOrderId, String sign, int needInitiativeSupply, String signCustomMsg, int payType, String pendingOrderId, VerifyCallback<PayVerifyOrderNoResponse> callback);

    void requestPayment(String orderId, String channel, String channelOrderId, PayResultCallback<NetResultBean> callback);
}
