/*
 * Stand-in for the Applog analytics SDK (an outside service): an event is reported by writing it,
 * with its parameters, to standard output ("[Applog] name {…}").
 */
package com.bytedance.applog;

import org.json.JSONObject;

public class AppLog {
    private AppLog() {
    }

    public static void onEventV3(String event, JSONObject params) {
        System.out.println("[Applog] " + event + " " + params);
    }
}
