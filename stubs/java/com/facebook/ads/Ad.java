// Stand-in for Meta Audience Network's ad.
package com.facebook.ads;

public interface Ad {
}
