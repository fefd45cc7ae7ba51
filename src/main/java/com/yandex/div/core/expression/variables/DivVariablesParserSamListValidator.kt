/*
 * Wraps a Kotlin function as a ListValidator and exposes it through FunctionAdapter, so that
 * equality and hashing follow the wrapped function rather than the adapter instance.
 */
package com.yandex.div.core.expression.variables

import com.yandex.div.internal.parser.ListValidator
import kotlin.jvm.internal.FunctionAdapter

/**
 * Adapts a Kotlin function to [ListValidator]; equality and hash code follow the wrapped function.
 */
internal class DivVariablesParserSamListValidator<T>(
    private val function: (List<T>) -> Boolean
) : ListValidator<T>, FunctionAdapter {

    override fun isValid(list: List<T>): Boolean {
        return function(list)
    }

    override fun getFunctionDelegate(): Function<*> {
        return function
    }

    override fun equals(other: Any?): Boolean {
        return if (other is ListValidator<*> && other is FunctionAdapter) {
            // Two adapters around the same function instance are equal, even though the adapter
            // objects differ.
            getFunctionDelegate() == other.getFunctionDelegate()
        } else {
            false
        }
    }

    override fun hashCode(): Int {
        // Hashing the delegate keeps the hash code consistent with equals.
        return getFunctionDelegate().hashCode()
    }
}
