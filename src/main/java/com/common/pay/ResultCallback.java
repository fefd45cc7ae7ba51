/*
 * Callback that takes a typed result and separate string messages.
 */
package com.common.pay;

public interface ResultCallback<T> {
    void onResult(T products);

    void onMessage(String clsName, String msgStr);
}
