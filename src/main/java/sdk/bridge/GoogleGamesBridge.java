/*
 * Exposes Google Play Games features by passing each call to the game service provider, which
 * ServiceLocator looks up on every call. These features are sign-in, sign-out, achievements,
 * leaderboards, user info and lifecycle forwarding. Without a provider, actions are dropped and
 * queries return false, 0 or an empty string. initGames hands the provider an Activity, while
 * handleActivityResult and onResume relay the host activity's callbacks.
 */
package sdk.bridge;

import android.app.Activity;
import android.content.Intent;

import com.common.route.other.GameServiceSignInCallback;
import com.common.route.other.GoogleGameServiceProvider;

import router.ServiceLocator;

public class GoogleGamesBridge {

    /**
     * Games的成就入口是否开启
     */
    public static boolean isAchievementsEntranceShown() {
        GoogleGameServiceProvider provider =
                ServiceLocator.getInstance().getProvider(GoogleGameServiceProvider.class);

        if (provider != null) {
            return provider.getShowAchievementsEntrance();
        }
        // A false result means the entrance is hidden, and it is also returned when no provider is
        // registered.
        return false;
    }

    /**
     * 获取Games登录状态
     */
    public static int getAccountStatus() {
        GoogleGameServiceProvider provider =
                ServiceLocator.getInstance().getProvider(GoogleGameServiceProvider.class);

        if (provider != null) {
            return provider.getAccountStatus();
        }
        // 0 is the no-provider fallback. The provider's own meaning for 0 is not defined here, so
        // callers may not be able to tell the two apart.
        return 0;
    }

    /**
     * 显示Games成就页面
     */
    public static void showAchievements() {
        GoogleGameServiceProvider provider =
                ServiceLocator.getInstance().getProvider(GoogleGameServiceProvider.class);

        if (provider != null) {
            provider.showAchievements();
        }
    }

    /**
     * 获取Google用户信息
     */
    public static String getUserInfo() {
        GoogleGameServiceProvider provider =
                ServiceLocator.getInstance().getProvider(GoogleGameServiceProvider.class);

        if (provider != null) {
            return provider.getUserInfo();
        }
        // Returns an empty string, not null, when no provider exists.
        return "";
    }

    /**
     * 显示Google Games Leaderboards页面
     */
    public static void showLeaderboards(String cloudLeaderboardId, int leaderboardType) {
        GoogleGameServiceProvider provider =
                ServiceLocator.getInstance().getProvider(GoogleGameServiceProvider.class);

        if (provider != null) {
            // cloudLeaderboardId and leaderboardType pass through unchanged, and their
            // interpretation is left to the provider.
            provider.showLeaderboards(cloudLeaderboardId, leaderboardType);
        }
    }

    /**
     * 上传Google Games Leaderboards玩家分数
     */
    public static void updateScore(String id, int score) {
        GoogleGameServiceProvider provider =
                ServiceLocator.getInstance().getProvider(GoogleGameServiceProvider.class);

        if (provider != null) {
            // The score is sent as an int and is dropped silently when no provider exists.
            provider.updateScore(id, score);
        }
    }

    /**
     * 转发 onActivityResult
     */
    public static void handleActivityResult(int requestCode, int result, Intent data) {
        GoogleGameServiceProvider provider =
                ServiceLocator.getInstance().getProvider(GoogleGameServiceProvider.class);

        if (provider != null) {
            // Passes the request code, result code and Intent on unchanged, and drops them when no
            // provider is registered.
            provider.onActivityResult(requestCode, result, data);
        }
    }

    /**
     * 初始化Games
     */
    public static void initGames(Activity activity) {
        GoogleGameServiceProvider provider =
                ServiceLocator.getInstance().getProvider(GoogleGameServiceProvider.class);

        if (provider != null) {
            // Nothing is initialised when no provider exists, and later calls in this class look
            // the provider up again and do nothing.
            provider.init(activity);
        }
    }

    /**
     * Google Games 登出
     */
    public static void signOut() {
        GoogleGameServiceProvider provider =
                ServiceLocator.getInstance().getProvider(GoogleGameServiceProvider.class);

        if (provider != null) {
            provider.signOut();
        }
    }

    /**
     * 转发 onResume
     */
    public static void onResume() {
        GoogleGameServiceProvider provider =
                ServiceLocator.getInstance().getProvider(GoogleGameServiceProvider.class);

        if (provider != null) {
            provider.onResume();
        }
    }

    /**
     * Games登录
     */
    public static void signIn(final GameServiceSignInCallback gameServiceSignInCallback) {
        GoogleGameServiceProvider provider =
                ServiceLocator.getInstance().getProvider(GoogleGameServiceProvider.class);

        if (provider != null) {
            // Without a provider the callback is never invoked, unlike
            // AssetDeliveryBridge.downloadAsset, which reports a failure. Callers should not
            // assume this callback fires.
            provider.signIn(gameServiceSignInCallback);
        }
    }

    /**
     * 解锁Google Games的成就
     */
    public static void unlockAchievements(int type, String achievementId, int step) {
        GoogleGameServiceProvider provider =
                ServiceLocator.getInstance().getProvider(GoogleGameServiceProvider.class);

        if (provider != null) {
            // The type, achievementId and step values are forwarded as given, and how step is used
            // for each type is up to the provider.
            provider.unlockAchievements(type, achievementId, step);
        }
    }
}
