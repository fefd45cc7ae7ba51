/* Stand-in for MMKV's recovery choice (com.tencent:mmkv). */
package com.tencent.mmkv;

public enum MMKVRecoverStrategic {
}
