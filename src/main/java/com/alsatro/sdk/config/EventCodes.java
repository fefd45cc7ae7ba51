/*
 * Assigns a numeric code to each tracked event name, grouped by hundreds. The 100s are
 * initialization, the 200s load, resource download and render, the 300s show, playback and close,
 * the 400s click, the 800s crash and the 900s network. Codes 910-913 repeat 900-903 for cache
 * requests. getEventCode turns an event-name string from EventNames into its code, so callers can
 * report by name and still get a fixed number.
 */
package com.alsatro.sdk.config;

public class EventCodes {

    public static final int NET_REQUEST_START_CODE = 900;
    public static final int NET_REQUEST_SUCCESS_CODE = 901;
    public static final int NET_REQUEST_FAIL_CODE = 902;
    public static final int NET_RETRY_COUNT_CODE = 903;
    public static final int NET_CACHE_REQUEST_START_CODE = 910;
    public static final int NET_CACHE_REQUEST_SUCCESS_CODE = 911;
    public static final int NET_CACHE_REQUEST_FAIL_CODE = 912;
    public static final int NET_CACHE_RETRY_COUNT_CODE = 913;

    public static final int INIT_START_CODE = 100;
    public static final int INIT_SUCCESS_CODE = 101;
    public static final int INIT_FAIL_CODE = 102;

    public static final int DEV_LOAD_START_CODE = 200;
    public static final int DEV_LOAD_SUCCESS_CODE = 201;
    public static final int DEV_LOAD_FAIL_CODE = 202;

    public static final int RES_DOWN_START_CODE = 203;
    public static final int RES_DOWN_SUCCESS_CODE = 204;
    public static final int RES_DOWN_FAIL_CODE = 205;
    public static final int RES_RENDER_START_CODE = 206;
    public static final int RES_RENDER_SUCCESS_CODE = 207;
    public static final int RES_RENDER_FAIL_CODE = 208;

    public static final int DEV_SHOW_START_CODE = 300;
    public static final int DEV_SHOW_SUCCESS_CODE = 301;
    public static final int DEV_SHOW_FAIL_CODE = 302;
    public static final int AD_FINISH_CODE = 303;
    public static final int AD_CLOSE_CODE = 304;
    
    public static final int VIDEO_PLAY_START_CODE = 305;
    public static final int VIDEO_PLAY_COMPLETE_CODE = 306;
    public static final int AD_VIEW_APPEAR_CODE = 307;
    public static final int END_CARD_SHOW_CODE = 308;
    public static final int CTA_SHOW_CODE = 309;

    public static final int CLICK_START_CODE = 400;
    public static final int CLICK_SUCCESS_CODE = 401;
    public static final int CLICK_FAIL_CODE = 402;

    public static final int CRASH_SESSION_START_CODE = 800;
    public static final int CRASH_UNCAUGHT_CODE = 801;

    /**
     * Maps an event name to its code by exact, case-sensitive match. For example
     * "bx_res_down_fail" (RES_DOWN_FAIL) yields 205 and "dev_show_start" yields 300. A name
     * without a case here, including EventNames.VIDEO_PREWARM_START, yields -1, so a new event
     * needs both a code constant and a case.
     */
    public static int getEventCode(String eventName) {
        // The null check must come first, because a switch on a null String throws
        // NullPointerException instead of reaching default.
        if (eventName == null) return -1;
        
        // Case labels must be compile-time constants. That holds only while the EventNames fields
        // stay static final String literals; making one non-final stops this switch compiling.
        switch (eventName) {
            case EventNames.NET_REQUEST_START: return NET_REQUEST_START_CODE;
            case EventNames.NET_REQUEST_SUCCESS: return NET_REQUEST_SUCCESS_CODE;
            case EventNames.NET_REQUEST_FAIL: return NET_REQUEST_FAIL_CODE;
            case EventNames.NET_RETRY_COUNT: return NET_RETRY_COUNT_CODE;
            case EventNames.NET_CACHE_REQUEST_START: return NET_CACHE_REQUEST_START_CODE;
            case EventNames.NET_CACHE_REQUEST_SUCCESS: return NET_CACHE_REQUEST_SUCCESS_CODE;
            case EventNames.NET_CACHE_REQUEST_FAIL: return NET_CACHE_REQUEST_FAIL_CODE;
            case EventNames.NET_CACHE_RETRY_COUNT: return NET_CACHE_RETRY_COUNT_CODE;
            case EventNames.INIT_START: return INIT_START_CODE;
            case EventNames.INIT_SUCCESS: return INIT_SUCCESS_CODE;
            case EventNames.INIT_FAIL: return INIT_FAIL_CODE;
            case EventNames.DEV_LOAD_START: return DEV_LOAD_START_CODE;
            case EventNames.DEV_LOAD_SUCCESS: return DEV_LOAD_SUCCESS_CODE;
            case EventNames.DEV_LOAD_FAIL: return DEV_LOAD_FAIL_CODE;
            case EventNames.RES_DOWN_START: return RES_DOWN_START_CODE;
            case EventNames.RES_DOWN_SUCCESS: return RES_DOWN_SUCCESS_CODE;
            case EventNames.RES_DOWN_FAIL: return RES_DOWN_FAIL_CODE;
            case EventNames.RES_RENDER_START: return RES_RENDER_START_CODE;
            case EventNames.RES_RENDER_SUCCESS: return RES_RENDER_SUCCESS_CODE;
            case EventNames.RES_RENDER_FAIL: return RES_RENDER_FAIL_CODE;
            case EventNames.DEV_SHOW_START: return DEV_SHOW_START_CODE;
            case EventNames.DEV_SHOW_SUCCESS: return DEV_SHOW_SUCCESS_CODE;
            case EventNames.DEV_SHOW_FAIL: return DEV_SHOW_FAIL_CODE;
            case EventNames.AD_VIEW_APPEAR: return AD_VIEW_APPEAR_CODE;
            case EventNames.END_CARD_SHOW: return END_CARD_SHOW_CODE;
            case EventNames.CTA_SHOW: return CTA_SHOW_CODE;
            case EventNames.VIDEO_PLAY_START: return VIDEO_PLAY_START_CODE;
            case EventNames.VIDEO_PLAY_COMPLETE: return VIDEO_PLAY_COMPLETE_CODE;
            case EventNames.AD_FINISH: return AD_FINISH_CODE;
            case EventNames.AD_CLOSE: return AD_CLOSE_CODE;
            case EventNames.CLICK_START: return CLICK_START_CODE;
            case EventNames.CLICK_SUCCESS: return CLICK_SUCCESS_CODE;
            case EventNames.CLICK_FAIL: return CLICK_FAIL_CODE;
            case EventNames.CRASH_SESSION_START: return CRASH_SESSION_START_CODE;
            case EventNames.CRASH_UNCAUGHT: return CRASH_UNCAUGHT_CODE;
            // -1 is the shared not-found result for both null and unknown names, so callers should
            // read it as "no code" rather than as a real event.
            default:
                return -1;
        }
    }
}
