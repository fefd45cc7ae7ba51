/*
 * Generic network callback: one method receives the typed result, the other a failure code and
 * message.
 */
package com.common.common.givengift.net;

public interface NetCallback<T> {
    void onSuccess(T result);

    void onFailed(String code, String errorMsg);
}
