/*
 * Forwards two announcement events to the announcement provider, which ServiceLocator looks up on
 * each call. When no provider is registered, both calls do nothing.
 */
package sdk.bridge;

import android.content.Context;

import com.common.route.announcement.AnnouncementProvider;

import router.ServiceLocator;

/**
 * @desc 公告相关桥接
 */
public class AnnouncementBridge {

    /**
     * 通知公告组件：config 数据刷新
     */
    public static void notifyConfigChanged() {
        // The provider is looked up on each call, so a provider registered later is still reached.
        AnnouncementProvider provider = ServiceLocator.getInstance().getProvider(AnnouncementProvider.class);
        if (provider != null) {
            provider.onConfigChanged();
        }
    }

    /**
     * 游戏第一个场景加载结束之后，初始化公告组件相关
     */
    public static void initAfterFirstSceneLoad(Context context) {
        AnnouncementProvider provider = ServiceLocator.getInstance().getProvider(AnnouncementProvider.class);
        if (provider != null) {
            provider.initInGameFirstSceneLoadEnd(context);
        }
    }
}
