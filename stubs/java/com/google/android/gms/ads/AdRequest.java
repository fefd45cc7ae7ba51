// Stand-in for Google Mobile Ads' ad request: the extras for each mediation adapter and custom
// targeting.
package com.google.android.gms.ads;

import android.os.Bundle;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;
import com.google.android.gms.ads.mediation.customevent.CustomEvent;

import java.util.HashMap;
import java.util.Map;

public class AdRequest {
    private final Map<Class<?>, Bundle> networkExtras;
    private final Map<Class<?>, Bundle> customEventExtras;
    private final Bundle customTargeting;

    private AdRequest(Builder builder) {
        networkExtras = new HashMap<>(builder.networkExtras);
        customEventExtras = new HashMap<>(builder.customEventExtras);
        customTargeting = new Bundle(builder.customTargeting);
    }

    /** The extras given for an adapter class (a custom event's, if given so), or null. */
    public Bundle getNetworkExtrasBundle(Class<?> adapterClass) {
        Bundle extras = networkExtras.get(adapterClass);
        // This falls back to custom-event extras. Google Mobile Ads keeps those apart and returns
        // them only from getCustomEventExtrasBundle.
        return extras != null ? extras : customEventExtras.get(adapterClass);
    }

    public static class Builder {
        private final Map<Class<?>, Bundle> networkExtras = new HashMap<>();
        private final Map<Class<?>, Bundle> customEventExtras = new HashMap<>();
        private final Bundle customTargeting = new Bundle();

        public Builder addNetworkExtrasBundle(Class<? extends MediationExtrasReceiver> adapterClass, Bundle extras) {
            networkExtras.put(adapterClass, extras);
            return this;
        }

        public Builder addCustomEventExtrasBundle(Class<? extends CustomEvent> adapterClass, Bundle extras) {
            customEventExtras.put(adapterClass, extras);
            return this;
        }

        public Builder addCustomTargeting(String key, String value) {
            customTargeting.putString(key, value);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
