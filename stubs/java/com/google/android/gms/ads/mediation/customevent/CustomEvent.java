// Stand-in for Google Mobile Ads' mediation API: a custom event that takes extras from ad requests.
package com.google.android.gms.ads.mediation.customevent;

public interface CustomEvent {
}
