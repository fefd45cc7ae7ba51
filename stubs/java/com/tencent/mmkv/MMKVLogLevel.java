/* Stand-in for MMKV's log level (com.tencent:mmkv). */
package com.tencent.mmkv;

public enum MMKVLogLevel {
    LevelInfo,
    LevelError
}
