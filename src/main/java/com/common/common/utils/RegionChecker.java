/*
 * Answers the overseas question from ChannelUtil alone; the store-channel test runs first, and the
 * "foreign" match is case-sensitive.
 */
package com.common.common.utils;

/**
 * 海外版：渠道为 google、amazon 等商店渠道，或名称含 foreign
 */
public class RegionChecker {

    public static boolean isForeign() {
        ChannelUtil channels = ChannelUtil.getInstance();
        return channels.isStoreChannel() || channels.getFullChannelName().contains("foreign");
    }
}
