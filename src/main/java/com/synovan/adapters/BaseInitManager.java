package com.synovan.adapters;

import android.content.Context;
import android.text.TextUtils;

import com.ads.utils.GdprAdsHelper;
import com.ads.utils.LogUtil;
import com.jh.sdk.AdzManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the SDK init managers: starts a network's SDK once, with the ids the config gives
 * ("first,second"), and tells every waiting caller the outcome. Init is skipped for networks the
 * config has disabled (disable_sdk_init).
 */
public abstract class BaseInitManager {
    protected String TAG = "BaseInitManager ";
    protected String FIRSTID = "";
    protected String SECONDID = "";

    private volatile boolean isInit = false;
    private volatile boolean isRequesting = false;
    private final List<SdkInitListener> listeners = new ArrayList<>();

    public interface SdkInitListener {
        void onInitSucceed(Object o);

        void onInitFail(Object o);
    }

    /**
     * Starts the platform's SDK; the subclass reports the result through OnInitSuccess or
     * OnInitFaile.
     */
    public abstract void initPlatforSDK(Context context);

    public void initSDK(Context context, String ids, SdkInitListener listener) {
        if (isInit) {
            if (listener != null) {
                listener.onInitSucceed("");
            }
            return;
        }
        if (isProhibited()) {
            log("init disabled by config");
            if (listener != null) {
                listener.onInitFail("prohibited");
            }
            return;
        }
        synchronized (listeners) {
            if (listener != null) {
                listeners.add(listener);
            }
            if (isRequesting) {
                return;
            }
            isRequesting = true;
        }
        if (!TextUtils.isEmpty(ids)) {
            String[] split = ids.split(",");
            FIRSTID = split.length > 0 ? split[0] : "";
            SECONDID = split.length > 1 ? split[1] : "";
        }
        log("initSDK " + FIRSTID);
        initPlatforSDK(context);
    }

    public boolean isInit() {
        return isInit;
    }

    public void OnInitSuccess(Object o) {
        log("init success");
        isInit = true;
        for (SdkInitListener listener : takeListeners()) {
            listener.onInitSucceed(o);
        }
    }

    public void OnInitFaile(Object o) {
        log("init fail " + o);
        for (SdkInitListener listener : takeListeners()) {
            listener.onInitFail(o);
        }
    }

    private List<SdkInitListener> takeListeners() {
        synchronized (listeners) {
            isRequesting = false;
            List<SdkInitListener> waiting = new ArrayList<>(listeners);
            listeners.clear();
            return waiting;
        }
    }

    /**
     * The adz plat ids of the network, for the config's "disable_sdk_init" list.
     */
    public int[] getProhibitedAdzPlatId() {
        return new int[0];
    }

    private boolean isProhibited() {
        for (int adzPlat : getProhibitedAdzPlatId()) {
            if (AdzManager.getInstance().isProhibitedAdzPlat(adzPlat)) {
                return true;
            }
        }
        return false;
    }

    public void updatePrivacyStates() {
    }

    /**
     * Whether consent is taken from the GDPR answer: only for users inside the EEA.
     */
    public boolean isExecuteStableGDPR(Context context) {
        return GdprAdsHelper.getInstance().isLocationEea(context);
    }

    protected void log(String msg) {
        LogUtil.LogDByDebug(TAG + msg);
    }
}
