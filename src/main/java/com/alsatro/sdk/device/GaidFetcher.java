/*
 * Reads the advertising ID and, if it is non-empty, caches it raw and MD5-hashed in DeviceUtils
 * and saves it under a preferences key. The limit-ad-tracking flag is only logged, and the ID is
 * stored either way.
 */
package com.alsatro.sdk.device;

import android.content.Context;
import android.text.TextUtils;

import com.alsatro.sdk.common.utils.DeviceUtils;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class GaidFetcher {
    public static void fetchGaid(Context context) {
        try {
            //获取广告ID信息
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (adInfo != null) {
                //用户是否选择退出广告追踪
                boolean isLimitAdTrackingEnabled = adInfo.isLimitAdTrackingEnabled();
                AdLogger.logInfo("用户是否选择退出广告追踪: " + isLimitAdTrackingEnabled);
                String gaid = adInfo.getId();
                if (!TextUtils.isEmpty(gaid)) {
                    AdLogger.logInfo("SDK获取到的GAID: " + gaid);
                    //设置缓存
                    DeviceUtils.advertisingId = gaid;
                    DeviceUtils.hashedAdvertisingId = Md5Utils.md5(gaid);
                    //保存到本地
                    SdkConfigPrefs.putValue(context, "BLUE_X_ADS_GAID", gaid);
                }

            }
        } catch (Exception e) {
            AdLogger.logError("获取GAID异常: " + e);
        }
    }
}
