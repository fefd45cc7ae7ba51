/*
 * Probes the runtime for an emulator, an HTTP proxy, developer options and VPN networks through
 * Build, Settings, ConnectivityManager and JVM properties. detectEnvironment combines the first
 * three into a single string code, and getVpnStatus turns the VPN check into its own code. Each
 * boolean check catches its own failures and reports false, so a probe that cannot be read counts
 * as not detected.
 */
package com.alsatro.sdk.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.ProxyInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.alsatro.sdk.log.ErrorLogger;

/**
 * 设备环境检测工具类
 * 检测设备的运行环境，包括：
 * 开发者模式、代理模式、VPN状态、模拟器环境等
 */
public class DeviceEnvironmentDetector {
    public static final String TAG = "DeviceEnvironmentDetector";

    /**
     * 检测设备的运行环境
     * 检测顺序：模拟器 > HTTP代理 > 开发者模式
     * @param context 应用上下文，用于系统服务访问和设置读取
     * @return 环境类型：0-正式环境, 1-开发者模式, 2-代理模式, 3-模拟器
     */
    public static String detectEnvironment(Context context) {
        // Checks run in this order and the first match wins, so an emulator that also has a proxy
        // still reports "3". Any exception reports "0".
        try {
            // 优先检测模拟器环境
            if (isEmulator()) {
                AdLogger.logDebug(TAG+ " 检测到模拟器环境");
                return "3";
            }

            // 其次检测代理模式
            if (isProxyEnabled(context)) {
                AdLogger.logDebug(TAG+ " 检测到代理模式");
                return "2";
            }

            // 最后检测开发者模式
            if (isDeveloperModeEnabled(context)) {
                AdLogger.logDebug(TAG+ " 检测到开发者模式");
                return "1";
            }

            return "0";
        } catch (Throwable e) {
            ErrorLogger.log(TAG+ " 检测设备模式异常: ", e);
            return "0";
        }
    }

    /**
     * 获取VPN状态
     *
     * @param context 应用上下文
     * @return VPN状态字符串：0-未连接, 1-已连接
     */
    public static String getVpnStatus(Context context) {
        try {
            // Wraps isVpnConnected as the string "1" or "0", and also returns "0" on any
            // exception.
            if (isVpnConnected(context)) {
                AdLogger.logDebug(TAG+ " 检测到VPN连接");
                return "1";
            }
            return "0";
        } catch (Throwable e) {
            ErrorLogger.log(TAG+ " 检测VPN状态异常: ", e);
            return "0";
        }
    }

    /**
     * 检测开发者模式是否开启
     *
     * @param context 应用上下文
     * @return true-开发者模式已开启, false-未开启
     */
    public static boolean isDeveloperModeEnabled(Context context) {
        try {
            // An unset setting reads as the default 0, so it counts as off. Only the exact value 1
            // counts as on.
            return Settings.Global.getInt(context.getContentResolver(),
                    Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) == 1;
        } catch (Throwable e) {
            ErrorLogger.log(TAG+ " 检测开发者模式异常: ", e);
            return false;
        }
    }

    /**
     * 检测HTTP代理模式是否开启
     * 通过多种方式检测代理设置：ConnectivityManager、系统属性、系统设置
     *
     * @param context 应用上下文
     * @return true-代理模式已开启, false-未开启
     */
    public static boolean isProxyEnabled(Context context) {
        try {
            // 方法1：使用ConnectivityManager检测代理
            try {
                ConnectivityManager cm = (ConnectivityManager)
                        context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm != null) {
                    ProxyInfo proxyInfo = cm.getDefaultProxy();
                    // A ProxyInfo with an empty host counts as no proxy.
                    if (proxyInfo != null && !TextUtils.isEmpty(proxyInfo.getHost())) {
                        return true;
                    }
                }
            } catch (Exception e) {
                AdLogger.logDebug(TAG+ " 通过ConnectivityManager检测代理异常");
            }

            // 方法2：检查系统属性
            String proxyHost = System.getProperty("http.proxyHost");
            String proxyPort = System.getProperty("http.proxyPort");
            // Both JVM properties must be set; a host without a port is ignored.
            if (!TextUtils.isEmpty(proxyHost) && !TextUtils.isEmpty(proxyPort)) {
                return true;
            }

            // 方法3：检查系统设置
            try {
                String proxy = Settings.Global.getString(context.getContentResolver(),
                        Settings.Global.HTTP_PROXY);
                // The global HTTP_PROXY setting counts only when it is non-empty and not equal to
                // ":0".
                if (!TextUtils.isEmpty(proxy) && !proxy.equals(":0")) {
                    return true;
                }
            } catch (Exception e) {
                AdLogger.logDebug(TAG+ " 通过Settings检测代理异常");
            }

            return false;
        } catch (Throwable e) {
            AdLogger.logError(TAG+ " 检测代理模式异常");
            return false;
        }
    }

    /**
     * 检测VPN连接状态
     * 通过检查所有网络接口的传输类型来判断是否有VPN连接
     *
     * @param context 应用上下文
     * @return true-VPN已连接, false-未连接
     */
    public static boolean isVpnConnected(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                // Any network with VPN transport counts, not only the active one. Networks whose
                // capabilities come back null are skipped.
                Network[] networks = cm.getAllNetworks();
                for (Network network : networks) {
                    NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
                    if (capabilities != null && capabilities.hasTransport(
                            NetworkCapabilities.TRANSPORT_VPN)) {
                        return true;
                    }
                }
            }
            return false;
        } catch (Throwable e) {
            ErrorLogger.log(TAG+ " 检测VPN连接异常: ", e);
            return false;
        }
    }

    /**
     * 检测是否为模拟器环境
     * 通过设备硬件名称来判断
     *
     * @return true-模拟器环境, false-真实设备
     */
    public static boolean isEmulator() {
        try {
            String hardware = Build.HARDWARE;
            if (hardware != null) {
                // Lowercasing makes the match case-insensitive. A substring match also accepts
                // hardware names that merely contain one of the three markers.
                hardware = hardware.toLowerCase();
                if (hardware.contains("goldfish") ||
                        hardware.contains("ranchu") ||
                        hardware.contains("vbox86")) {
                    return true;
                }
            }
        } catch (Throwable e) {
            // A failure is logged and falls through to false, which treats the device as real.
            ErrorLogger.log(TAG+ " 检测模拟器异常: ", e);
        }
        return false;
    }
}
