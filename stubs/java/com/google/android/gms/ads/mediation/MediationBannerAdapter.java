// Stand-in for Google Mobile Ads' older mediation API: a banner adapter.
package com.google.android.gms.ads.mediation;

public interface MediationBannerAdapter {
}
