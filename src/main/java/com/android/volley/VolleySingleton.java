package com.android.volley;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;
import java.util.concurrent.Executor;

/**
 * 应用共用的请求队列。队列在请求开始、成功、失败时通知登记的拦截器（请求统计），
 * 并按请求的设置在主线程或网络线程回调。
 */
public class VolleySingleton {

    private static volatile VolleySingleton instance;
    private static volatile RequestIntercepter intercepter;
    private static String encryptAppId = "";
    private static String encryptKey = "";
    private static String encryptPublicKey = "";

    private final RequestQueue requestQueue;

    private VolleySingleton(Context context) {
        requestQueue = newRequestQueue(context, new RequestQueueConfig());
    }

    public static VolleySingleton getInstance(Context context) {
        if (instance == null) {
            synchronized (VolleySingleton.class) {
                if (instance == null) {
                    instance = new VolleySingleton(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public <T> Request<T> addToRequestQueue(Request<T> request) {
        return requestQueue.add(request);
    }

    /** 请求加密所用的应用标识与密钥 */
    public static void initEncryptionData(String appId, String key, String publicKey) {
        encryptAppId = appId;
        encryptKey = key;
        encryptPublicKey = publicKey;
    }

    public static void registerIntercepter(RequestIntercepter requestIntercepter) {
        intercepter = requestIntercepter;
    }

    /** 新建并启动请求队列 */
    public static RequestQueue newRequestQueue(Context context, RequestQueueConfig config) {
        File cacheDir = new File(context.getApplicationContext().getCacheDir(), "volley");
        Handler main = new Handler(Looper.getMainLooper());
        Executor mainExecutor = main::post;
        ResponseDelivery onMain = new ExecutorDelivery(mainExecutor);
        ResponseDelivery onThread = new ExecutorDelivery(Runnable::run);
        ResponseDelivery delivery = new ResponseDelivery() {
            @Override
            public void postResponse(Request<?> request, Response<?> response) {
                pick(request).postResponse(request, response);
            }

            @Override
            public void postResponse(Request<?> request, Response<?> response, Runnable runnable) {
                pick(request).postResponse(request, response, runnable);
            }

            @Override
            public void postError(Request<?> request, VolleyError error) {
                pick(request).postError(request, error);
            }

            private ResponseDelivery pick(Request<?> request) {
                return request instanceof BizRequestInfo && ((BizRequestInfo) request).isCallbackOnThread() ? onThread : onMain;
            }
        };
        RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()),
                config.getThreadPoolSize(), delivery);
        queue.addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_NETWORK_DISPATCH_STARTED) {
                onRequestStart(request);
            }
        });
        queue.start();
        return queue;
    }

    static void onRequestStart(Request<?> request) {
        RequestIntercepter i = intercepted(request);
        if (i != null) {
            i.networkOnStart(request.getUrl(), bizName(request), "");
        }
    }

    static void onRequestSuccess(Request<?> request) {
        RequestStatusRecord.record(bizName(request), true);
        RequestIntercepter i = intercepted(request);
        if (i != null) {
            i.networkOnSuccess(request.getUrl(), bizName(request), 200, domain(request));
        }
    }

    static void onRequestError(Request<?> request, VolleyError error) {
        RequestStatusRecord.record(bizName(request), false);
        RequestIntercepter i = intercepted(request);
        if (i == null) {
            return;
        }
        String msg = error.getMessage() == null ? "" : error.getMessage();
        if (error instanceof TimeoutError) {
            i.networkOnTimeoutFail(request.getUrl(), domain(request), bizName(request), request.getTimeoutMs(), msg);
        } else if (error.networkResponse != null) {
            int code = error.networkResponse.statusCode;
            i.networkOnCodeFail(request.getUrl(), bizName(request), domain(request), String.valueOf(code), code, msg);
        } else {
            i.networkOnFail(bizName(request), request.getUrl(), error.getClass().getSimpleName(), -1, msg);
        }
    }

    private static RequestIntercepter intercepted(Request<?> request) {
        RequestIntercepter i = intercepter;
        return i != null && i.isRequestOnIntercept(request.getUrl(), bizName(request)) ? i : null;
    }

    private static String bizName(Request<?> request) {
        return request instanceof BizRequestInfo ? ((BizRequestInfo) request).getBizName() : "";
    }

    private static String domain(Request<?> request) {
        String host = Uri.parse(request.getUrl()).getHost();
        return host == null ? "" : host;
    }
}
