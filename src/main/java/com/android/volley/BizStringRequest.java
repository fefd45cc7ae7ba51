package com.android.volley;

import com.android.volley.toolbox.StringRequest;

/**
 * 带业务名的文本请求
 */
public class BizStringRequest extends StringRequest implements BizRequestInfo {

    private boolean callbackOnThread;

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

    protected boolean useFrameworkEncryption() {
        return false;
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
