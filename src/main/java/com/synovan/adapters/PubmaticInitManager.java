/*
 * Initializes the OpenWrap SDK through a lazily created singleton. initPlatforSDK registers the
 * app store URL when one is configured and builds the SDK config from the inherited FIRSTID and
 * SECONDID values. It then reports the asynchronous result to the base class through OnInitSuccess
 * or OnInitFaile.
 */
package com.synovan.adapters;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.common.common.utils.PriceFormatter;
import com.jh.sdk.AdzManager;
import com.ads.utils.LogUtil;
import com.pubmatic.sdk.common.OpenWrapSDK;
import com.pubmatic.sdk.common.OpenWrapSDKConfig;
import com.pubmatic.sdk.common.OpenWrapSDKInitializer;
import com.pubmatic.sdk.common.POBError;
import com.pubmatic.sdk.common.models.POBApplicationInfo;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class PubmaticInitManager extends BaseInitManager {
    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance; the second null check inside the lock stops two threads from each creating one.
     */
    static volatile PubmaticInitManager instance = null;
    public static PubmaticInitManager getInstance() {
        if (instance == null) {
            synchronized (PubmaticInitManager.class) {
                if (instance == null) {
                    instance = new PubmaticInitManager();
                }
            }
        }

        return instance;
    }


    private PubmaticInitManager(){
        TAG = "PubmaticInitManager ";
    }

    /**
     * True only if every character passes Character.isDigit, which also accepts non-ASCII digits.
     * Null gives false, while an empty string gives true because the loop never runs.
     */
    public static boolean isNumeric(String str) {

        if (str == null)
            return false;

        int sz = str.length();

        for (int i = 0; i < sz; i++) {

            if (Character.isDigit(str.charAt(i)) == false) {

                return false;

            }

        }

        return true;

    }

    @Override
    public void initPlatforSDK(final Context context) {
        String appStoreURL = AdzManager.getInstance().storeUrl;
        // With a malformed URL the exception is logged and the app info is still set, just without
        // a store URL.
        if (!TextUtils.isEmpty(appStoreURL)) {
            POBApplicationInfo pobApplicationInfo = new POBApplicationInfo();
            URL url = null;
            try {
                url = new URL(appStoreURL);
                pobApplicationInfo.setStoreURL(url);
            } catch (MalformedURLException e) {
                LogUtil.LogDByDebug("PubmaticApp initAppPlatID e " + e.toString());
            }

            OpenWrapSDK.setApplicationInfo(pobApplicationInfo);
        }

        List<Integer> listAdServer = new ArrayList<>();

        // SECONDID, parsed to an int, is the single entry in the list passed with FIRSTID to the
        // config builder.
        listAdServer.add(PriceFormatter.parseInt(SECONDID, 0));

        OpenWrapSDKConfig config = new OpenWrapSDKConfig.Builder(FIRSTID, listAdServer).build();
        OpenWrapSDK.initialize(context, config, new OpenWrapSDKInitializer.Listener() {
            @Override
            public void onFailure(@NonNull POBError e) {
                log("OpenWrapSDK init fail " + e.toString());
                OnInitFaile(e);

            }

            @Override
            public void onSuccess() {
                log("OpenWrapSDK init success");
                OnInitSuccess("");
            }
        });
    }
}
