package sdkutil;

import com.common.common.utils.DebugFlags;

/**
 * Debug log of the ad rendering helpers.
 */
public class SdkLog {
    public static void log(String tag, String msg) {
        DebugFlags.debug(tag, msg);
    }
}
