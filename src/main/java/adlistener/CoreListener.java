package adlistener;

import com.synovan.adapters.BaseInterstitialAdapter2;

/**
 * What an icon adapter tells its controller.
 */
public interface CoreListener {
    void onBidPrice(BaseInterstitialAdapter2 adapter);

    void onReceiveAdSuccess(BaseInterstitialAdapter2 adapter);

    void onReceiveAdFailed(BaseInterstitialAdapter2 adapter, String msg);

    void onShowAd(BaseInterstitialAdapter2 adapter);

    void onClickAd(BaseInterstitialAdapter2 adapter);

    void onCloseAd(BaseInterstitialAdapter2 adapter);
}
