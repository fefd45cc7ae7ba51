// Stand-in for AppLovin MAX's adapter host: when the run names a custom network adapter
// (stub.ads.adapter.max), MAX loads that class of the project, makes it with the SDK, initializes it
// once and lets it load and show the ads of its formats. Its server parameters hold the custom
// network's app id (stub.ads.appid.max).
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Bundle;

import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.sdk.AppLovinSdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import stub.ads.StubAdSettings;
import stub.ads.StubAds;

final class MaxAdapterHost {
    private static final Map<String, MaxAdapter> ADAPTERS = new HashMap<>();
    private static final Map<String, MaxAdapter.InitializationStatus> STATUS = new HashMap<>();
    private static final Map<String, List<Runnable>> WAITING = new HashMap<>();

    private MaxAdapterHost() {
    }

    /**
     * The custom adapter the run names, if it serves the format (an instance of type), else null; one
     * instance per ad unit, since an adapter keeps the ad it loaded until it shows it.
     */
    static <T> T adapter(Class<T> type, String adUnitId) {
        String name = StubAdSettings.adapter("max");
        if (name == null) {
            return null;
        }
        MaxAdapter adapter = ADAPTERS.get(name + "/" + adUnitId);
        if (adapter == null) {
            try {
                adapter = (MaxAdapter) Class.forName(name).getConstructor(AppLovinSdk.class)
                        .newInstance(AppLovinSdk.getInstance(StubAds.application()));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("MAX cannot make the adapter " + name, e);
            }
            ADAPTERS.put(name + "/" + adUnitId, adapter);
        }
        return type.isInstance(adapter) ? type.cast(adapter) : null;
    }

    /** The parameters MAX gives the adapter for an ad unit. */
    static MaxAdapterResponseParameters parameters(String adUnitId) {
        String placement = StubAdSettings.placement("max", adUnitId);
        return new MaxAdapterResponseParameters() {
            @Override
            public String getAdUnitId() {
                return adUnitId;
            }

            @Override
            public String getThirdPartyAdPlacementId() {
                return placement;
            }

            @Override
            public Bundle getServerParameters() {
                Bundle server = new Bundle();
                server.putString("app_id", StubAdSettings.appId("max"));
                return server;
            }
        };
    }

    /** Initializes the adapter once, then runs load; reports a failed initialization to failed. */
    static void initialized(MaxAdapter adapter, String adUnitId, Activity activity, Runnable load,
                            Consumer<MaxAdapterError> failed) {
        String name = adapter.getClass().getName();
        MaxAdapter.InitializationStatus status = STATUS.get(name);
        if (status == MaxAdapter.InitializationStatus.INITIALIZED_SUCCESS) {
            load.run();
            return;
        }
        if (status == MaxAdapter.InitializationStatus.INITIALIZED_FAILURE) {
            failed.accept(MaxAdapterError.UNSPECIFIED);
            return;
        }
        List<Runnable> waiting = WAITING.computeIfAbsent(name, k -> new ArrayList<>());
        waiting.add(() -> {
            if (STATUS.get(name) == MaxAdapter.InitializationStatus.INITIALIZED_SUCCESS) {
                load.run();
            } else {
                failed.accept(MaxAdapterError.UNSPECIFIED);
            }
        });
        if (status == MaxAdapter.InitializationStatus.INITIALIZING) {
            return;
        }
        STATUS.put(name, MaxAdapter.InitializationStatus.INITIALIZING);
        adapter.initialize(parameters(adUnitId), activity, (result, message) -> StubAds.post(() -> {
            if (result == MaxAdapter.InitializationStatus.INITIALIZING) {
                return;
            }
            STATUS.put(name, result);
            List<Runnable> ready = WAITING.remove(name);
            for (Runnable r : ready == null ? new ArrayList<Runnable>() : ready) {
                r.run();
            }
        }));
    }

    /** The network name MAX reports for ads the custom adapter fills. */
    static String networkName(MaxAdapter adapter) {
        return adapter.getClass().getSimpleName();
    }
}
