/*
 * Debug switch copied once, at class load, from MarketChannels.enabledFlag.
 */
package config;

import com.common.common.MarketChannels;

/**
 * 应用的调试开关
 */
public class AppConfig {

    public static boolean debug = MarketChannels.enabledFlag;
}
