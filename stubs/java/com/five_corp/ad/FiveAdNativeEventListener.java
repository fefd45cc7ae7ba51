// Stand-in for LINE's FiveAd native event listener.
package com.five_corp.ad;

public interface FiveAdNativeEventListener {
    default void onRemove(FiveAdNative ad) {
    }
}
