/*
 * Single callback that receives a boxed Boolean, which may be null.
 */
package com.common.route.age;

public interface AgeOptionListener {
    void onResult(Boolean hasSelected);
}
