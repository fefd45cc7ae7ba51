/*
 * Builds a map of device properties once, caches it and hands out copies for event data; the
 * network type is looked up fresh on every call instead.
 */
package com.common.newstatistic;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.common.common.net.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 事件公共的设备信息：系统版本、运营商、厂商、品牌、机型与屏幕尺寸
 */
public class DeviceInfoCollector {

    private static DeviceInfoCollector instance;
    private final Context context;
    private Map<String, Object> deviceInfo;

    private DeviceInfoCollector(Context context) {
        // Keeps the application context so the singleton holds no activity; later getInstance
        // calls ignore their context.
        this.context = context.getApplicationContext();
    }

    public static synchronized DeviceInfoCollector getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceInfoCollector(context);
        }
        return instance;
    }

    public synchronized Map<String, Object> getDeviceInfo() {
        // Filled on the first call only, so the screen size reflects the orientation at that
        // moment.
        if (deviceInfo == null) {
            Map<String, Object> info = new HashMap<>();
            info.put("_os_ver", Build.VERSION.RELEASE);
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String carrier = tm == null ? null : tm.getNetworkOperatorName();
            // A missing telephony service and an empty operator name both become "UNKNOWN".
            info.put("_carrier", carrier == null || carrier.isEmpty() ? "UNKNOWN" : carrier);
            info.put("_mfr", Build.MANUFACTURER);
            info.put("_brand", Build.BRAND);
            info.put("_dev_model", Build.MODEL);
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            info.put("_scr_width", dm.widthPixels);
            info.put("_scr_height", dm.heightPixels);
            deviceInfo = info;
        }
        // A fresh copy on each call lets callers add event fields without touching the cache.
        return new HashMap<>(deviceInfo);
    }

    public String getNetworkType() {
        return NetworkUtils.getNetworkType(context);
    }
}
