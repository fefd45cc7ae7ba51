/*
 * registerAdListener accepts a listener and does nothing with it.
 */
package app.lanvivan;

import com.adv.advanta.listener.AdVantaAdListener;

public final class AdVantaAdRegistry {
    public static void registerAdListener(AdVantaAdListener adListener) {}
}
