/*
 * Passes strings through unchanged and renders any other value with toString, so only null input
 * reaches the fallback.
 */
package io.bidmachine.util.conversion

class StringConverter : BaseConverter<String>() {

    override fun convertAny(value: Any): String {
        return value.toString()
    }

    override fun convertString(value: String): String {
        return value
    }

}
