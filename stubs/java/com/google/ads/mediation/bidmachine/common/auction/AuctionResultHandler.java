package com.google.ads.mediation.bidmachine.common.auction;

public interface AuctionResultHandler {
}
