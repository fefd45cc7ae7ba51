/*
 * Turns nullable strings or arbitrary values into T. It returns the fallback when the input is
 * null or when the subclass conversion yields null.
 */
package io.bidmachine.util.conversion

abstract class BaseConverter<T> : Converter<T> {

    override fun parse(value: String?, fallback: T?): T? {
        if (value == null) {
            return fallback
        }
        return convertString(value) ?: fallback
    }

    /**
     * Follows the same fallback rule as parse, but takes untyped input such as values read from a
     * map.
     */
    fun parseAny(value: Any?, fallback: T?): T? {
        if (value == null) {
            return fallback
        }
        return convertAny(value) ?: fallback
    }

    protected abstract fun convertAny(value: Any): T?

    protected abstract fun convertString(value: String): T?

}
