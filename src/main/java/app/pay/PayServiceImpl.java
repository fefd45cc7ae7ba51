/*
 * Sends each pay-server request: order creation and cancellation, refund, pending and fix-order
 * queries, account binding, status reports, payment requests and order verification. Every method
 * builds a map keyed by server field names and posts it to the host chosen by getBaseUrl, with a
 * Gson TypeToken naming the response class. verifyOrder is the only one that goes through
 * VerifyOrderRetry with a retry count; all others use PayNetRequest. Renaming a map key changes
 * the request the server sees.
 */
package app.pay;

import android.content.Context;

import app.pay.api.PayService;

import com.common.common.AppConfig2;
import com.common.common.PayConstantReader;
import com.common.common.utils.NumberFormatter;
import com.common.pay.NetResultBean;
import com.common.pay.PayNetRequest;
import com.common.pay.PayQryFixOrderOut;
import com.common.pay.PayResultCallback;
import com.common.pay.PayVerifyOrderNoResponse;
import com.common.pay.VerifyCallback;
import com.common.pay.VerifyOrderRetry;
import com.common.pay.bean.PayQryPendingOrderOutV3;
import com.common.pay.response.PayQryRefundProductOut;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * 支付服务器的各接口：下单、撤单、校验、补单与退款查询等，均走 PayNetRequest（校验走 VerifyOrderRetry）
 */
public class PayServiceImpl implements PayService {

    /** 网络错误时订单校验的重试次数 */
    private static final int VERIFY_RETRY_TIMES = 10;

    /** 与赠送礼物相同：在线参数 enable_remove_new_order 为 1 时用新地址 */
    private static String getBaseUrl() {
        String newPayUrl = "https://payverify.gameserver.example:8640";
        String oldPayUrl = "https://pay.gameserver.example:8609";
        // The online parameter is read on every request, so a change takes effect from the next
        // call. The second argument is the enableRemoveNewOrder pay constant, default 0. Only 1
        // picks the new host: "1" gives the new host, while "0" or any other value gives the old
        // one.
        int enable = NumberFormatter.parseInt(AppConfig2.getOnlineConfigParams("enable_remove_new_order"), PayConstantReader.getIntConstant("enableRemoveNewOrder", 0));
        return enable == 1 ? newPayUrl : oldPayUrl;
    }

    /**
     * Shared by every method except verifyOrder; the callback receives the response parsed as
     * type.
     */
    private static <T extends NetResultBean> void post(String api, HashMap<String, Object> bean, Type type, PayResultCallback<T> callback) {
        PayNetRequest.post(bean, getBaseUrl(), api, type, callback);
    }

    @Override
    public void createOrder(String productId, String productName, String productDesc, String productSku, int quantity, String extra1, String extra2, float price, String orderId, String customMsg, int payType, PayResultCallback<NetResultBean> callback) {
        HashMap<String, Object> bean = new HashMap<>();
        bean.put("orderNo", orderId);
        bean.put("prodId", productId);
        bean.put("prodName", productName);
        bean.put("prodDesc", productDesc);
        bean.put("prodSku", productSku);
        bean.put("quantity", quantity);
        bean.put("extra1", extra1);
        bean.put("extra2", extra2);
        bean.put("price", price);
        bean.put("customMsg", customMsg);
        bean.put("payType", payType);
        // The anonymous TypeToken subclass keeps the generic type, so Gson can build the response
        // class at runtime.
        post("/PayServer/order/createOrder", bean, new TypeToken<NetResultBean>() {}.getType(), callback);
    }

    @Override
    public void cancelOrder(String orderId, PayResultCallback<NetResultBean> callback) {
        HashMap<String, Object> bean = new HashMap<>();
        bean.put("orderNo", orderId);
        post("/PayServer/order/cancelOrder", bean, new TypeToken<NetResultBean>() {}.getType(), callback);
    }

    @Override
    public void queryRefundProducts(Context context, PayResultCallback<PayQryRefundProductOut> refundProductCallback) {
        // Sends an empty map: the refund query adds no fields of its own, and the pending and
        // fix-order queries below do the same.
        post("/PayServer/order/qryRefundProduct", new HashMap<>(), new TypeToken<PayQryRefundProductOut>() {}.getType(), refundProductCallback);
    }

    @Override
    public void bindAccount(String netToken, String openId, String nickName, String headImgUrl, String loginMethod, PayResultCallback<NetResultBean> netTokenCallback) {
        HashMap<String, Object> bean = new HashMap<>();
        bean.put("netToken", netToken);
        bean.put("openId", openId);
        bean.put("nickName", nickName);
        bean.put("headImgUrl", headImgUrl);
        bean.put("loginMethod", loginMethod);
        post("/PayServer/user/bindAccount", bean, new TypeToken<NetResultBean>() {}.getType(), netTokenCallback);
    }

    @Override
    public void queryPendingOrders(Context context, PayResultCallback<PayQryPendingOrderOutV3> orderCallback) {
        post("/PayServer/order/qryPendingOrder", new HashMap<>(), new TypeToken<PayQryPendingOrderOutV3>() {}.getType(), orderCallback);
    }

    @Override
    public void reportStatus(String status, int isPaySuccess, PayResultCallback statusCallback) {
        HashMap<String, Object> bean = new HashMap<>();
        bean.put("status", status);
        bean.put("isPaySuccess", isPaySuccess);
        // The callback here is raw, but the response is still parsed as NetResultBean.
        post("/PayServer/order/reportStatus", bean, new TypeToken<NetResultBean>() {}.getType(), statusCallback);
    }

    @Override
    public void queryFixOrders(Context context, PayResultCallback<PayQryFixOrderOut> fixOrderCallback) {
        post("/PayServer/order/qryFixOrder", new HashMap<>(), new TypeToken<PayQryFixOrderOut>() {}.getType(), fixOrderCallback);
    }

    @Override
    public void submitRefund(Context activity, String productName, String remind, String refundReason, float refundNum, String refundType, String productDesc, String orderId, PayResultCallback callback) {
        HashMap<String, Object> bean = new HashMap<>();
        bean.put("orderNo", orderId);
        bean.put("prodName", productName);
        bean.put("prodDesc", productDesc);
        bean.put("remind", remind);
        bean.put("refundReason", refundReason);
        // refundNum goes as a float, like price in createOrder.
        bean.put("refundNum", refundNum);
        bean.put("refundType", refundType);
        post("/PayServer/order/submitRefund", bean, new TypeToken<NetResultBean>() {}.getType(), callback);
    }

    @Override
    public void verifyOrder(String productId, String packageName, String googleOrderId, String sign, int needInitiativeSupply, String signCustomMsg, int payType, String pendingOrderId, VerifyCallback<PayVerifyOrderNoResponse> callback) {
        HashMap<String, Object> bean = new HashMap<>();
        // orderNo here is the pending order id, while the store's own order id goes under
        // platOrderNo.
        bean.put("orderNo", pendingOrderId);
        bean.put("prodId", productId);
        bean.put("pkg", packageName);
        bean.put("platOrderNo", googleOrderId);
        bean.put("sign", sign);
        bean.put("needInitiativeSupply", needInitiativeSupply);
        bean.put("customMsg", signCustomMsg);
        bean.put("payType", payType);
        // Uses the same host rule as post, but VerifyOrderRetry takes the retry count and reports
        // through a VerifyCallback instead of a PayResultCallback.
        VerifyOrderRetry.getInstance().postWithRetry(bean, getBaseUrl(), "/PayServer/order/verifyOrder",
                new TypeToken<PayVerifyOrderNoResponse>() {}.getType(), VERIFY_RETRY_TIMES, callback);
    }

    @Override
    public void requestPayment(String orderId, String channel, String channelOrderId, PayResultCallback<NetResultBean> callback) {
        HashMap<String, Object> bean = new HashMap<>();
        bean.put("orderNo", orderId);
        bean.put("channel", channel);
        // channelOrderNo carries the order id issued by the payment channel, next to the game's
        // own orderNo.
        bean.put("channelOrderNo", channelOrderId);
        post("/PayServer/order/requestPayment", bean, new TypeToken<NetResultBean>() {}.getType(), callback);
    }
}
