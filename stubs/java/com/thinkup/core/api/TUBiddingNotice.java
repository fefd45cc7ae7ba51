// Stand-in for TopOn's (ThinkUp) notice of a bid's outcome that an adapter hands over with its bid.
package com.thinkup.core.api;

public interface TUBiddingNotice {
}
