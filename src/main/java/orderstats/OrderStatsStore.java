/*
 * Keeps, per order id, a map of payment step to result in process memory, shared by all threads.
 */
package orderstats;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 每个订单在支付各步的结果（订单校验的统计带上它）
 */
public class OrderStatsStore {

    private static final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();

    public static void record(String orderId, String step, String result) {
        if (orderId == null) {
            return;
        }
        // A null result is stored as "" because ConcurrentHashMap rejects null values; repeating a
        // step overwrites its earlier result.
        orders.computeIfAbsent(orderId, k -> new ConcurrentHashMap<>()).put(step, result == null ? "" : result);
    }

    public static Map<String, String> getOrderInfo(String orderId) {
        Map<String, String> info = orderId == null ? null : orders.get(orderId);
        // Returns a copy, or null for an unknown or null id.
        return info == null ? null : new HashMap<>(info);
    }
}
