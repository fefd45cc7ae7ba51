/*
 * Callbacks for a VAST load: a start notice, the received inline ads, or an InnerError.
 */
package com.alsatro.sdk.adlistener;

import com.alsatro.sdk.ads.bean.VAST;
import com.alsatro.sdk.common.error.InnerError;

import java.util.List;

public interface VastLoadListener {
    void onLoadStart();

    void onAdReceived(VAST.Ad.InLine vast);

    void onError(InnerError error);

    /**
     * Delivers several inline ads at once, where onAdReceived delivers a single one.
     */
    void onAdsReceived(List<VAST.Ad.InLine> vast);
}
