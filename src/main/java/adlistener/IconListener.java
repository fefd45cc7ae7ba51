package adlistener;

/**
 * Callbacks of the icon (native feed entry) slot.
 */
public interface IconListener {
    void onReceiveAdSuccess();

    void onShowAd();

    void onShowAdError(String msg);

    void onClickAd();

    void onCloseAd();
}
