/*
 * Single shared instance supplying common request settings, read from the build constants on every
 * call.
 */
package com.common.common.net;

import com.common.common.PayConstantReader;

/**
 * 请求的公共配置：应用风格类型（打包常量 STYLE_TYPE，没有时为空）
 */
public class NetConfig {
    private static final NetConfig instance = new NetConfig();

    public static NetConfig getInstance() {
        return instance;
    }

    public String getStyleType() {
        return PayConstantReader.getStringConstant("STYLE_TYPE", "");
    }
}
