package com.alsatro.sdk.ad3;

/**
 * 广告类型值
 */
public enum AdType {
    /** 横幅广告 */
    BANNER("BANNER"),
    /** 激励视频广告 */
    REWARD_VIDEO("REWARD_VIDEO"),
    /** 原生广告 */
    NATIVE("NATIVE"),
    /** 插屏广告 */
    INTERACTION("INTERACTION"),
    /** 启动广告 */
    SPLASH("SPLASH"),
    /** 未知 */
    UNKNOW("UNKNOW");

    public final String label;

    /**
     * 构造函数
     * 
     * @param label 类型标识
     */
    AdType(String label) {
        this.label = label;
    }

    /**
     * 获取所有广告类型
     * 
     * @return 广告类型数组
     */
    public static AdType[] allTypes() {
        // Builds a new array on each call, so callers may change it without affecting others. The
        // order follows the declaration order.
        return new AdType[]{BANNER, REWARD_VIDEO, NATIVE, INTERACTION, SPLASH, UNKNOW};
    }

    /**
     * 获取类型标识
     * 
     * @return 标识字符串
     */
    public String getLabel() {
        return label;
    }
}
