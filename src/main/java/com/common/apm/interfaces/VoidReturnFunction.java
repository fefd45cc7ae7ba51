/*
 * Callback that takes one value of type T and returns nothing.
 */
package com.common.apm.interfaces;

import androidx.annotation.Keep;

@Keep
public interface VoidReturnFunction<T> {

    void operate(T t);
}
