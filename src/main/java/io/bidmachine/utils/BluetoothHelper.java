/*
 * Reports the names of connected Bluetooth headsets and whether a headset is connected, and each
 * check needs the BLUETOOTH permission. initProfiles must run first. It asks the default adapter
 * for a proxy for each listed profile type, and a shared listener stores each proxy in a static
 * map keyed by profile type as it connects. getConnectedDeviceNames reads that map, so before any
 * proxy connects it returns an empty set rather than null. isHeadsetConnected asks the adapter
 * directly and needs no proxies.
 */
package io.bidmachine.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.bidmachine.core.MainThread2;

@SuppressLint("MissingPermission")
public class BluetoothHelper {

    /**
     * Only headset proxies are requested, and each entry here becomes one getProfileProxy call in
     * initProfiles.
     */
    private static final int[] profileTypes = {
            BluetoothProfile.HEADSET
    };
    /**
     * Filled only by serviceListener and keyed by the profile type that the callback reports; its
     * initial size is the number of requested types.
     */
    private static final Map<Integer, BluetoothProfile> profileProxies = new HashMap<>(profileTypes.length);

    private static final BluetoothProfile.ServiceListener serviceListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int i, BluetoothProfile bluetoothProfile) {
            // Writes go through getProfileProxies, the same map that collectDeviceNames reads; a
            // later connect for the same type replaces the stored proxy.
            getProfileProxies().put(i, bluetoothProfile);
        }

        @Override
        public void onServiceDisconnected(int i) {
            // no action required
        }
    };

    /**
     * Set after the proxy requests run, even if they throw; a missing permission or adapter leaves
     * it false, so a later call tries again.
     */
    private static boolean initialized = false;

    /**
     * Returns null without the permission, without an adapter, or if getting the adapter throws.
     * Otherwise it returns the names of devices connected through stored proxies, limited to
     * deviceType unless that is null; an error while listing keeps the names gathered so far.
     */
    @Nullable
    private static Set<String> collectDeviceNames(@NonNull Context context, @Nullable Integer deviceType) {
        if (!MainThread2.hasPermission(context, Manifest.permission.BLUETOOTH)) {
            // Missing required permission
            return null;
        }
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null) {
                // No bluetooth adapter is available for the device.
                return null;
            }
        } catch (Exception ex) {
            return null;
        }
        Set<String> result = new HashSet<>();
        try {
            for (Map.Entry<Integer, BluetoothProfile> profileProxy : profileProxies.entrySet()) {
                // Example: with deviceType HEADSET only the HEADSET entry is read, while a null
                // type reads every stored proxy.
                if (deviceType == null || profileProxy.getKey().equals(deviceType)) {
                    BluetoothProfile profile = profileProxy.getValue();
                    if (profile == null) {
                        continue;
                    }
                    List<BluetoothDevice> devices = profile.getConnectedDevices();
                    for (BluetoothDevice device : devices) {
                        String name = device.getName();
                        // Null and empty names are skipped, and duplicate names collapse into one
                        // set entry.
                        if (!TextUtils.isEmpty(name)) {
                            result.add(name);
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
        return result;
    }

    static Map getProfileProxies() {
        return profileProxies;
    }

    @Nullable
    public static Set<String> getConnectedDeviceNames(@NonNull Context context) {
        // Lists headset devices only, so it depends on initProfiles having received the headset
        // proxy.
        return collectDeviceNames(context, BluetoothProfile.HEADSET);
    }

    public static void initProfiles(@Nullable Context context) {
        if (context == null || context.getApplicationContext() == null) {
            // Invalid context
            return;
        }
        if (initialized) {
            return;
        }
        if (!MainThread2.hasPermission(context, Manifest.permission.BLUETOOTH)) {
            // Missing required permission
            return;
        }
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null) {
                // No bluetooth adapter is available for the device.
                return;
            }
            for (int profileType : profileTypes) {
                adapter.getProfileProxy(context.getApplicationContext(), serviceListener, profileType);
            }
        } catch (Exception ex) {
        }
        initialized = true;
    }

    @Nullable
    public static Boolean isHeadsetConnected(@NonNull Context context) {
        if (!MainThread2.hasPermission(context, Manifest.permission.BLUETOOTH)) {
            return null;
        }
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // A missing adapter maps to -1, which never equals STATE_CONNECTED, so the result is
            // false rather than null.
            int state = adapter != null ? adapter.getProfileConnectionState(BluetoothProfile.HEADSET) : -1;
            return state == BluetoothAdapter.STATE_CONNECTED;
        } catch (Exception e) {
            return null;
        }
    }
}
