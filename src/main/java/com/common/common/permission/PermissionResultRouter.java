/*
 * Fans out each permission result to every registered listener, without filtering by request code.
 */
package com.common.common.permission;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 权限结果转给所有登记的监听者
 */
public class PermissionResultRouter {

    public interface Listener {
        void onPermissionResult(int requestCode, String[] permissions, int[] grantResults);
    }

    /**
     * A copy-on-write list lets listeners add or remove themselves during dispatch without
     * disturbing the loop in progress.
     */
    private static final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public static void addListener(Listener listener) {
        // Duplicates are not checked, so adding the same listener twice delivers each result to it
        // twice.
        listeners.add(listener);
    }

    public static void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public static void dispatchResult(int requestCode, String[] permissions, int[] grantResults) {
        for (Listener l : listeners) {
            l.onPermissionResult(requestCode, permissions, grantResults);
        }
    }
}
