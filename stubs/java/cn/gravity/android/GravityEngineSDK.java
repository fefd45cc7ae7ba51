/*
 * Stand-in for the Gravity Engine analytics SDK (an outside service): an event is reported by
 * writing it, with its properties, to standard output ("[GravityEngine] name {…}").
 */
package cn.gravity.android;

import android.content.Context;

import org.json.JSONObject;

public class GravityEngineSDK {
    private static GravityEngineSDK instance;

    private GravityEngineSDK() {
    }

    public static synchronized GravityEngineSDK getInstance(Context context) {
        if (instance == null) {
            instance = new GravityEngineSDK();
        }
        return instance;
    }

    public void track(String eventName, JSONObject properties) {
        System.out.println("[GravityEngine] " + eventName + " " + properties);
    }
}
