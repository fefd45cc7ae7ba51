package adlistener;

import com.synovan.adapters.BannerAdapterBase;

/**
 * What a banner adapter tells its controller.
 */
public interface BannerAdCallback {
    void onBidPrice(BannerAdapterBase adapter);

    void onReceiveAdSuccess(BannerAdapterBase adapter);

    void onReceiveAdFailed(BannerAdapterBase adapter, String msg);

    void onShowAd(BannerAdapterBase adapter);

    void onClickAd(BannerAdapterBase adapter);

    void onCloseAd(BannerAdapterBase adapter);
}
