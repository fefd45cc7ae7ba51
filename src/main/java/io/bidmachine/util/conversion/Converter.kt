/*
 * Contract for parsing a nullable string into T, with a fallback that defaults to null.
 */
package io.bidmachine.util.conversion

interface Converter<T> {

    fun parse(value: String?, fallback: T? = null): T?

}
