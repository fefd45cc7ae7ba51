/*
 * Rates the device from total memory and processor count, and reads a few hardware values.
 */
package com.common.common.utils;

import android.content.Context;
import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * 设备性能等级：1 低、2 中、3 高，按 CPU 核数与内存划分
 */
public class DeviceLevelUtils {

    public static int getDeviceLevel(Context context) {
        // Adding half a GiB before shifting by 30 rounds to the nearest GiB, so 5.6 GiB counts as
        // 6 and, with 8 cores, gives level 3.
        long memGb = (DevicesUtils.getTotalMemory(context) + (1L << 29)) >> 30;
        int cpus = DevicesUtils.getCpuCount();
        if (memGb >= 6 && cpus >= 8) {
            return 3;
        }
        if (memGb >= 3 && cpus >= 4) {
            return 2;
        }
        return 1;
    }

    /** 设备信息读不到时不可用 */
    public static boolean isUnavailable(Context context) {
        // Total memory reads as zero when the activity service cannot be reached.
        return DevicesUtils.getTotalMemory(context) <= 0;
    }

    /** CPU 最高频率（kHz），读不到为 0 */
    public static long getCpuMaxFreq() {
        try (BufferedReader in = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"))) {
            // Only the first line of the file is parsed; a missing file or non-numeric text gives
            // 0.
            return PriceFormatter.parseLong(in.readLine(), 0L);
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getHardwareModel() {
        return Build.HARDWARE;
    }
}
