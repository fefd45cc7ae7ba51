/*
 * Prepares Google in-app update checks at startup, tells the game whether the store reports a
 * newer version, and sends the user to a store page either directly or through a dialog the user
 * can dismiss. Each checkShowUpdateEntrance call starts a new query but returns the flag saved by
 * whichever callback last arrived. That flag is the only state shared between calls. Both entry
 * paths end in openStore, which lets an online config value pick the page.
 */
package app.upgrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;

import com.common.common.AppConfig2;
import com.common.common.UserAppHelper;
import com.common.common.utils.DisplayUtils;
import com.common.common.utils.PriceFormatter;
import com.common.common.utils.StoreNavigator;
import com.common.route.upgrade.ForeignUpgradeProvider;
import com.common.route.upgrade.IInAppUpgradeCallback;
import com.common.route.upgrade.InAppUpgradeProvider;
import com.common.route.upgrade.UpgradeProvider;
import com.wordpuzzle.chengyu.R;

import router.ServiceLocator;
import sdk.bridge.InAppUpgradeHelper;

import app.view.TopPage;

/**
 * 升级入口：启动时准备谷歌应用内升级；商店确认有新版本时游戏展示升级入口，
 * 点入口去商店，或弹出可关闭的升级提示
 */
public class UpgradeProviderImpl implements UpgradeProvider, ForeignUpgradeProvider {
    /**
     * Written from the query callback and read by the caller's thread, so volatile keeps the
     * latest value visible.
     */
    private volatile boolean updateAvailable;

    @Override
    public void onWelcomeLoadConfig() {
        InAppUpgradeHelper.init(UserAppHelper.getApplication());
    }

    /** 谷歌确认当前版本有更新时为 true；首次查询的结果到达前为 false */
    @Override
    public boolean checkShowUpdateEntrance() {
        InAppUpgradeProvider provider = ServiceLocator.getInstance().getService(InAppUpgradeProvider.class);
        if (provider == null || !provider.isEnable()) {
            return false;
        }
        provider.checkUpgradeInfo(new IInAppUpgradeCallback() {
            @Override
            public void onQuestSuccess(int code) {
                // Only code 1 counts as an update; any other code clears the flag.
                updateAvailable = code == 1;
            }
        });
        // This value may come from an earlier query rather than the one just started.
        return updateAvailable;
    }

    @Override
    public void showClickDialog() {
        Activity activity = TopPage.current();
        if (activity != null) {
            openStore(activity);
        }
    }

    @Override
    public void showConfigDialog(Context context) {
        final Activity activity = TopPage.of(context);
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                .setTitle(R.string.upgrade_title)
                .setMessage(R.string.upgrade_message)
                .setPositiveButton(R.string.upgrade_confirm, (d, w) -> openStore(activity))
                .setNegativeButton(R.string.upgrade_later, null)
                .show());
    }

    /** 在线参数 UpgradeAppID 指定了页面时打开它，否则打开本应用的商店页 */
    private static void openStore(Activity activity) {
        // A missing or empty config value falls through to the app's own store page.
        String page = PriceFormatter.getStringOrDefault(AppConfig2.getOnlineConfigParams("UpgradeAppID"), null);
        if (!TextUtils.isEmpty(page)) {
            StoreNavigator.openAppPage(activity, page, DisplayUtils.getAppPackageName(), false);
        } else {
            StoreNavigator.openOwnStorePage(activity);
        }
    }
}
