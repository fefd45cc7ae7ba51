/*
 * Starts Unity LevelPlay and routes impression data per ad unit. The constructor adds one global
 * impression listener to LevelPlay when the singleton is built; it looks up the listener
 * registered under the impression's mediation ad unit id and forwards the data, dropping
 * impressions of units with no listener. Init success and failure pass the SDK's configuration or
 * error object to the base's hooks.
 */
package com.synovan.adapters;

import android.content.Context;

import com.unity3d.mediation.LevelPlay;
import com.unity3d.mediation.LevelPlayConfiguration;
import com.unity3d.mediation.LevelPlayInitError;
import com.unity3d.mediation.LevelPlayInitListener;
import com.unity3d.mediation.LevelPlayInitRequest;
import com.unity3d.mediation.impression.LevelPlayImpressionData;
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Singleton that initializes Unity LevelPlay with FIRSTID (app key) and hands each impression's data
 * to the listener registered for its ad unit (the last one registered for that unit).
 */
public class LevelPlaySdkManager extends BaseInitManager {
    private static volatile LevelPlaySdkManager instance = null;
    /**
     * Keyed by mediation ad unit id; a second registration for the same unit replaces the first,
     * and this class never removes entries.
     */
    private final ConcurrentHashMap<String, ImpressionDataListener> impressionListeners = new ConcurrentHashMap<>();

    public interface ImpressionDataListener {
        void onImpressionSuccess(LevelPlayImpressionData levelPlayImpressionData);
    }

    private LevelPlaySdkManager() {
        TAG = "LevelPlaySdkManager ";
        // Added in the constructor, so it is attached once, as getInstance builds only one
        // instance.
        LevelPlay.addImpressionDataListener(new LevelPlayImpressionDataListener() {
            @Override
            public void onImpressionSuccess(LevelPlayImpressionData impressionData) {
                ImpressionDataListener listener = impressionListeners.get(impressionData.getMediationAdUnitId());
                if (listener != null) {
                    listener.onImpressionSuccess(impressionData);
                }
            }
        });
    }

    public static LevelPlaySdkManager getInstance() {
        if (instance == null) {
            synchronized (LevelPlaySdkManager.class) {
                if (instance == null) {
                    instance = new LevelPlaySdkManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void initPlatforSDK(Context context) {
        LevelPlay.init(context, new LevelPlayInitRequest.Builder(FIRSTID).build(), new LevelPlayInitListener() {
            @Override
            public void onInitSuccess(LevelPlayConfiguration configuration) {
                OnInitSuccess(configuration);
            }

            @Override
            public void onInitFailed(LevelPlayInitError error) {
                OnInitFaile(error);
            }
        });
    }

    /**
     * Both unitId and listener must be non-null, since ConcurrentHashMap throws
     * NullPointerException on a null key or value.
     */
    public void registerImpressionDataListener(String unitId, ImpressionDataListener listener) {
        impressionListeners.put(unitId, listener);
    }
}
