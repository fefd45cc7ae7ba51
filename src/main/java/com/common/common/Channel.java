/*
 * Store channel names. equals(String) is an exact, case-sensitive match, e.g.
 * GOOGLE.equals("google") is true.
 */
package com.common.common;

/**
 * 商店渠道
 */
public enum Channel {
    GOOGLE("google"),
    AMAZON("amazon"),
    SAMSUNG("samsung");

    private final String channel;

    Channel(String channel) {
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }

    public boolean equals(String channelName) {
        return channel.equals(channelName);
    }
}
