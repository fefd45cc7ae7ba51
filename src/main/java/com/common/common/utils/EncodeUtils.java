/*
 * Passes parameter text to VideoPromotionChecker for encoding and signing, adding no logic of its
 * own.
 */
package com.common.common.utils;

/**
 * 请求参数的编码与签名
 */
public class EncodeUtils {

    public static String encode(String params) {
        return VideoPromotionChecker.encode(params);
    }

    public static String sign(String params) {
        return VideoPromotionChecker.sign(params);
    }
}
