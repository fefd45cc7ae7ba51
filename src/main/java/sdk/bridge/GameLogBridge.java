/*
 * Forwards game log archive paths and feedback-closed notices to the log collection provider. The
 * provider is cached statically after the first successful lookup.
 */
package sdk.bridge;

import com.common.route.log.GameLogCollectProvider;

import router.ServiceLocator;

public class GameLogBridge {
    private static GameLogCollectProvider provider;

    /**
     * 上报日志压缩包地址
     */
    public static void reportGameLogPath(String path, String extraInfo) {
        // This local variable shadows the static field, and getProvider fills that field as a side
        // effect.
        GameLogCollectProvider provider = getProvider();
        if (provider != null) {
            provider.gameLogPathStatic(path, extraInfo);
        }
    }

    /**
     * feedback关闭回调
     */
    public static void onFeedbackOver(String extraInfo) {
        GameLogCollectProvider provider = getProvider();
        if (provider != null) {
            provider.feedbackOverCallback(extraInfo);
        }
    }

    private static GameLogCollectProvider getProvider() {
        // A null lookup is not cached, so later calls try ServiceLocator again.
        if (provider == null) {
            provider = ServiceLocator.getInstance().getProvider(GameLogCollectProvider.class);
        }
        return provider;
    }

}
