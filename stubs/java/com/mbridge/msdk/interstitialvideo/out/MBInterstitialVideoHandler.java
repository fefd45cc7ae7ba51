// Stand-in for Mintegral's (MBridge) interstitial video handler (see MBridgeFullScreen).
package com.mbridge.msdk.interstitialvideo.out;

import android.content.Context;

import com.mbridge.msdk.out.MBridgeFullScreen;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

/**
 * Unlike the MBridge SDK, which reports onVideoComplete when the video finishes and can report its
 * end card, this stub calls onVideoComplete only as the ad closes, just before onAdClose, and
 * never calls onEndcardShow or onAdCloseWithIVReward.
 */
public class MBInterstitialVideoHandler {
    private final MBridgeFullScreen ad;
    private InterstitialVideoListener listener;

    public MBInterstitialVideoHandler(Context context, String placementId, String unitId) {
        ad = new MBridgeFullScreen(context, "Mintegral interstitial video", placementId, unitId);
    }

    public void setInterstitialVideoListener(InterstitialVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        ad.load(null, events());
    }

    public boolean isReady() {
        return ad.isReady();
    }

    public void show() {
        ad.show(events());
    }

    public String getRequestId() {
        return ad.getRequestId();
    }

    private MBridgeFullScreen.Events events() {
        InterstitialVideoListener l = listener;
        return new MBridgeFullScreen.Events() {
            @Override
            public void loaded(MBridgeIds ids) {
                if (l != null) {
                    l.onLoadSuccess(ids);
                    l.onVideoLoadSuccess(ids);
                }
            }

            @Override
            public void loadFailed(MBridgeIds ids, String message) {
                if (l != null) {
                    l.onVideoLoadFail(ids, message);
                }
            }

            @Override
            public void shown(MBridgeIds ids) {
                if (l != null) {
                    l.onAdShow(ids);
                }
            }

            @Override
            public void showFailed(MBridgeIds ids, String message) {
                if (l != null) {
                    l.onShowFail(ids, message);
                }
            }

            @Override
            public void clicked(MBridgeIds ids) {
                if (l != null) {
                    l.onVideoAdClicked(ids);
                }
            }

            @Override
            public void closed(MBridgeIds ids) {
                if (l != null) {
                    l.onVideoComplete(ids);
                    l.onAdClose(ids, new RewardInfo(true));
                }
            }
        };
    }
}
