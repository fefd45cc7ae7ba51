// Stand-in for Google Mobile Ads' mediation API: how an adapter reports a load; on success it gets
// the callback through which it reports the ad's events.
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;

public interface MediationAdLoadCallback<MediationAdT, MediationAdCallbackT> {
    MediationAdCallbackT onSuccess(MediationAdT ad);

    void onFailure(AdError error);
}
