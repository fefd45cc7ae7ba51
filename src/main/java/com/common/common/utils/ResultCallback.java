/*
 * Single-method callback through which an operation hands back a result of type T.
 */
package com.common.common.utils;

public interface ResultCallback<T> {
    void onResult(T result);
}
