/*
 * Second Volley path to the payment backend, with a single public entry, post. post serializes the
 * object to JSON and flattens it to key=value pairs, parsing through a Gson that uses
 * PayJsonTypeAdapter for maps and lists. The pairs are encoded with jniCall("3", ...) and
 * PriceFormatter.encode and sent as ENCODE_DATA. Requests use a fixed 10-second, single-attempt
 * policy and the shared PayNetRequest.addCommonHeaders. Responses are decrypted, parsed into the
 * caller's type and count as success only for code "0000". VerifyOrderRetry sends its verification
 * calls through this class.
 */
package com.common.pay;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.BizStringRequest;
import com.common.common.HostConstants;
import com.common.common.UserAppEnv;
import com.common.common.UserAppHelper;
import com.common.common.utils.CryptoUtils;
import com.common.common.utils.PriceFormatter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import codec.ByteStringDecoder;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <pre>
 * 实现走框架网络请求
 * </pre>
 */

public class PayRequestHelper {

    private static final String cipherKey = ByteStringDecoder.decode(new byte[]{}, new byte[]{});


    static void log(String msg) {
        logMessage(msg);
    }

    /**
     * Same role as PayNetRequest.ParamsStringRequest, except the timeout is hard-coded rather than
     * taken from online config.
     */
    public static class FixedRetryStringRequest extends BizStringRequest {

        private HashMap<String, String> params;

        public FixedRetryStringRequest(int method, String url, HashMap<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(method, url, listener, errorListener);
            this.params = params;
            // 10000 ms with zero retries gives one attempt of at most 10 seconds before the error
            // listener runs.
            setRetryPolicy(new DefaultRetryPolicy(
                    10000, 0, 1.0f));//设置超时时间
        }

        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            if (params != null) {
                return params;
            }
            return super.getParams();
        }

        @Override
        protected boolean useFrameworkEncryption() {
            return true;
        }

        @Override
        public String getBizName() {
            return HostConstants.PAY.getBizName();
        }

        @Override
        public Map<String, String> getHeaders()
                throws AuthFailureError {
            Map<String, String> headers = super.getHeaders();
            // Replaces Volley's immutable empty header map with a writable one, so that
            // addCommonHeaders can add its entries.
            if (Collections.<String, String>emptyMap().equals(headers)
                    && headers.isEmpty()) {
                headers = new HashMap<String, String>(8);
            }
            PayNetRequest.addCommonHeaders(headers);
            return headers;
        }
    }

    /**
     * post always takes the key=value form with version "2.3"; no caller can switch off the
     * flattening.
     */
    private static HashMap<String, String> getParams(Object mData) {
        return getParams(true, mData, "2.3", "");

    }

    private static String joinUrl(String urlHeader,String apiName) {
        return urlHeader + apiName;
    }

    /**
     *
     * @param useV2 是否拼接为key=value形式
     * @param paySign 传接口版本号
     * @return
     */
    private static HashMap<String, String> getParams(boolean useV2, Object mData, String paySign,String payVer) {
        String str = new Gson().toJson(mData);
        logMessage("getParams---str:" + str);
        // Unlike PayNetRequest, the flattening parse goes through PayJsonTypeAdapter for Map and
        // List. How nested values and numbers are turned back into text depends on that adapter.
        PayJsonTypeAdapter typeAdapter = new PayJsonTypeAdapter();
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Map.class, typeAdapter)
                .registerTypeAdapter(List.class, typeAdapter)
                .create();
        if (useV2) {
            // The & check runs for every call here, whereas PayNetRequest skips it for paySign
            // "3.0". A violation throws out of post before anything is enqueued.
            if (str.contains("&")) {  //请求测试不能包含&字符
                throw new IllegalArgumentException("请求测试不能包含&字符");
            }

            StringBuffer sb = new StringBuffer();
            // Parsed as a raw Map, so each value is appended through its toString. This is how
            // non-string values from the type adapter end up in the pair string.
            Map<String, Object> map = gson.fromJson(str, Map.class);
            for (String key : map.keySet()) {
                sb.append(key).append("=").append(map.get(key)).append("&");
            }

            str = sb.toString();
            // Removes the final & so that "a=1&b=2&" becomes "a=1&b=2"; an empty object stays "".
            if (!str.isEmpty() && str.endsWith("&")) {
                str = str.substring(0, str.length() - 1);
            }
        }

        logMessage("" + str);
        return getEncodeParams(str, paySign, payVer);
    }

    /**
     * Arguments are positional, as in PayNetRequest: the payload arrives as key and is encoded
     * under ENCODE_DATA, and value is stored under the name passed as paySign.
     */
    private static HashMap<String, String> getEncodeParams(String key, String value, String paySign) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(paySign, value);
        params.put("ENCODE_DATA", PriceFormatter.encode(UserAppEnv.getAppEnv().jniCall("3", key)));
        logMessage("" + params.toString());
        return params;
    }

    private static void logMessage(String msg) {
        LogUtil.d("", msg);
    }

    /**
     * Post请求,返回加密处理后的数据
     *
     * @param bean     请求参数
     * @param urlHeader baseUrl
     * @param urlName 接口名字
     * @param type     需要解析成什么类型的数据
     * @param callBack 回调
     * @param <T>      回调待解析数据
     */
    public static <T extends NetResultBean> void post(Object bean, String urlHeader, String urlName, final Type type, final PayResultCallback<T> callBack) {
        // Method 1 is POST. The whole build, including the & check, runs synchronously in the
        // caller's thread before queuing.
        addToQueue(buildRequest(bean, urlHeader, urlName, 1, type, callBack));
    }

    /**
     * 入队 用于网络请求
     *
     * @param baseRequest
     */
    private static void addToQueue(FixedRetryStringRequest baseRequest) {
        requestQueue().add(baseRequest);
    }

    private static RequestQueue requestQueue() {
        return VolleySingleton.getInstance(UserAppHelper.getApplication()).getRequestQueue();
    }

    /**
     * 构建请求
     *
     * @param bean     请求参数
     * @param urlHeader baseUrl
     * @param urlName 接口名字
     * @param post     请求方式(get或post)
     * @param type     回调类型
     * @param callBack 回调
     * @param <T>      回调数据类型
     * @return 请求
     */
    private static <T extends NetResultBean> FixedRetryStringRequest buildRequest(Object bean, String urlHeader, String urlName, int post, final Type type, final PayResultCallback<T> callBack) {
        // Listeners here receive no URL, so their logs show only the response and error text.
        FixedRetryStringRequest baseRequest = new FixedRetryStringRequest(post, joinUrl(urlHeader, urlName), getParams(bean), responseListener(type, callBack), errorListener(callBack));
        return baseRequest;
    }

    /**
     * 返回结果监听
     *
     * @param type     json数据解析类型
     * @param callBack 回调
     * @param <T>      泛型
     * @return 监听
     */
    private static <T extends NetResultBean> Response.Listener<String> responseListener(final Type type, final PayResultCallback<T> callBack) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                log("response:" + response);
                // The body is decrypted before parsing, in the same way as PayNetRequest's
                // listener.
                String dData = CryptoUtils.decrypt(response, ByteStringDecoder.decode(new byte[]{}, new byte[]{}), "0000000000000000");
                log("" + dData);
                if (callBack != null) {
                    if (!TextUtils.isEmpty(dData)) {
                        T t = new Gson().fromJson(dData, type);
                        // Only "0000" is success here. A response with code "0" goes to onFailed,
                        // whereas PayNetRequest would treat it as success.
                        if (t != null && "0000".equals(t.getCode())) {
                            callBack.onSuccess(t);
                        } else if (t != null) {
                            callBack.onFailed(t.getCode(), t.getMsg());
                        } else {
                            callBack.onFailed(ErrorCode.SERVER_ERR.code, ErrorCode.SERVER_ERR.msg);
                        }
                    } else {
                        callBack.onFailed(ErrorCode.SERVER_ERR.code, ErrorCode.SERVER_ERR.msg);
                    }
                }
            }
        };
    }

    /**
     * 返回错误监听
     *
     * @param callBack
     * @param <T>
     * @return
     */
    private static <T extends NetResultBean> Response.ErrorListener errorListener(final PayResultCallback<T> callBack) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // All transport failures are mapped to NET_ERR. VerifyOrderRetry compares against
                // this code to decide whether to retry.
                if (callBack != null) {
                    callBack.onFailed(ErrorCode.NET_ERR.code, ErrorCode.NET_ERR.msg);
                }
                if (error != null)
                    log("" + error.getMessage());
            }
        };


    }

}
