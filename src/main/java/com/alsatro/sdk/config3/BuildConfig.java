package com.alsatro.sdk.config3;

/**
 * SDK构建配置。
 */

public final class BuildConfig {

    /**
     * SDK是否处于调试模式。
     */
    public static final boolean DEBUG = false;

    /**
     * SDK的包名。
     */
    public static final String APPLICATION_ID = "com.alsatro.sdk.ads";

    /**
     * SDK的构建类型。
     */
    public static final String BUILD_TYPE = "release";

    /**
     * SDK的版本号。
     */
    public static final String VERSION_NAME = "2.3.15";
}
