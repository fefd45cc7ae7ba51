/*
 * Exposes a static session-opening entry point whose body is empty, so calling it has no effect.
 */
package app.ads;

import com.alsatro.sdk.R.AdEventHandler;
import com.alsatro.sdk.R.AdSessionCallback;
import com.alsatro.sdk.player.AdContext;

public final class SdkFacade {

    public static void openSession(AdContext ctx, AdEventHandler eventHandler, AdSessionCallback callback) {
        // no-op
    }
}
