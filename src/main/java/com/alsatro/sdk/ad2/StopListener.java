/*
 * One-method callback that signals a stop, so a lambda can implement it.
 */
package com.alsatro.sdk.ad2;

public interface StopListener {
    void onStop();
}
