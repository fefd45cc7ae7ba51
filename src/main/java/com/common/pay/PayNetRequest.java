/*
 * Builds Volley requests to the payment backend and adds them to the shared VolleySingleton queue.
 * A request object or map becomes JSON with Gson, and may then be rewritten as key=value pairs.
 * The text goes through the app environment's jniCall("3", ...) and PriceFormatter.encode and is
 * sent as ENCODE_DATA, either as a body parameter or as a query value. Each request gets the
 * common headers from addCommonHeaders and one attempt bounded by requestTimeoutMs. Responses are
 * decrypted with CryptoUtils and parsed into the caller's NetResultBean type. Code "0" or "0000"
 * goes to onSuccess; any other code goes to onFailed, and transport errors are reported as
 * NET_ERR.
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
import com.common.common.AppConfig2;
import com.common.common.AppType;
import com.common.common.HostConstants;
import com.common.common.PayConstantReader;
import com.common.common.UserAppEnv;
import com.common.common.UserAppHelper;
import com.common.common.utils.CryptoUtils;
import com.common.common.utils.DebugFlags;
import com.common.common.utils.PriceFormatter;
import com.common.common.utils.UnionIdUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import codec.ByteStringDecoder;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * <pre>
 * 实现走框架网络请求(Volley)
 * </pre>
 */

public class PayNetRequest {

    private static final String cipherKey = ByteStringDecoder.decode(new byte[]{}, new byte[]{});
    /**
     * Evaluated once, when the class loads. The online config "request_server_timeout_duration"
     * and the "requestServerTimeoutDuration" constant (default 30000 ms) are both handed to
     * PriceFormatter.parseInt. Because the field is static final, changes to the online value
     * after class load do not affect requests built later.
     */
    private static final int requestTimeoutMs = PriceFormatter.parseInt(AppConfig2.getOnlineConfigParams("request_server_timeout_duration"), PayConstantReader.getIntConstant("requestServerTimeoutDuration",30000));

    static void log(String msg) {
        logDebug(msg);
    }

    /**
     * Request that sends a fixed parameter map as its body, reports the PAY biz name, turns on
     * framework encryption and adds the common pay headers. It is used by postEncoded, post and
     * postObjectMap.
     */
    public static class ParamsStringRequest extends BizStringRequest {

        private HashMap<String, String> params;

        public ParamsStringRequest(int method, String url, HashMap<String, String> params
                , Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(method, url, listener, errorListener);
            this.params = params;
            //设置超时时间
            DefaultRetryPolicy policy = new DefaultRetryPolicy(
                    requestTimeoutMs,
                    0,
                    1.0f);
            // Zero retries with a backoff multiplier of 1.0 means exactly one attempt, lasting at
            // most requestTimeoutMs, before the error listener fires.
            setRetryPolicy(policy);
        }

        @Override
        public String getBizName() {
            return HostConstants.PAY.getBizName();
        }

        @Override
        protected boolean useFrameworkEncryption() {
            return true;
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            Map<String, String> headers = super.getHeaders();
            // When the inherited getHeaders returns an empty map, it is replaced with a writable
            // HashMap. Volley's base Request returns the immutable Collections.emptyMap(), and
            // addCommonHeaders puts entries directly into the map it is given. A non-empty map
            // from the superclass is changed in place instead.
            if (Collections.<String, String>emptyMap().equals(headers)
                    && headers.isEmpty()) {
                headers = new HashMap<String, String>(8);
            }
            PayNetRequest.addCommonHeaders(headers);
            return headers;
        }

        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            // A null params map falls back to the inherited getParams, so the request is then sent
            // without these body parameters.
            if (params != null) {
                return params;
            }
            return super.getParams();
        }

    }

    public static String logTag = "PayModule-Net";



    /**
     * Plain concatenation with no separator added: "base/" + "verify" gives "base/verify", while
     * "base" + "verify" gives "baseverify". The caller must supply the slash.
     */
    private static String joinUrl(String urlHeader,String apiName){
        return urlHeader + apiName;
    }


    /**
     * 对签名串进行加密，并返回请求的参数对
     *
     * @param mData 请求实体类或Map
     * @param useV2 是否拼接为key=value形式
     * @param paySign 传接口版本号
     * @return
     */
    private static HashMap<String, String> getParams(boolean useV2, Object mData, String paySign,String payVer) {
        // The object is first serialized by Gson. With useV2 true and any paySign other than
        // "3.0", the JSON is rewritten as key=value pairs joined by &. For example,
        // {"a":"1","b":"x"} becomes "a=1&b=x". With paySign "3.0", or useV2 false, the raw JSON
        // text is what gets encoded.
        String str = new Gson().toJson(mData);
        logDebug("getParams---str:" + str);
        if (useV2) {
            StringBuffer sb = new StringBuffer();
            if(!TextUtils.equals(paySign, "3.0")){
                // Any & in the JSON text, in a key or a value, throws IllegalArgumentException,
                // because & is the pair separator here. The exception is thrown while the request
                // is being built, so it reaches the public caller and nothing is enqueued.
                if (str.contains("&")) {  //请求测试不能包含&字符
                    throw new IllegalArgumentException("请求测试不能包含&字符");
                }

                Type type = new TypeToken<Map<String,String>>(){}.getType();
                // The JSON must be a flat object, since each value is read as a String. A nested
                // object or array makes Gson throw JsonSyntaxException. Gson's default map keeps
                // insertion order, so the pairs follow the field order of the JSON.
                Map<String, String> map = new Gson().fromJson(str, type);
                for (String key : map.keySet()) {
                    sb.append(key).append("=").append(map.get(key)).append("&");
                }

                str = sb.toString();
                // Drops the single trailing & left by the loop. An empty object produces "" and
                // stays "".
                if (!str.isEmpty() && str.endsWith("&")) {
                    str = str.substring(0, str.length() - 1);
                }
            }

        }
        logDebug("" + str);
        // Arguments are passed by position: the payload goes in as key, paySign as value and
        // payVer as the parameter name. post therefore sends {"pver":"2.1", "ENCODE_DATA":
        // <encoded payload>}.
        return getEncodeParams(str, paySign, payVer);
    }

    /**
     * The map holds two entries: the version value stored under the name passed as paySign, and
     * the encoded payload under ENCODE_DATA. If that name is itself "ENCODE_DATA", the second put
     * overwrites the version entry.
     */
    private static HashMap<String, String> getEncodeParams(String key, String value, String paySign) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(paySign, value);
        // The payload goes through jniCall("3", ...) and then PriceFormatter.encode.
        // PayRequestHelper and buildMapRequest apply the same two steps.
        params.put("ENCODE_DATA", PriceFormatter.encode(UserAppEnv.getAppEnv().jniCall("3", key)));
        logDebug("" + params.toString());
        return params;
    }

    public static void addCommonHeaders(Map<String, String> headers) {
        // A null map is skipped without error. Otherwise the map must be writable, because entries
        // are put into it directly. For the SDK app type the app id comes from UnionIdUtils; for
        // other app types it is the region code.
        if (headers != null) {
            String appId =AppType.SDK.equals(UserAppHelper.getAppTypeName())
                    ? UnionIdUtils.getUmengAppKey(UserAppHelper.getApplication()):UserAppHelper.getRegionCode();
            headers.put("", appId);
            headers.put("x-deviceId", UserAppHelper.getDeviceStatus(false));
            headers.put("x-pkg", UserAppHelper.getApplication().getPackageName());
            headers.put("", PayManagerCom.getInstance().getPayChannel(""));
            headers.put("", PayConstantReader.getStringConstant("SDK_VERSION", ""));
            headers.put("", PayConstantReader.getStringConstant("PAYMENT_VERSION", ""));
            DebugFlags.d(logTag, "" + headers.get("") + " x-deviceId: " + headers.get("x-deviceId") + " x-pkg:" + headers.get("x-pkg")
                    + "" + headers.get("") + "" + headers.get("")
                    + "" + headers.get("")
            );
            // 隐去的头名为空串，空名的头不能上线路（HTTP 拒收）
            headers.remove("");

        }
    }

    /**
     * Post请求,返回加密处理后的数据
     *
     * @param bean     请求参数
     * @param urlHeader baseUrl
     * @param urlName 接口名字
     * @param clazz    需要解析成什么类型的数据
     * @param paySign    接口版本号
     * @param payVer    版本号参数名
     * @param callBack 回调
     * @param <T>      回调待解析数据
     */
    public static <T extends NetResultBean> void postEncoded(Object bean, String urlHeader, String urlName, final Type clazz, String paySign, String payVer, final PayResultCallback<T> callBack) {
        // Full path with the version value and its parameter name chosen by the caller. Method 1
        // is Volley's Request.Method.POST, so the encoded pairs go in the form body.
        enqueueRequest(buildRequestWithParams(bean, urlHeader, urlName, 1, clazz, paySign, payVer,callBack));
    }

    /**
     * Post请求,返回加密处理后的数据
     *
     * @param bean     请求参数
     * @param urlName 接口名字
     * @param type     需要解析成什么类型的数据
     * @param callBack 回调
     * @param <T>      回调待解析数据
     */
    public static <T extends NetResultBean> void post(Object bean,String urlHeader, String urlName, final Type type, final PayResultCallback<T> callBack) {
        // Same path as postEncoded, but with the fixed version pair "2.1" under "pver", supplied
        // by getParams(Object).
        enqueueRequest(newJsonRequest(bean,urlHeader, urlName, 1, type,callBack));
    }

    /**
     * 入队 用于网络请求
     *
     * @param baseRequest
     */
    private static void enqueueRequest(ParamsStringRequest baseRequest) {
        // The queue runs the request asynchronously. Results arrive only through the listeners
        // built by responseListener and errorListener.
        getRequestQueue().add(baseRequest);
    }

    private static <T extends NetResultBean> ParamsStringRequest buildRequestWithParams(Object bean, String urlHeader, String urlName, int post, final Type type, String paySign, String payVer, final PayResultCallback<T> callBack) {
        // getParams runs here, synchronously, before the request exists. The URL handed to both
        // listeners is used only in their log lines.
        ParamsStringRequest baseRequest = new ParamsStringRequest(post, joinUrl(urlHeader, urlName), getParams(true, bean, paySign, payVer), responseListener(type, callBack, joinUrl(urlHeader, urlName)), errorListener(callBack, joinUrl(urlHeader, urlName)));
        return baseRequest;
    }

    private static <T extends NetResultBean> ParamsStringRequest newJsonRequest(Object bean, String urlHeader, String urlName, int post, final Type type, final PayResultCallback<T> callBack) {
        ParamsStringRequest baseRequest = new ParamsStringRequest(post, joinUrl(urlHeader, urlName), getParams(bean), responseListener(type, callBack, joinUrl(urlHeader, urlName)), errorListener(callBack, joinUrl(urlHeader, urlName)));
        return baseRequest;
    }

    /**
     * Default used by post: always the key=value form, with version "2.1" sent under the name
     * "pver".
     */
    private static HashMap<String, String> getParams(Object mData) {
        return getParams(true, mData, "2.1", "pver");
    }

    private static void logDebug(String msg) {
        LogUtil.d(logTag, msg);
    }

    /**
     * Get请求,返回加密处理后的数据
     *
     * @param bean     请求参数
     * @param urlHeader baseUrl
     * @param urlName 接口名字
     * @param type     需要解析成什么类型的数据
     * @param callBack 回调
     * @param <T>      回调待解析数据
     */
    public static <T extends NetResultBean> void postStringMap(Map<String, String> bean, String urlHeader, String urlName, final Type type, final PayResultCallback<T> callBack) {
        // Method 0 is Volley's Request.Method.GET, so the encoded payload travels in the query
        // string instead of a body. The map is serialized as JSON without any key=value rewriting.
        enqueue(buildStringRequest(bean, urlHeader, urlName, 0, type, callBack));
    }

    /**
     * Post请求,返回加密处理后的数据,
     *
     * @param bean     请求参数
     * @param baseUrl  baseUrl
     * @param action 接口名字
     * @param clazz    需要解析成什么类型的数据
     * @param callBack 回调
     * @param <T>      回调待解析数据
     */
    public static <T extends NetResultBean> void postObjectMap(Map<String, Object> bean, String baseUrl, String action, final Type clazz, final PayResultCallback<T> callBack) {
        // The map's JSON is encoded as it is. There is no & check and no flattening, so nested
        // values are allowed, and no version parameter is added.
        enqueueRequest(buildMapRequest(bean, baseUrl, action, 1, clazz, callBack));
    }

    /**
     * 入队 用于网络请求
     *
     * @param baseRequest
     */
    private static void enqueue(BizStringRequest baseRequest) {
        // Takes the BizStringRequest base type because buildStringRequest returns an anonymous
        // subclass rather than a ParamsStringRequest.
        getRequestQueue().add(baseRequest);
    }

    private static RequestQueue getRequestQueue() {
        return VolleySingleton.getInstance(UserAppHelper.getApplication()).getRequestQueue();
    }

    /**
     * 构建请求(用于传入map获取获取加密数据)
     *
     * @param bean     map类型
     * @param post     GET请求还是POST请求
     * @param type     需要返回的数据类型
     * @param callBack 回调
     * @param <T>      泛型
     * @return 请求
     */
    private static <T extends NetResultBean> BizStringRequest buildStringRequest(Map<String, String> bean, String urlHeader, String urlName, final int post, final Type type, final PayResultCallback<T> callBack) {
        String json = new Gson().toJson(bean);
        String requestUrl = urlHeader + urlName;
        // The encoded value is appended directly after "?ENCODE_DATA=", with no extra escaping
        // here. The full URL, payload included, is also what the listeners log.
        requestUrl += "?ENCODE_DATA=" + PriceFormatter.encode(UserAppEnv.getAppEnv().jniCall("3", json));
        DebugFlags.d(logTag, "params = " + json + ",requestUrl = " + requestUrl);
        // Mirrors ParamsStringRequest: same biz name, framework encryption and header handling. It
        // overrides no getParams, since the data already sits in the URL.
        BizStringRequest baseRequest = new BizStringRequest(post, requestUrl, responseListener(type, callBack, requestUrl), errorListener(callBack, requestUrl)) {
            @Override
            protected boolean useFrameworkEncryption() {
                return true;
            }

            @Override
            public String getBizName() {
                return HostConstants.PAY.getBizName();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = super.getHeaders();
                if (Collections.<String, String>emptyMap().equals(headers)
                        && headers.isEmpty()) {
                    headers = new HashMap<String, String>();
                }

                PayNetRequest.addCommonHeaders(headers);
                return headers;
            }
        };
        // Same one-attempt policy as ParamsStringRequest, bounded by requestTimeoutMs.
        baseRequest.setRetryPolicy(new DefaultRetryPolicy(
                requestTimeoutMs,
                0,
                1.0f));
        return baseRequest;
    }


    /**
     * 构建请求(用于传入字符串获取加密数据)
     *
     * @param bean     map类型
     * @param post     GET请求还是POST请求
     * @param callBack 回调
     * @param <T>      泛型
     * @return 请求
     */
    private static <T extends NetResultBean> ParamsStringRequest buildMapRequest(Map<String, Object> bean, String urlHeader, String urlName, final int post, final Type clazz, final PayResultCallback<T> callBack) {
        String json = new Gson().toJson(bean);
        // The JSON goes straight into jniCall and PriceFormatter.encode, and becomes the only body
        // parameter, ENCODE_DATA.
        String params = PriceFormatter.encode(UserAppEnv.getAppEnv().jniCall("3", json));
        DebugFlags.d(logTag, "params = " + json);
        HashMap<String, String> datas = new HashMap<>();
        datas.put("ENCODE_DATA", params);
        ParamsStringRequest baseRequest = new ParamsStringRequest(post, joinUrl(urlHeader, urlName), datas, responseListener(clazz, callBack, joinUrl(urlHeader, urlName)), errorListener(callBack, joinUrl(urlHeader, urlName)));
        return baseRequest;
    }

    /**
     * 返回错误监听
     *
     * @param callBack
     * @param <T>
     * @return
     */
    private static <T extends NetResultBean> Response.ErrorListener errorListener(final PayResultCallback<T> callBack, final String url) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every Volley error, timeouts included, reaches the caller as NET_ERR, so
                // VerifyOrderRetry treats each of them as a network failure. The URL and error
                // message are still logged when the callback is null.
                if (callBack != null) {
                    callBack.onFailed(ErrorCode.NET_ERR.code, ErrorCode.NET_ERR.msg);
                }
                if (error != null) {
                    log("" + url);
                    log("" + error.getMessage());
                }
            }
        };
    }

    /**
     * 返回结果监听
     *
     * @param type     json数据解析类型
     * @param callBack 回调
     * @param <T>      泛型
     * @return 监听
     */
    private static <T extends NetResultBean> Response.Listener<String> responseListener(final Type type, final PayResultCallback<T> callBack, final String url) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                log(" 出参response:" + response);
                // The raw body is decrypted with CryptoUtils before any parsing. The request URL
                // and the decrypted text are logged right after.
                String dData = CryptoUtils.decrypt(response, ByteStringDecoder.decode(new byte[]{}, new byte[]{}), "0000000000000000");
                log("" + url);
                log("" + dData);
                if (callBack != null) {
                    // TextUtils.isEmpty treats null and "" the same way, so a decrypt result that
                    // is null or empty becomes SERVER_ERR.
                    if (!TextUtils.isEmpty(dData)) {
                        T t = new Gson().fromJson(dData, type);
                        // Both "0" and "0000" count as success. Any other code, for example
                        // "1001", goes to onFailed with the server's own code and message. A body
                        // that parses to null (the JSON text null) becomes SERVER_ERR.
                        if (t != null && ("0".equals(t.getCode()) || "0000".equals(t.getCode()))) {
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

}
