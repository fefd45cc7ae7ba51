/*
 * Stand-in for the AppsFlyer SDK's AppsFlyerLib (attribution and event analytics), which cannot be
 * had: it keeps what the app gives it (dev key, customer id, consent, device ids) and the events it
 * logs, prints each event, and answers the request listeners with success once started.
 */
package com.appsflyer;

import android.content.Context;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    /** The events logged, as "name {params}", oldest first. */
    public final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private String devKey;
    private String customerUserId;
    private String appsFlyerUid;
    private boolean started;
    private boolean waitForCustomerUserId;
    private AppsFlyerConsent consent;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String devKey, Object conversionListener, Context context) {
        this.devKey = devKey;
        return this;
    }

    public void start(Context context, String devKey, AppsFlyerRequestListener listener) {
        started = true;
        if (listener != null) {
            listener.onSuccess();
        }
    }

    public void logEvent(Context context, String eventName, Map<String, Object> values, AppsFlyerRequestListener listener) {
        String line = eventName + " " + values;
        events.add(line);
        System.out.println("[appsflyer] " + line);
        if (listener == null) {
            return;
        }
        if (started) {
            listener.onSuccess();
        } else {
            listener.onError(41, "SDK not started");
        }
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
        waitForCustomerUserId = false;
    }

    public void setCustomerIdAndLogSession(String id, Context context) {
        setCustomerUserId(id);
    }

    public void waitForCustomerUserId(boolean wait) {
        waitForCustomerUserId = wait;
    }

    /** The install's id: made once, when first asked. */
    public synchronized String getAppsFlyerUID(Context context) {
        if (appsFlyerUid == null) {
            appsFlyerUid = System.currentTimeMillis() + "-" + Math.abs(UUID.randomUUID().getLeastSignificantBits());
        }
        return appsFlyerUid;
    }

    public void updateServerUninstallToken(Context context, String token) {
    }

    public void setConsentData(AppsFlyerConsent consent) {
        this.consent = consent;
    }

    public void enableTCFDataCollection(boolean enable) {
    }

    public void setHost(String prefix, String host) {
    }

    public void setLogLevel(AFLogger.LogLevel level) {
    }

    public void setDebugLog(boolean debug) {
    }

    public void setCollectIMEI(boolean collect) {
    }

    public void setCollectAndroidID(boolean collect) {
    }

    public void setImeiData(String imei) {
    }

    public void setAndroidIdData(String androidId) {
    }

    public void setCollectOaid(boolean collect) {
    }
}
