/*
 * Collects device facts for reporting, most read straight from Build, Locale, TimeZone or system
 * services, with empty strings or -1 when a service is missing. The device id is the one stateful
 * value: it is worked out once, saved through SharedPreferencesUtil and read back on later calls.
 * Overloads without a Context use the application context from UserAppEnv.
 */
package com.common.common.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.common.UserAppEnv;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * 设备信息：设备标识、型号、系统、内存、音量、语言与地区。
 * 读不到（无权限或系统不再提供）的为空串。
 */
public class DevicesUtils {

    private static final String KEY_DEVICE_ID = "COM_device_id";

    /**
     * Application context used by the overloads that take no Context.
     */
    private static Context app() {
        return UserAppEnv.getAppMain();
    }

    /** 设备标识：ANDROID_ID，取不到时为首次生成并保存的随机标识 */
    public static String getDeviceId(Context context) {
        // The saved value is checked first, so once stored the id stays the same even if
        // ANDROID_ID later changes.
        String id = SharedPreferencesUtil.getInstance().getString(context, KEY_DEVICE_ID, "");
        if (id.isEmpty()) {
            id = getAndroidId(context);
            if (id.isEmpty()) {
                // The fallback is a random UUID with its dashes removed, 32 hex characters.
                id = UUID.randomUUID().toString().replace("-", "");
            }
            SharedPreferencesUtil.getInstance().setString(context, KEY_DEVICE_ID, id);
        }
        return id;
    }

    public static String getDeviceId() {
        return getDeviceId(app());
    }

    public static String getDeviceId(boolean fromCache) {
        return getDeviceId(app());
    }

    public static String getDeviceUid() {
        return getDeviceId(app());
    }

    /** 设备标识的 MD5 */
    public static String getDeviceKey(Context context) {
        // Gives 32 lowercase hex characters, as HashUtils.hash formats the MD5 of the id.
        return HashUtils.hash(getDeviceId(context));
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Null from Settings becomes an empty string so getDeviceId can test for emptiness.
        return id == null ? "" : id;
    }

    public static String getAndroidId() {
        return getAndroidId(app());
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceModel(Context context) {
        return Build.MODEL;
    }

    public static String getDeviceName() {
        return Build.DEVICE;
    }

    public static String getDeviceSerial() {
        return Build.UNKNOWN;
    }

    public static String getDeviceSn() {
        return getDeviceSerial();
    }

    /** 设备概况：品牌、型号，详细时加系统版本与 CPU 架构 */
    public static String getDeviceStatus(boolean isBrief) {
        // The brief form is brand and model only; the full form adds the Android release, API
        // level and the first supported ABI.
        String status = Build.BRAND + " " + Build.MODEL;
        if (!isBrief) {
            status += ", Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + "), " + getCpuAbi();
        }
        return status;
    }

    public static boolean isDeviceSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static int getRingerMode() {
        AudioManager am = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        // -1 means no audio service was available; otherwise one of the AudioManager ringer mode
        // values.
        return am != null ? am.getRingerMode() : -1;
    }

    public static int getMediaVolume() {
        AudioManager am = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        // Volume of the music stream on the device's own scale; -1 without an audio service.
        return am != null ? am.getStreamVolume(AudioManager.STREAM_MUSIC) : -1;
    }

    public static String getCarrier() {
        TelephonyManager tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        String name = tm != null ? tm.getNetworkOperatorName() : null;
        return name == null ? "" : name;
    }

    public static String getImei() {
        return "";
    }

    public static String getImsi() {
        return "";
    }

    public static String getMacAddress(Context context) {
        return "";
    }

    public static String getOaid() {
        String oaid = UnionIdUtils.getOaid(app());
        return oaid == null ? "" : oaid;
    }

    public static String getCountry(Context context) {
        // getCountry and getLanguage read the JVM default locale, while getSysLanguage reads the
        // first locale of the context's resource configuration; the two can differ when the app
        // changes one of them.
        return Locale.getDefault().getCountry();
    }

    public static String getRegion(Context context) {
        return ChannelUtil.getInstance().getRegion();
    }

    public static String getLanguage(Context context) {
        return Locale.getDefault().getLanguage();
    }

    public static String getSysLanguage(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    public static String getTimeZone(Context context) {
        return TimeZone.getDefault().getID();
    }

    public static String getCpuAbi() {
        // The first entry of SUPPORTED_ABIS is the ABI the device prefers.
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    public static int getCpuCount() {
        // Counts processors available to the runtime, which can be fewer than the physical cores.
        return Runtime.getRuntime().availableProcessors();
    }

    public static long getTotalMemory(Context context) {
        return memoryInfo(context).totalMem;
    }

    public static long getAvailMemory(Context context) {
        return memoryInfo(context).availMem;
    }

    public static boolean isRooted() {
        // Looks for an su binary in four directories; finding any one returns true.
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/su/bin/"}) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isTablet(Context context) {
        // Masks out the size bits of screenLayout, so LARGE and XLARGE screens both count as
        // tablets.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static File getApkFile(Context context) {
        return new File(context.getApplicationInfo().sourceDir);
    }

    public static String getMd5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            // Reads in 8 KB chunks so the whole file never sits in memory; any I/O or digest error
            // gives an empty string.
            while ((n = in.read(buf)) > 0) {
                md.update(buf, 0, n);
            }
            return HashUtils.hex(md.digest());
        } catch (Exception e) {
            return "";
        }
    }

    /** 游戏账号、服务器与资源版本：游戏未提供时为空 */
    public static String getAccountId() {
        return "";
    }

    public static String getServerId() {
        return "";
    }

    public static String getServerGroupId() {
        return "";
    }

    public static String getResourceVersion() {
        return "";
    }

    /**
     * Returns a zero-filled MemoryInfo when the activity service is missing, so total and
     * available memory then read as 0.
     */
    private static ActivityManager.MemoryInfo memoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            am.getMemoryInfo(info);
        }
        return info;
    }
}
