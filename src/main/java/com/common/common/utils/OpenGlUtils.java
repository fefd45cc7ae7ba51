/*
 * Reads the OpenGL ES version text from the device configuration, returning an empty string when
 * no activity service is available.
 */
package com.common.common.utils;

import android.app.ActivityManager;
import android.content.Context;

public class OpenGlUtils {

    /** 支持的 OpenGL ES 版本，如 "3.0" */
    public static String getGlEsType(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am != null ? am.getDeviceConfigurationInfo().getGlEsVersion() : "";
    }
}
