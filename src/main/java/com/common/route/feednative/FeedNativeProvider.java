/*
 * Feed ad contract keyed by feedType and sceneId throughout. It covers status queries, loading,
 * showing, visibility, layout rects, colour and removal. Most of its methods are int- or
 * void-returning static-style calls.
 */
package com.common.route.feednative;

import android.view.ViewGroup;

public interface FeedNativeProvider {
    int getFeedStatusStatic(int feedType, int sceneId);

    int canLoadAdsDataStatic(int feedType, int sceneId);

    boolean loadFeedNative(int feedType, int sceneId, int size);

    void setFeedVisible(int feedType, boolean visible);

    void setFeedVisibleStatic(int feedType, boolean visible);

    /**
     * Takes six int arrays for values, counts and rects, and returns an int status.
     */
    int showFeedStatic(int feedType, int sceneId, int[] values, int[] adCount, int[] values1, int[] allContainerRect,
                       int[] renderContainerRect, int[] arrow);

    void removeAdsStatic(int feedType, int sceneId, ViewGroup rootView);

    void setFeedWidgetRect(int feedType, int x, int y, int width, int height);

    void setBigFeedViewColor(int feedType, String color, int alpha, int level, int style);

    void initGameOverBigAdsStatic();

    void initFeedAdsStatic(int feedType, int sceneId);

    void removeNewIconAndStreamerAdsStatic(String pkgName, int feedType);

    /**
     * Takes width, height, top and left as separate ints and returns an int result.
     */
    int loadAndShowNewIconAndStreamerAdsStatic(String pkgName, int feedType, int width, int height, int top, int left);

    void removeFeedWidgetStatic(int sceneId);

    void requestGameOverBigAdsStatic();
}
