/*
 * Declares the operations of a privacy controller: opening and closing, enabling, showing and
 * hiding a sheet against an AdzConfig2 view, taking parameters, and attaching view controllers,
 * system components and ControllerState objects. Its open() is the call that PrivacyOpenTask
 * defers, and attachView and swapView take the same arguments as the two callbacks of
 * ViewTransitionListener.
 */
package io.bidmachine.rendering.internal.controller;

import io.bidmachine.rendering.internal.view.AdzConfig2;
import io.bidmachine.rendering.model.AdParams;
import io.bidmachine.rendering.model.ErrorInfo;
import io.bidmachine.rendering.model.PrivacySheetParams;
import io.bidmachine.util.SystemComponent;

public interface PrivacyController {

    void open();

    void enable();

    void disable();

    void clear();

    void close();

    void refresh();

    void reset();

    void resetWith(AdzConfig2 view);

    void showSheet(AdzConfig2 view);

    void hideSheet(AdzConfig2 view);

    void bindState(ControllerState state,
                   ErrorInfo error);

    void applyPrivacyParams(PrivacySheetParams sheetParams);

    void setParams(AdParams params);

    void attachView(ViewController controller);

    void swapView(ViewController controller,
                  ErrorInfo error);

    void attachComponent(SystemComponent component);

    void startState(ControllerState state);

    void stopState(ControllerState state);

    void detachState(ControllerState state);

}
