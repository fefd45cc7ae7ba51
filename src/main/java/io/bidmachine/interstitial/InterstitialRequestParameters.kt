/*
 * Builds interstitial request parameters on top of the full-screen ones. Each placement is checked
 * by PlacementValidator, and its Messages result, or null, is returned unchanged.
 */
package io.bidmachine.interstitial

import com.explorestack.protobuf.adcom.Placement
import io.bidmachine.AdPlacementConfig
import io.bidmachine.FullScreenAdRequestParameters
import io.bidmachine.utils.Messages
import io.bidmachine.utils.PlacementValidator

internal class InterstitialRequestParameters(adPlacementConfig: AdPlacementConfig) :
    FullScreenAdRequestParameters(adPlacementConfig) {

    override fun checkPlacement(placement: Placement): Messages? =
        PlacementValidator.validate(placement)
}
