/*
 * Reads the raw resource R.raw.omsdk_v1 as UTF-8 text for the native session context. It returns
 * "" when resources are null or when any read or decode error occurs, and it logs the error
 * through ErrorLogger.
 */
package com.alsatro.sdk.omsdk;

import android.content.Context;
import android.content.res.Resources;

import com.alsatro.sdk.ads.R;
import com.alsatro.sdk.log.ErrorLogger;

import java.io.InputStream;

/**
 * OM-SDK JS 加载器
 */
public final class OmSdkJsLoader {
    /**
     * 加载 OM-SDK JS
     *
     * @param context Context
     * @return OM-SDK JS 内容
     */
    public static String loadOmSdkJs(Context context) {
        try {
            String omSdkJsServiceContent = "";
            Resources resources = context.getResources();
            if (resources != null) {
                // Try-with-resources closes the stream even when the read fails.
                try (InputStream inputStream = resources.openRawResource(R.raw.omsdk_v1)) {
                    // The buffer is sized from available(). Only the count bytes returned by this
                    // one read are decoded.
                    byte[] byteArray = new byte[inputStream.available()];
                    int count = inputStream.read(byteArray);
                    omSdkJsServiceContent = new String(byteArray, 0, count, "UTF-8");
                }
            }
            return omSdkJsServiceContent;
        } catch (Throwable throwable) {
            ErrorLogger.log("获取OM-SDK-JS文件异常 : ", throwable);
            return "";
        }
    }
}
