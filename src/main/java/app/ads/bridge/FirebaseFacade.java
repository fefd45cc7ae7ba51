/*
 * Static entry points that send analytics events, user properties, consent and FCM messages to
 * providers found through ServiceLocator. Every Firebase method goes through getFirebaseProvider,
 * which caches the FirebaseProvider in a static field. FCMProvider is looked up again on each
 * call. When a provider is missing, calls do nothing and report no error. logEventByName and
 * logAdRevenue both build a Bundle and end in logEvent.
 */
package app.ads.bridge;

import android.content.Context;
import android.os.Bundle;

import com.common.route.statistic.firebase.FCMProvider;
import com.common.route.statistic.firebase.FirebaseProvider;

import router.ServiceLocator;

import java.util.Map;

public class FirebaseFacade {
    /**
     * Filled by getFirebaseProvider. While the lookup returns null, this field stays null and the
     * lookup is tried again on the next call.
     */
    private static FirebaseProvider firebaseProvider;

    public static void initFcm() {
        FCMProvider fcmProvider = ServiceLocator.getInstance().getProvider(FCMProvider.class);
        if (fcmProvider != null) {
            fcmProvider.fcmInit();
        }
    }

    public static void checkInstanceId() {
        FirebaseProvider firebaseProvider = getFirebaseProvider();
        if (null != firebaseProvider) {
            firebaseProvider.checkAndReportInstanceId();
        }
    }

    /**
     * 上报带 bundle 参数的事件
     *
     * @param bundle 事件参数
     */
    public static void logEvent(String eventName, Bundle bundle) {
        FirebaseProvider firebaseProvider = getFirebaseProvider();
        if (null != firebaseProvider) {
            firebaseProvider.onEventBundle(eventName, bundle);
        }
    }

    /**
     * Caches only a non-null lookup result, so a provider registered after an earlier failed
     * lookup is still found.
     */
    private static FirebaseProvider getFirebaseProvider() {
        if (firebaseProvider == null) {
            firebaseProvider = ServiceLocator.getInstance().getProvider(FirebaseProvider.class);
        }
        return firebaseProvider;
    }

    /**
     * 上报带 map 参数的事件
     *
     * @param map 事件参数
     */
    public static void logEventWithParams(String eventName, Map<String, Object> map) {
        FirebaseProvider firebaseProvider = getFirebaseProvider();
        if (null != firebaseProvider) {
            firebaseProvider.onEventMap(eventName, map);
        }
    }

    /**
     * Passes an empty Bundle, so the event carries no parameters.
     */
    public static void logEventByName(String eventName) {
        FirebaseFacade.logEvent(eventName, new Bundle());
    }

    public static void initAnalytics(Context context) {
        FirebaseProvider firebaseProvider = getFirebaseProvider();
        if (null != firebaseProvider) {
            firebaseProvider.initAnalytics(context);
        }
    }

    public static void setDmaConsent() {
        FirebaseProvider firebaseProvider = getFirebaseProvider();
        if (null != firebaseProvider) {
            firebaseProvider.setDMAConsent();
        }
    }

    /**
     * Packs the revenue into a Bundle and sends it through logEvent. The float revenue is widened
     * to a double, and the platform id is sent as its decimal string, so 7 becomes "7".
     */
    public static void logAdRevenue(String adRevenueEventName, float adRevenue, int platformId, String adType, String adUnitId, int precisionType) {
        Bundle params = new Bundle();
        params.putDouble("value", adRevenue);
        params.putString("ad_platform", String.valueOf(platformId));
        params.putString("ad_source", adUnitId);
        params.putString("ad_format", adType);
        params.putInt("precision_type", precisionType);
        // The currency is fixed to USD whatever the ad's source.
        params.putString("currency", "USD");
        logEvent(adRevenueEventName, params);
    }

    /**
     * Only bundles that the provider accepts as FCM bundles are passed on; any other bundle is
     * dropped without notice.
     */
    public static void handleFcmMessage(Bundle bundle) {
        FCMProvider fcmProvider = ServiceLocator.getInstance().getProvider(FCMProvider.class);
        if (fcmProvider != null && fcmProvider.isValidFCMBundle(bundle)) {
            fcmProvider.receiveMessageFromBundle(bundle);
        }
    }

    public static void setUserProperty(String name, String value) {
        FirebaseProvider firebaseProvider = getFirebaseProvider();
        if (null != firebaseProvider) {
            firebaseProvider.setUserProperty(name, value);
        }
    }
}
