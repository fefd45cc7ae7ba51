/*
 * Base for JSON requests whose parsed result or error is reported to VolleySingleton before it
 * goes to the listeners. Subclasses supply the parsing. The business name is empty and delivery
 * always runs on the main thread.
 */
package com.android.volley;

import com.android.volley.toolbox.JsonRequest;

/**
 * 带业务名的 JSON 请求
 */
public abstract class BizJsonRequest<T> extends JsonRequest<T> implements BizRequestInfo {

    public BizJsonRequest(int method, String url, String requestBody, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);
    }

    @Override
    public String getBizName() {
        return "";
    }

    protected boolean useFrameworkEncryption() {
        return false;
    }

    @Override
    public boolean isCallbackOnThread() {
        // With false, VolleySingleton's delivery posts the result to the main looper.
        return false;
    }

    @Override
    protected void deliverResponse(T response) {
        // Reporting comes first, so RequestStatusRecord is already updated when the listener runs.
        VolleySingleton.onRequestSuccess(this);
        super.deliverResponse(response);
    }

    @Override
    public void deliverError(VolleyError error) {
        VolleySingleton.onRequestError(this, error);
        super.deliverError(error);
    }
}
