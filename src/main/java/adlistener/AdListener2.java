package adlistener;

/**
 * Callbacks of an interstitial or video slot, keyed by the slot's adzCode.
 */
public interface AdListener2 {
    void onAdLoad(String adzCode);

    void onAdLoadFailed(String adzCode, String msg);

    void onShowAd(String adzCode);

    void onClickAd(String adzCode);

    void onCloseAd(String adzCode);

    void onVideoRewarded(String adzCode, String data);

    void onVideoCompleted(String adzCode);

    /**
     * Result of a show attempt: the slot that really showed, its price and the show's source.
     */
    interface AdShowListener {
        void onTryShowSuccess(String realAdzCode, double price, int source2, String requestId);

        void onTryShowFailed(String realAdzCode, String reason);
    }
}
