/*
 * Holds one process-wide DefaultLogger, so setDebugEnabled affects every user of getLogger.
 */
package io.bidmachine.util.log

internal object UtilLog {
    private val logger = DefaultLogger("BidMachineUtil")

    @JvmStatic
    fun setDebugEnabled(value: Boolean) { logger.setDebugEnabled(value) }

    fun getLogger(): DefaultLogger =  logger
}
