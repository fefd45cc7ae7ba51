/*
 * Holds one session for the process: a lazily created random id and the extras collected from
 * launch intents. All methods synchronize on the single instance, and getSessionData hands out a
 * copy with the session id and the given device id added.
 */
package com.common.common.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 会话：会话标识与启动 Intent 带来的参数
 */
public class AdCallback {

    private static final AdCallback instance = new AdCallback();

    private String sessionId;
    private final Map<String, Object> sessionData = new HashMap<>();

    public static AdCallback getInstance() {
        return instance;
    }

    public synchronized void handleIntent(Intent intent) {
        Bundle extras = intent != null ? intent.getExtras() : null;
        if (extras != null) {
            for (String key : extras.keySet()) {
                // Later intents overwrite values for keys already seen; keys absent from a later
                // intent keep their earlier values.
                sessionData.put(key, extras.get(key));
            }
        }
    }

    public synchronized String getSessionId() {
        if (sessionId == null) {
            sessionId = UUID.randomUUID().toString();
        }
        return sessionId;
    }

    public synchronized void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public synchronized Map<String, Object> getSessionData(String androidId) {
        Map<String, Object> data = new HashMap<>(sessionData);
        data.put("sessionId", getSessionId());
        data.put("androidId", androidId);
        return data;
    }

    public synchronized void release(Context context) {
        // After release, the next getSessionId call creates a fresh random id.
        sessionId = null;
        sessionData.clear();
    }
}
