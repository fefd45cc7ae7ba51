/*
 * Static helpers that each take an AdsManagerProvider; getDefaultTimeout and getChannel return
 * fixed values, and sendNewEvent hands the event name to the manager.
 */
package ads.events;

import com.common.route.ads.AdsManagerProvider;

import java.util.HashMap;

public final class AdsEventHelper {

    /**
     * Returns 30 whatever manager is passed in.
     */
    public static int getDefaultTimeout(AdsManagerProvider manager) {
        return 30;
    }


    public static void reportEvent(AdsManagerProvider manager, String accountId, String orderId, String orderInfo) {
    }

    public static void applyConfig(AdsManagerProvider manager, int value) {

    }

    public static String getChannel(AdsManagerProvider manager) {
        return "0";
    }

    public static void setViewBounds(AdsManagerProvider manager, float param1, float param2, float param3, float param4) {


    }

    public static void sendNewEvent(AdsManagerProvider manager, String eventName, HashMap payload) {
        // Only the event name reaches the manager; the payload map is not passed on.
        manager.onNewEvent(eventName);
    }


    public static void startSession(AdsManagerProvider manager) {

    }

    public static void updateStatus(AdsManagerProvider manager, int status) {
    }
}
