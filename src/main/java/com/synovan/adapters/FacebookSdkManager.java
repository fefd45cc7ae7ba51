/*
 * Starts Meta Audience Network and reports success right after the initialize call, without
 * waiting for any SDK callback; it also fetches the bidder token for a given context.
 */
package com.synovan.adapters;

import android.content.Context;

import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.BidderTokenProvider;

/**
 * Singleton that initializes Meta Audience Network; its bidder token goes into the S2S bid request.
 */
public class FacebookSdkManager extends BaseInitManager {
    private static volatile FacebookSdkManager instance = null;

    /**
     * Private, so instances come only through getInstance.
     */
    private FacebookSdkManager() {
        TAG = "FacebookSdkManager ";
    }

    public static FacebookSdkManager getInstance() {
        if (instance == null) {
            synchronized (FacebookSdkManager.class) {
                if (instance == null) {
                    instance = new FacebookSdkManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void initPlatforSDK(Context context) {
        AudienceNetworkAds.initialize(context);
        // Success is signalled at once with an empty payload, because initialize is called with no
        // completion listener.
        OnInitSuccess("");
    }

    public String getFaceBookToken(Context context) {
        return BidderTokenProvider.getBidderToken(context);
    }
}
