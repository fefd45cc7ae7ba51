/*
 * Checks Google Play for an app update and answers callbacks with 1 when the installed version is
 * the one last seen with an update available. It answers 0 when no update is confirmed, and -1
 * when the "inapp_upgrade_enable" online parameter (default 1) switches the feature off. init
 * starts the Play query asynchronously. checkUpgradeInfo answers at once from the stored
 * last_check_upgrade_ver or from the finished query, or queues the callback until finishInit
 * drains the queue. Because that stored version persists, once an update has been found later
 * checks answer 1 without waiting, as long as the installed version code is unchanged.
 */
package app.analytics;

import android.content.Context;

import com.common.common.AppConfig2;
import com.common.common.UserAppHelper;
import com.common.common.utils.DebugFlags;
import com.common.common.utils.NumberFormatter;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.route.upgrade.IInAppUpgradeCallback;
import com.common.route.upgrade.InAppUpgradeProvider;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.util.concurrent.ConcurrentLinkedQueue;

public class InAppUpgradeProviderImpl implements InAppUpgradeProvider {

    private final String initEnableKey = "inapp_upgrade_enable";
    /**
     * Written by the Play task listeners and read by checkUpgradeInfo callers, hence volatile.
     */
    private volatile boolean initDone = false;
    private volatile boolean upgradeAvailable = false;
    /**
     * Callbacks may be added from caller threads while drainCallbacks polls, so a concurrent queue
     * is used.
     */
    private final ConcurrentLinkedQueue<IInAppUpgradeCallback> pendingCallbacks = new ConcurrentLinkedQueue<>();

    @Override
    public boolean isEnable() {
        int isEnableInAppUpgrade = NumberFormatter.parseInt(AppConfig2.getOnlineConfigParams(initEnableKey), 1);
        boolean isEnable = isEnableInAppUpgrade == 1;

        if (DebugFlags.isDebugEnabled()) {
            DebugFlags.logDebug("InAppUpgrade", "在线参数" + initEnableKey + "=" + isEnableInAppUpgrade);
        }

        return isEnable;
    }

    @Override
    public void init(Context context) {
        if (!isEnable()) return;

        // Reset so that callbacks arriving while a new query runs wait for its result rather than
        // the previous one.
        initDone = false;
        upgradeAvailable = false;
        AppUpdateManager mAppUpdateManager = AppUpdateManagerFactory.create(context);
        Task<AppUpdateInfo> appUpdateInfo = mAppUpdateManager.getAppUpdateInfo();
        appUpdateInfo.addOnSuccessListener((OnSuccessListener<AppUpdateInfo>) info -> onUpdateInfoReceived(context, info));
        appUpdateInfo.addOnFailureListener(this::onInitFailed);
    }

    @Override
    public void checkUpgradeInfo(IInAppUpgradeCallback callback) {
        if (!isEnable()) {
            if (callback != null) callback.onQuestSuccess(-1);
            return;
        }

        if (isUpdatePending()) {
            logUpgradeInfo("本地数据表明仍需更新，直接返回");
            if (callback != null) callback.onQuestSuccess(1);
            return;
        }

        if (!initDone) {
            if (callback != null) pendingCallbacks.add(callback);
            logUpgradeInfo("检测尚未完成，等待 init 结果");
            // Re-checked after queuing: if finishInit ran between the first check and the add, its
            // drain has already passed and this callback would otherwise never be answered. poll
            // hands each callback to only one drain, so it is never answered twice.
            if (initDone) drainCallbacks(upgradeAvailable);
            return;
        }

        notifyCallback(callback, upgradeAvailable);
    }

    private void onUpdateInfoReceived(Context context, AppUpdateInfo info) {
        // Only UPDATE_AVAILABLE counts; in-progress, unavailable and unknown states are all
        // treated as no update.
        boolean available = info != null && info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE;
        if (available) {
            int versionCode = getCurrentVersionCode(context);
            // Stores the installed version code, not the available one. Example: installed 120
            // with 125 on Play stores 120; after 125 is installed the current code no longer
            // matches, so isUpdatePending turns false.
            saveLastCheckVersion(versionCode);
            if (isDebugLogEnabled()) {
                logUpgradeInfo("Play 有可用更新, lastCheckUpgradeVer=" + versionCode
                    + ", availableVersionCode=" + info.availableVersionCode());
            }
        } else {
            // Storing 0 clears the pending state, since isUpdatePending needs a positive stored
            // value.
            saveLastCheckVersion(0);
            logUpgradeInfo("Play 无可用更新, 已重置 lastCheckUpgradeVer");
        }
        finishInit(available);
    }

    private void onInitFailed(Exception ex) {
        logUpgradeInfo("获取版本更新接口 failed: " + ex);
        finishInit(false);
    }

    private boolean isUpdatePending() {
        int currentVersion = getCurrentVersionCode(UserAppHelper.getApplication());
        int lastCheckVersion = getLastCheckVersion();
        if (isDebugLogEnabled()) {
            logUpgradeInfo("当前版本=" + currentVersion + ", 检查有更新的版本=" + lastCheckVersion);
        }
        // Example: stored 120 and installed 120 gives true; stored 0, or installed 125, gives
        // false.
        boolean result = lastCheckVersion > 0 && currentVersion == lastCheckVersion;
        if (result) logUpgradeInfo("当前版本=检查有更新的版本，还是需要更新");
        return result;
    }

    private void finishInit(boolean available) {
        upgradeAvailable = available;
        initDone = true;
        drainCallbacks(available);
    }

    private void drainCallbacks(boolean available) {
        IInAppUpgradeCallback callback;
        while ((callback = pendingCallbacks.poll()) != null) {
            notifyCallback(callback, available);
        }
    }

    private void notifyCallback(IInAppUpgradeCallback callback, boolean available) {
        if (callback == null) return;
        if (!available) {
            logUpgradeInfo("本次未确认有可用更新，回调 0");
            callback.onQuestSuccess(0);
        } else {
            // Even when Play reports an update, the answer is 1 only if the stored version matches
            // the installed one.
            callback.onQuestSuccess(isUpdatePending() ? 1 : 0);
        }
    }

    private int getLastCheckVersion() {
        return SharedPreferencesUtil.getInstance().getInt("last_check_upgrade_ver", 0);
    }

    private void saveLastCheckVersion(int version) {
        SharedPreferencesUtil.getInstance().setInt("last_check_upgrade_ver", version);
    }

    private int getCurrentVersionCode(Context context) {
        // Returning 0 on failure makes isUpdatePending false for any stored positive version.
        if (context == null) return 0;
        try {
            android.content.pm.PackageInfo packageInfo = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (Exception e) {
            logUpgradeInfo("获取当前版本失败 error: " + e);
            return 0;
        }
    }

    private boolean isDebugLogEnabled() {
        return DebugFlags.isDebugEnabled();
    }

    private void logUpgradeInfo(String message) {
        DebugFlags.logDebug("InAppUpgrade", message);
    }
}
