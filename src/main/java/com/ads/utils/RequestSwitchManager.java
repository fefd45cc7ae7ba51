package com.ads.utils;

/**
 * The config's media check switch ("checkMedia" 1): whether requests check the media first.
 */
public class RequestSwitchManager {
    private static final RequestSwitchManager instance = new RequestSwitchManager();
    private volatile boolean requestSwitch;

    public static RequestSwitchManager getInstance() {
        return instance;
    }

    public void setRequestSwitch(boolean requestSwitch) {
        this.requestSwitch = requestSwitch;
    }
}
