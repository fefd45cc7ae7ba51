/*
 * Adds AppLovin MAX creative details to ad reports. Ads are registered with BseFieldUtils when an
 * ad callback hands one over. putExtraCreativeInfo merges the fields fetched for a placement into
 * the caller's map. Reports that must wait for those fields are posted to one shared background
 * thread.
 */
package app.maxfetcher;

import android.os.Handler;
import android.os.HandlerThread;

import com.applovin.mediation.MaxAd;
import com.common.common.utils.DebugFlags;
import com.common.route.ads.maxfetcherutil.MaxFetcherUtilProvider;
import com.synovan.adapters.BseFieldUtils;
import com.synovan.adapters.MaxCreativeInfoFetcher;

import java.util.HashMap;

/**
 * MAX 素材信息：广告回调时登记 MaxAd（按广告单元），上报前取它的素材字段放进上报参数；
 * 要等素材信息齐全的上报放到一个上报线程上延迟执行
 */
public class MaxFetcherUtilProviderImpl implements MaxFetcherUtilProvider {
    private static final String TAG = "COM-MaxFetcher";
    /**
     * Created on first use and kept for the object's life; all delayed reports queue on its looper
     * and run one at a time, in order of due time.
     */
    private Handler reportThread;

    @Override
    public void putExtraCreativeInfo(HashMap<String, Object> hashMap, String posId, int upType) {
        // putAll overwrites any key the caller already set with the fetched value.
        hashMap.putAll(MaxCreativeInfoFetcher.fetch(posId, upType));
    }

    @Override
    public void registerMaxAd(Object ad) {
        if (ad instanceof MaxAd) {
            BseFieldUtils.registerMaxAd((MaxAd) ad);
        }
    }

    @Override
    public synchronized void runOnCreativeReportThread(Runnable run, long delay, int upType) {
        if (reportThread == null) {
            HandlerThread thread = new HandlerThread("creative-report");
            thread.start();
            reportThread = new Handler(thread.getLooper());
        }
        DebugFlags.debug(TAG, "report upType " + upType + " in " + delay + " ms");
        // A negative delay is clamped to 0, so the runnable runs as soon as the thread is free.
        reportThread.postDelayed(run, Math.max(delay, 0));
    }
}
