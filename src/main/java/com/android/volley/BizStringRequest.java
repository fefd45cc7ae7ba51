package com.android.volley;

import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 带业务名的文本请求
 */
public class BizStringRequest extends StringRequest implements BizRequestInfo {

    private boolean callbackOnThread;
    private final String requestUUID = UUID.randomUUID().toString();
    private final String randomKey = UUID.randomUUID().toString().replace("-", "").substring(0, 16);

    public BizStringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    public BizStringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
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
        VolleySingleton.onRequestSuccess(this);
        super.deliverResponse(response);
    }

    @Override
    public void deliverError(VolleyError error) {
        VolleySingleton.onRequestError(this, error);
        super.deliverError(error);
    }
}
