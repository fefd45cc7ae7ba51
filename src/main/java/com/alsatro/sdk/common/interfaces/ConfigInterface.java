/*
 * Read access to the SDK's run mode code and its version string.
 */
package com.alsatro.sdk.common.interfaces;

/**
 * SDK 配置（BlueXSdk.config()）
 */
public interface ConfigInterface {
    int getModeCode();

    String getSdkVersion();
}
