/*
 * Reads Ints from numbers or decimal strings. A Double such as 3.9 truncates to 3, and unparsable
 * strings yield the fallback.
 */
package io.bidmachine.util.conversion

class IntegerConverter : BaseConverter<Int>() {

    override fun convertAny(value: Any): Int? {
        return when (value) {
            is Number -> value.toInt()
            is String -> parse(value)
            else -> null
        }
    }

    /**
     * Text like "12a" or digits beyond Int range throw, and the catch turns that into null.
     */
    override fun convertString(value: String): Int? {
        return try {
            value.toInt()
        } catch (ignore: Throwable) {
            null
        }
    }

}
