package sdk.bridge;

import android.view.ViewGroup;

import com.common.route.feednative.FeedNativeProvider;

import router.ServiceLocator;

/**
 * Feed信息流原生广告调用入口
 */
public class FeedNativeHelper {

    private static volatile FeedNativeHelper instance;
    /**
     * Set only by the constructor, which runs once. A provider registered after the first
     * getInstance call is never picked up.
     */
    private static FeedNativeProvider feedProvider;

    private FeedNativeHelper() {
        // This is written before the volatile instance is published, so threads that get the
        // helper through getInstance see this value.
        feedProvider = ServiceLocator.getInstance().getService(FeedNativeProvider.class);
    }

    public static FeedNativeHelper getInstance() {
        // Double-checked locking. The volatile field lets the unlocked first read skip the lock
        // once the instance exists.
        if (instance == null) {
            synchronized (FeedNativeHelper.class) {
                if (instance == null) {
                    instance = new FeedNativeHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 获取Feed状态
     *
     * @param feedType feedType
     * @param sceneId  SceneId
     * @return int 没有Feed模块时返回0
     */
    public int getFeedStatus(int feedType, int sceneId) {
        // Callers cannot tell a missing Feed module from a provider that returns 0.
        return feedProvider != null ? feedProvider.getFeedStatusStatic(feedType, sceneId) : 0;
    }


    /**
     * 判断能否加载广告数据
     *
     * @param feedType feedType
     * @param sceneId  SceneId
     * @return int 没有Feed模块时返回0
     */
    public int canLoadAdsData(int feedType, int sceneId) {
        return feedProvider != null ? feedProvider.canLoadAdsDataStatic(feedType, sceneId) : 0;
    }


    /**
     * 加载原生广告数据
     *
     * @param feedType feedType
     * @param sceneId  SceneId
     * @param size     加载的广告数据量
     * @return boolean 没有Feed模块时返回false
     */
    public boolean loadFeedNative(int feedType, int sceneId, int size) {
        return feedProvider != null ? feedProvider.loadFeedNative(feedType, sceneId, size) : false;
    }

    /**
     * 隐藏、展示Feed窗口
     *
     * @param feedType feedType
     * @param visible  是否显示
     */
    public void setFeedVisible(int feedType, boolean visible) {
        if (feedProvider != null) {
            feedProvider.setFeedVisible(feedType, visible);
        }
    }

    /**
     * 通过static方式隐藏、展示feed窗口
     *
     * @param feedType feedType
     * @param visible  是否显示
     */
    public void setFeedVisibleStatic(int feedType, boolean visible) {
        if (feedProvider != null) {
            feedProvider.setFeedVisibleStatic(feedType, visible);
        }
    }

    /**
     * 显示feed广告
     *
     * @param feedType feedType
     * @param sceneId  sceneId
     */
    public int showFeed(int feedType, int sceneId, int[] values, int[] adCount, int[] values1, int[] allContainerRect, int[] renderContainerRect, int[] arrow) {
        // The arrays go to the provider unchanged. With no provider nothing touches them and 0 is
        // returned.
        return feedProvider != null ? feedProvider.showFeedStatic(feedType, sceneId, values, adCount, values1, allContainerRect, renderContainerRect, arrow) : 0;
    }

    /**
     * 移除feed广告
     *
     * @param feedType feedType
     * @param sceneId  sceneId
     * @param rootView rootView
     */
    public void removeAds(int feedType, int sceneId, ViewGroup rootView) {
        if (feedProvider != null) {
            feedProvider.removeAdsStatic(feedType, sceneId, rootView);
        }
    }

    /**
     * 设置widget广告位置
     */
    public void setFeedWidgetRect(int feedType, int x, int y, int width, int height) {
        if (feedProvider != null) {
            feedProvider.setFeedWidgetRect(feedType, x, y, width, height);
        }
    }

    /**
     * 设置大Feed视图颜色
     */
    public void setBigFeedViewColor(int feedType, String color, int alpha, int level, int style) {
        if (feedProvider != null) {
            feedProvider.setBigFeedViewColor(feedType, color, alpha, level, style);
        }
    }

    public void initGameOverBigAds() {
        if (feedProvider != null) {
            feedProvider.initGameOverBigAdsStatic();
        }
    }

    /**
     * initFeedAds
     *
     * @param feedType feedType
     * @param sceneId  sceneId
     */
    public void initFeedAds(int feedType, int sceneId) {
        if (feedProvider != null) {
            feedProvider.initFeedAdsStatic(feedType, sceneId);
        }
    }

    /**
     * removeNewIconAndStreamerAds
     *
     * @param pkgName  pkgName
     * @param feedType feedType
     */
    public void removeNewIconAndStreamerAds(String pkgName, int feedType) {
        if (feedProvider != null) {
            feedProvider.removeNewIconAndStreamerAdsStatic(pkgName, feedType);
        }
    }

    /**
     * loadAndShowNewIconAndStreamerAds
     *
     * @param pkgName  pkgName
     * @param feedType feedType
     * @param width    width
     * @param height   height
     * @param top      top
     * @param left     left
     */
    public int loadAndShowNewIconAndStreamerAds(String pkgName, int feedType, int width, int height, int top, int left) {
        return feedProvider != null ?
                feedProvider.loadAndShowNewIconAndStreamerAdsStatic(pkgName, feedType, width, height, top, left) : 0;
    }

    /**
     * removeFeedWidget
     *
     * @param sceneId sceneId
     */
    public void removeFeedWidget(int sceneId) {
        if (feedProvider != null) {
            feedProvider.removeFeedWidgetStatic(sceneId);
        }
    }

    /**
     * 请求游戏结束界面的大广告数据
     */
    public void requestGameOverBigAds() {
        if (feedProvider != null) {
            feedProvider.requestGameOverBigAdsStatic();
        }
    }
}
