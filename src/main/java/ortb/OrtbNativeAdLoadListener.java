package ortb;

/**
 * The outcome of reading an OpenRTB native ad's markup (on the main thread).
 */
public interface OrtbNativeAdLoadListener {
    void onAdFail();

    void onAdLoad();
}
