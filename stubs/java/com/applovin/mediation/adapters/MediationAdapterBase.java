// Stand-in for AppLovin MAX's base of network adapters: the SDK, the application context, logging
// and the reward an adapter hands to MAX.
package com.applovin.mediation.adapters;

import android.content.Context;
import android.util.Log;

import com.applovin.mediation.MaxReward;
import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.sdk.AppLovinSdk;

import stub.ads.StubAds;

public abstract class MediationAdapterBase implements MaxAdapter {
    private MaxReward reward;

    public MediationAdapterBase(AppLovinSdk sdk) {
    }

    protected Context getApplicationContext() {
        return StubAds.application();
    }

    protected void log(String message) {
        Log.d(getClass().getSimpleName(), message);
    }

    public Boolean shouldInitializeOnUiThread() {
        return Boolean.FALSE;
    }

    /** Takes the reward of the ad unit being shown: the stand-in's units give one "reward". */
    protected void configureReward(MaxAdapterResponseParameters parameters) {
        reward = new MaxReward() {
            @Override
            public String getLabel() {
                return "reward";
            }

            @Override
            public int getAmount() {
                return 1;
            }

            @Override
            public String toString() {
                return "MaxReward{1 reward}";
            }
        };
    }

    protected MaxReward getReward() {
        return reward;
    }

    /** Whether the user is rewarded even when the ad did not grant it; the stand-in's units do not. */
    protected boolean shouldAlwaysRewardUser() {
        return false;
    }
}
