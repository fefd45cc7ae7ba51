/*
 * Checks for a forced upgrade and, if one is needed, shows a dialog whose dismissal redirects the
 * user. startCheck stops early when the ENABLE_FORCE_UPGRADE_GAME_UI constant is true. Otherwise
 * it asks InAppUpgradeHelper, and a nonzero result leads to tryShowDialog. That method allows one
 * dialog per instance, reads the target page into jumpPage, and posts showDialog to the UI thread.
 * The dialog's DismissRedirectListener later reads jumpPage and calls reportJumpEvent, so the show
 * event uses state "1" and the dismissal uses state "2".
 */
package app.dialog;

import android.app.Activity;

import app.view.ForceUpdateDialog;

import com.common.common.AppConfig2;
import com.common.common.PayConstantReader;
import com.common.common.utils.AppInitHelper;
import com.common.common.utils.DebugFlags;
import com.common.common.utils.PriceFormatter;
import com.common.route.upgrade.ForceUpdateProvider;

import java.util.HashMap;

import sdk.bridge.InAppUpgradeHelper;

public class ForceUpdateChecker implements ForceUpdateProvider {
    private static String logTag = "COM-ForceUpdateProvider";

    /**
     * Package-private so DismissRedirectListener can read it; null until tryShowDialog runs.
     */
    String jumpPage = null;
    private ForceUpdateDialog upgradeDialog;
    /**
     * Set before the UI work is posted, so a second result on this instance returns early even
     * before the first dialog appears.
     */
    private boolean hasShownThisLaunch = false;

    private void tryShowDialog(final Activity activity) {
        // A null or finishing activity is skipped without setting the flag, so a later call with a
        // live activity can still show the dialog.
        if (null != activity && !activity.isFinishing()) {
            if (hasShownThisLaunch) {
                DebugFlags.logWithTag(logTag, "本次启动已经展示过了，不再展示");
                return;
            }
            hasShownThisLaunch = true;
            // A missing config value leaves jumpPage null, which sends the dismissal to the app's
            // own store page.
            this.jumpPage = PriceFormatter.getStringOrDefault(AppConfig2.getOnlineConfigParams("UpgradeAppID"), null);
            activity.runOnUiThread(() -> showDialog(activity));
        }
    }


    static String getLogTag() {
        return logTag;
    }

    private void showDialog(final Activity activity) {
        upgradeDialog = new ForceUpdateDialog(activity);
        // The listener is attached before show, so dismissal by any means triggers the jump report
        // and the redirect.
        upgradeDialog.setOnDismissListener(new DismissRedirectListener(this, activity));
        reportShowEvent();
        upgradeDialog.show();
    }

    /**
     * Called from DismissRedirectListener on dismissal; it sends the same launch day and count
     * fields as reportShowEvent.
     */
    final void reportJumpEvent() {
        int cycleLaunchDay = InAppUpgradeHelper.getCycleLaunchDay();
        int stageLaunchCount = InAppUpgradeHelper.getStageLaunchCount();

        HashMap hashMap = new HashMap();
        hashMap.put("state", "2");
        hashMap.put("upgrade_launch_day", cycleLaunchDay);
        hashMap.put("upgrade_launch_count", stageLaunchCount);
        AppInitHelper.reportEvent("app_force_upgrade", hashMap);

        DebugFlags.logWithTag(logTag, "强制升级弹窗跳转事件上报");
    }

    private void reportShowEvent() {
        int sdkLaunchDay = InAppUpgradeHelper.getCycleLaunchDay();
        int sdkLaunchCount = InAppUpgradeHelper.getStageLaunchCount();
        HashMap hashMap = new HashMap();
        hashMap.put("state", "1");
        hashMap.put("upgrade_launch_day", sdkLaunchDay);
        hashMap.put("upgrade_launch_count", sdkLaunchCount);
        AppInitHelper.reportEvent("app_force_upgrade", hashMap);
        DebugFlags.logWithTag(logTag, "强制升级弹窗展示事件上报 launchDay=" + sdkLaunchDay + ", launchCount=" + sdkLaunchCount);
    }

    @Override
    public boolean isShowing() {
        // Stays false until showDialog has created the dialog.
        if (upgradeDialog != null) {
            return upgradeDialog.isShowing();
        }
        return false;
    }

    @Override
    public void startCheck(final Activity activity) {
        boolean isNeedSHSDKUpgrade = PayConstantReader.getBooleanConstant("ENABLE_FORCE_UPGRADE_GAME_UI", false);
        if (isNeedSHSDKUpgrade) {
            DebugFlags.logWithTag(logTag, "使用游戏UI,平台检测取消");
            return;
        }
        InAppUpgradeHelper.checkUpgradeInfo(new InAppUpgradeHelper.UpgradeCheckCallback() {
            @Override
            public void onUpgradeResult(int result, int version) {
                // A result of 0 means the check failed; any other value leads to the dialog.
                if (result == 0) {
                    DebugFlags.logWithTag(getLogTag(), "检查没有通过，不启用强制更新");
                } else {
                    tryShowDialog(activity);
                }
            }
        });
    }
}
