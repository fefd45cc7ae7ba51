/*
 * Contract for the channel that delivers one request and returns the server reply. UserInfoManager
 * uses it for user records.
 */
package com.common.newstatistic.utils;

import org.json.JSONException;

import java.io.IOException;

import javax.net.ssl.SSLSocketFactory;

/**
 * 上报通道：把数据发到服务器，返回应答；服务不可用时抛出 ServiceUnavailableException
 */
public interface RemoteService {

    /**
     * Failures surface as checked I/O, JSON or ServiceUnavailableException errors rather than a
     * null reply.
     */
    String send(String url, String data, boolean overrideSSL, SSLSocketFactory socketFactory, String protocol)
            throws IOException, JSONException, ServiceUnavailableException;

    /**
     * Checked exception that carries only a message.
     */
    class ServiceUnavailableException extends Exception {
        public ServiceUnavailableException(String message) {
            super(message);
        }
    }
}
