// Stand-in for AppLovin MAX's mediation adapter API: what MAX gives an adapter to initialize.
package com.applovin.mediation.adapter.parameters;

public interface MaxAdapterInitializationParameters {
}
