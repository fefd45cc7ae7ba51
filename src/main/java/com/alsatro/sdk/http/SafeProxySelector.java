/*
 * Wraps a possibly null ProxySelector so proxy lookup never throws and never returns an empty
 * list, falling back to a direct connection instead.
 */
package com.alsatro.sdk.http;

import androidx.annotation.Nullable;

import com.alsatro.sdk.log.ErrorLogger;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

/**
 * 安全的代理选择器包装类
 */
public final class SafeProxySelector extends ProxySelector {

    /**
     * One shared immutable list holding only Proxy.NO_PROXY, returned in every fallback case.
     */
    public static final List<Proxy> NO_PROXY_LIST = Collections.singletonList(Proxy.NO_PROXY);

    @Nullable
    public final ProxySelector delegate;

    public SafeProxySelector(@Nullable ProxySelector delegate) {
        this.delegate = delegate;
    }

    @Override
    public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
        if (delegate == null) {
            return;
        }
        try {
            // Exceptions thrown by the delegate's connectFailed are swallowed so they cannot
            // escape to the caller.
            delegate.connectFailed(uri, sa, ioe);
        } catch (Throwable ignored) {
            // 忽略代理回调异常
        }
    }

    @Override
    public List<Proxy> select(URI uri) {
        if (delegate == null) {
            return NO_PROXY_LIST;
        }
        try {
            List<Proxy> proxies = delegate.select(uri);
            // A null or empty result becomes the direct-connection list, so callers always get at
            // least one entry.
            if (proxies == null || proxies.isEmpty()) {
                return NO_PROXY_LIST;
            }
            return proxies;
        } catch (Throwable t) {
            // 选择代理异常时降级为直连（NO_PROXY）
            ErrorLogger.log("SafeProxySelector select fallback NO_PROXY: ", t);
            return NO_PROXY_LIST;
        }
    }
}
