/*
 * Static helpers with no shared state: encode passes params to the app env's native call, sign
 * passes them to HashUtils.hash, and getPromotionValue returns its value argument unchanged.
 */
package com.common.common.utils;

import com.common.UserAppEnv;

/**
 * 请求参数的编码与签名，事件标记的判断
 */
public class VideoPromotionChecker {

    /** 请求参数编码（本地库） */
    public static String encode(String params) {
        return String.valueOf(UserAppEnv.getAppEnv().jniCall("3", params));
    }

    /** 请求参数签名：参数的 MD5 */
    public static String sign(String params) {
        return HashUtils.hash(params);
    }

    /** 配置的取值，原样返回 */
    public static String getPromotionValue(String key, String value) {
        return value;
    }

    /** flags 中含有 flag */
    public static boolean hasFlag(int flag, int... flags) {
        if (flags != null) {
            for (int f : flags) {
                // Example: hasFlag(2, 1, 2, 3) is true; calling with no flags or a null array
                // gives false.
                if (f == flag) {
                    return true;
                }
            }
        }
        return false;
    }

    /** 视频广告位（VIDEO、VIDEO3 …） */
    public static boolean isVideoPromotionPosition(String adzCode) {
        // Case-sensitive substring match, so "VIDEO3" matches and "video" does not.
        return adzCode != null && adzCode.contains("VIDEO");
    }
}
