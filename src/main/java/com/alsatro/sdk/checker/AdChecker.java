package com.alsatro.sdk.checker;

import android.content.Context;

import com.alsatro.sdk.config4.ConfigImpl;

/**
 * 广告检查器接口
 */
public interface AdChecker {

    /**
     * 检查广告是否满足展示条件
     *
     * @param settings 广告设置
     * @param context  上下文
     * @return true 可以展示，false 不满足条件
     */
    boolean isCollectionAllowed(ConfigImpl settings, Context context);


    /**
     * 检查广告是否就绪
     */
    Boolean isApplicable(ConfigImpl settings, Context context);

    /**
     * 获取检查优先级
     */
    int getType();
}
