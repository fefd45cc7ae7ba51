/*
 * Builds and holds the shared OkHttp clients for ad traffic and for metrics, each with its own
 * dispatcher limits and timeouts and a connection pool of its own. Both are created lazily in
 * holder classes, share one SafeProxySelector, and send every call through RetryInterceptor, which
 * gives a request one extra attempt. getClientFor is the switch HttpClient uses to choose between
 * them; createClientWithTimeout builds a separate client on each call.
 */
package com.alsatro.sdk.http;

import androidx.annotation.NonNull;

import com.alsatro.sdk.device.AdLogger;
import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.net.ProxySelector;
import java.util.concurrent.TimeUnit;

/**
 * OkHttp 客户端管理类
 */
public class HttpClients {

    // 连接池配置
    public static final ConnectionPool defaultConnectionPool = new ConnectionPool(10, 5, TimeUnit.MINUTES);
    /**
     * Both pools keep idle connections for five minutes; the default pool, used by the AD client
     * and createClientWithTimeout, holds up to 10 idle ones and this one up to 5.
     */
    public static final ConnectionPool metricsConnectionPool = new ConnectionPool(5, 5, TimeUnit.MINUTES);

    // 代理选择器
    public static final ProxySelector proxySelector = createProxySelector();

    // 超时配置
    public static final int AD_TIMEOUT_MS = 10 * 1000;
    /**
     * Ten seconds for AD and five for METRICS, applied alike to connect, read and write.
     */
    public static final int METRICS_TIMEOUT_MS = 5 * 1000;

    /**
     * 创建代理选择器
     */
    public static ProxySelector createProxySelector() {
        // ProxySelector.getDefault may return null; either way the result is wrapped, so clients
        // always get a selector that falls back to a direct connection.
        try {
            return new SafeProxySelector(ProxySelector.getDefault());
        } catch (Throwable ignored) {
            return new SafeProxySelector(null);
        }
    }

    /**
     * 获取默认连接池
     */
    public static ConnectionPool getDefaultConnectionPool() {
        return defaultConnectionPool;
    }

    /**
     * 获取统计连接池
     */
    public static ConnectionPool getMetricsConnectionPool() {
        return metricsConnectionPool;
    }

    /**
     * 客户端类型
     */
    public enum ClientType {
        AD,
        METRICS;

        public static ClientType[] getAll() {
            return new ClientType[]{AD, METRICS};
        }
    }

    /**
     * 广告客户端单例持有类
     */
    public static class AdClientHolder {
        /**
         * Built on first use of AdClientHolder, allowing up to 64 calls in flight overall and 10
         * per host.
         */
        public static final OkHttpClient AD_CLIENT = buildClient(
                getDefaultConnectionPool(),
                AD_TIMEOUT_MS,
                64,
                10
        );

        public static OkHttpClient get() {
            return AD_CLIENT;
        }
    }

    /**
     * 统计客户端单例持有类
     */
    public static class MetricsClientHolder {
        /**
         * Allows 16 calls overall and 2 per host, so metrics calls queue against their own small
         * limits rather than the ad client's.
         */
        public static final OkHttpClient METRICS_CLIENT = buildClient(
                getMetricsConnectionPool(),
                METRICS_TIMEOUT_MS,
                16,
                2
        );

        public static OkHttpClient get() {
            return METRICS_CLIENT;
        }
    }

    /**
     * 获取广告客户端
     */
    public static OkHttpClient getAdClient() {
        return AdClientHolder.get();
    }

    /**
     * 获取默认客户端（别名）
     */
    public static OkHttpClient getDefaultClient() {
        return getAdClient();
    }

    /**
     * 获取统计客户端
     */
    public static OkHttpClient getMetricsClient() {
        return MetricsClientHolder.get();
    }

    /**
     * 创建客户端
     */
    public static OkHttpClient createClient(ConnectionPool connectionPool,
                                            int timeoutMs,
                                            int maxRequests,
                                            int maxRequestsPerHost) {
        return buildClient(connectionPool, timeoutMs, maxRequests, maxRequestsPerHost);
    }

    /**
     * 构建 OkHttp 客户端
     */
    public static OkHttpClient buildClient(ConnectionPool connectionPool,
                                           int timeoutMs,
                                           int maxRequests,
                                           int maxRequestsPerHost) {
        // Each client gets its own Dispatcher, so request limits apply per client while the
        // connection pool passed in may be shared.
        Dispatcher dispatcher = new Dispatcher();
        dispatcher.setMaxRequests(maxRequests);
        dispatcher.setMaxRequestsPerHost(maxRequestsPerHost);

        return new OkHttpClient.Builder()
                .connectionPool(connectionPool)
                .dispatcher(dispatcher)
                .proxySelector(proxySelector)
                .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .addInterceptor(new RetryInterceptor())
                .build();
    }

    /**
     * 获取指定类型的客户端
     */
    public static OkHttpClient getClientFor(ClientType clientType) {
        // Any type other than METRICS, null included, yields the AD client.
        if (clientType == ClientType.METRICS) {
            return getMetricsClient();
        }
        return getAdClient();
    }

    /**
     * 创建带自定义超时的客户端
     */
    public static OkHttpClient createClientWithTimeout(int timeoutMs) {
        // Builds a new client on every call with OkHttp's default dispatcher limits, sharing only
        // the default pool and the proxy selector with the AD client.
        return new OkHttpClient.Builder()
                .connectionPool(defaultConnectionPool)
                .proxySelector(proxySelector)
                .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .addInterceptor(new RetryInterceptor())
                .build();
    }

    /**
     * 重试拦截器
     */
    public static class RetryInterceptor implements Interceptor {

        private static final String TAG = "BX_SDK_HTTP";
        /**
         * With one retry, a request is tried at most twice.
         */
        public final int maxRetries = 1;

        @NonNull
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Response response = null;
            IOException lastException = null;

            // With maxRetries = 1: a 500 on the first try is logged, closed and retried, and
            // whatever the second try returns, success or not, is passed on; an IOException on the
            // first try is retried and on the second is thrown to the caller.
            for (int i = 0; i <= maxRetries; i++) {
                try {
                    response = chain.proceed(request);
                    AdLogger.logInfoWithTag(TAG,
                            "请求url= " + request.url() +
                                    ", 是否成功 : " + response.isSuccessful() +
                                    " ,User-Agent : " + request.header("User-Agent"));

                    if (response.isSuccessful() || i == maxRetries) {
                        return response;
                    }

                    AdLogger.logErrorWithTag(TAG,
                            "请求失败,url= " + request.url() + " ,重试第 " + (i + 1) + " 次");
                    // Closing the failed response before calling proceed again releases its
                    // connection.
                    closeResponse(response);
                } catch (IOException e) {
                    lastException = e;
                    AdLogger.logErrorWithTag(TAG, "OkHttpUtils重试异常: " + e);
                    if (i == maxRetries) {
                        throw e;
                    }
                }
            }

            if (lastException != null) {
                throw lastException;
            }
            return response;
        }

        public final void closeResponse(Response response) {
            try {
                // Errors while closing are only logged, so a close problem does not stop the next
                // attempt.
                if (response != null && response.body() != null) {
                    response.close();
                }
            } catch (Throwable t) {
                AdLogger.logErrorWithTag(TAG, "OkHttpUtils重试关闭response异常: " + t);
            }
        }
    }
}
