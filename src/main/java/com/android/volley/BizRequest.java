/*
 * Base for custom Volley requests where the caller picks the delivery thread. Errors are reported
 * to VolleySingleton before the error listener runs. Success delivery is left to each subclass's
 * deliverResponse.
 */
package com.android.volley;

/**
 * 带业务名的请求
 */
public abstract class BizRequest<T> extends Request<T> implements BizRequestInfo {

    /**
     * False by default, which sends callbacks to the main thread.
     */
    private boolean callbackOnThread;

    public BizRequest(int method, String url, Response.ErrorListener listener) {
        super(method, url, listener);
    }

    @Override
    public String getBizName() {
        return "";
    }

    public void setCallbackOnThread(boolean callbackOnThread) {
        this.callbackOnThread = callbackOnThread;
    }

    @Override
    public boolean isCallbackOnThread() {
        return callbackOnThread;
    }

    @Override
    public void deliverError(VolleyError error) {
        VolleySingleton.onRequestError(this, error);
        super.deliverError(error);
    }
}
