/*
 * Returns the message type at the given index of descriptor.proto; an out-of-range index throws.
 */
package com.alsatro.sdk.descriptor;

import com.google.protobuf.DescriptorProtos;

public final class MessageTypeLookup {
    public static Object getMessageType(int messageTypeHandle) {
        return DescriptorProtos.getDescriptor().getMessageTypes().get(messageTypeHandle);
    }
}
