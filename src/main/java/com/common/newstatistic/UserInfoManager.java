/*
 * Builds one user-info record on a background thread and sends it through a RemoteService with the
 * "user" protocol. The record comes from BasePropsProvider. Its "properties" key holds the
 * UserPropsProvider output merged with the temporary properties collected here. init stores the
 * collaborators and submits at once when the VersionChecker asks for it. onVersionCheck runs only
 * after a send that threw nothing. Callers and the worker share the temporary properties, so every
 * access to them takes the instance lock.
 */
package com.common.newstatistic;

import android.content.Context;

import com.common.newstatistic.utils.RemoteService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import nds.JsonUtils;
import nds.NDLog;

/**
 * 用户信息（用户属性）上报：基础属性、用户属性与开发者设置的自定义属性合成一份，经上报通道发出。
 * 版本变化时初始化即上报一次，上报成功后记下当前版本。
 */
public class UserInfoManager {

    private static final String TAG = "COM-NDUserInfo";

    public interface BasePropsProvider {
        JSONObject getBaseProps();
    }

    public interface UserPropsProvider {
        JSONObject getUserProps();
    }

    public interface VersionChecker {
        boolean needsVersionCheck();

        void onVersionCheck();
    }

    private static final UserInfoManager instance = new UserInfoManager();

    /**
     * Written by putProperty and putProperties under the instance lock; the worker only ever reads
     * a copy of it.
     */
    private final JSONObject tempProps = new JSONObject();
    /**
     * A single daemon thread: submissions run one at a time in call order, and the thread does not
     * keep the process alive.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "NDUserInfoThread");
        t.setDaemon(true);
        return t;
    });
    /**
     * Volatile because submit reads it on caller threads. setEnabled(true) must come before init,
     * or init's own submit is skipped.
     */
    private volatile boolean enabled;
    private Context context;
    private BasePropsProvider baseProps;
    private UserPropsProvider userProps;
    private VersionChecker versionChecker;
    private RemoteService remoteService;

    public static UserInfoManager getInstance() {
        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Must run before submit can do anything. Until then remoteService is null and submit returns
     * early.
     */
    public void init(Context context, BasePropsProvider baseProps, UserPropsProvider userProps,
                     VersionChecker versionChecker, RemoteService remoteService) {
        this.context = context.getApplicationContext();
        this.baseProps = baseProps;
        this.userProps = userProps;
        this.versionChecker = versionChecker;
        this.remoteService = remoteService;
        if (versionChecker.needsVersionCheck()) {
            submit();
        }
    }

    public synchronized void putProperty(String key, Object value) {
        try {
            tempProps.put(key, value);
        } catch (JSONException e) {
            NDLog.warn(TAG, "bad property " + key);
        }
    }

    public synchronized void putProperties(JSONObject properties) {
        try {
            JsonUtils.merge(properties, tempProps);
        } catch (JSONException e) {
            NDLog.warn(TAG, "bad properties " + properties);
        }
    }

    public synchronized JSONObject getTempProps() {
        try {
            // A string round trip gives a deep copy, so callers cannot change the shared object.
            return new JSONObject(tempProps.toString());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public synchronized String getTempPropsJson() {
        return tempProps.toString();
    }

    /** 在后台线程上报当前的用户信息 */
    public void submit() {
        // The remoteService check comes before NDConfig, so before init this returns without using
        // the still-null context.
        if (!enabled || remoteService == null || !NDConfig.getInstance(context).isEnabled()) {
            return;
        }
        worker.execute(() -> {
            try {
                JSONObject data = baseProps.getBaseProps();
                JSONObject props = userProps.getUserProps();
                // The copy is taken under the lock, so the merge itself runs without holding it.
                JsonUtils.merge(getTempProps(), props);
                data.put("properties", props);
                remoteService.send(null, data.toString(), false, null, "user");
                // Reached only when send returned without throwing, so a failed send skips the
                // version bookkeeping.
                versionChecker.onVersionCheck();
            } catch (Exception e) {
                // Any failure is logged and the record is dropped with no retry. This includes
                // ServiceUnavailableException and a provider returning null.
                NDLog.warn(TAG, "user info not sent: " + e.getMessage());
            }
        });
    }
}
