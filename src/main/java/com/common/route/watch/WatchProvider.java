/*
 * Watch contract for connecting, receiving and sending messages, and sending, tracking and
 * cancelling file transfers. Each call except the progress query reports through its own callback
 * type.
 */
package com.common.route.watch;

import com.common.route.watch.callback.CancelFileTransferCallback;
import com.common.route.watch.callback.InitWatchConnectCallback;
import com.common.route.watch.callback.ReceiveDataFromWatchCallBack;
import com.common.route.watch.callback.SendDataToWatchCallback;

public interface WatchProvider {
    void initWatchConnect(InitWatchConnectCallback callback);

    void receiveMessageFromWatch(ReceiveDataFromWatchCallBack callback);

    void sendMessageToWatch(String msg, SendDataToWatchCallback callback);

    /**
     * Progress is a synchronous long looked up by the same file path given to sendFileToWatch.
     */
    long querySendFileToWatchProgress(String path);

    void sendFileToWatch(String path, SendDataToWatchCallback callback);

    /**
     * Cancellation is keyed by the same path, and its result comes back through
     * CancelFileTransferCallback.
     */
    void cancelFileToWatch(String path, CancelFileTransferCallback callback);
}
