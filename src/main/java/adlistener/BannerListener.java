package adlistener;

/**
 * Callbacks of a banner slot.
 */
public interface BannerListener {
    void onReceiveAdSuccess();

    void onReceiveAdFailed(String msg);

    void onShowAd();

    void onClickAd();

    void onCloseAd();
}
