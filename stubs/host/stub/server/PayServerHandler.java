/*
 * Stand-in for the pay server (pay.gameserver.example:8609, payverify.gameserver.example:8640).
 * Requests are forms whose ENCODE_DATA is the native stand-in's encoding (URL-safe Base64) of
 * "key=value&..."; the server reads the fields back and keeps the orders it was told of: createOrder
 * stores the order, cancelOrder removes it, verifyOrder answers "0000" for a stored order whose Play
 * order number the billing stand-in issued (ISSUED: none while billing answers unpaid; only test
 * code's paid billing adds any) and 1001 otherwise; the queries and reports answer "0". Answers are the
 * plain JSON beans (the app's blanked reply key means no encryption layer). While the setting
 * stub.pay.down is true the server is unavailable (503), which the app takes as a network error.
 */
package stub.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class PayServerHandler implements StubServer.Handler {
    static final Set<String> ISSUED = ConcurrentHashMap.newKeySet();
    private final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();

    @Override
    public void handle(StubServer.Request request) throws IOException {
        if (Boolean.getBoolean("stub.pay.down")) {
            request.reply(503, "text/plain", new byte[0]);
            return;
        }
        Map<String, String> fields = fields(request);
        String orderNo = fields.getOrDefault("orderNo", "");
        switch (request.path) {
            case "/PayServer/order/createOrder":
                if (orderNo.isEmpty()) {
                    reply(request, "1002", "no order number");
                } else {
                    orders.put(orderNo, fields);
                    reply(request, "0", "order " + orderNo + " created");
                }
                break;
            case "/PayServer/order/cancelOrder":
                if (orders.remove(orderNo) != null) {
                    reply(request, "0", "order " + orderNo + " cancelled");
                } else {
                    reply(request, "1001", "order " + orderNo + " not found");
                }
                break;
            case "/PayServer/order/verifyOrder":
                if (orders.containsKey(orderNo) && ISSUED.contains(fields.getOrDefault("platOrderNo", ""))) {
                    reply(request, "0000", "order " + orderNo + " verified");
                } else {
                    reply(request, "1001", "order " + orderNo + " not verified");
                }
                break;
            case "/PayServer/order/qryRefundProduct":
            case "/PayServer/order/qryPendingOrder":
            case "/PayServer/order/qryFixOrder":
            case "/PayServer/order/reportStatus":
            case "/PayServer/order/submitRefund":
            case "/PayServer/order/requestPayment":
            case "/PayServer/user/bindAccount":
                reply(request, "0", request.path.substring(request.path.lastIndexOf('/') + 1) + " ok");
                break;
            default:
                request.reply(404, "text/plain", new byte[0]);
        }
    }

    private static void reply(StubServer.Request request, String code, String msg) throws IOException {
        request.replyJson("{\"code\":\"" + code + "\",\"msg\":\"" + msg + "\"}");
    }

    /** The request's fields: the form (or query) with ENCODE_DATA read back. */
    static Map<String, String> fields(StubServer.Request request) {
        Map<String, String> form = ConfigHandler.query(request.body.length > 0 ? request.bodyText() : request.query);
        Map<String, String> out = new HashMap<>(form);
        String data = form.get("ENCODE_DATA");
        if (data != null) {
            String text = new String(Base64.getUrlDecoder().decode(data), StandardCharsets.UTF_8);
            out.putAll(text.startsWith("{") ? pairs(text.substring(1, text.length() - 1).replace("\"", ""), ",")
                    : pairs(text, "&"));
        }
        return out;
    }

    private static Map<String, String> pairs(String text, String separator) {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String kv : text.split(separator)) {
            String[] p = kv.split(separator.equals(",") ? ":" : "=", 2);
            map.put(p[0], p.length > 1 ? p[1] : "");
        }
        return map;
    }
}
