/*
 * Posts a params map as Gson-serialized JSON through the shared Volley queue and reports back
 * through NetCallback: a parsed object on success, otherwise a code and a message.
 */
package net;

import com.android.volley.BizStringRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleySingleton;
import com.common.common.UserAppHelper;
import com.common.common.givengift.net.NetCallback;
import com.common.common.utils.DebugFlags;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * 向服务器 POST JSON，应答按给定类型解析
 */
public class HttpClient {
    private static final String TAG = "COM-HttpClient";
    private static final int TIMEOUT_MS = 10000;

    /**
     * @param retries 失败后重试的次数
     */
    public static <T> void post(Map<String, Object> params, String url, int retries, final Type type, final NetCallback<T> callback) {
        DebugFlags.debug(TAG, "post " + url);
        Request<String> request = new BizStringRequest(url, new Gson().toJson(params), response -> {
            T result;
            try {
                result = new Gson().fromJson(response, type);
            } catch (RuntimeException e) {
                result = null;
            }
            // A body that fails to parse, or parses to null as an empty one does, is reported as
            // code "-1" with "bad response".
            if (result == null) {
                callback.onFailed("-1", "bad response");
            } else {
                callback.onSuccess(result);
            }
        }, error -> callback.onFailed(error.networkResponse == null ? "-1" : String.valueOf(error.networkResponse.statusCode),
                String.valueOf(error)));
        // With a backoff multiplier of 1, Volley doubles the timeout on each retry, so retries = 2
        // allows attempts of 10 s, 20 s and 40 s.
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, retries, 1f));
        VolleySingleton.getInstance(UserAppHelper.getApplication()).addToRequestQueue(request);
    }
}
