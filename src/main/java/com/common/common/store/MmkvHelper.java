/*
 * Reads values straight from the shared MMKV file that MmkvStore also uses, opened once and kept
 * in a static field. Keys of a named store must first be built with namespacedKey.
 */
package com.common.common.store;

import com.tencent.mmkv.MMKV;

public class MmkvHelper {

    private static MMKV kv;

    private static MMKV instance(){
        if (kv == null){
            kv = MMKV.mmkvWithID("app_cm_mapid");
        }
        return kv;
    }

    public static boolean getBool(String key,Boolean def){
        return instance().decodeBool(key,def);
    }

    /**
     * True whenever the key exists, whatever value it holds.
     */
    public static boolean getFlag(String key){
        return instance().containsKey(key);
    }

    public static int getInt(String key, int def) {
        return instance().decodeInt(key,def);
    }

    public static String namespacedKey(String namespace, String key){
        return namespace+"$_"+key;
    }

    public static String getString(String key, String def) {
        return instance().decodeString(key,def);
    }
}
