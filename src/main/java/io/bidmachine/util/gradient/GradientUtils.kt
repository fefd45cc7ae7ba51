/*
 * Small helpers for building and checking gradient colors.
 */
package io.bidmachine.util.gradient

internal inline fun <T> Array<T>.mapToIntArray(
    transform: (T) -> Int?
): IntArray {
    val result = IntArray(size)
    for (index in indices) {
        // A null result skips the slot and leaves it 0.
        result[index] = transform.invoke(this[index]) ?: continue
    }
    return result
}

/**
 * True only when the top byte, the alpha channel, is 255.
 */
internal fun Int.isOpaque(): Boolean = (ushr(24) and 0xFF) == 255
