package com.utils;

/**
 * How a platform takes part in a round: client-side bid, server-side bid, bidding-kit bid, or a
 * plain waterfall entry.
 */
public enum AdsBidType {
    C2S, S2S, BKS, WTF
}
