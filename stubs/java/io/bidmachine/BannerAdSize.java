// Stand-in for BidMachine's banner sizes.
package io.bidmachine;

public enum BannerAdSize {
    Banner
}
