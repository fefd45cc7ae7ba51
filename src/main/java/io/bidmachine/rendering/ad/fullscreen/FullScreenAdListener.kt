/*
 * Listener for FullScreenAd events, specialising the generic AdEventListener.
 */
package io.bidmachine.rendering.ad.fullscreen

import io.bidmachine.rendering.ad.AdEventListener

interface FullScreenAdListener : AdEventListener<FullScreenAd>
