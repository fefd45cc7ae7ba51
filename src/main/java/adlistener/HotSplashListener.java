package adlistener;

/**
 * Callbacks of the hot (app-open) splash.
 */
public interface HotSplashListener {
    void onReceiveAdSuccess();

    void onReceiveAdFailed(String msg);

    void onShowAd();

    void onClickAd();

    void onCloseAd();
}
