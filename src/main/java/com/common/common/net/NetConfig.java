package com.common.common.net;

import com.common.common.AppConfig2;

/**
 * 网络请求带的应用配置：应用风格类型（在线参数 styletype）
 */
public class NetConfig {

    private static final NetConfig instance = new NetConfig();

    public static NetConfig getInstance() {
        return instance;
    }

    public String getStyleType() {
        return AppConfig2.getOnlineConfigParams("styletype");
    }
}
