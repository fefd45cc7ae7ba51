/*
 * Holds public static, non-final settings: timeout 7, retry counts 4 to 6, no excluded keys.
 */
package app.config;

/**
 * 配置常量类
 * 包含在线配置相关的常量定义
 */
public class ConfigConstants {

    public static int timeoutSeconds = 6 + 1;
    public static int minRetryCount = 4;
    public static int maxRetryCount = 6;

    public static String[] excludedKeys = {};

}
