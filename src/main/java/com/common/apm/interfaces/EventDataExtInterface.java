/*
 * Supplies extra map data; @Keep protects it from code shrinking.
 */
package com.common.apm.interfaces;

import android.util.ArrayMap;

import androidx.annotation.Keep;

/**
 * 事件附加的公共信息（由接入方提供）
 */
@Keep
public interface EventDataExtInterface {

    ArrayMap getExtData();
}
