// Stand-in for AppLovin MAX's mediation adapter API: what MAX gives an adapter to load and show.
package com.applovin.mediation.adapter.parameters;

public interface MaxAdapterResponseParameters extends MaxAdapterInitializationParameters {
    String getAdUnitId();

    String getThirdPartyAdPlacementId();
}
