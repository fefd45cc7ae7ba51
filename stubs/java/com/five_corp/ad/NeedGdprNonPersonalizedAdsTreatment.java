// Stand-in for LINE's FiveAd GDPR non-personalized ads flag.
package com.five_corp.ad;

public enum NeedGdprNonPersonalizedAdsTreatment {
    UNSPECIFIED,
    TRUE,
    FALSE
}
