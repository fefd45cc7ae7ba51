/*
 * Receives the top safe-inset height in pixels, which is zero when there is no cutout.
 */
package com.common.common.utils;

public interface CutoutCallback {
    void onComplete(int cutoutHeight);
}
