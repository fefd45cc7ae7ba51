package com.ads.utils;

import com.common.common.AppConfig2;
import com.common.common.Channel;
import com.common.common.utils.ChannelUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Online parameters as they were at launch (a value read once keeps for the session), the real
 * platform id of an extended id, and whether the app runs in the Amazon channel.
 */
public class OnlineParamsProvider {
    private static final Map<String, String> launchParams = new HashMap<>();

    public static synchronized String getOnlineParamsFormLaunch(String key) {
        if (!launchParams.containsKey(key)) {
            launchParams.put(key, AppConfig2.getOnlineConfigParams(key));
        }
        return launchParams.get(key);
    }

    public static int getRealPlatId(int platId) {
        return AdsUtil.getInstance().getRealPlatId(platId);
    }

    public static boolean isAmazonChannel() {
        return Channel.AMAZON.equals(ChannelUtil.getInstance().getFullChannelName());
    }
}
