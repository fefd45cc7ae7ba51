// Stand-in for Maticoo's interstitials, one per placement (see MaticooFullScreen).
package com.maticoo.sdk.ad.interstitial;

import com.maticoo.sdk.ad.MaticooFullScreen;
import com.zmaticoo.sdk.base.common.MaticooIds;
import com.zmaticoo.sdk.flow.model.ComponentError;

import java.util.HashMap;
import java.util.Map;

public class InterstitialAd {
    private static final MaticooFullScreen ADS = new MaticooFullScreen("Maticoo interstitial");
    private static final Map<String, InterstitialAdListener> LISTENERS = new HashMap<>();

    public static void setAdListener(String placementId, InterstitialAdListener listener) {
        LISTENERS.put(placementId, listener);
    }

    public static void loadAd(String placementId) {
        loadAd(placementId, null);
    }

    public static void loadAd(String placementId, String requestId) {
        ADS.load(placementId, requestId, events(placementId));
    }

    public static boolean isReady(String placementId) {
        return ADS.isReady(placementId);
    }

    public static void showAd(String placementId) {
        ADS.show(placementId, events(placementId));
    }

    public static void destroy(String placementId) {
        ADS.destroy(placementId);
        LISTENERS.remove(placementId);
    }

    private static MaticooFullScreen.Events events(String placementId) {
        return new MaticooFullScreen.Events() {
            private InterstitialAdListener listener() {
                return LISTENERS.get(placementId);
            }

            @Override
            public void loaded(MaticooIds ids) {
                if (listener() != null) {
                    listener().onAdLoadSuccess(ids);
                }
            }

            @Override
            public void loadFailed(MaticooIds ids, ComponentError error) {
                if (listener() != null) {
                    listener().onAdLoadFailed(ids, error);
                }
            }

            @Override
            public void shown(MaticooIds ids) {
                if (listener() != null) {
                    listener().onAdDisplayed(ids);
                }
            }

            @Override
            public void showFailed(MaticooIds ids, ComponentError error) {
                if (listener() != null) {
                    listener().onAdDisplayFailed(ids, error);
                }
            }

            @Override
            public void clicked(MaticooIds ids) {
                if (listener() != null) {
                    listener().onAdClicked(ids);
                }
            }

            @Override
            public void closed(MaticooIds ids) {
                if (listener() != null) {
                    listener().onAdClosed(ids);
                }
            }
        };
    }
}
