// Stand-in for LINE's FiveAd child-directed treatment flag.
package com.five_corp.ad;

public enum NeedChildDirectedTreatment {
    UNSPECIFIED,
    TRUE,
    FALSE
}
