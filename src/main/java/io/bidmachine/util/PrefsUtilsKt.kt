/*
 * SharedPreferences helpers that read with a fallback default and write or remove by nullability.
 * Readers check contains first and return the default on any exception. put...OrRemove functions
 * commit on their own editor with apply. chainPut...OrRemove functions only stage changes on an
 * editor the caller supplies, and the caller must still apply or commit it.
 */
package io.bidmachine.util

import android.content.SharedPreferences

/**
 * If the block throws, apply is never reached, so none of its staged changes are written.
 */
internal inline fun SharedPreferences.edit(
    crossinline editAction: SharedPreferences.Editor.() -> Unit
) {
    try {
        edit().apply(editAction).apply()
    } catch (e: Throwable) {
        // Failures while editing are ignored
    }
}

/**
 * Each key is removed with its own editor and apply, so this is one write per key, not one batch.
 */
internal fun SharedPreferences.clear() = all.keys.forEach {
    removeKey(it)
}

internal fun SharedPreferences.putStringOrRemove(key: String, value: String?) = if (value != null) {
    edit().putString(key, value).apply()
} else {
    removeKey(key)
}

internal fun SharedPreferences.removeKey(key: String) = edit()
    .remove(key)
    .apply()

/**
 * getInt throws ClassCastException when the key holds another type, and the catch turns that into
 * defValue.
 */
internal fun SharedPreferences.getIntOrDefault(key: String, defValue: Int): Int = try {
    if (contains(key)) {
        getInt(key, defValue)
    } else {
        defValue
    }
} catch (e: Throwable) {
    defValue
}

/**
 * Returns the same editor for chaining. A null value removes the key, and nothing is saved until
 * the caller applies.
 */
internal fun SharedPreferences.Editor.chainPutIntOrRemove(key: String, value: Int?): SharedPreferences.Editor = apply {
    if (value == null) {
        remove(key)
    } else {
        putInt(key, value)
    }
}

internal fun SharedPreferences.Editor.chainPutStringOrRemove(key: String, value: String?): SharedPreferences.Editor = apply {
    if (value == null) {
        remove(key)
    } else {
        putString(key, value)
    }
}

internal fun SharedPreferences.getLongOrDefault(key: String, defValue: Long): Long = try {
    if (contains(key)) {
        getLong(key, defValue)
    } else {
        defValue
    }
} catch (e: Throwable) {
    defValue
}

// Accepts values stored either as Int or as Long
internal fun SharedPreferences.getIntOrNull(key: String, defValue: Int?): Int? = try {
    if (contains(key)) {
        // A Long is narrowed with toInt, so out-of-range values wrap: 4294967297L becomes 1. Any
        // other stored type yields defValue.
        when (val result = all[key]) {
            is Int -> result
            is Long -> result.toInt()
            else -> defValue
        }
    } else {
        defValue
    }
} catch (e: Throwable) {
    defValue
}

internal fun SharedPreferences.Editor.chainPutLongOrRemove(key: String, value: Long?): SharedPreferences.Editor = apply {
    if (value == null) {
        remove(key)
    } else {
        putLong(key, value)
    }
}

internal fun SharedPreferences.getStringOrNull(key: String, defValue: String? = null): String? = try {
    if (contains(key)) {
        // Falls back to defValue when a null string is stored.
        getString(key, defValue) ?: defValue
    } else {
        defValue
    }
} catch (e: Throwable) {
    defValue
}

internal fun SharedPreferences.putIntOrRemove(key: String, value: Int?) =
    if (value != null) {
        edit().putInt(key, value).apply()
    } else {
        removeKey(key)
    }

internal fun SharedPreferences.putLongOrRemove(key: String, value: Long?) =
    if (value != null) {
        edit().putLong(key, value).apply()
    } else {
        removeKey(key)
    }
