package com.alsatro.sdk.ads.ui.endcard;

/**
 * EndCard点击回调。
 */
public interface OnEndCardClickCallback {

    /**
     * 终点卡片点击回调
     */
    void onEndCardClick();
}
