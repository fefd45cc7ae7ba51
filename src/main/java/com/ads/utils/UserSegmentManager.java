/*
 * Keeps a set of positive integer user tags in memory and in SharedPreferences as a
 * comma-separated string, loaded lazily and guarded by CUSTOM_USER_LOCK. Adding, removing,
 * first-launch clearing and applying the delete_marker blacklist each change the set in place and
 * write the new string while holding the lock, then report a "user_abtest_tag_update" event after
 * releasing it; only add and remove also call the registered listener. The set_marker and
 * delete_marker lists come from the first ad config whose custom parameters hold a non-blank
 * value, and the blacklist is rebuilt only when applyDeleteMarkerConfig runs.
 */
package com.ads.utils;

import android.text.TextUtils;

import com.common.common.utils.LaunchDayTracker;
import com.common.common.utils.SharedPreferencesUtil;
import com.jh.sdk.AdzManager;
import com.jh.sdk.GameParamProvider;
import lorveno.AdzBaseConfig;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * 统一维护用户 AB 标签，标签变化时保存并上报。
 * <p>{@code set_marker} 只决定自定义标签是否允许新增；
 * 自定义标签始终允许移除。{@code delete_marker} 是黑名单，命中后不允许新增，
 * 应用该配置时也会移除已保存的这些标签。</p>
 */
public final class UserSegmentManager {

    /**
     * 关闭广告浮层。
     */
    public static final int CUSTOM_USER_TYPE_CLOSE_AD_COVER = 3;
    /**
     * 终止广告展示。
     */
    public static final int CUSTOM_USER_TYPE_TERMINATE_AD = 1;
    /**
     * 禁用 SDK 初始化。
     */
    public static final int CUSTOM_USER_TYPE_DISABLE_SDK_INIT = 2;
    /**
     * 拦截自动弹出。
     */
    public static final int CUSTOM_USER_TYPE_INTERCEPT_AUTO_POPUP = 4;
    /**
     * 视频广告展示失败。
     */
    public static final int CUSTOM_USER_TYPE_VIDEO_SHOW_FAILED = 5;
    /**
     * 视频广告异常结束。
     */
    public static final int CUSTOM_USER_TYPE_VIDEO_ABNORMAL_END = 6;
    /**
     * 广告异常点击。
     */
    public static final int CUSTOM_USER_TYPE_AD_ABNORMAL_CLICK = 7;

    /**
     * Holds the comma-joined tag list, e.g. "3,7", or an empty string when no tags remain.
     */
    private static final String SP_KEY_CUSTOM_USER = "ads_user_segment_types_v1";
    private static final String EVENT_NAME_CUSTOM_USER = "customUser";
    /**
     * Every read or write of the cached tag set and of the delete_marker state below happens while
     * holding this lock.
     */
    private static final Object CUSTOM_USER_LOCK = new Object();
    /**
     * Rebuilt only by applyDeleteMarkerConfig; before that call it is empty and blocks nothing.
     */
    private static final LinkedHashSet<Integer> deleteMarkerUserTypes = new LinkedHashSet<>();

    /**
     * Null until the first locked access loads it; after that the same mutable set is returned and
     * edited in place.
     */
    private static LinkedHashSet<Integer> customUserTypes;
    /**
     * Set when delete_marker contains -1, which refuses every add.
     */
    private static boolean deleteAllMarkerUserTypes;
    /**
     * Volatile so a listener set on one thread is seen by the thread that notifies.
     */
    private static volatile OnUserSegmentChangedListener onUserSegmentChangedListener;

    private UserSegmentManager() {
    }

    /**
     * 新增一个自定义用户标签，成功后保存并上报。
     * <p>被 {@code delete_marker} 屏蔽的标签不会新增，当前 {@code set_marker} 未包含的标签也不会新增。</p>
     *
     * @param userType 业务自定义用户标签，小于等于 0 时忽略。
     */
    public static void addCustomUserType(int userType) {
        updateCustomUserType(userType, true);
    }

    /**
     * 应用当前的 {@code delete_marker} 配置，并过滤不应保留的自定义标签。
     * <p>该方法会把 {@code -1} 解析为“删除所有标签，不允许新增任何标签”，也会把具体 marker
     * 解析为黑名单。发生变化的标签会保存到 SP 并上报。</p>
     */
    public static void applyDeleteMarkerConfig() {
        String listenerValue = null;
        synchronized (CUSTOM_USER_LOCK) {
            updateDeleteMarkerUserTypesLocked();
            LinkedHashSet<Integer> customTypes = getCustomUserTypesLocked();
            // removeAll reports whether any tag was removed; in the delete-all case a change means
            // the set was non-empty. Example: saved "3,5" with delete_marker "5" leaves "3", which
            // is saved and reported.
            boolean changed = deleteAllMarkerUserTypes ? !customTypes.isEmpty()
                    : customTypes.removeAll(deleteMarkerUserTypes);
            if (!changed) {
                return;
            }
            if (deleteAllMarkerUserTypes) {
                customTypes.clear();
            }
            listenerValue = toSegmentValue(customTypes);
            SharedPreferencesUtil.getInstance().setString(SP_KEY_CUSTOM_USER, listenerValue);
        }
        reportCustomUserChanged(listenerValue);
    }

    /**
     * 版本首次启动时清空已保存的自定义标签。
     */
    public static void clearCustomUserTypesOnVersionFirstLaunch() {
        // Proceeds only when the launch count is zero or less; otherwise saved tags are kept.
        if (LaunchDayTracker.getInstance().getLauncherCount() > 0) {
            return;
        }
        String listenerValue = null;
        synchronized (CUSTOM_USER_LOCK) {
            LinkedHashSet<Integer> customTypes = getCustomUserTypesLocked();
            // Nothing is saved or reported when there are no tags to clear.
            if (customTypes.isEmpty()) {
                return;
            }
            customTypes.clear();
            listenerValue = toSegmentValue(customTypes);
            SharedPreferencesUtil.getInstance().setString(SP_KEY_CUSTOM_USER, listenerValue);
        }
        reportCustomUserChanged(listenerValue);
    }

    private static LinkedHashSet<Integer> getCustomUserTypesLocked() {
        if (customUserTypes != null) {
            return customUserTypes;
        }

        LinkedHashSet<Integer> parsedValue = new LinkedHashSet<>();
        // Parsing drops non-numbers and values of zero or less and collapses duplicates in
        // first-seen order, so "3, 7,abc,-2,3" loads as {3, 7}.
        String savedValue = SharedPreferencesUtil.getInstance().getString(SP_KEY_CUSTOM_USER, "");
        if (!TextUtils.isEmpty(savedValue)) {
            String[] parts = savedValue.split(",");
            for (String part : parts) {
                try {
                    int userType = Integer.parseInt(part.trim());
                    if (userType > 0) {
                        parsedValue.add(userType);
                    }
                } catch (NumberFormatException ignored) {
                }
            }
        }
        customUserTypes = parsedValue;
        return customUserTypes;
    }

    /**
     * 获取已保存的自定义用户标签。
     *
     * @return 逗号分隔的唯一标签；为空时返回空字符串。
     */
    public static String getCustomUserValue() {
        synchronized (CUSTOM_USER_LOCK) {
            return toSegmentValue(getCustomUserTypesLocked());
        }
    }

    private static String getFirstNonEmptyCustomParamValue(String key) {
        // Configs are scanned in the map's iteration order and the first non-blank value wins; it
        // is returned untrimmed, so each caller trims the comma parts.
        Map<String, AdzBaseConfig> adzConfigs = AdzManager.getInstance().adzConfigs;
        if (adzConfigs == null || adzConfigs.isEmpty()) {
            return null;
        }
        for (AdzBaseConfig config : adzConfigs.values()) {
            if (config == null || config.customParams == null) {
                continue;
            }
            String value = config.customParams.get(key);
            if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(value.trim())) {
                return value;
            }
        }
        return null;
    }

    private static boolean isDeleteMarkerUserTypeBlockedLocked(int userType) {
        return deleteAllMarkerUserTypes || deleteMarkerUserTypes.contains(userType);
    }

    private static boolean isMarkerUserTypeEnabled(int userType) {
        // Without a set_marker value nothing can be added; with "1, 5" only tags 1 and 5 pass, and
        // unparsable parts are ignored.
        String markerValue = getFirstNonEmptyCustomParamValue("set_marker");
        if (TextUtils.isEmpty(markerValue)) {
            return false;
        }

        String[] parts = markerValue.split(",");
        for (String part : parts) {
            try {
                if (Integer.parseInt(part.trim()) == userType) {
                    return true;
                }
            } catch (NumberFormatException ignored) {
            }
        }
        return false;
    }

    /**
     * 注册用户标签变化监听器。
     *
     * @param listener 监听器实现，传入 null 可清除已有监听器。
     */
    public static void setOnUserSegmentChangedListener(OnUserSegmentChangedListener listener) {
        onUserSegmentChangedListener = listener;
    }

    private static void notifyUserSegmentChanged(String value) {
        // Reading the field once keeps the null check and the call on the same listener if it is
        // replaced concurrently.
        OnUserSegmentChangedListener listener = onUserSegmentChangedListener;
        if (listener != null) {
            listener.onUserSegmentChanged(value);
        }
    }

    /**
     * 移除一个自定义用户标签；始终允许该操作，set_marker 只控制新增。
     *
     * @param userType 业务自定义用户标签，小于等于 0 时忽略。
     */
    public static void removeCustomUserType(int userType) {
        updateCustomUserType(userType, false);
    }

    private static void reportCustomUserChanged(String value) {
        HashMap<String, Object> values = new HashMap<>(2);
        // May be an empty string once the last tag is removed.
        values.put("result", value);
        GameParamProvider.getInstance().reportAdNewEvent("user_abtest_tag_update", values, 1);
    }

    /**
     * 按逗号拼接标签；没有标签时为空字符串。
     */
    private static String toSegmentValue(LinkedHashSet<Integer> types) {
        // LinkedHashSet keeps insertion order, so tags added as 7 then 3 join as "7,3".
        return TextUtils.join(",", types);
    }

    private static void updateCustomUserType(int userType, boolean enabled) {
        // Loading drops non-positive tags too, so they can never be stored and are ignored up
        // front.
        if (userType <= 0) {
            return;
        }
        String listenerValue = null;
        synchronized (CUSTOM_USER_LOCK) {
            LinkedHashSet<Integer> customTypes = getCustomUserTypesLocked();
            if (enabled) {
                // An add is refused without saving or reporting if the tag is already present,
                // blacklisted or missing from set_marker; removing an absent tag is likewise a
                // no-op.
                if (customTypes.contains(userType)
                        || isDeleteMarkerUserTypeBlockedLocked(userType)
                        || !isMarkerUserTypeEnabled(userType)) {
                    return;
                }
                customTypes.add(userType);
            } else if (!customTypes.remove(userType)) {
                return;
            }
            // Saved while the lock is held; the event and the listener run after it is released,
            // so listener code does not run under the lock.
            listenerValue = toSegmentValue(customTypes);
            SharedPreferencesUtil.getInstance().setString(SP_KEY_CUSTOM_USER, listenerValue);
        }
        reportCustomUserChanged(listenerValue);
        notifyUserSegmentChanged(listenerValue);
    }

    private static void updateDeleteMarkerUserTypesLocked() {
        // Both are reset before parsing, so a delete_marker dropped from the config also clears
        // the previous blacklist.
        deleteAllMarkerUserTypes = false;
        deleteMarkerUserTypes.clear();
        String markerValue = getFirstNonEmptyCustomParamValue("delete_marker");
        if (TextUtils.isEmpty(markerValue)) {
            return;
        }
        String[] parts = markerValue.split(",");
        for (String part : parts) {
            try {
                int userType = Integer.parseInt(part.trim());
                // A -1 anywhere ends parsing and discards tags collected before it, so "2,-1,4"
                // means delete all.
                if (userType == -1) {
                    deleteAllMarkerUserTypes = true;
                    deleteMarkerUserTypes.clear();
                    return;
                }
                if (userType > 0) {
                    deleteMarkerUserTypes.add(userType);
                }
            } catch (NumberFormatException ignored) {
            }
        }
    }

    public interface OnUserSegmentChangedListener {
        /**
         * Receives the new comma-joined tag value, possibly empty.
         */
        void onUserSegmentChanged(String segmentValue);
    }
}
