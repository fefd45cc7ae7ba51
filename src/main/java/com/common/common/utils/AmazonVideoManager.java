/*
 * The feature is on only when the AmazonVideoEnable constant is true and the device also reports
 * the fire_tv system feature.
 */
package com.common.common.utils;

import android.content.Context;

import com.common.common.PayConstantReader;

/**
 * 亚马逊视频（Fire 设备）功能开关
 */
public class AmazonVideoManager {

    public static boolean isEnabled(Context context) {
        return PayConstantReader.getBooleanConstant("AmazonVideoEnable", false)
                && context.getPackageManager().hasSystemFeature("amazon.hardware.fire_tv");
    }
}
