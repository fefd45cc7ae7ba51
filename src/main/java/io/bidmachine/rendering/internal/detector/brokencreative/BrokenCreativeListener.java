/*
 * Declares a callback that receives a BrokenCreativeInfo model.
 */
package io.bidmachine.rendering.internal.detector.brokencreative;

import io.bidmachine.rendering.model.BrokenCreativeInfo;

public interface BrokenCreativeListener {

    void onBrokenCreative(BrokenCreativeInfo model);
}
