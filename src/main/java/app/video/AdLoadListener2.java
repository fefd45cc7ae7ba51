/*
 * Callback pair that tells whether an ad load ended in success or failure.
 */
package app.video;

/** 广告加载结果回调。 */
public interface AdLoadListener2 {
    void onAdLoad();
    void onAdFail();
}
