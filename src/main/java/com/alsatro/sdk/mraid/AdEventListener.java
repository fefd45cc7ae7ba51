package com.alsatro.sdk.mraid;

/** ad show lifecycle callback */
public interface AdEventListener {
    /**
     * Every callback but onReady and onVisibilityChanged carries one String detail.
     */
    void onReady();
    void onLoadFailed(String msg);
    void onShown();
    void onShowFailed(String msg);
    void onVisibilityChanged(boolean visible);
    void onClicked(String url);
    void onClosed(String reason);
    void onExpanded(String url);
    void onCollapsed(String url);
    void onRewarded(String data);
}
