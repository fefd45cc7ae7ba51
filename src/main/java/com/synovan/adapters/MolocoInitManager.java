/*
 * A lazily created singleton that starts the Moloco SDK for the adapter framework. It reports the
 * outcome through the base class OnInitSuccess or OnInitFaile, and on success it then asks for a
 * bid token. setMediationInfo has to be called before initPlatforSDK to change the mediation info
 * used at init.
 */
package com.synovan.adapters;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.moloco.sdk.publisher.Initialization;
import com.moloco.sdk.publisher.MediationInfo;
import com.moloco.sdk.publisher.Moloco;
import com.moloco.sdk.publisher.MolocoAdError;
import com.moloco.sdk.publisher.MolocoBidTokenListener;
import com.moloco.sdk.publisher.MolocoInitStatus;
import com.moloco.sdk.publisher.MolocoInitializationListener;
import com.moloco.sdk.publisher.init.MolocoInitParams;

public class MolocoInitManager extends BaseInitManager {

    /**
     * getProhibitedAdzPlatId returns this array, which holds a single id.
     */
    private int[] PROHIBITED_ADZ_PLAT_ID = new int[]{
            168
    };

    private MediationInfo mediationInfo;
    /**
     * Volatile, with double-checked locking in getInstance, so at most one instance is built
     * across threads.
     */
    private static volatile MolocoInitManager instance = null;

    private MolocoInitManager() {
        TAG = "MolocoInitManager ";
    }

    public static MolocoInitManager getInstance() {
        if (instance == null) {
            synchronized (MolocoInitManager.class) {
                if (instance == null) {
                    instance = new MolocoInitManager();
                }
            }
        }

        return instance;
    }

    public static final String MOLOCO_TOKEN_WAIT_TIME = "moloco_token_wait_time";

    @Override
    public int[] getProhibitedAdzPlatId() {
        return PROHIBITED_ADZ_PLAT_ID;
    }


    @Override
    public void initPlatforSDK(Context context) {
        // Falls back to a MediationInfo with an empty name when none was set.
        if (mediationInfo == null)
            mediationInfo = new MediationInfo("");
        Moloco.initialize(new MolocoInitParams(context, FIRSTID, mediationInfo), new MolocoInitializationListener() {
            @Override
            public void onMolocoInitializationStatus(@NonNull MolocoInitStatus molocoInitStatus) {
                if (molocoInitStatus.getInitialization() == Initialization.SUCCESS) {
                    OnInitSuccess(molocoInitStatus);
                    // After success, a bid token is requested with a separate MediationInfo, and
                    // its result is only logged.
                    Moloco.getBidToken(new MediationInfo("Adv"), context, new MolocoBidTokenListener() {
                        @Override
                        public void onBidTokenResult(@NonNull String s, @Nullable MolocoAdError.ErrorType errorType) {
                            log( "onBidTokenResult ");
                        }
                    });
                } else {
                    // Any status other than SUCCESS fails init with the SDK's description.
                    OnInitFaile(molocoInitStatus.getDescription());
                }
            }
        });
    }

    public void setMediationInfo(MediationInfo mediationInfo) {
        this.mediationInfo = mediationInfo;
    }
}
