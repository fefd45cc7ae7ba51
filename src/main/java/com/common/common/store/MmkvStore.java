/*
 * Implements KeyValueStore on one shared MMKV file and keeps stores apart by prefixing each key
 * with the namespace and "$_". Every read and remove first runs a one-time migration that copies a
 * SharedPreferences file named after the namespace into MMKV, then clears that file and records a
 * flag; puts skip this step. The static init sets up MMKV once for all instances, and the
 * constructor falls back to a default StoreEnv when init has not been called.
 */
package com.common.common.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.common.common.UserAppHelper;
import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVHandler;
import com.tencent.mmkv.MMKVLogLevel;
import com.tencent.mmkv.MMKVRecoverStrategic;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

class MmkvStore implements KeyValueStore {

    /**
     * Shared by all instances: init sets both once, and migration and copying read env for the
     * context and for logging.
     */
    private static boolean initialized = false;
    private static StoreEnv env = null;

    private MMKV mmkv;
    private String namespace = null;
    /**
     * Selects only how the legacy SharedPreferences file is opened: 2 means multi-process,
     * anything else private.
     */
    private int mode;


    public MmkvStore(String namespace, int mode){
        // This check is unsynchronized, but init rechecks under its lock, so concurrent first
        // constructions still initialize MMKV once.
        if (!initialized){
            init(UserAppHelper.getApplication(),new StoreEnvImpl());
        }
        this.namespace = namespace;
        this.mode = mode;
        // All stores share this one MMKV instance; namespaces differ only in their key prefix.
        this.mmkv = MMKV.mmkvWithID("app_cm_mapid");
    }

    /**
     * Example: namespace "user" reading "id" checks "user$_id", then the flag "$mig$user". If both
     * are absent, the "user" prefs are copied and cleared and the flag is set, so later reads stop
     * at the flag.
     */
    private void migrateIfNeeded(String sharedPrefsName, String prefixedKey) {
        // A present key returns before the flag is set, so migration waits until some read misses.
        if (mmkv.containsKey(prefixedKey)) return;

        // The flag has no namespace prefix, so getAllKeys and clear of a named store never see it.
        String flagKey = "$mig$" + sharedPrefsName;
        if (mmkv.getBoolean(flagKey, false)) return;

        Context ctx = env.getContext();
        SharedPreferences legacy;
        if (mode == 2) {
            legacy = ctx.getSharedPreferences(sharedPrefsName, Context.MODE_MULTI_PROCESS);
        } else {
            legacy = ctx.getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE);
        }
        // Copying comes before clearing and flagging; if copying throws, the legacy data stays and
        // the next miss retries.
        if (!legacy.getAll().isEmpty()) {
            //migrate from shared prefs to mmkv
            copyFromPrefs(legacy);
            legacy.edit().clear().apply();
        }
        // Set even when the legacy file was empty, so that file is not opened again.
        mmkv.putBoolean(flagKey, true);
    }

    public static synchronized void init(Context context,StoreEnv env) {
        // The flag is set before any other step, so a second call, even with another env, returns
        // here.
        if (initialized) return;
        initialized = true;
        MmkvStore.env = env;
        env.log("StoreMMKVImpl","init mmkv!");
        String rootDir = context.getFilesDir().getAbsolutePath() + File.separator + "mmkv";
        // Errors only, unless env.isDebug() raises this to info.
        MMKVLogLevel level = MMKVLogLevel.LevelError;
        if (env.isDebug()){
            level = MMKVLogLevel.LevelInfo;
        }
        MMKV.initialize(context, rootDir, null, level, new MMKVHandler() {
            @Override
            public MMKVRecoverStrategic onMMKVCRCCheckFail(String mmapID) {
                env.log("StoreMMKVImpl","onMMKVCRCCheckFail, mmapID:" + mmapID);
                return null;
            }

            @Override
            public MMKVRecoverStrategic onMMKVFileLengthError(String mmapID) {
                env.log("StoreMMKVImpl","onMMKVFileLengthError, mmapID:" + mmapID);
                return null;
            }

            @Override
            public boolean wantLogRedirecting() {
                return false;
            }

            @Override
            public void mmkvLog(MMKVLogLevel level, String file, int line, String func, String message) {
                env.log("StoreMMKVImpl","mmkvLog function:" + func + ", message：" + message);
            }
        });
    }

    /**
     * A null or empty namespace leaves the key as it is; "user" and "id" give "user$_id".
     */
    private String prefixKey(String origin) {
        if (TextUtils.isEmpty(namespace)) {
            return origin;
        }
        return namespacePrefix(namespace) + origin;
    }

    private String namespacePrefix(String namespace) {
        return namespace + "$_";
    }

    /**
     * Copies through the put methods, so legacy key "id" lands as "ns$_id"; null keys or values
     * and keys MMKV already holds are skipped, and other types are only logged.
     */
    private int copyFromPrefs(@NonNull SharedPreferences sharedPreferences) {
        Map<String, ?> map = sharedPreferences.getAll();
        if (map != null && map.size() > 0) {
            for (Map.Entry<String, ?> entry : map.entrySet()) {
                String key = entry.getKey();
                Object obj = entry.getValue();
                // Checking the prefixed key keeps values already in MMKV, so they win over legacy
                // ones.
                if (key == null || obj == null || mmkv.containsKey(prefixKey(key))) {
                    continue;
                }
                if (obj instanceof Boolean) {
                    putBoolean(key, (Boolean) obj);
                } else if (obj instanceof Integer) {
                    putInt(key, (Integer) obj);
                } else if (obj instanceof Long) {
                    putLong(key, (Long) obj);
                } else if (obj instanceof Float) {
                    putFloat(key, (Float) obj);
                } else if (obj instanceof Double) {
                    // KeyValueStore has no put method for Double, so the value is encoded directly
                    // under the prefixed key.
                    mmkv.encode(prefixKey(key), (Double) obj);
                } else if (obj instanceof String) {
                    putString(key, (String) obj);
                } else if (obj instanceof Set) {
                    putStringSet(key, (Set<String>) obj);
                } else {
                    env.log("StoreMMKVImpl","unknown type: " + obj.getClass());
                }
            }
            return map.size();
        }
        return 0;
    }

    @Override
    public long getLongOrZero(String key) {
        return getLong(key,0);
    }

    @Override
    public boolean getBooleanOrFalse(String key) {
        return getBoolean(key,false);
    }

    @Override
    public <T extends Parcelable> T getParcelable(String key, Class<T> parcelableType) {
        String pKey = prefixKey(key);
        migrateIfNeeded(namespace, pKey);
        return mmkv.decodeParcelable(pKey,parcelableType);
    }

    @Override
    public void putParcelable(String key, Parcelable value) {
        mmkv.encode(prefixKey(key),value);
    }

    @Override
    public void clear() {
        // getAllKeys returns names without the prefix, so each is prefixed again before removal.
        // With no namespace it lists every key in the shared file, so clear also removes other
        // stores' entries and migration flags. A named store keeps its own flag, so its legacy
        // data is not migrated again.
        String[] allKeys = getAllKeys();
        if (allKeys == null) {
            return;
        }
        for (String key : allKeys) {
            String pKey = prefixKey(key);
            mmkv.removeValueForKey(pKey);
        }
    }

    @Override
    public boolean getBoolean(String key, boolean def) {
        // The steps are prefix, then migrate, then decode; the other typed getters follow the same
        // three steps.
        String pKey = prefixKey(key);
        migrateIfNeeded(namespace, pKey);
        return mmkv.decodeBool(pKey, def);
    }

    @Override
    public float getFloat(String key, float def) {
        String pKey = prefixKey(key);
        migrateIfNeeded(namespace, pKey);
        return mmkv.getFloat(pKey, def);
    }

    @Override
    public int getInt(String key, int def) {
        String pKey = prefixKey(key);
        migrateIfNeeded(namespace, pKey);
        return mmkv.getInt(pKey, def);
    }

    @Override
    public long getLong(String key, long def) {
        String pKey = prefixKey(key);
        migrateIfNeeded(namespace, pKey);
        return mmkv.getLong(pKey, def);
    }

    @Override
    public String getString(String key, String def) {
        String pKey = prefixKey(key);
        migrateIfNeeded(namespace, pKey);
        return mmkv.decodeString(pKey, def);
    }

    @Override
    public Set<String> getStringSet(String key, Set<String> def) {
        String pKey = prefixKey(key);
        migrateIfNeeded(namespace, pKey);
        return mmkv.getStringSet(pKey, def);
    }

    @Override
    public int getIntOrZero(String key) {
        return getInt(key,0);
    }

    /**
     * Example: with namespace "user" and keys "user$_id", "other$_x" and "$mig$user", only "id" is
     * returned. A null from MMKV gives null, and no match gives an empty array.
     */
    @Override
    public String[] getAllKeys() {
        if (TextUtils.isEmpty(namespace)) {
            return mmkv.allKeys();
        }
        List<String> result = new ArrayList<>();
        String[] keys = mmkv.allKeys();
        if (keys == null) {
            return null;
        }
        String prefix = namespacePrefix(namespace);
        for (String key : keys) {
            if (key.startsWith(prefix)) {
                result.add(key.substring(prefix.length()));
            }
        }
        String[] resultStrings = new String[result.size()];
        return result.toArray(resultStrings);
    }

    @Override
    public String getStringOrNull(String key) {
        return getString(key,null);
    }

    /**
     * Puts skip migration. A value written here is kept if migration runs later, because copying
     * skips keys MMKV already holds.
     */
    @Override
    public void putBoolean(String key, boolean value) {
        mmkv.encode(prefixKey(key),value);
    }

    @Override
    public void putFloat(String key, float value) {
        mmkv.encode(prefixKey(key),value);
    }

    @Override
    public void putInt(String key, int value) {
        mmkv.encode(prefixKey(key),value);
    }

    @Override
    public void putLong(String key, long value) {
        mmkv.encode(prefixKey(key),value);
    }

    @Override
    public void putString(String key, String value) {
        mmkv.encode(prefixKey(key),value);
    }

    @Override
    public void putStringSet(String key, Set<String> value) {
        mmkv.encode(prefixKey(key),value);
    }

    @Override
    public float getFloatOrZero(String key) {
        return getFloat(key,0);
    }

    @Override
    public void remove(String key) {
        // Migrating first means a legacy value for this key is copied and then deleted here,
        // instead of being restored by a later read's migration.
        String pKey = prefixKey(key);
        migrateIfNeeded(namespace, pKey);
        mmkv.removeValueForKey(pKey);
    }
}
