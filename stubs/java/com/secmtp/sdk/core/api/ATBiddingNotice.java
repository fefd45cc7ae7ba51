// Stand-in for AnyThink's notice of a bid's outcome that an adapter hands over with its bid.
package com.secmtp.sdk.core.api;

public interface ATBiddingNotice {
}
