/*
 * An ImageRequest that reports its decoded bitmap or error to VolleySingleton first and then
 * passes it on to Volley's listeners. Its business name is empty, and its callbacks always run on
 * the main thread.
 */
package com.android.volley;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageRequest;

/**
 * 带业务名的图片请求
 */
public class BizImageRequest extends ImageRequest implements BizRequestInfo {

    public BizImageRequest(String url, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight,
                           ImageView.ScaleType scaleType, Bitmap.Config decodeConfig, Response.ErrorListener errorListener) {
        super(url, listener, maxWidth, maxHeight, scaleType, decodeConfig, errorListener);
    }

    @Override
    public String getBizName() {
        return "";
    }

    @Override
    public boolean isCallbackOnThread() {
        // With false, VolleySingleton's delivery posts to the main looper, so the listener can put
        // the bitmap straight into an ImageView.
        return false;
    }

    @Override
    protected void deliverResponse(Bitmap response) {
        // The recent-status record is written before the listener runs, so the listener already
        // sees this request as the latest one.
        VolleySingleton.onRequestSuccess(this);
        super.deliverResponse(response);
    }

    @Override
    public void deliverError(VolleyError error) {
        VolleySingleton.onRequestError(this, error);
        super.deliverError(error);
    }
}
