package adlistener;

import com.synovan.adapters.NativeAdapterBase;

/**
 * What an in-game native adapter tells its controller.
 */
public interface NativeAdStrategy {
    void onBidPrice(NativeAdapterBase adapter);

    void onReceiveAdSuccess(NativeAdapterBase adapter);

    void onReceiveAdFailed(NativeAdapterBase adapter, String msg);

    void onShowAd(NativeAdapterBase adapter);

    void onClickAd(NativeAdapterBase adapter);

    void onCloseAd(NativeAdapterBase adapter);
}
