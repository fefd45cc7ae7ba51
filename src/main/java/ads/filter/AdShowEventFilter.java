/*
 * Decides which ad-related analytics events are held back and rewrites some event names, pairing
 * events across calls through three static parameter maps. filterEvent runs first: it returns true
 * for api_ad, the level event and video_play, and stores the params of the last two.
 * convertEventId runs later. It turns an eventIdKey event with id 4 into video_play carrying the
 * stored play params. It also merges the stored level or fallback params into video_success. The
 * caller's params map is changed in place, and in an SDK project both methods pass events through
 * untouched.
 */
package ads.filter;

import android.text.TextUtils;

import codec.ByteStringDecoder;
import com.common.common.PayConstantReader;
import com.common.common.utils.AppInitHelper;
import com.common.common.utils.DebugFlags;

import java.util.HashMap;

public class AdShowEventFilter {
    private static String eventIdKey = ByteStringDecoder.decode(new byte[]{
    }, new byte[]{});
    private static String apiAdEventName = "api_ad";
    private static String videoPlayEventName = "video_play";
    private static String videoSuccessEventName = "video_success";
    private static int targetEventId = 4;
    /**
     * The three maps hold state shared across calls. fallbackParams keeps the stripped params of
     * the last id-4 event, pendingParams the last level event's params, and playParams the last
     * filtered video_play params. Each map is replaced whole, never merged into.
     */
    private static HashMap<String, Object> fallbackParams = new HashMap<>();
    private static HashMap<String, Object> pendingParams = new HashMap<>();
    private static HashMap<String, Object> playParams = new HashMap<>();
    private static String levelKey = ByteStringDecoder.decode(new byte[]{
    }, new byte[]{});
    private static String logTag = "AdShowEventFilter";
    /**
     * Read once when the class loads; when true, filterEvent always returns false and
     * convertEventId always returns the name unchanged.
     */
    private static boolean isSdkProject = PayConstantReader.getBooleanConstant("SDK_PROJECT", false);

    /**
     * A null map leaves the previous snapshot in place instead of clearing it; the same holds for
     * the other two replace methods.
     */
    private static void replacePendingParams(HashMap<String, Object> newParams) {
        if (newParams != null) {
            pendingParams.clear();
            pendingParams.putAll(newParams);
        }
    }

    private static void replaceFallbackParams(HashMap<String, Object> newParams) {
        if (newParams != null) {
            fallbackParams.clear();
            fallbackParams.putAll(newParams);
        }
    }

    private static void replacePlayParams(HashMap<String, Object> newParams) {
        if (newParams != null) {
            playParams.clear();
            playParams.putAll(newParams);
        }
    }

    /**
     * Any name other than the three matched here yields false and stores nothing.
     */
    public static boolean filterEvent(String eventName, HashMap<String, Object> params) {
        if (isSdkProject) {
            DebugFlags.log(logTag, "curr project is sdk ");
            return false;
        }
        boolean shouldFilter = false;
        if (TextUtils.equals(apiAdEventName, eventName)) {
            shouldFilter = true;
        } else if (TextUtils.equals(levelKey, eventName)) {
            replacePendingParams(params);
            shouldFilter = true;
        } else if (TextUtils.equals(videoPlayEventName, eventName)) {
            replacePlayParams(params);
            shouldFilter = true;
        }
        return shouldFilter;
    }

    public static String convertEventId(String eventName, HashMap<String, Object> params) {
        if (isSdkProject) {
            DebugFlags.log(logTag, "curr project is sdk ");
            return eventName;
        }
        // The rename applies only when the Integer id entry equals targetEventId (4); a missing
        // id, another id or null params fall through and return the name unchanged.
        if (TextUtils.equals(eventIdKey, eventName)) {
            if (params != null) {
                Integer eventId = (Integer) params.get("");
                if (eventId != null && eventId == targetEventId) {
                    if (params.containsKey("")) {
                        params.remove("");
                    }
                    if (params.containsKey("")) {
                        params.remove("");
                    }
                    // The snapshot is taken before the play params are merged, so fallbackParams
                    // excludes them. Clearing playParams afterwards marks the stored video_play as
                    // consumed.
                    replaceFallbackParams(params);
                    params.putAll(playParams);
                    playParams.clear();

                    DebugFlags.log(logTag, "convert event_id form " + eventName + "" + videoPlayEventName);
                    return videoPlayEventName;
                }
            }
        } else if (TextUtils.equals(videoSuccessEventName, eventName)) {
            if (params != null) {
                if (pendingParams.containsKey("")) {
                    pendingParams.remove("");
                }
                pendingParams.remove("mode_level");
                if (pendingParams.isEmpty()) {
                    params.putAll(fallbackParams);
                    fallbackParams.clear();
                } else {
                    params.putAll(pendingParams);
                    pendingParams.clear();
                }
            }
            // This runs even when params is null. If a video_play was filtered but never consumed
            // by an id-4 event, a separate eventIdKey event with id 4 is reported. playParams is
            // not cleared here, so every later video_success reports it again.
            if (!playParams.isEmpty()) {
                HashMap<String, Object> extraParams = new HashMap<>();
                extraParams.put("", targetEventId);
                AppInitHelper.reportEvent(eventIdKey, extraParams, 1);
            }
        }
        return eventName;
    }
}
