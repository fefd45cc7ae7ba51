package com.alsatro.sdk.mraid;

/** MRAID commands from the creative (mraid.js through MraidJsBridge), one a verb */
public interface AdEventListener {
    /**
     * Every command but ready (unload), onShown (close) and useCustomClose carries one String detail.
     */
    void ready();
    void open(String url);
    void onShown();
    void setOrientationProperties(String propsJson);
    void useCustomClose(boolean useCustomClose);
    void storePicture(String url);
    void createCalendarEvent(String eventJSON);
    void playVideo(String url);
    void expand(String url);
    void resize(String propsJson);
}
