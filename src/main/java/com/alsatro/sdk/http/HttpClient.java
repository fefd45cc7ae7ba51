/*
 * Wraps the shared OkHttp clients from HttpClients in a singleton that builds GET, protobuf POST
 * and JSON POST requests and reports every result through HttpCallback on the main thread. Each
 * request method first checks connectivity through NetworkUtils with the static appContext, sets a
 * single User-Agent from DeviceInfo2 and passes the request to execute. execute enqueues it, reads
 * the whole body, unzips it when the response says gzip, and routes the outcome through
 * deliverSuccess or deliverFailure to notifySuccess or notifyFailure, which post to one
 * SafeHandler on the main looper. init has to run before any request, because appContext is only
 * set there.
 */
package com.alsatro.sdk.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alsatro.sdk.common.error.BxErrorCode;
import com.alsatro.sdk.common.error.InnerError;
import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.device.DeviceInfo2;
import com.alsatro.sdk.device.GzipUtils;
import com.alsatro.sdk.device.UiUtils;
import com.alsatro.sdk.concurrent.SafeHandler;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * HTTP 客户端封装
 */
public class HttpClient {

    public static final String TAG = "BX_SDK_HTTP";
    public final String protobufType = "application/x-protobuf;charset=UTF-8";
    public final String contentEncoding = "gzip";
    /**
     * Static, so it is shared by every HttpClient; while it is null,
     * NetworkUtils.isNetworkAvailable catches the resulting exception and returns false, and each
     * request fails at once with NETWORK_UNAVAILABLE.
     */
    public static Context appContext;

    public HttpClient() {
    }

    /**
     * 初始化
     * @param context 上下文
     */
    public void init(Context context) {
        // Stores the application context taken from the argument, so an Activity passed in is not
        // what the static field holds.
        appContext = context.getApplicationContext();
    }

    /**
     * 获取主线程 Handler
     */
    public final Handler getMainHandler() {
        return MainHandlerHolder.getHandler();
    }

    /**
     * 主线程 Handler 持有类
     */
    public static class MainHandlerHolder {
        /**
         * Created on first use of MainHandlerHolder; class initialization makes this happen once
         * even with concurrent callers, and every callback in this class is posted to this
         * handler.
         */
        public static final Handler MAIN_HANDLER = new SafeHandler(Looper.getMainLooper());

        public static Handler getHandler() {
            return MAIN_HANDLER;
        }
    }

    /**
     * 单例实例持有类
     */
    public static class InstanceHolder {
        /**
         * Same holder idiom: the singleton is built the first time getInstance reaches this class.
         */
        public static final HttpClient INSTANCE = new HttpClient();

        public static HttpClient getInstance() {
            return INSTANCE;
        }
    }

    /**
     * 获取单例实例
     */
    public static HttpClient getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * GET 请求
     * @param url 请求地址
     * @param callback 回调
     */
    public void get(String url, HttpCallback callback) {
        // A null params map leaves the URL unchanged, so this is a plain GET of url.
        fetchWithParams(url, null, callback);
    }

    /**
     * 下载请求（GET）
     * @param url 请求地址
     * @param callback 回调
     */
    public void fetch(String url, HttpCallback callback) {
        try {
            // When there is no usable network no request is sent; the callback still gets onError,
            // posted to the main thread.
            if (!NetworkUtils.isNetworkAvailable(appContext)) {
                notifyFailure(url, InnerError.fromErrorCode(BxErrorCode.NETWORK_UNAVAILABLE), callback);
                return;
            }

            // Request.Builder defaults to GET, so no method is set here; removing User-Agent
            // before adding it leaves exactly one such header.
            Request request = new Request.Builder()
                    .url(url)
                    .removeHeader("User-Agent")
                    .addHeader("User-Agent", DeviceInfo2.getUserAgent(appContext))
                    .build();
            // Downloads always use the AD client, with its 10-second timeouts and retry.
            execute(url, request, callback, HttpClients.ClientType.AD);
        } catch (Throwable t) {
            // Failures while building the request, such as a malformed url, are caught here and
            // turned into REQUEST_FAILED so the callback still hears about them.
            String msg = "下载异常:";
            if (!TextUtils.isEmpty(url)) {
                msg = "下载异常,Url:" + url + ",异常信息:";
            }
            AdLogger.logErrorWithTag(TAG, msg + t);
            notifyFailure(url, InnerError.fromErrorCodeWithMessage(
                    BxErrorCode.REQUEST_FAILED, "下载异常: " + t.getMessage()).withCause(t), callback);
        }
    }

    /**
     * 带参数的 GET 请求
     * @param url 请求地址
     * @param params 请求参数
     * @param callback 回调
     */
    public void fetchWithParams(String url, HashMap<String, String> params, HttpCallback callback) {
        String urlToUse = url;
        try {
            if (!NetworkUtils.isNetworkAvailable(appContext)) {
                notifyFailure(url, InnerError.fromErrorCode(BxErrorCode.NETWORK_UNAVAILABLE), callback);
                return;
            }

            // Parameters are URL-encoded and appended in HashMap iteration order. For {a=1, b=2} the
            // result is url?a=1&b=2, with the trailing "&" cut off by substring.
            StringBuilder urlBuilder = new StringBuilder(url);
            if (params != null && params.size() > 0) {
                urlBuilder.append(url.contains("?") ? "&" : "?");
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    urlBuilder.append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8")).append("=")
                            .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8")).append("&");
                }
                String urlWithParams = urlBuilder.substring(0, urlBuilder.length() - 1);
                urlToUse = urlWithParams;
            } else {
                urlToUse = urlBuilder.toString();
            }

            Request request = new Request.Builder()
                    .url(urlToUse)
                    .removeHeader("User-Agent")
                    .addHeader("User-Agent", DeviceInfo2.getUserAgent(appContext))
                    .get()
                    .build();

            // The original url, not urlToUse, is passed on, so later failure logs show the URL
            // without the appended parameters.
            execute(url, request, callback, HttpClients.ClientType.AD);
        } catch (Throwable t) {
            String msg = "请求异常:";
            // urlToUse only holds the parameterized URL once the loop finished; if encoding threw,
            // the log shows the plain url.
            if (!TextUtils.isEmpty(urlToUse)) {
                msg = "请求异常,Url:" + urlToUse + ",异常信息:";
            }
            AdLogger.logErrorWithTag(TAG, msg + t);
            notifyFailure(url, InnerError.fromErrorCodeWithMessage(
                    BxErrorCode.REQUEST_FAILED, "请求异常: " + t.getMessage()).withCause(t), callback);
        }
    }

    /**
     * POST 字节数据
     * @param url 请求地址
     * @param bytesBody 字节数据
     * @param callback 回调
     */
    public void postBytes(String url, byte[] bytesBody, HttpCallback callback) {
        try {
            if (!NetworkUtils.isNetworkAvailable(appContext)) {
                notifyFailure(url, InnerError.fromErrorCode(BxErrorCode.NETWORK_UNAVAILABLE), callback);
                return;
            }

            // The bytes are sent as given with the protobuf media type; no compression is applied
            // on this path.
            RequestBody requestBody = RequestBody.create(MediaType.parse(protobufType), bytesBody);
            Request request = new Request.Builder()
                    .url(url)
                    .removeHeader("User-Agent")
                    .addHeader("User-Agent", DeviceInfo2.getUserAgent(appContext))
                    .post(requestBody)
                    .build();
            execute(url, request, callback, HttpClients.ClientType.AD);
        } catch (Throwable t) {
            String msg = "请求异常:";
            if (!TextUtils.isEmpty(url)) {
                msg = "请求异常,Url:" + url + ",异常信息:";
            }
            AdLogger.logErrorWithTag(TAG, msg + t);
            notifyFailure(url, InnerError.fromErrorCodeWithMessage(
                    BxErrorCode.REQUEST_FAILED, "请求异常: " + t.getMessage()).withCause(t), callback);
        }
    }

    /**
     * POST JSON 数据
     * @param url 请求地址
     * @param jsonString JSON 字符串
     * @param useGzip 是否使用 GZIP 压缩
     * @param callback 回调
     * @param clientType 客户端类型
     */
    public void postJson(String url, String jsonString, boolean useGzip, HttpCallback callback, HttpClients.ClientType clientType) {
        try {
            if (!NetworkUtils.isNetworkAvailable(appContext)) {
                notifyFailure(url, InnerError.fromErrorCode(BxErrorCode.NETWORK_UNAVAILABLE), callback);
                return;
            }

            // 构建 JSON 请求体
            byte[] jsonBytes = jsonString.getBytes("UTF-8");
            String contentType = "application/json; charset=utf-8";

            // With gzip the body is compressed and marked both in the media type and, below, by a
            // Content-Encoding: gzip header; without it the UTF-8 bytes go out unchanged.
            if (useGzip) {
                jsonBytes = GzipUtils.compress(jsonBytes);
                contentType = "application/json; charset=utf-8; encoding=gzip";
            }

            RequestBody requestBody = RequestBody.create(MediaType.parse(contentType), jsonBytes);
            Request.Builder requestBuilder = new Request.Builder()
                    .url(url)
                    .removeHeader("User-Agent")
                    .addHeader("User-Agent", DeviceInfo2.getUserAgent(appContext))
                    .post(requestBody);

            // 添加 GZIP 请求头
            if (useGzip) {
                requestBuilder.addHeader("Content-Encoding", contentEncoding);
            }

            // Unlike the other methods, the client type comes from the caller; METRICS picks the
            // client with shorter timeouts and lower concurrency limits.
            execute(url, requestBuilder.build(), callback, clientType);
        } catch (Throwable t) {
            String msg = "JSON请求异常:";
            if (!TextUtils.isEmpty(url)) {
                msg = "JSON请求异常,Url:" + url + ",异常信息:";
            }
            AdLogger.logErrorWithTag(TAG, msg + t);
            notifyFailure(url, InnerError.fromErrorCodeWithMessage(
                    BxErrorCode.REQUEST_FAILED, "JSON请求异常: " + t.getMessage()).withCause(t), callback);
        }
    }

    /**
     * 执行请求
     * @param url 请求地址
     * @param request 请求对象
     * @param callback 回调
     * @param clientType 客户端类型
     */
    public final void execute(final String url, final Request request, final HttpCallback callback, HttpClients.ClientType clientType) {
        try {
            // getClientFor returns the AD client for any type other than METRICS, null included.
            OkHttpClient client = HttpClients.getClientFor(clientType);
            Call call = client.newCall(request);

            // enqueue returns at once; OkHttp runs the call on its dispatcher threads, so the
            // methods below run off the main thread and hand results over through deliverSuccess
            // and deliverFailure.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Reached for connection, timeout and other I/O failures after
                    // RetryInterceptor has used up its attempts; reported as NETWORK_ERROR with
                    // the exception as cause.
                    AdLogger.logError("okhttp请求失败->onFailure()->" + e + " ,url= " + url);
                    InnerError error = InnerError.fromErrorCodeWithMessage(
                            BxErrorCode.NETWORK_ERROR, e.getMessage()).withCause(e);
                    deliverFailure(HttpClient.this, url, error, callback);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        // Only a 2xx response with a body counts as success; a 2xx without a body
                        // falls through to an error built from its status, e.g. code 200 with its
                        // message.
                        if (response != null && response.isSuccessful()) {
                            ResponseBody body = response.body();
                            if (body != null) {
                                InputStream is = body.byteStream();
                                // The whole body is read into memory before delivery, so callbacks
                                // always receive the complete byte array.
                                byte[] data = UiUtils.readStreamToBytes(is);

                                String contentEnc = response.header("Content-Encoding");
                                // OkHttp strips this header when it has already unzipped the body
                                // itself, so data is only decompressed here when the response
                                // still carries it.
                                if ("gzip".equalsIgnoreCase(contentEnc)) {
                                    data = GzipUtils.decompress(data);
                                }

                                deliverSuccess(HttpClient.this, data, callback);
                                // Returning from inside try still runs the finally block below,
                                // which closes the body.
                                return;
                            }
                        }

                        InnerError error;
                        if (response == null) {
                            error = InnerError.fromErrorCodeWithMessage(
                                    BxErrorCode.REQUEST_FAILED, "response is null");
                        } else {
                            // A 404 response, for example, yields an error built from code 404 and
                            // its status message.
                            error = InnerError.fromHttpStatus(response.code(), response.message());
                        }
                        deliverFailure(HttpClient.this, url, error, callback);
                    } catch (Throwable t) {
                        // Failures while reading or decompressing, after headers arrived, are
                        // reported as REQUEST_FAILED.
                        InnerError error = InnerError.fromErrorCodeWithMessage(
                                BxErrorCode.REQUEST_FAILED, "请求异常: " + t.getMessage()).withCause(t);
                        deliverFailure(HttpClient.this, url, error, callback);
                    } finally {
                        // The body is closed on every path through onResponse, which releases its
                        // connection back to the pool.
                        if (response != null) {
                            ResponseBody toClose = response.body();
                            if (toClose != null) {
                                toClose.close();
                            }
                        }
                    }
                }
            });
        } catch (Throwable t) {
            // Covers failures before the call is queued, such as in getClientFor or newCall.
            InnerError error = InnerError.fromErrorCodeWithMessage(
                    BxErrorCode.REQUEST_FAILED, "发起网络请求异常: " + t.getMessage()).withCause(t);
            deliverFailure(HttpClient.this, url, error, callback);
        }
    }

    /**
     * 通知失败回调
     * @param url 请求地址
     * @param error 错误信息
     * @param callback 回调
     */
    public final void notifyFailure(final String url, final InnerError error, final HttpCallback callback) {
        // The failure is logged even when callback is null; a given callback is always run later
        // on the main thread, never on the calling thread, because it goes through post.
        AdLogger.logErrorWithTag(TAG, "请求失败,url= " + url +
                " ,code: " + error.getErrorCode() +
                ", msg: " + error.getMessage());
        if (callback != null && MainHandlerHolder.getHandler() != null) {
            MainHandlerHolder.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(error);
                }
            });
        }
    }

    /**
     * 通知成功回调
     * @param data 响应数据
     * @param callback 回调
     */
    public final void notifySuccess(final byte[] data, final HttpCallback callback) {
        // The same byte array is handed on without copying; with a null callback the data is
        // dropped without any log.
        if (callback != null && MainHandlerHolder.getHandler() != null) {
            MainHandlerHolder.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(data);
                }
            });
        }
    }

    /**
     * 推送成功回调（静态方法）
     * @param client HTTP 客户端
     * @param data 响应数据
     * @param callback 回调
     */
    public static void deliverSuccess(HttpClient client, byte[] data, HttpCallback callback) {
        // Static bridge used by the anonymous callback in execute, which passes HttpClient.this
        // explicitly.
        client.notifySuccess(data, callback);
    }

    /**
     * 推送失败回调（静态方法）
     * @param client HTTP 客户端
     * @param url 请求地址
     * @param error 错误信息
     * @param callback 回调
     */
    public static void deliverFailure(HttpClient client, String url, InnerError error, HttpCallback callback) {
        client.notifyFailure(url, error, callback);
    }
}
