// Stand-in for AppLovin's SDK object (AppLovin MAX): one per application; it needs no set-up, so it
// is initialized as soon as it exists. It keeps the Activity in front, which MAX hands its adapters.
package com.applovin.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.reflect.Field;
import java.util.Map;

import stub.ads.StubAdActivity;

public class AppLovinSdk {
    public static final String VERSION = "13.0.0-stub";

    private static AppLovinSdk instance;

    private final Context context;
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private Activity activity;

    private AppLovinSdk(Context context) {
        this.context = context.getApplicationContext();
        activity = resumed();
        ((Application) this.context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity a, Bundle state) { }
            @Override public void onActivityStarted(Activity a) { }
            @Override public void onActivityResumed(Activity a) { activity = a; }
            @Override public void onActivityPaused(Activity a) { }
            @Override public void onActivityStopped(Activity a) { }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle state) { }
            @Override public void onActivityDestroyed(Activity a) { if (activity == a) activity = null; }
        });
    }

    /** The Activity already in front when MAX is made (MAX, made with the app, saw it come). */
    private static Activity resumed() {
        try {
            Object thread = Class.forName("android.app.ActivityThread").getMethod("currentActivityThread").invoke(null);
            Field records = thread.getClass().getDeclaredField("mActivities");
            records.setAccessible(true);
            for (Object record : ((Map<?, ?>) records.get(thread)).values()) {
                Field paused = record.getClass().getDeclaredField("paused");
                Field a = record.getClass().getDeclaredField("activity");
                paused.setAccessible(true);
                a.setAccessible(true);
                if (!paused.getBoolean(record)) {
                    return (Activity) a.get(record);
                }
            }
        } catch (ReflectiveOperationException e) {
            // none known
        }
        return null;
    }

    /** The Activity in front, or null. */
    public Activity getActivity() {
        return activity;
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk(context);
        }
        return instance;
    }

    public boolean isInitialized() {
        return true;
    }

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public void setMediationProvider(String mediationProvider) {
    }

    /** Already initialized: answers at once. */
    public void initializeSdk(SdkInitializationListener listener) {
        if (listener != null) {
            listener.onSdkInitialized(new AppLovinSdkConfiguration());
        }
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    /** Opens the debugger screen (a plain screen naming it). */
    public void showMediationDebugger() {
        StubAdActivity.show(context, "MAX mediation debugger", null);
    }
}
