// Stand-in for AppLovin MAX's mediation adapter API: what MAX gives an adapter to initialize (the
// custom network's server parameters, "app_id" among them).
package com.applovin.mediation.adapter.parameters;

import android.os.Bundle;

public interface MaxAdapterInitializationParameters {
    Bundle getServerParameters();
}
