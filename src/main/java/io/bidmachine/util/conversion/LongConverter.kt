/*
 * Reads Longs from numbers or decimal strings. A Double such as 3.9 truncates to 3, and unparsable
 * strings yield the fallback.
 */
package io.bidmachine.util.conversion

class LongConverter : BaseConverter<Long>() {

    override fun convertAny(value: Any): Long? {
        return when (value) {
            is Number -> value.toLong()
            is String -> parse(value)
            else -> null
        }
    }

    /**
     * Text like "12a" or digits beyond Long range throw, and the catch turns that into null.
     */
    override fun convertString(value: String): Long? {
        return try {
            value.toLong()
        } catch (ignore: Throwable) {
            null
        }
    }

}
