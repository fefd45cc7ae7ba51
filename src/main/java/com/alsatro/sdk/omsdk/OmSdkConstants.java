package com.alsatro.sdk.omsdk;

/**
 * ERROR_JSON is passed as-is into every session context built in AdSessionUtil. TIMEOUT_MS is 2
 * seconds.
 */
public class OmSdkConstants {
    /**
     *  VENDOR_NAME
     */
    public static final String VENDOR_NAME = "Sampleads";

    /**
     * OM-SDK JS 加载 err Json
     */
    public static final String ERROR_JSON = "{ \"errorCode\":-6000, \"errorMsg\":\"OM-SDK samplecorp upload failed\" }";

    /**
     * 超时时间 毫秒
     */
    public static final int TIMEOUT_MS = 2000;
}
