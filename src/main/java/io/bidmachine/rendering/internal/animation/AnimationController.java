/*
 * Declares how ad elements and phases are animated on show or hide events. Calls can take an
 * action Runnable and a completion Runnable. Running animations can be cancelled per phase or all
 * at once. isAnimating looks an element up by its numeric id rather than by AdElement.
 */
package io.bidmachine.rendering.internal.animation;

import io.bidmachine.rendering.internal.AdElement;
import io.bidmachine.rendering.internal.AdPhase;
import io.bidmachine.rendering.model.AnimationEventType;

public interface AnimationController {

    void startAnimation(
            AdElement adElement,
            boolean isVisible,
            AnimationEventType animationEventType
    );

    void animateElement(
            AdPhase adPhase,
            AnimationEventType animationEventType,
            boolean isVisible,
            Runnable action,
            Runnable completionHandler
    );

    void playAnimation(
            AdPhase adPhase,
            AnimationEventType animationEventType
    );

    void cancelAnimation(AdPhase adPhase);

    void cancelAll();

    boolean isAnimating(int adElementId);

    /**
     * The last three parameters get defaults of false, null and null through
     * AnimationControllerKt.prepareAndAnimate$default.
     */
    void prepareAndAnimate(
            AdElement adElement,
            AnimationEventType animationEventType,
            boolean isVisible,
            Runnable action,
            Runnable completionHandler
    );

    void endAnimation(AdElement adElement);

    void runAnimation(
            AdElement adElement,
            AnimationEventType animationEventType,
            boolean isVisible,
            Runnable action,
            Runnable completionHandler
    );
}
