/*
 * Hands out one cached MmkvStore per name through a static map. initialize must run before the
 * first open for its env to apply; otherwise MmkvStore initializes itself with a default env.
 */
package com.common.common.store;

import android.content.Context;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;

public class CMStore {

    private static HashMap<String,KeyValueStore> cache = new HashMap<>(10);

    // 1: private preferences, 2: multi-process preferences (used when migrating legacy data)
    @Retention(RetentionPolicy.SOURCE)
    @interface Mode {}

    public static KeyValueStore openDefaultStore(String name){
        return openStore(name,1);
    }

    public static KeyValueStore openStore(String name,@Mode int mode){
        // Lookup ignores mode: openStore("x", 2) after openStore("x", 1) returns the cached mode-1
        // store.
        if (cache.containsKey(name)){
            return cache.get(name);
        } else {
            MmkvStore store = new MmkvStore(name,mode);
            cache.put(name,store);
            return store;
        }
    }

    public static void initialize(Context context,StoreEnv env){
        MmkvStore.init(context,env);
    }
}
