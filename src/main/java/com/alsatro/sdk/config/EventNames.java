/*
 * Defines the string names under which events are tracked, grouped like EventCodes: network and
 * cache requests, initialization, load, resource download and render, show and playback, click,
 * and crash. EventCodes.getEventCode switches on these constants, so the literal values are its
 * lookup keys. Changing a string changes both the reported name and what the lookup matches.
 */
package com.alsatro.sdk.config;

public class EventNames {

    public static final String NET_REQUEST_START = "bx_net_request_start";
    public static final String NET_REQUEST_SUCCESS = "bx_net_request_success";
    public static final String NET_REQUEST_FAIL = "bx_net_request_fail";
    public static final String NET_RETRY_COUNT = "bx_net_retry_count";
    public static final String NET_CACHE_REQUEST_START = "bx_net_cache_request_start";
    public static final String NET_CACHE_REQUEST_SUCCESS = "bx_net_cache_request_success";
    public static final String NET_CACHE_REQUEST_FAIL = "bx_net_cache_request_fail";
    public static final String NET_CACHE_RETRY_COUNT = "bx_net_cache_retry_count";

    public static final String INIT_START = "bx_init_start";
    public static final String INIT_SUCCESS = "bx_init_success";
    public static final String INIT_FAIL = "bx_init_fail";

    /**
     * Load and show names, and the video and view names below, carry no bx_ prefix, unlike the
     * rest; lookups match the exact spelling.
     */
    public static final String DEV_LOAD_START = "dev_load_start";
    public static final String DEV_LOAD_SUCCESS = "dev_load_success";
    public static final String DEV_LOAD_FAIL = "dev_load_fail";

    public static final String RES_DOWN_START = "bx_res_down_start";
    public static final String RES_DOWN_SUCCESS = "bx_res_down_success";
    public static final String RES_DOWN_FAIL = "bx_res_down_fail";
    public static final String RES_RENDER_START = "bx_res_render_start";
    public static final String RES_RENDER_SUCCESS = "bx_res_render_success";
    public static final String RES_RENDER_FAIL = "bx_res_render_fail";

    public static final String DEV_SHOW_START = "dev_show_start";
    public static final String DEV_SHOW_SUCCESS = "dev_show_success";
    public static final String DEV_SHOW_FAIL = "dev_show_fail";
    public static final String AD_FINISH = "bx_ad_finish";
    public static final String AD_CLOSE = "bx_ad_close";
    
    public static final String VIDEO_PLAY_START = "video_play_start";
    public static final String VIDEO_PLAY_COMPLETE = "video_play_complete";
    public static final String AD_VIEW_APPEAR = "ad_view_appear";
    public static final String END_CARD_SHOW = "end_card_show";
    public static final String CTA_SHOW = "cta_show";
    /**
     * Unlike every other name here, this one has no case in EventCodes.getEventCode, so it maps to
     * -1.
     */
    public static final String VIDEO_PREWARM_START = "bx_video_prewarm_start";

    public static final String CLICK_START = "bx_click_start";
    public static final String CLICK_SUCCESS = "bx_click_success";
    public static final String CLICK_FAIL = "bx_click_fail";

    public static final String CRASH_SESSION_START = "bx_crash_session_start";
    public static final String CRASH_UNCAUGHT = "bx_crash_uncaught";
}
