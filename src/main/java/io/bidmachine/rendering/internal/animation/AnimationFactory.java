/*
 * Builds Animation objects that show or hide a given view for an animation event type.
 */
package io.bidmachine.rendering.internal.animation;

import android.view.View;

import io.bidmachine.rendering.model.AnimationEventType;

public interface AnimationFactory {

    Animation showOnEvent(View view, AnimationEventType animationEventType);

    Animation hideOnEvent(View view, AnimationEventType animationEventType);
}
