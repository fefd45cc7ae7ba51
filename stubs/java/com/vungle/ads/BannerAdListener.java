// Stand-in for Vungle's banner listener.
package com.vungle.ads;

public interface BannerAdListener extends BaseAdListener {
}
