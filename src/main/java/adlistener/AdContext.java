package adlistener;

import com.synovan.adapters.InterstitialAdapterBase;

/**
 * What an interstitial adapter tells its controller.
 */
public interface AdContext {
    void onBidPrice(InterstitialAdapterBase adapter);

    void onReceiveAdSuccess(InterstitialAdapterBase adapter);

    void onReceiveAdFailed(InterstitialAdapterBase adapter, String msg);

    void onShowAd(InterstitialAdapterBase adapter);

    void onClickAd(InterstitialAdapterBase adapter);

    void onCloseAd(InterstitialAdapterBase adapter);
}
