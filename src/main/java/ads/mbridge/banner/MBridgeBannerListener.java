/*
 * Forwards MBridge banner SDK callbacks to a Google mediation banner listener and records load,
 * failure, impression and click events with ReportManager3. The constructor stores the mediation
 * listener, banner view, adapter, placement id and ad unit id used by every callback. A successful
 * load captures the banner's request id, which later impression and click reports reuse. Load,
 * click, leave, open and close events go through only when a mediation listener is set, while
 * impressions are reported either way.
 */
package ads.mbridge.banner;

import android.view.View;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.MediationBannerAdapter;
import com.google.android.gms.ads.mediation.MediationBannerListener;
import com.jh.report.ReportManager3;
import com.mbridge.msdk.out.BannerAdListener;
import com.mbridge.msdk.out.MBBannerView;
import com.mbridge.msdk.out.MBridgeIds;

public class MBridgeBannerListener implements BannerAdListener {
    private final String logTag = MBridgeBannerListener.class.getSimpleName();
    /**
     * Stays null until a successful load with a mediation listener set, so earlier impression or
     * click reports carry a null request id.
     */
    String requestId;
    String placementId;
    private MBBannerView bannerView;
    private MediationBannerAdapter mediationAdapter;
    private MediationBannerListener mediationListener;
    private String adUnitId;

    public MBridgeBannerListener(MediationBannerListener mediationListener,MBBannerView bannerView,MediationBannerAdapter adapter,String mPlacementId,String adUnitId) {
        this.mediationListener = mediationListener;
        this.bannerView = bannerView;
        this.mediationAdapter = adapter;
        this.placementId = mPlacementId;
        this.adUnitId = adUnitId;
    }
    @Override
    public void onLoadSuccessed(MBridgeIds ids) {
        if (this.mediationListener != null) {
            // Taken from the view at load time so later impression and click reports can be tied
            // to this load.
            requestId = bannerView.getRequestId();
            this.mediationListener.onAdLoaded(this.mediationAdapter);
            this.bannerView.setVisibility(View.VISIBLE);
            ReportManager3.getInstance().reportRequestAdScucess(this.placementId,this.adUnitId);
        }
    }

    @Override
    public void onLoadFailed(MBridgeIds ids, String msg) {
        if (this.mediationListener != null) {
            // The SDK message fills both the message and domain of the AdError with code 0, while
            // the report uses the fixed code -999.
            this.mediationListener.onAdFailedToLoad(this.mediationAdapter, new AdError(0,msg,msg));
            ReportManager3.getInstance().reportRequestAdError(this.placementId,-999,msg,this.adUnitId);
        }
    }

    @Override
    public void onLogImpression(MBridgeIds ids) {
        // Not behind the listener null check, so the impression is reported even when no mediation
        // listener exists.
        ReportManager3.getInstance().reportShowAd(placementId,requestId,this.adUnitId);
    }

    @Override
    public void onClick(MBridgeIds ids) {
        if (this.mediationListener != null) {
            this.mediationListener.onAdClicked(this.mediationAdapter);
            ReportManager3.getInstance().reportClickAd(placementId,requestId,this.adUnitId);
        }
    }

    @Override
    public void onLeaveApp(MBridgeIds ids) {
        if (this.mediationListener != null) {
            this.mediationListener.onAdLeftApplication(this.mediationAdapter);
        }
    }

    @Override
    public void showFullScreen(MBridgeIds ids) {
        if (this.mediationListener != null) {
            this.mediationListener.onAdOpened(this.mediationAdapter);
        }
    }

    @Override
    public void closeFullScreen(MBridgeIds ids) {
        if (this.mediationListener != null) {
            this.mediationListener.onAdClosed(this.mediationAdapter);
        }
    }

    /**
     * Banner close is neither forwarded to the mediation listener nor reported.
     */
    @Override
    public void onCloseBanner(MBridgeIds ids) {

    }
}
