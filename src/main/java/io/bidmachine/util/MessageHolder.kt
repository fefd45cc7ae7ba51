/*
 * Wraps a string so that toString returns exactly that message.
 */
package io.bidmachine.util

class MessageHolder(val message: String) {
    override fun toString(): String = message
}
