/*
 * A StringRequest that reports its outcome to VolleySingleton before the listener runs. It can
 * carry a UTF-8 JSON body as a POST, and setCallbackOnThread chooses main-thread or in-place
 * delivery. Each instance makes its own request UUID and a 16-character key. The key goes out as
 * the X-Random-Key header only when a subclass turns on useFrameworkEncryption.
 */
package com.android.volley;

import com.android.volley.toolbox.StringRequest;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 带业务名的文本请求
 */
public class BizStringRequest extends StringRequest implements BizRequestInfo {

    /**
     * False by default, which delivers on the main thread.
     */
    private boolean callbackOnThread;
    /**
     * Both values are made once per object, so Volley retries of the same request keep the same
     * UUID and key.
     */
    private final String requestUUID = UUID.randomUUID().toString();
    /**
     * The 32 hex digits without dashes are cut to 16 ASCII characters. That is 16 bytes in UTF-8,
     * a length AES accepts as a 128-bit key.
     */
    private final String randomKey = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    /**
     * Stays null unless the JSON constructor is used; null keeps Volley's own body and form
     * content type.
     */
    private byte[] jsonBody;

    public BizStringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    public BizStringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    /** A POST of the JSON text as its body. */
    public BizStringRequest(String url, String json, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, listener, errorListener);
        // A null json throws NullPointerException here.
        this.jsonBody = json.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public String getBodyContentType() {
        return jsonBody != null ? "application/json; charset=utf-8" : super.getBodyContentType();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        return jsonBody != null ? jsonBody : super.getBody();
    }

    @Override
    public String getBizName() {
        return "";
    }

    /** 是否经 APISIX 网关 */
    public boolean isUseApiSix() {
        return false;
    }

    protected boolean useFrameworkEncryption() {
        return false;
    }

    public String getRequestUUID() {
        return requestUUID;
    }

    /** 本次请求的随机 AES 密钥：框架加密时随请求头 X-Random-Key 发给服务器 */
    protected String getRandomKey() {
        return randomKey;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // The headers are copied into a new HashMap because Volley's default getHeaders returns an
        // immutable empty map, and a put on it would throw.
        Map<String, String> headers = new HashMap<>(super.getHeaders());
        if (useFrameworkEncryption()) {
            headers.put("X-Random-Key", randomKey);
        }
        return headers;
    }

    public void setCallbackOnThread(boolean callbackOnThread) {
        this.callbackOnThread = callbackOnThread;
    }

    @Override
    public boolean isCallbackOnThread() {
        return callbackOnThread;
    }

    @Override
    protected void deliverResponse(String response) {
        // Reporting comes before super, so the record and the interceptor see the result before
        // the listener does.
        VolleySingleton.onRequestSuccess(this);
        super.deliverResponse(response);
    }

    @Override
    public void deliverError(VolleyError error) {
        VolleySingleton.onRequestError(this, error);
        super.deliverError(error);
    }
}
