/*
 * registerBanner does nothing, and isBannerLoaded returns false for every key.
 */
package app.banner;

import com.zmaticoo.sdk.flow.components.banner.h_2;

public final  class BannerHelper {
    public static void registerBanner(h_2 callback) {}
    public static boolean isBannerLoaded(h_2 key){
        return false;
    }
}
