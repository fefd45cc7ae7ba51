/*
 * Wraps an OptionConfig and builds a fresh map of common event parameters on each call, drawn from
 * the config, the device and the system, then adds the config's extension data.
 */
package report;

import android.content.Context;
import android.os.Build;
import android.util.ArrayMap;

import com.common.apm.option.OptionConfig;

import java.util.HashMap;
import java.util.Map;

import apm.util.ProcessNameUtils;
import apm.util.SystemInfo;

/**
 * APM 事件的公共参数：SDK 版本、设备号、进程、系统与内存信息，以及接入方附加的信息
 */
public class GameRevenueReporter {

    public final OptionConfig config;

    private GameRevenueReporter(OptionConfig config) {
        this.config = config;
    }

    public static GameRevenueReporter create(OptionConfig config) {
        return new GameRevenueReporter(config);
    }

    public Map<String, Object> getCommonParams() {
        Map<String, Object> params = new HashMap<>();
        Context context = config.getContext();
        params.put("apm_version", config.getSDKVersion());
        params.put("apm_device_id", config.getDeviceId());
        params.put("_os_version", SystemInfo.getOsVersion());
        params.put("_dev_model", Build.MODEL);
        // Taken at each call, so each map carries the time it was built.
        params.put("error_time", System.currentTimeMillis());
        // Process name and memory size need a Context; without one, both keys are left out.
        if (context != null) {
            params.put("process_name", ProcessNameUtils.getProcessName(context));
            // Divides by 1024*1024 and truncates to int, so 3221225472 gives 3072.
            params.put("_memory_size", (int) (SystemInfo.getTotalMemory(context) / (1024 * 1024)));
        }
        if (config.getDataExtInterface() != null) {
            ArrayMap<?, ?> ext = config.getDataExtInterface().getExtData();
            if (ext != null) {
                // Extension entries go in last, so a key equal to a common one replaces it. Keys
                // become strings through String.valueOf.
                for (Map.Entry<?, ?> e : ext.entrySet()) {
                    params.put(String.valueOf(e.getKey()), e.getValue());
                }
            }
        }
        return params;
    }
}
