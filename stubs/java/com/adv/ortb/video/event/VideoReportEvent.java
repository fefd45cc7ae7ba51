// Stand-in for the OpenRTB video player's events (com.adv.ortb.video): what its screen posts on the
// EventBus while a video ad shows.
package com.adv.ortb.video.event;

public enum VideoReportEvent {
    DISPLAY_EVENT,
    CLICK_EVENT,
    COMPLETE_EVENT,
    REWARD_EVENT,
    CLOSE_EVENT,
    SHOW_ERROR_EVENT
}
