// Stand-in for Google Mobile Ads' mediation API: a banner an adapter loaded.
package com.google.android.gms.ads.mediation;

import android.view.View;

public interface MediationBannerAd {
    View getView();
}
