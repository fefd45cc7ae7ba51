/*
 * Bridges MBridge new-interstitial callbacks to a Google mediation interstitial listener and
 * mirrors the key events to ReportManager3. Resource load success notifies the mediation layer,
 * then caches the handler's request id so later show and click reports can carry it. Load and show
 * failures are reported with code -999. placementId stays null until setPlacementId is called, so
 * it needs setting before callbacks arrive. Callbacks for campaign load, video completion, end
 * card and reward close do nothing.
 */
package app.ads2;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.MediationInterstitialAdapter;
import com.google.android.gms.ads.mediation.MediationInterstitialListener;
import com.jh.report.ReportManager3;
import com.mbridge.msdk.newinterstitial.out.MBNewInterstitialHandler;
import com.mbridge.msdk.newinterstitial.out.NewInterstitialListener;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

public class InterstitialAdListener2 implements NewInterstitialListener {
    MBNewInterstitialHandler interstitialHandler;
    private MediationInterstitialListener mediationListener;
    private MediationInterstitialAdapter mediationAdapter;
    String className = getClass().getName();
    private String placementId;
    /**
     * Null until onResourceLoadSuccess runs with a non-null handler; show and click reports made
     * before that send null.
     */
    String requestId;
    private String adUnitId;

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public InterstitialAdListener2(MediationInterstitialListener mediationListener, MBNewInterstitialHandler handler,
                                   MediationInterstitialAdapter mediationAdapter, String adUnitId) {
        interstitialHandler = handler;
        this.mediationListener = mediationListener;
        this.mediationAdapter = mediationAdapter;
        this.adUnitId = adUnitId;
    }

    @Override
    public void onAdClicked(final MBridgeIds mBridgeIds) {
        // Left-application is signalled before the click, both for the same adapter.
        mediationListener.onAdLeftApplication(mediationAdapter);
        mediationListener.onAdClicked(mediationAdapter);
        ReportManager3.getInstance().reportClickAd(placementId, requestId, adUnitId);
    }

    @Override
    public void onAdClose(final MBridgeIds mBridgeIds, final RewardInfo rewardInfo) {
        // Records the close before telling the mediation layer that the ad closed.
        ReportManager3.getInstance().reportCloseAd(placementId, adUnitId);
        mediationListener.onAdClosed(mediationAdapter);
    }

    @Override
    public void onAdCloseWithNIReward(final MBridgeIds mBridgeIds, final RewardInfo rewardInfo) {
    }

    @Override
    public void onAdShow(final MBridgeIds mBridgeIds) {
        mediationListener.onAdOpened(mediationAdapter);
        ReportManager3.getInstance().reportShowAd(placementId, requestId, adUnitId);
    }

    @Override
    public void onEndcardShow(final MBridgeIds mBridgeIds) {
    }

    @Override
    public void onLoadCampaignSuccess(final MBridgeIds mBridgeIds) {
    }

    @Override
    public void onResourceLoadFail(final MBridgeIds mBridgeIds, final String msg) {
        // The load error is passed with code 0 and the SDK message as both message and domain.
        mediationListener.onAdFailedToLoad(mediationAdapter, new AdError(0, msg, msg));
        ReportManager3.getInstance().reportRequestAdError(placementId, -999, msg, adUnitId);
    }

    @Override
    public void onResourceLoadSuccess(final MBridgeIds mBridgeIds) {
        mediationListener.onAdLoaded(mediationAdapter);
        if (interstitialHandler != null) {
            requestId = interstitialHandler.getRequestId();
        }
        ReportManager3.getInstance().reportRequestAdScucess(placementId, adUnitId);

    }

    @Override
    public void onVideoComplete(final MBridgeIds mBridgeIds) {
    }

    @Override
    public void onShowFail(final MBridgeIds mBridgeIds, final String msg) {
        // Show failures are only reported here; the mediation listener is not notified.
        ReportManager3.getInstance().reportShowAdAdError(placementId, -999, msg, adUnitId);
    }


}
