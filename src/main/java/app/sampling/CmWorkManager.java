/*
 * Static holder for a one-time random sampling decision and a callback that receives reports and
 * logs. init stores the enabled flag and listener, then decides whether this run is sampled and
 * when. report and log forward to the listener and do nothing until one is set.
 */
package app.sampling;

import android.text.TextUtils;

import androidx.annotation.RestrictTo;

import java.util.HashMap;
import java.util.Random;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class CmWorkManager {
    public static boolean enabled = false;
    /**
     * Time of the sampling hit in milliseconds; stays 0 when the run was not sampled.
     */
    public static long sampledTime = 0;

    public static boolean sampled = false;

    private static WorkManagerCallback listener;

    public static void init(boolean enabled, String samplingRate, WorkManagerCallback listener) {
        CmWorkManager.enabled = enabled;
        CmWorkManager.listener = listener;
        log("初始化CMWorkManager, samplingRate:" + samplingRate);
        boolean sample = isSampled(samplingRate);
        if (sample) {
            sampledTime = System.currentTimeMillis();
            log("命中采样率");
        }
        CmWorkManager.sampled = sample;
    }


    private static boolean isSampled(String samplingRate) {
        int sampling = parseSamplingRate(samplingRate, 0);
        // A rate N gives a one-in-N chance, since nextInt(N) returns 0 with probability 1/N; "10"
        // means 10 percent, while 0, negative, empty or unparsable values never sample.
        return sampling > 0 && new Random().nextInt(sampling) == 0;
    }

    private static int parseSamplingRate(String samplingRate, int defaultSamplingRate) {
        int rate = defaultSamplingRate;
        if (!TextUtils.isEmpty(samplingRate)) {
            try {
                // Rounding up means "2.3" becomes 3 and "0.5" becomes 1, which always samples;
                // parse errors keep the default.
                rate = Double.valueOf(Math.ceil(Double.parseDouble(samplingRate))).intValue();
            } catch (Exception ignore) {
            }
        }
        return rate;
    }

    public static void report(HashMap<String, Object> param) {
        if (listener != null) {
            listener.report(param);
        }
    }

    public static void log(String msg) {
        if (listener != null) {
            // Every message is sent with the tag "cmwm-".
            listener.log("cmwm-", msg);
        }
    }

}
