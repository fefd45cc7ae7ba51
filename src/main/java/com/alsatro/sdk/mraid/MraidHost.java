package com.alsatro.sdk.mraid;

import android.view.ViewGroup;

/**
 * Host of an MRAID creative, passed to {@link MraidController}.
 */
public interface MraidHost {
    /**
     * MRAID close() request.
     */
    void requestClose();

    /**
     * Hide / show the host's close button (the "custom close" affordance)
     */
    void setCustomCloseEnabled(boolean enabled);

    /**
     * Orientation change request with an activity orientation value.
     */
    void requestOrientation(int screenOrientation);

    /**
     * @return true if this host supports expand
     */
    boolean canExpand();

    /**
     * @return true if this host supports resize
     */
    boolean canResize();

    /**
     * Container view that hosts the MRAID creative.
     *
     * @return container view
     */
    ViewGroup getContainerView();

    /**
     * Called when the MRAID controller is destroyed.
     */
    void onMraidControllerDestroy();
}
