/*
 * Measures how long each stage of a payment flow takes and reports the time through
 * PayStatisticUtil. Each start method records the current time under a scene name in startTimes.
 * The matching finish method computes the elapsed time, adds a result and sometimes an order id or
 * failure scene, and reports once. Several stages also keep a pending order id from their start
 * call, and a finish with a different id reports nothing. Timing is keyed by scene, not by order,
 * so a second start of the same scene overwrites the first.
 */
package pay.stats;

import android.text.TextUtils;

import codec.ByteStringDecoder;
import com.common.common.AppConfig2;
import com.common.common.utils.PriceFormatter;
import com.common.pay.PayStatisticUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 支付流程各环节性能耗时统计工具。
 */
public class PayPerformanceTracker {

    private static String payPerformanceConfigKey = "enable_pay_performance";

    // start time records
    private static ConcurrentHashMap<String, Long> startTimes = new ConcurrentHashMap<>();

    /**
     * Read once when the class loads: tracking is on when the config value gives 1, with 1 as the
     * default. When off, markStart records nothing, so no finish call ever reports.
     */
    private static boolean isEnabled = PriceFormatter.getIntOrDefault(AppConfig2.getOnlineConfigParams(payPerformanceConfigKey), 1) == 1;

    // mark current tracked order ids
    private static String pendingCreateOrderId = "";
    /**
     * Each pending id holds the order id from the matching start call (or from a successful
     * finishCreateOrder), and "" means none is set. These are plain static fields with no
     * synchronization, unlike startTimes.
     */
    private static String pendingPayResultId = "";
    private static String pendingOrderVerifyId = "";
    private static String pendingSendPropertyId = "";
    private static String pendingAfterPayId = "";

    public static String callPaySdkApiScene = "call_pay_sdk_api";
    public static String sendPropertyScene = "send_property";
    public static String payResultScene = "pay_result";
    public static String afterPayScene = "after_pay";
    public static String orderVerifyScene = "order_verify";
    public static String allScene = "all_scene";
    public static String beforePayScene = "before_pay";
    public static String createOrderPreScene = "create_order_pre";
    public static String createOrderScene = "create_order";

    /**
     * 记录并开启 after_pay 打点
     */
    public static void startAfterPay(String orderId) {
        // Overwrites any earlier pending id and start time, so only the most recent after_pay can
        // be finished.
        pendingAfterPayId = orderId;
        markStart(afterPayScene);
    }

    /**
     * 完成 after_pay，并与 start 共用同一 id 上报
     */
    public static void finishAfterPay(boolean result, String orderId) {
        // The explicit null check stops a null id from matching a pending null set by
        // startAfterPay(null). On a mismatch nothing is reported, and the start time stays until
        // it is overwritten or a matching finish arrives.
        if (orderId != null && TextUtils.equals(orderId, pendingAfterPayId)) {
            Map<String, Object> params = new HashMap<>();
            if (result) {
                params.put("result", "success");
            } else {
                params.put("result", "failed");
            }
            params.put(ByteStringDecoder.decode(new byte[]{
            }, new byte[]{}), orderId);
            reportDuration(afterPayScene, params);
            // Cleared after reporting, so a repeated finish with the same id is ignored.
            pendingAfterPayId = "";
        }
    }

    /**
     * 完成 create_order_pre 打点
     */
    public static void finishCreateOrderPre() {
        // No order id check; it reports only if startAll has run since the last create_order_pre
        // report.
        reportDuration(createOrderPreScene, new HashMap<>());
    }

    /**
     * 开始获取 create_order 订单
     */
    public static void startCreateOrder() {
        markStart(createOrderScene);
    }

    /**
     * 开始 all_scene、before_pay、create_order_pre 打点
     */
    public static void startAll() {
        // Three clocks start at almost the same moment. all_scene is closed by finishPayFlow,
        // before_pay by finishBeforePay, and create_order_pre by finishCreateOrderPre.
        markStart(allScene);
        markStart(beforePayScene);
        markStart(createOrderPreScene);
    }

    /**
     * 完成 all_scene 打点，订单号需与 create_order 成功时记录的一致
     * @param result 是否成功
     * @param orderId 当前订单号
     * @param failedScene 失败场景
     */
    public static void finishPayFlow(boolean result, String orderId, String failedScene) {
        // With no successful finishCreateOrder, pendingCreateOrderId is "". Then orderId ""
        // matches and reports without an id, while a null orderId does not match, because
        // TextUtils.equals(null, "") is false.
        if (TextUtils.equals(orderId, pendingCreateOrderId)) {
            Map<String, Object> params = new HashMap<>();
            if (result) {
                params.put("result", "success");
            } else {
                params.put("result", "failed");
                params.put("fail_scene", failedScene);
            }
            if (!TextUtils.isEmpty(orderId)) {
                params.put(ByteStringDecoder.decode(new byte[]{
                }, new byte[]{}), orderId);
            }
            reportDuration(allScene, params);
            pendingCreateOrderId = "";
        }
    }

    /**
     * 记录并开启 payResult 打点
     */
    public static void startPayResult(String orderId) {
        pendingPayResultId = orderId;
        markStart(payResultScene);
    }

    /**
     * 完成 order_verify，并与 start 共用同一 id 上报
     */
    public static void finishOrderVerify(boolean result, String orderId) {
        if (orderId != null && TextUtils.equals(orderId, pendingOrderVerifyId)) {
            Map<String, Object> params = new HashMap<>();
            if (result) {
                params.put("result", "success");
            } else {
                params.put("result", "failed");
            }
            params.put(ByteStringDecoder.decode(new byte[]{
            }, new byte[]{}), orderId);
            reportDuration(orderVerifyScene, params);
            pendingOrderVerifyId = "";
        }
    }

    /**
     * 记录并开启 order_verify 打点
     */
    public static void startOrderVerify(String orderId) {
        pendingOrderVerifyId = orderId;
        markStart(orderVerifyScene);
    }

    /**
     * 记录并开启 sendProperty 打点
     */
    public static void startSendProperty(String orderId) {
        pendingSendPropertyId = orderId;
        markStart(sendPropertyScene);
    }

    /**
     * 开始调用支付 sdk api
     */
    public static void startCallPaySdk() {
        markStart(callPaySdkApiScene);
    }

    /**
     * 完成调用支付 sdk api
     * @param result 是否成功
     * @param failedScene 失败场景
     */
    public static void finishCallPaySdk(boolean result, String failedScene) {
        // No pending id check. failedScene is attached on success as well as failure, under the
        // same decoded key.
        Map<String, Object> params = new HashMap<>();
        if (result) {
            params.put("result", "success");
        } else {
            params.put("result", "failed");
        }
        params.put(ByteStringDecoder.decode(new byte[]{
        }, new byte[]{}), failedScene);
        reportDuration(callPaySdkApiScene, params);
    }

    /**
     * 完成 before_pay 打点
     * @param result 是否成功
     * @param orderId 当前订单号
     * @param failedScene 失败场景
     */
    public static void finishBeforePay(boolean result, String orderId, String failedScene) {
        // No pending id check; fail_scene is added only on failure, and the order id only when it
        // is non-empty.
        Map<String, Object> params = new HashMap<>();
        if (result) {
            params.put("result", "success");
        } else {
            params.put("result", "failed");
            params.put("fail_scene", failedScene);
        }
        if (!TextUtils.isEmpty(orderId)) {
            params.put(ByteStringDecoder.decode(new byte[]{
            }, new byte[]{}), orderId);
        }
        reportDuration(beforePayScene, params);
    }

    /**
     * Both checks are needed: a disabled tracker or a scene that was never started reports
     * nothing. For example, a start at 1000 ms and a finish at 1250 ms give _duration_ms = 250.
     */
    private static void reportDuration(String payAction, Map<String, Object> params) {
        if (isEnabled && startTimes.containsKey(payAction)) {
            long localStartTimeMs = startTimes.get(payAction);
            long durationTimeMs = System.currentTimeMillis() - localStartTimeMs;
            // A zero or negative elapsed time, such as when the clock is moved back, is not
            // reported, yet the start entry is still removed below.
            if (durationTimeMs > 0) {
                HashMap<String, Object> details = new HashMap<>();
                details.put("action", payAction);
                details.put("_duration_ms", durationTimeMs);
                // Caller params are merged last, so on a key clash they override action and
                // _duration_ms.
                details.putAll(params);
                PayStatisticUtil.payPerformanceEvent(details);
            }
            // Removing the entry makes each start report at most once; a second finish finds no
            // entry.
            startTimes.remove(payAction);
        }
    }

    /**
     * On success the order id is stored for finishPayFlow, which later requires the same id. On
     * failure the previous pending id is left as it was.
     */
    public static void finishCreateOrder(boolean result, String orderId) {
        Map<String, Object> params = new HashMap<>();
        if (result) {
            params.put("result", "success");
            params.put(ByteStringDecoder.decode(new byte[]{
            }, new byte[]{}), orderId);
            pendingCreateOrderId = orderId;
        } else {
            params.put("result", "failed");
        }
        reportDuration(createOrderScene, params);
    }

    /**
     * 完成 payResult，并与 start 共用同一 id 上报
     */
    public static void finishPayResult(boolean result, String orderId) {
        // Same rules as the other id-checked finishes: null or a mismatched id reports nothing,
        // and a match clears the pending id.
        if (orderId != null && TextUtils.equals(orderId, pendingPayResultId)) {
            Map<String, Object> params = new HashMap<>();
            if (result) {
                params.put("result", "success");
            } else {
                params.put("result", "failed");
            }
            params.put(ByteStringDecoder.decode(new byte[]{
            }, new byte[]{}), orderId);
            reportDuration(payResultScene, params);
            pendingPayResultId = "";
        }
    }

    /**
     * 完成 sendProperty，复用 start 的 orderId
     */
    public static void finishSendProperty(boolean result, String orderId) {
        // The id must equal the one passed to startSendProperty; on a match the pending id is
        // reset to "" after reporting.
        if (orderId != null && TextUtils.equals(orderId, pendingSendPropertyId)) {
            Map<String, Object> params = new HashMap<>();
            if (result) {
                params.put("result", "success");
            } else {
                params.put("result", "failed");
            }
            params.put(ByteStringDecoder.decode(new byte[]{
            }, new byte[]{}), orderId);
            reportDuration(sendPropertyScene, params);
            pendingSendPropertyId = "";
        }
    }

    /**
     * Overwrites any existing start time for the same scene, so overlapping flows measure only
     * from the latest start.
     */
    private static void markStart(String payAction) {
        if (isEnabled) {
            startTimes.put(payAction, System.currentTimeMillis());
        }
    }
}
