// Stand-in for BidMachine's full-screen ad listener.
package io.bidmachine;

public interface AdFullScreenListener<AdType> {
    void onAdClosed(AdType ad, boolean finished);
}
