// Stand-in for Maticoo's rewarded videos, one per placement (see MaticooFullScreen); closing the video
// completes it, which rewards.
package com.maticoo.sdk.ad.video;

import com.maticoo.sdk.ad.MaticooFullScreen;
import com.zmaticoo.sdk.ads.rewardads.MaticooRewardInfo;
import com.zmaticoo.sdk.base.common.MaticooIds;
import com.zmaticoo.sdk.flow.model.ComponentError;

import java.util.HashMap;
import java.util.Map;

public class RewardedVideoAd {
    private static final MaticooFullScreen ADS = new MaticooFullScreen("Maticoo rewarded video");
    private static final Map<String, RewardedVideoListener> LISTENERS = new HashMap<>();

    public static void setAdListener(String placementId, RewardedVideoListener listener) {
        LISTENERS.put(placementId, listener);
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
            private RewardedVideoListener listener() {
                return LISTENERS.get(placementId);
            }

            @Override
            public void loaded(MaticooIds ids) {
                if (listener() != null) {
                    listener().onRewardedVideoAdLoadSuccess(ids);
                }
            }

            @Override
            public void loadFailed(MaticooIds ids, ComponentError error) {
                if (listener() != null) {
                    listener().onRewardedVideoAdLoadFailed(ids, error);
                }
            }

            @Override
            public void shown(MaticooIds ids) {
                if (listener() != null) {
                    listener().onRewardedVideoAdShowed(ids);
                    listener().onRewardedVideoAdStarted(ids);
                }
            }

            @Override
            public void showFailed(MaticooIds ids, ComponentError error) {
                if (listener() != null) {
                    listener().onRewardedVideoAdShowFailed(ids, error);
                }
            }

            @Override
            public void clicked(MaticooIds ids) {
                if (listener() != null) {
                    listener().onRewardedVideoAdClicked(ids);
                }
            }

            @Override
            public void closed(MaticooIds ids) {
                if (listener() != null) {
                    listener().onRewardedVideoAdCompleted(ids);
                    listener().onRewardedVideoAdRewarded(ids, new MaticooRewardInfo("reward", 1));
                    listener().onRewardedVideoAdClosed(ids);
                }
            }
        };
    }
}
