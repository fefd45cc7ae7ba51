/*
 * Contract for building a NetworkRequest that reports one event of a given EventType for a named
 * source to a URL.
 */
package io.bidmachine.rendering.utils

import io.bidmachine.rendering.model.EventData
import io.bidmachine.rendering.model.EventType
import io.bidmachine.util.network.NetworkRequest

public interface EventRequestBuilder {

    /**
     * eventValue may be null while url may not; callback takes a list of EventData.
     */
    public fun buildRequest(
        sourceName: String,
        eventType: EventType,
        eventValue: String?,
        eventTaskParamsList: List<EventData>,
        url: String,
        callback: (List<EventData>) -> Unit
    ): NetworkRequest<*>
}
