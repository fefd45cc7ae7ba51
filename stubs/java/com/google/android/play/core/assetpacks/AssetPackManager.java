/*
 * Stand-in for Play Asset Delivery (see AssetPackManagerFactory).
 */
package com.google.android.play.core.assetpacks;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Works out a pack's state from disk until a download publishes one, and then keeps that state. An
 * installed folder means COMPLETED, a source folder alone means NOT_INSTALLED with its byte size,
 * and no folder means FAILED with PACK_UNAVAILABLE. Each fetch starts one thread per named pack.
 * The thread copies the files, publishes DOWNLOADING after each one, and ends with COMPLETED, or
 * with FAILED and INTERNAL_ERROR on an I/O error. Listeners get every state on the main thread.
 */
public class AssetPackManager {
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<AssetPackStateUpdateListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, AssetPackState> states = new HashMap<>();

    AssetPackManager(Context context) {
        this.context = context;
    }

    public void registerListener(AssetPackStateUpdateListener listener) {
        listeners.add(listener);
    }

    public Task<AssetPackStates> getPackStates(List<String> packNames) {
        TaskCompletionSource<AssetPackStates> result = new TaskCompletionSource<>();
        result.setResult(states(packNames));
        return result.getTask();
    }

    public Task<AssetPackStates> fetch(List<String> packNames) {
        for (final String name : packNames) {
            new Thread(() -> download(name), "stub-asset-pack").start();
        }
        return getPackStates(packNames);
    }

    public AssetPackLocation getPackLocation(String packName) {
        File dir = installed(packName);
        return dir.isDirectory() ? new AssetPackLocation(dir.getAbsolutePath()) : null;
    }

    private synchronized AssetPackStates states(List<String> packNames) {
        Map<String, AssetPackState> map = new HashMap<>();
        long total = 0;
        for (String name : packNames) {
            AssetPackState s = states.get(name);
            if (s == null) {
                File source = source(name);
                s = getPackLocation(name) != null
                        ? new AssetPackState(name, AssetPackStatus.COMPLETED, AssetPackErrorCode.NO_ERROR, size(source), size(source))
                        : source.isDirectory()
                        ? new AssetPackState(name, AssetPackStatus.NOT_INSTALLED, AssetPackErrorCode.NO_ERROR, 0, size(source))
                        : new AssetPackState(name, AssetPackStatus.FAILED, AssetPackErrorCode.PACK_UNAVAILABLE, 0, 0);
            }
            map.put(name, s);
            total += s.totalBytesToDownload();
        }
        return new AssetPackStates(total, map);
    }

    private void download(String name) {
        File source = source(name);
        if (!source.isDirectory()) {
            publish(new AssetPackState(name, AssetPackStatus.FAILED, AssetPackErrorCode.PACK_UNAVAILABLE, 0, 0));
            return;
        }
        long total = size(source);
        long done = 0;
        File target = installed(name);
        List<File> files = new ArrayList<>();
        collect(source, files);
        publish(new AssetPackState(name, AssetPackStatus.DOWNLOADING, AssetPackErrorCode.NO_ERROR, 0, total));
        try {
            for (File f : files) {
                File to = new File(target, source.toPath().relativize(f.toPath()).toString());
                to.getParentFile().mkdirs();
                Files.copy(f.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
                done += f.length();
                publish(new AssetPackState(name, AssetPackStatus.DOWNLOADING, AssetPackErrorCode.NO_ERROR, done, total));
            }
        } catch (IOException e) {
            publish(new AssetPackState(name, AssetPackStatus.FAILED, AssetPackErrorCode.INTERNAL_ERROR, done, total));
            return;
        }
        publish(new AssetPackState(name, AssetPackStatus.COMPLETED, AssetPackErrorCode.NO_ERROR, total, total));
    }

    private void publish(final AssetPackState state) {
        synchronized (this) {
            states.put(state.name(), state);
        }
        main.post(() -> {
            for (AssetPackStateUpdateListener l : listeners) {
                l.onStateUpdate(state);
            }
        });
    }

    private static File source(String name) {
        return new File(System.getProperty("stub.assetpacks.dir", "stubs/host/assetpacks"), name);
    }

    private File installed(String name) {
        return new File(context.getFilesDir(), "assetpacks/" + name + "/assets");
    }

    private static long size(File dir) {
        List<File> files = new ArrayList<>();
        collect(dir, files);
        long n = 0;
        for (File f : files) {
            n += f.length();
        }
        return n;
    }

    private static void collect(File dir, List<File> out) {
        File[] children = dir.listFiles();
        for (File f : children == null ? new File[0] : children) {
            if (f.isDirectory()) {
                collect(f, out);
            } else {
                out.add(f);
            }
        }
    }
}
