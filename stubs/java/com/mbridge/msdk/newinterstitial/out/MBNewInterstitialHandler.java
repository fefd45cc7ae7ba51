// Stand-in for Mintegral's (MBridge) new interstitial handler (see MBridgeFullScreen).
package com.mbridge.msdk.newinterstitial.out;

import android.content.Context;

import com.mbridge.msdk.out.MBridgeFullScreen;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

/**
 * Unlike the MBridge SDK, which reports onVideoComplete when the video finishes and can report its
 * end card, this stub calls onVideoComplete only on close, just before onAdClose, and never calls
 * onEndcardShow or onAdCloseWithNIReward.
 */
public class MBNewInterstitialHandler {
    final MBridgeFullScreen ad;
    NewInterstitialListener listener;

    MBNewInterstitialHandler(Context context, String placementId, String unitId) {
        ad = new MBridgeFullScreen(context, "Mintegral interstitial", placementId, unitId);
    }

    public String getRequestId() {
        return ad.getRequestId();
    }

    MBridgeFullScreen.Events events() {
        NewInterstitialListener l = listener;
        return new MBridgeFullScreen.Events() {
            @Override
            public void loaded(MBridgeIds ids) {
                if (l != null) {
                    l.onLoadCampaignSuccess(ids);
                    l.onResourceLoadSuccess(ids);
                }
            }

            @Override
            public void loadFailed(MBridgeIds ids, String message) {
                if (l != null) {
                    l.onResourceLoadFail(ids, message);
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
                    l.onAdClicked(ids);
                }
            }

            @Override
            public void closed(MBridgeIds ids) {
                if (l != null) {
                    l.onVideoComplete(ids);
                    l.onAdClose(ids, new RewardInfo(false));
                }
            }
        };
    }
}
