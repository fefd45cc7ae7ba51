/*
 * Single-method contract that TemplateAdRequest and VideoAdRequest implement by destroying their
 * view delegate.
 */
package com.alsatro.sdk.cancel;

public interface Cancelable {

    void cancel();
}
