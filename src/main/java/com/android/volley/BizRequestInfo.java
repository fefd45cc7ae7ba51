/*
 * VolleySingleton reads each request's business name and delivery thread from these.
 */
package com.android.volley;

/**
 * 请求的业务名与回调线程（请求统计与回调分发按它处理）
 */
public interface BizRequestInfo {

    String getBizName();

    boolean isCallbackOnThread();
}
