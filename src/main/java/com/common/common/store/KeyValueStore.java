/*
 * Defines a typed key-value store. Getters return the given default when a key is absent, and the
 * OrZero, OrFalse and OrNull getters fix that default to 0, false or null. Puts, remove and clear
 * change entries.
 */
package com.common.common.store;

import android.os.Parcelable;

import java.util.Set;

public interface KeyValueStore {

    void clear();

    boolean getBoolean(String key, boolean def);

    float getFloat(String key, float def);

    int getInt(String key, int def);

    long getLong(String key, long def);

    String getString(String key, String def);

    Set<String> getStringSet(String key, Set<String> def);

    String[] getAllKeys();

    void putBoolean(String key, boolean value);

    void putFloat(String key, float value);

    void putInt(String key, int value);

    void putLong(String key, long value);

    void putString(String key, String value);

    void putStringSet(String key, Set<String> value);

    void remove(String key);

    <T extends Parcelable> T getParcelable(String key, Class<T> parcelableType);

    /**
     * Read back with getParcelable, which needs the concrete class to rebuild the value.
     */
    void putParcelable(String key, Parcelable value);

    int getIntOrZero(String key);

    long getLongOrZero(String key);

    boolean getBooleanOrFalse(String key);

    String getStringOrNull(String key);

    float getFloatOrZero(String key);
}
