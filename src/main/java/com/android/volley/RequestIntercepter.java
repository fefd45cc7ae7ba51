/*
 * Receives request statistics from VolleySingleton. For each request it first answers
 * isRequestOnIntercept on the URL and business name. Only when that answer is true does it get the
 * start, success and failure callbacks, the failure callback being the one that matches the error
 * kind.
 */
package com.android.volley;

/**
 * 请求统计的拦截器：VolleySingleton 的请求队列在请求开始、成功与失败时通知它
 */
public interface RequestIntercepter {

    boolean isNetworkReachable();

    /** 该请求（地址与业务名）需要统计 */
    boolean isRequestOnIntercept(String url, String tag);

    void networkOnStart(String url, String busName, String params);

    void networkOnSuccess(String url, String busName, int state, String domain);

    void networkOnCodeFail(String url, String tag, String domain, String errorCode, int code, String msg);

    /**
     * VolleySingleton passes the business name, the URL, the error's simple class name, -1 and the
     * message, in that order.
     */
    void networkOnFail(String serviceName, String interType, String errorCode, int errorNum, String errorType);

    void networkOnTimeoutFail(String url, String domain, String tag, int time, String msg);
}
