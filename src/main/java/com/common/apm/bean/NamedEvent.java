/*
 * An event whose only own setting is the event name it is given.
 */
package com.common.apm.bean;

public final class NamedEvent extends EventBean {

    public NamedEvent(String eventName) {
        this.eventName = eventName;
    }
}
