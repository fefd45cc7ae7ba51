// Stand-in for Meta Audience Network's placement of the ad options icon.
package com.facebook.ads;

public enum NativeAdOptionsViewPosition {
    TOP_LEFT
}
