package adlistener;

/**
 * Callbacks of the cold splash; canContinueColdSplash tells whether a loaded ad may still show.
 */
public interface SplashAdListener {
    void onReceiveAdSuccess();

    void onReceiveAdFailed(String msg);

    void onShowAd();

    void onShowAdFailed(String msg);

    void onClickAd();

    void onCloseAd();

    boolean canContinueColdSplash();
}
