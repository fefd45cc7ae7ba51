// Stand-in for Bigo Ads' SDK entry: the user's consents and initialization (on the main looper).
package sg.bigo.ads;

import android.content.Context;

import java.util.EnumMap;
import java.util.Map;

import sg.bigo.ads.api.AdConfig;
import stub.ads.StubAds;

public class BigoAdSdk {
    public interface InitListener {
        void onInitialized();
    }

    private static final Map<ConsentOptions, Boolean> CONSENTS = new EnumMap<>(ConsentOptions.class);

    public static void initialize(Context context, AdConfig config, InitListener listener) {
        StubAds.post(() -> {
            if (listener != null) {
                listener.onInitialized();
            }
        });
    }

    public static void setUserConsent(Context context, ConsentOptions option, boolean consent) {
        CONSENTS.put(option, consent);
    }

    /**
     * A fixed string here. The real SDK reports the version of its own bundled library.
     */
    public static String getSDKVersionName() {
        return "5.1.0";
    }
}
