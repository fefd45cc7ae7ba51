/*
 * Bridges the feedback component: a visibility check, a game-supplied info string, and opening the
 * feedback screen. Each call is forwarded to the feedback provider from ServiceLocator.
 */
package sdk.bridge;

import android.content.Context;

import com.common.route.feedback.FeedBackProvider;

import router.ServiceLocator;

/**
 * Description:Feedback 框架桥接
 */
public class FeedbackBridge {

    /**
     * 判断是否展示反馈
     */
    public static boolean isFeedbackShowing() {
        FeedBackProvider provider = ServiceLocator.getInstance().getProvider(FeedBackProvider.class);
        // Short-circuits to false when no provider is registered, so the provider is never queried
        // through a null reference.
        return provider != null && provider.isShowFeedback();
    }

    /**
     * 获取游戏层给反馈的额外信息
     */
    public static String getGameInfo() {
        FeedBackProvider provider = ServiceLocator.getInstance().getProvider(FeedBackProvider.class);
        if (provider != null) {
            return provider.getGameInfo();
        }
        // Returns an empty string when no provider exists.
        return "";
    }

    /**
     * 设置游戏内的额外信息
     */
    public static void setGameInfo(String key) {
        FeedBackProvider provider = ServiceLocator.getInstance().getProvider(FeedBackProvider.class);
        if (provider != null) {
            // The value goes to the provider's setGameInfo, and nothing is stored here when no
            // provider exists.
            provider.setGameInfo(key);
        }
    }

    /**
     * 展示反馈
     */
    public static void showFeedback2(Context context) {
        FeedBackProvider provider = ServiceLocator.getInstance().getProvider(FeedBackProvider.class);
        if (provider != null) {
            provider.showFeedback(context);
        }
    }
}
