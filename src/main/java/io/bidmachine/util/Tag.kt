/*
 * Builds a label from the name and Base64Util.identityHash of this instance, and returns it from
 * toString.
 */
package io.bidmachine.util

internal class Tag(
    private val name: String
) {

    /**
     * Computed once, on first use, then reused for every later toString.
     */
    private val lazyDescription by lazy {
        "$name @${Base64Util.identityHash(this)}"
    }

    private val description: String
        get() = lazyDescription

    override fun toString(): String {
        return description
    }

}
