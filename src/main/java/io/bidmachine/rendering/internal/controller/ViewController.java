/*
 * Declares a controller over an ad view: visibility and interactivity flags, one listener, its
 * current AdPhase, moving the view between two containers, lifecycle callbacks and destroy.
 */
package io.bidmachine.rendering.internal.controller;

import android.view.ViewGroup;

import io.bidmachine.rendering.internal.AdPhase;

public interface ViewController {

    boolean isVisible();

    void setVisible(boolean visible);

    void setInteractive(boolean interactive);

    void setListener(ViewControllerListener listener);

    AdPhase getState();

    boolean transition(ViewGroup oldContainer, ViewGroup newContainer);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void destroy();

}
