/*
 * Stand-in for the Wear OS Data Layer (see Wearable): a message reaches the watch when it is
 * connected; the watch's answer comes to the listeners on the main thread.
 */
package com.google.android.gms.wearable;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Gives one shared client. A send fails with an IOException unless a watch is named and the node
 * id is the stub watch's. Otherwise the echo reaches every listener, and the request ids count
 * from 1.
 */
public class MessageClient {
    static final MessageClient INSTANCE = new MessageClient();

    public interface OnMessageReceivedListener {
        void onMessageReceived(MessageEvent event);
    }

    private final List<OnMessageReceivedListener> listeners = new CopyOnWriteArrayList<>();
    private final AtomicInteger ids = new AtomicInteger();

    private MessageClient() {
    }

    public Task<Void> addListener(OnMessageReceivedListener listener) {
        listeners.add(listener);
        return Tasks.forResult(null);
    }

    public Task<Boolean> removeListener(OnMessageReceivedListener listener) {
        return Tasks.forResult(listeners.remove(listener));
    }

    public Task<Integer> sendMessage(String nodeId, String path, final byte[] data) {
        if (Wearable.watchName() == null || !Wearable.NODE_ID.equals(nodeId)) {
            return Tasks.forException(new IOException("watch not connected"));
        }
        final MessageEvent reply = new MessageEvent() {
            @Override
            public String getPath() {
                return "/reply";
            }

            @Override
            public byte[] getData() {
                return data.clone();
            }

            @Override
            public String getSourceNodeId() {
                return Wearable.NODE_ID;
            }
        };
        new Handler(Looper.getMainLooper()).post(() -> {
            for (OnMessageReceivedListener l : listeners) {
                l.onMessageReceived(reply);
            }
        });
        return Tasks.forResult(ids.incrementAndGet());
    }
}
