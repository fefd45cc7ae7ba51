/*
 * Static event hooks that each pair an ApsAdListener with an ApsAd for load, failure, show and
 * close. All four bodies are empty, so nothing reaches the listener.
 */
package ads.listener;

import com.amazon.aps.ads.ApsAd;
import com.amazon.aps.ads.listeners.ApsAdListener;

public final class AdEventDispatcher {

    public static void notifyAdLoaded(ApsAdListener listener, ApsAd ad) {
    }

    public static void notifyAdFailed(ApsAdListener listener, ApsAd ad) {
    }

    public static void notifyAdShown(ApsAdListener listener, ApsAd ad) {
    }

    public static void notifyAdClosed(ApsAdListener listener, ApsAd ad) {
    }
}
