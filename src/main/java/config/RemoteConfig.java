package config;

import com.common.common.AppConfig2;

/**
 * 在线参数的读取
 */
public class RemoteConfig {

    public static String getString(String key) {
        return AppConfig2.getOnlineConfigParams(key);
    }

    public static String getValue(String key) {
        return AppConfig2.getOnlineConfigParams(key);
    }
}
