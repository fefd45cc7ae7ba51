/*
 * Reads a named int constant through PayConstantReader, passing def along as its fallback.
 */
package com.weltaria.ad;

import com.common.common.PayConstantReader;

/**
 * 应用常量（打包时写入的开关）
 */
public class AdsContantReader {

    public static int getAdsContantValueInt(String name, int def) {
        return PayConstantReader.getIntConstant(name, def);
    }
}
