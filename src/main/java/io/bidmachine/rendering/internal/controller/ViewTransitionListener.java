/*
 * Receives notice when a ViewController is attached, or swapped in together with an ErrorInfo.
 */
package io.bidmachine.rendering.internal.controller;

import io.bidmachine.rendering.model.ErrorInfo;

public interface ViewTransitionListener {

    void onViewAttached(ViewController controller);

    void onViewSwapped(ViewController controller,
                       ErrorInfo error);

}
