/*
 * All three registry methods have empty bodies, so a listener passed in is never stored, called or
 * removed.
 */
package app.lanvivan;

import com.adv.advanta.listener.AdVantaPlayAdsListener;

public final class AdVantaPlayAdsRegistry {
    public static void registerPlayAdsListenerWithFlag(AdVantaPlayAdsListener listener, boolean flag) {

    }
    public static void registerPlayAdsListener(AdVantaPlayAdsListener listener) {}
    public static void unregisterPlayAdsListener(AdVantaPlayAdsListener listener) {}
}
