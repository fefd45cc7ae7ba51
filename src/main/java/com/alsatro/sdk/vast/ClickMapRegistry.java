package com.alsatro.sdk.vast;

import android.text.TextUtils;

import com.alsatro.sdk.device.AdLogger;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 广告点击标记注册中心
 * 以 responseId 为 key，存储对应的 clickMap
 */
public class ClickMapRegistry {
    /**
     * Static, process-wide registry keyed by responseId. Maps are held by reference, so later
     * changes made by their owner are visible to hasClick.
     */
    public static final String TAG = "ClickMapRegistry";
    
    // 使用 ConcurrentHashMap 保证线程安全
    // key: responseId (String)
    // value: clickMap (Map<String, Boolean>)
    public static final ConcurrentHashMap<String, Map<String, Boolean>> registry = new ConcurrentHashMap<>();
    
    /**
     * 注册一个广告点击标记
     * 
     * @param responseId 广告响应ID
     * @param clickMap 点击标记映射表，用于追踪广告点击状态
     */
    public static void register(String responseId, Map<String, Boolean> clickMap) {
        if (TextUtils.isEmpty(responseId) || clickMap == null) {
            AdLogger.logDebug(TAG + " register: responseId 或 clickMap 为空，跳过注册");
            return;
        }
        // A second register with the same responseId replaces the earlier map.
        registry.put(responseId, clickMap);
        AdLogger.logDebug(TAG + " register: 成功注册 responseId=" + responseId);
    }
    
    /**
     * 注销一个广告点击标记
     * 
     * @param responseId 广告响应ID
     */
    public static void unregister(String responseId) {
        if (TextUtils.isEmpty(responseId)) {
            return;
        }
        Map<String, Boolean> removed = registry.remove(responseId);
        if (removed != null) {
            AdLogger.logDebug(TAG + " unregister: 成功注销 responseId=" + responseId);
        }
    }
    
    /**
     * 获取指定 responseId 的 clickMap
     * 
     * @param responseId 广告响应ID
     * @return 对应的 clickMap，如果不存在则返回 null
     */
    public static Map<String, Boolean> getClickMap(String responseId) {
        if (TextUtils.isEmpty(responseId)) {
            return null;
        }
        return registry.get(responseId);
    }
    
    /**
     * 获取所有注册的 clickMap
     * 
     * @return 所有注册的 clickMap 集合（注册表的视图）
     */
    public static Collection<Map<String, Boolean>> getAllClickMaps() {
        // This is a live view: later register, unregister and clear calls are reflected in it.
        return registry.values();
    }
    
    /**
     * 检查某个 responseId 是否存在 clickMap
     * 
     * @param responseId 广告响应ID
     * @return true 如果存在，false 否则
     */
    public static boolean isRegistered(String responseId) {
        return !TextUtils.isEmpty(responseId) && registry.containsKey(responseId);
    }
    
    /**
     * 清空所有注册信息
     */
    public static void clearAll() {
        registry.clear();
        AdLogger.logDebug(TAG + " clear: 已清空所有注册信息");
    }
    
    /**
     * 检查某个 responseId 的 clickMap 中 responseId 的点击状态
     * 
     * @param responseId 广告响应ID
     * @return true 如果点击状态为 true，false 否则
     */
    public static boolean hasClick(String responseId) {
        // The click flag is looked up inside the registered map under the same responseId key. A
        // map registered without that key never reports a click.
        if (TextUtils.isEmpty(responseId)) {
            return false;
        }
        Map<String, Boolean> clickMap = registry.get(responseId);
        if (clickMap != null && clickMap.containsKey(responseId)) {
            Boolean flag = clickMap.get(responseId);
            return flag != null && flag;
        }
        return false;
    }
}
