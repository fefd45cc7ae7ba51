/*
 * Contract for implementers that expose one read-only string key.
 */
package io.bidmachine.util

internal interface MaxBiddingReporter {

    val key: String

}
