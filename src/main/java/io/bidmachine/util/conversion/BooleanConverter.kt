/*
 * Reads Booleans from Boolean or String input. Any other type yields null, so parseAny returns the
 * fallback.
 */
package io.bidmachine.util.conversion

class BooleanConverter : BaseConverter<Boolean>() {

    override fun convertAny(value: Any): Boolean? {
        return when (value) {
            is Boolean -> {
                value
            }

            is String -> convertString(value)
            else -> null
        }
    }

    /**
     * Any string other than "true" (in any case) gives false, so a non-null string never reaches
     * the fallback.
     */
    override fun convertString(value: String): Boolean {
        return value.toBoolean()
    }

}
