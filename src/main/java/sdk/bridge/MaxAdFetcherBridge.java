/*
 * A singleton that forwards creative info, ad registration and scheduled work to the MAX fetcher
 * provider, which it looks up once at construction.
 */
package sdk.bridge;

import androidx.annotation.Nullable;

import com.common.route.ads.maxfetcherutil.MaxFetcherUtilProvider;

import java.util.HashMap;

import router.ServiceLocator;

public class MaxAdFetcherBridge {
    /**
     * This field is final and set only once, so a provider missing at the first getInstance call
     * stays missing.
     */
    private final MaxFetcherUtilProvider provider;

    private static volatile MaxAdFetcherBridge mInstance;
    private MaxAdFetcherBridge() {
        provider = ServiceLocator.getInstance().getProvider(MaxFetcherUtilProvider.class);
    }

    public static MaxAdFetcherBridge getInstance() {
        if (mInstance == null) {
            synchronized (MaxAdFetcherBridge.class) {
                if (mInstance == null) {
                    mInstance = new MaxAdFetcherBridge();
                }
            }
        }
        return mInstance;
    }


    public void putCreativeInfo(HashMap<String, Object> hashMap, String posId, int timestamp) {
        if (provider != null) {
            provider.putExtraCreativeInfo(hashMap, posId, timestamp);
        }
    }

    public void registerAd(@Nullable Object ad) {
        if (provider != null) {
            // The ad may be null and is passed on as it is.
            provider.registerMaxAd(ad);
        }
    }

    public void runOnReportThread(Runnable run, long delay, int interval) {
        // A null task is ignored before any provider check.
        if (run == null) {
            return;
        }
        if (provider != null) {
            provider.runOnCreativeReportThread(run, delay, interval);
        } else {
            // Without a provider the task runs at once on the calling thread, and delay and
            // interval are ignored.
            run.run();
        }
    }

}
