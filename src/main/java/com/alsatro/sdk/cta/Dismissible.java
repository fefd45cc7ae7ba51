/*
 * Handle for a shown banner that reports whether it is still attached and removes it.
 */
package com.alsatro.sdk.cta;

/** 可关闭的横幅句柄。*/
public interface Dismissible {
    boolean isShowing();
    void dismiss();
}
