/*
 * Manages the app's two dynamic launcher shortcuts, one for retention and one for feedback, and
 * reports analytics when they are used. init runs only where the launcher supports pinned
 * shortcuts. It then builds or removes the shortcuts according to an online flag and re-evaluates
 * that flag after each remote config success. Each shortcut relaunches the main activity with a
 * "ShortcutAction" extra. judgeIsGotoFeedback reads that extra on launch and either reports a
 * retention event or opens the feedback screen. The upload methods report later feedback steps
 * under the "app_shortcut" event.
 */
package app.analytics;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.common.common.AppConfig2;
import com.common.common.UserAppHelper;
import com.common.common.PayConstantReader;
import com.common.common.utils.DebugFlags;
import com.common.common.utils.PriceFormatter;
import com.common.common.utils.AppInitHelper;
import com.common.common.workmanager.TaskScheduler;
import com.common.common.workmanager.NamedTask;
import com.common.route.shortcut.ShortcutProvider;
import com.safedk.android.utils.Logger;
import com.wordpuzzle.chengyu.R;

import config.RemoteConfig;
import config.ConfigSuccessListener;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ShortcutProviderImpl implements ShortcutProvider {


    /**
     * When pinned shortcuts are unsupported, it returns before creating shortcuts or registering
     * the config listener, so later config updates have no effect on shortcuts.
     */
    @Override
    public void init() {
        Context mContext = UserAppHelper.getInstance().getContext();
        boolean isSupport = ShortcutManagerCompat.isRequestPinShortcutSupported(mContext);
        if(!isSupport){
            DebugFlags.logDebug("IProvider", "当前桌面不支持创建固定快捷方式");
            return;
        }
        // 应用启动后初始化动态快捷方式
        createDynamicShortcuts(mContext);

        // 注册配置成功回调，准备后续快捷方式变更
        registerConfigListener(mContext);
    }


    /**
     * Does nothing unless the intent carries a non-empty "ShortcutAction". A "feedback" action
     * starts the feedback activity and passes on both the launch source and the action, which
     * uploadShortcutFeedbackEvent later reads back. Other unknown values are ignored.
     */
    @Override
    public void judgeIsGotoFeedback(Intent intent, String from){
        if(intent == null){
            return;
        }
        String action = intent.getStringExtra("ShortcutAction");
        if(TextUtils.isEmpty(action)){
            return;
        }
        if(TextUtils.equals(action, "retention")){
            reportRetentionEvent(from);
        } else if (TextUtils.equals(action, "feedback")){
            Context context = UserAppHelper.getInstance().getContext();
            Intent feedbackIntent = new Intent();
            feedbackIntent.setClassName(context, "com.common.activity.FeedbackActivity");
            feedbackIntent.putExtra("LauncherType", from);
            feedbackIntent.putExtra("ShortcutAction", action);
            startActivityLogged(context, feedbackIntent);
        }
    }

    /**
     * The action is checked for presence only; the reported action is always "feedback", and the
     * type comes from the "LauncherType" extra.
     */
    @Override
    public void uploadShortcutFeedbackEvent(Intent intent){
        if(intent == null){
            return;
        }
        String action = intent.getStringExtra("ShortcutAction");
        if(TextUtils.isEmpty(action)){
            return;
        }
        String launchType = intent.getStringExtra("LauncherType");
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("action", "feedback");
        map.put("type", launchType);
        AppInitHelper.reportEvent("app_shortcut", map);
    }

    /**
     * Unlike the feedback upload, the type here is the from argument, not an intent extra.
     */
    @Override
    public void uploadShortcutSubmitEvent(Intent intent, String from){
        if(intent == null){
            return;
        }
        String action = intent.getStringExtra("ShortcutAction");
        if(TextUtils.isEmpty(action)){
            return;
        }
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("action", "submit_feedback");
        map.put("type", from);
        AppInitHelper.reportEvent("app_shortcut", map);
    }

    /**
     * 创建或更新动态快捷方式
     */
    private void createDynamicShortcuts(Context context) {

        // 检查快捷方式功能状态
        if (!isShortcutEnabled()) {
            // Removal runs right away on the caller's thread, while creation below is deferred to
            // the scheduled task.
            removeShortcuts(context);
            return;
        }

        // Building and publishing the shortcuts runs inside a task named "shortcut" handed to
        // TaskScheduler.
        TaskScheduler.schedule(new NamedTask("shortcut") {
            @Override
            protected void execute() {
                Intent intentRetention = createShortcutIntent(context, "retention");
                Intent intentFeedback = createShortcutIntent(context, "feedback");
                // Both intents come from the same launch intent lookup, so if either is missing,
                // no shortcuts are published and existing ones are left as they are.
                if (intentRetention == null || intentFeedback == null) {
                    return;
                }

                // 获取文案
                String retentionText = RemoteConfig.getString("shortcut_retention_text");
                String feedbackText = RemoteConfig.getString("shortcut_feedback_text");
                if (TextUtils.isEmpty(retentionText)) {
                    retentionText = context.getString(R.string.shortcut_retention_text);
                }
                if (TextUtils.isEmpty(feedbackText)) {
                    feedbackText = context.getString(R.string.shortcut_feedback_text);
                }

                // 创建快捷方式
                ShortcutInfoCompat retentionShortcut = new ShortcutInfoCompat.Builder(context, "sc_retention")
                        .setShortLabel(retentionText)
                        .setIcon(IconCompat.createWithResource(context, R.mipmap.icon_shortcut_retention))
                        .setRank(1)
                        .setIntent(intentRetention)
                        .build();
                // Feedback gets rank 0 and retention rank 1, so feedback is ordered first; the
                // list order below matches.
                ShortcutInfoCompat feedbackShortcut = new ShortcutInfoCompat.Builder(context, "sc_feedback")
                        .setShortLabel(feedbackText)
                        .setIcon(IconCompat.createWithResource(context, R.mipmap.icon_shortcut_feedback))
                        .setRank(0)
                        .setIntent(intentFeedback)
                        .build();

                List<ShortcutInfoCompat> shortcutList = Arrays.asList(
                        feedbackShortcut,
                        retentionShortcut
                );

                // 先移除后添加，实现动态快捷方式的更新
                ShortcutManagerCompat.removeAllDynamicShortcuts(context);
                // Removing all dynamic shortcuts first means the published set is exactly these
                // two, with the latest labels.
                ShortcutManagerCompat.addDynamicShortcuts(context, shortcutList);
            }
        });

    }

    /**
     * Reuses the package's launch intent so the shortcut targets the main activity, changing only
     * the action, the flags and the "ShortcutAction" extra that judgeIsGotoFeedback later reads.
     * Returns null when the package has no launch activity.
     */
    private Intent createShortcutIntent(Context context, String action) {
        // 1. 获取当前应用的主启动Activity的Intent
        Intent launcherIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

        if (launcherIntent != null) {
            // 2. 基于主启动Intent进行修改（保留组件信息，确保可启动）
            launcherIntent.setAction(Intent.ACTION_VIEW);
            // 3. 设置启动标志
            launcherIntent.addFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP |
                            Intent.FLAG_ACTIVITY_NEW_TASK
            );
            launcherIntent.putExtra("ShortcutAction", action);
            return launcherIntent;
        } else {
            // 4. 若获取失败，输出日志提醒
            DebugFlags.logDebug("IProvider", "未找到应用主启动Activity，无法创建快捷方式");

            return null;
        }
    }

    /**
     * Reports the same "app_shortcut" event as the other uploads, with action "retention" and the
     * launch source as type.
     */
    private void reportRetentionEvent(String from){
        HashMap<String, Object> map = new HashMap<>(2);
        map.put("action", "retention");
        map.put("type", from);
        AppInitHelper.reportEvent("app_shortcut", map);
    }


    /**
     * 移除所有快捷方式
     */
    private void removeShortcuts(Context context) {
        ShortcutManagerCompat.removeAllDynamicShortcuts(context);
    }

    /**
     * 检查快捷方式是否启用
     */
    private boolean isShortcutEnabled() {
        // 默认值来自本地常量，在线参数优先
        boolean defaultValue = PayConstantReader.getBooleanConstant("ENABLE_SHORTCUT", false);
        // Any non-empty formatted online value overrides the local constant. For example, "0" or
        // "true" disables shortcuts, while an empty value falls back to ENABLE_SHORTCUT, whose own
        // default is false.
        Object onlineValue = AppConfig2.getOnlineConfigParams("enable_shortcut");

        // 格式化在线参数值，如果有效则使用在线参数，否则使用默认值
        String stringValue = PriceFormatter.formatOrDefault(onlineValue, "");
        if (!TextUtils.isEmpty(stringValue)) {
            // 通过字符串判断：只有"1"才返回true，其他字符串都返回false
            return TextUtils.equals(stringValue, "1");
        }
        return defaultValue;
    }

    /**
     * 注册配置成功回调监听器
     */
    private void registerConfigListener(Context context) {
        // The listener runs on every config success, so shortcuts can be created or removed many
        // times over the app's life. Each run re-reads the flag.
        RemoteConfig.addConfigSuccessListener(new ConfigSuccessListener() {
            @Override
            public void onConfigSuccess() {
                // 在线参数加载成功后，重新判断快捷方式启用状态
                boolean enabled = isShortcutEnabled();
                StringBuilder sb = new StringBuilder();
                sb.append("收到在线参数成功回调，重试桌面快捷方式判断，enable=");
                sb.append(enabled);
                DebugFlags.logDebug("IProvider", sb.toString());

                // 应用拉取到最新在线参数，需要重新判断是否创建快捷方式
                if (enabled) {
                    // createDynamicShortcuts checks isShortcutEnabled again itself before
                    // scheduling the rebuild.
                    createDynamicShortcuts(context);
                } else {
                    removeShortcuts(context);
                }
            }
        });
    }

    /**
     * Logs a fixed marker string, then starts the activity unless the intent is null.
     */
    public static void startActivityLogged(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
