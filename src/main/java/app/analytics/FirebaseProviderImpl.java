/*
 * Connects the app's analytics routing interface to Firebase Analytics. It lazily initializes the
 * default FirebaseApp, creates the FirebaseAnalytics handle, tags the user with channel, region
 * and device id, and forwards events. Map events are flattened into a Bundle and passed to
 * onEventBundle, which drops every event until initAnalytics has set the handle.
 * checkAndReportInstanceId requests the app instance id when none is stored or the stored report
 * version differs from the current version name. It reports that id with the Firebase app id and
 * records both in shared preferences, so later launches of the same version skip the request.
 */
package app.analytics;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.common.common.UserAppHelper;
import com.common.common.utils.ChannelUtil;
import com.common.common.utils.DebugFlags;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.NumberFormatter;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.common.utils.VersionUtil;
import com.common.route.statistic.firebase.FirebaseProvider;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.ads.bridge.StatisticHelper2;

// FirebaseProvider 的实现
public class FirebaseProviderImpl implements FirebaseProvider {

    private char isDMAConsentSet = '1';
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Set after the first initializeApp attempt whether or not that attempt succeeded, so
     * ensureFirebaseAppInitialized never retries a failed init; volatile so a write on one thread
     * is seen by callers on others.
     */
    private volatile boolean firebaseInited = false;

    private void log(String msg) {
        DebugFlags.logInfo("COM-FirebaseProvider", msg);
    }

    /**
     * Needs initAnalytics to have run first, because the analytics handle is used here without a
     * null check. The id arrives asynchronously in the completion listener, which is why the
     * context is copied into a final local for the anonymous class.
     */
    private void reqInstanceId(Context context) {
        final Context localContext = context;
        Task<String> task = firebaseAnalytics.getAppInstanceId();
        task.addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                reportInstanceId(localContext, task);
            }
        });
    }

    /**
     * Runs on every completion, successful or not. On failure InstanceId stays empty, so only
     * firebase_app_id is sent and no id is cached, which makes the next checkAndReportInstanceId
     * request it again.
     */
    private static void reportInstanceId(Context context, Task<String> task) {
        String InstanceId = "";
        try {
            if (task.isSuccessful()) {
                InstanceId = task.getResult();
            }
        } catch (Exception ex) {
            DebugFlags.logDebug("COM-FirebaseProvider", "getInstanceId exception:" + ex.getMessage());
        }

        // FirebaseApp.getInstance() throws IllegalStateException when the default app was never
        // initialized, and this call sits outside both try blocks.
        String firebaseAppId = FirebaseApp.getInstance().getOptions().getApplicationId();
        try {
            JSONObject instanceInfo = new JSONObject();

            if (!TextUtils.isEmpty(InstanceId)) {
                instanceInfo.put("app_instance_id", InstanceId);
                SharedPreferencesUtil.getInstance().setString("firebase_instance_id", InstanceId);
            }

            instanceInfo.put("firebase_app_id", firebaseAppId);
            DebugFlags.logDebug("COM-FirebaseProvider", "app_instance_id:" + InstanceId + " firebaseAppId:" + firebaseAppId);
            StatisticHelper2.sendInstanceInfo(instanceInfo.toString());
            // The version is written only after the report is sent; checkAndReportInstanceId
            // compares against it so a stored id is re-reported once per version name.
            SharedPreferencesUtil.getInstance().setString("firebase_report_version", VersionUtil.getInstance().getVersionName(context));
        } catch (JSONException ex) {
            DebugFlags.logDebug("COM-FirebaseProvider", "reportInstanceId exception:" + ex.getMessage());
        }
    }

    @Override
    public void checkAndReportInstanceId() {
        // Example: with a stored id and report version "1.2.0" while the app is "1.3.0", the id is
        // requested and reported again; if both read "1.3.0" nothing happens.
        Application context = UserAppHelper.getApplication();
        String firebaseInstanceId = SharedPreferencesUtil.getInstance().getString("firebase_instance_id", "");
        if (TextUtils.isEmpty(firebaseInstanceId)) {
            //获取firebase instanceId
            reqInstanceId(context);
        } else {
            String firebaseReportVersion = SharedPreferencesUtil.getInstance().getString("firebase_report_version", "");
            String versionName = VersionUtil.getInstance().getVersionName(context);
            if (!versionName.equals(firebaseReportVersion)) {
                //获取firebase instanceId
                reqInstanceId(context);
            }
        }
    }

    @Override
    public void initAnalytics(Context context) {
        // The default FirebaseApp must exist before FirebaseAnalytics.getInstance is called, so
        // initialization is forced first.
        ensureFirebaseAppInitialized();

        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }

        log("firebase 初始化完成");
        // These calls must follow the handle assignment, since setUserProperty does nothing while
        // the handle is null.
        setUserProperty("channel", ChannelUtil.getInstance().getChannel());
        setUserProperty("local", ChannelUtil.getInstance().getRegion());
        firebaseAnalytics.setUserId(DevicesUtils.getDeviceId());
    }

    @Override
    public void initializeApp(Context context) {
        if (!firebaseInited) {
            // FirebaseApp.initializeApp returns null when no Firebase options can be loaded from
            // the app's resources, which is the failure branch here.
            if (FirebaseApp.initializeApp(context) == null) {
                DebugFlags.logDebug("COM-FirebaseProvider", "Firebase 初始化失败");
            } else {
                DebugFlags.logDebug("COM-FirebaseProvider", "Firebase 初始化成功");
            }
        }

        firebaseInited = true;
    }

    @Override
    public void onEventBundle(String eventId, Bundle bundle) {
        // Events sent before initAnalytics are discarded, not queued.
        if (firebaseAnalytics == null) return;

        firebaseAnalytics.logEvent(eventId, bundle);

        logDebug("firebase上报事件event_id：" + eventId + " 数据:" + bundle);
    }

    @Override
    public void onEventMap(String eventId, Map<String, Object> data) {
        // This only initializes the FirebaseApp; it does not create the analytics handle, so the
        // event is still dropped if initAnalytics has not run.
        ensureFirebaseAppInitialized();

        Bundle bundle = new Bundle();
        if (data != null) {
            Iterator<String> propertiesIter = data.keySet().iterator();

            while (propertiesIter.hasNext()) {
                String key = propertiesIter.next();
                Object value = data.get(key);

                //去掉 key 开头的“_”
                if (key.startsWith("_")) {
                    key = key.replaceFirst("_", "");
                }
                // Null values are skipped, so their key is absent from the Bundle.
                if (value != null) {
                    // Boxed Integer, Long, Double, Float and Boolean keep their Bundle type; a
                    // Short or any other type lands in the last branch and is stored as a string
                    // through NumberFormatter.toStringOr with "unknow" as the fallback.
                    if (value instanceof Integer) {
                        bundle.putInt(key, NumberFormatter.toInt(value));
                    } else if (value instanceof Long) {
                        bundle.putLong(key, NumberFormatter.toLong(value));
                    } else if (value instanceof Double) {
                        bundle.putDouble(key, NumberFormatter.toDouble(value));
                    } else if (value instanceof Float) {
                        bundle.putFloat(key, NumberFormatter.toFloat(value));
                    } else if (value instanceof Boolean) {
                        bundle.putBoolean(key, NumberFormatter.toBoolean(value));
                    } else if (value instanceof String) {
                        bundle.putString(key, NumberFormatter.toStringOr(value, "unknow"));
                    } else {
                        bundle.putString(key, NumberFormatter.toStringOr(value, "unknow"));
                    }
                }
            }
        }

        this.onEventBundle(eventId, bundle);
    }

    @Override
    public void setUserProperty(String key, String value) {
        if (firebaseAnalytics == null) return;

        firebaseAnalytics.setUserProperty(key, value);
    }

    @Override
    public void setDMAConsent() {
    }

    private void ensureFirebaseAppInitialized() {
        if (!firebaseInited) {
            initializeApp(UserAppHelper.getApplication());
        }
    }

    private void logDebug(String msg) {
        DebugFlags.logDebug("COM-FirebaseProvider", msg);
    }
}
