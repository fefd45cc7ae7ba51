package com.alsatro.sdk.common.utils;

import android.text.TextUtils;

import com.alsatro.sdk.device.AdLogger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * IP地址获取任务
 * 按第一条链路获取IP地址，失败后调用备用链路
 */
public class IpFetchTask implements Runnable {

    private final DeviceUtils owner;

    public IpFetchTask(DeviceUtils owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            // The first service's line is written straight into the shared ipAddress, even when it
            // is empty or null.
            URL checkIpUrl = new URL("https://checkip.amazonaws.com");
            // Open or read failures are caught, logged, and fall back to the second service. The
            // second service is also tried for an empty or null line.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(checkIpUrl.openStream()))) {
                DeviceUtils.ipAddress = reader.readLine();

                if (TextUtils.isEmpty(DeviceUtils.ipAddress)) {
                    owner.fetchIpFromIpify();
                } else {
                    AdLogger.logDebug("请求到的ip地址: " + DeviceUtils.ipAddress);
                }
            } catch (Throwable error) {
                AdLogger.logError("请求ip链路一读取异常: " + error);
                owner.fetchIpFromIpify();
            }
        } catch (Throwable error) {
            owner.fetchIpFromIpify();
        }
    }
}
