package adlistener;

import com.synovan.adapters.BaseSplashAdapter;

/**
 * What a splash adapter tells its controller.
 */
public interface SplashAdCallback {
    void onBidPrice(BaseSplashAdapter adapter);

    void onReceiveAdSuccess(BaseSplashAdapter adapter);

    void onReceiveAdFailed(BaseSplashAdapter adapter, String msg);

    void onShowAd(BaseSplashAdapter adapter);

    void onClickAd(BaseSplashAdapter adapter);

    void onCloseAd(BaseSplashAdapter adapter);
}
