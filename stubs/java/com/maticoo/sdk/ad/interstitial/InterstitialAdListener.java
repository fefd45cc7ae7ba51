// Stand-in for Maticoo's interstitial listener.
package com.maticoo.sdk.ad.interstitial;

import com.zmaticoo.sdk.base.common.MaticooIds;
import com.zmaticoo.sdk.flow.model.ComponentError;

public interface InterstitialAdListener {
    void onAdLoadSuccess(MaticooIds ids);

    void onAdLoadFailed(MaticooIds ids, ComponentError error);

    void onAdDisplayed(MaticooIds ids);

    void onAdDisplayFailed(MaticooIds ids, ComponentError error);

    void onAdClicked(MaticooIds ids);

    void onAdClosed(MaticooIds ids);
}
