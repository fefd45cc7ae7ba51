/*
 * Defines the state of a controller as seen from outside: readiness, orientation, visibility,
 * enabling, and the pause, resume and destroy calls.
 */
package io.bidmachine.rendering.internal.controller;

import io.bidmachine.rendering.model.Orientation;

public interface ControllerState {

    boolean isReady();

    Orientation getOrientation();

    void show();

    void hide();

    void setEnabled(boolean enabled);

    void destroy();

    void pause();

    void resume();

}
