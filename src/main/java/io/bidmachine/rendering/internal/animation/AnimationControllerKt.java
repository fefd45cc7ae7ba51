/*
 * Emulates Kotlin default arguments for AnimationController.prepareAndAnimate. Bits in
 * defaultsMask choose which trailing arguments are replaced with their defaults before delegating.
 * A non-null marker is rejected.
 */
package io.bidmachine.rendering.internal.animation;

import io.bidmachine.rendering.internal.AdElement;
import io.bidmachine.rendering.model.AnimationEventType;

public final class AnimationControllerKt {

    // Applies the default arguments selected by the mask bits, then delegates.
    public static void prepareAndAnimate$default(AnimationController animationController, AdElement adElement, AnimationEventType animationEventType, boolean isVisible, Runnable action, Runnable completionHandler, int defaultsMask, Object marker) {
        // A non-null marker marks a super call with defaults, which this helper does not support.
        if (marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: prepareAndAnimate");
        }
        // Bit values follow parameter positions: 4 is isVisible, 8 is action and 16 is
        // completionHandler. For example, mask 24 keeps isVisible and nulls both Runnables.
        if ((defaultsMask & 4) != 0) {
            isVisible = false;
        }
        boolean visible = isVisible;
        if ((defaultsMask & 8) != 0) {
            action = null;
        }
        Runnable resolvedAction = action;
        if ((defaultsMask & 16) != 0) {
            completionHandler = null;
        }
        animationController.prepareAndAnimate(adElement, animationEventType, visible, resolvedAction, completionHandler);
    }
}
