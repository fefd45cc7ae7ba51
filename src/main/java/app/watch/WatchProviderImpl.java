/*
 * Connects to a paired Wear OS node and exchanges text messages and files with it through the
 * Wearable data layer. initWatchConnect stores the id of the first connected node, and messaging
 * and file sending return 0 until it is set. Files stream over a channel on their own thread in 16
 * KB chunks. The progress map holds the percentage sent for each path while a transfer runs and
 * drops the entry when it ends, and the cancelled map holds stop requests that the copy loop
 * checks before each chunk.
 */
package app.watch;

import android.content.Context;

import com.common.common.UserAppHelper;
import com.common.common.utils.DebugFlags;
import com.common.route.watch.WatchProvider;
import com.common.route.watch.callback.CancelFileTransferCallback;
import com.common.route.watch.callback.InitWatchConnectCallback;
import com.common.route.watch.callback.ReceiveDataFromWatchCallBack;
import com.common.route.watch.callback.SendDataToWatchCallback;
import com.google.android.gms.wearable.ChannelClient;
import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 手表（Wear OS 数据层）：连接已配对的手表，收发消息，分块发送文件并记录进度（百分比），可取消
 */
public class WatchProviderImpl implements WatchProvider {
    private static final String TAG = "COM-Watch";
    static final String PATH_MESSAGE = "/game/message";
    static final String PATH_FILE = "/game/file/";
    private static final int CHUNK = 16 * 1024;

    /**
     * Id of the node chosen by initWatchConnect; null means no connection.
     */
    private volatile String nodeId;
    private final Map<String, Integer> progress = new ConcurrentHashMap<>();
    private final Map<String, Boolean> cancelled = new ConcurrentHashMap<>();
    /**
     * Kept so a repeat call to receiveMessageFromWatch replaces the old listener instead of adding
     * a second one.
     */
    private volatile MessageClient.OnMessageReceivedListener messageListener;

    private Context context() {
        return UserAppHelper.getApplication();
    }

    @Override
    public void initWatchConnect(final InitWatchConnectCallback callback) {
        Wearable.getNodeClient(context()).getConnectedNodes()
                .addOnSuccessListener((List<Node> nodes) -> {
                    // With several nodes connected, the first in the list is used.
                    nodeId = nodes.isEmpty() ? null : nodes.get(0).getId();
                    callback.onConnected(nodeId == null ? 0 : 1);
                })
                .addOnFailureListener(e -> callback.onConnected(0));
    }

    @Override
    public void receiveMessageFromWatch(final ReceiveDataFromWatchCallBack callback) {
        if (nodeId == null) {
            callback.onConnect(0);
            return;
        }
        MessageClient client = Wearable.getMessageClient(context());
        if (messageListener != null) {
            client.removeListener(messageListener);
        }
        messageListener = event ->
                callback.onReceive(new String(event.getData(), StandardCharsets.UTF_8));
        client.addListener(messageListener);
        callback.onConnect(1);
    }

    @Override
    public void sendMessageToWatch(String msg, final SendDataToWatchCallback callback) {
        if (nodeId == null || msg == null) {
            callback.onSendResult(0);
            return;
        }
        Wearable.getMessageClient(context()).sendMessage(nodeId, PATH_MESSAGE, msg.getBytes(StandardCharsets.UTF_8))
                .addOnSuccessListener(id -> callback.onSendResult(1))
                .addOnFailureListener(e -> callback.onSendResult(0));
    }

    @Override
    public long querySendFileToWatchProgress(String path) {
        Integer p = progress.get(path);
        // Reads 0 when no transfer runs for the path, since finished transfers remove their entry.
        return p == null ? 0 : p;
    }

    @Override
    public void sendFileToWatch(final String path, final SendDataToWatchCallback callback) {
        final File file = new File(path);
        // A path that is already transferring is refused, so two sends of one file cannot run at
        // once.
        if (nodeId == null || !file.isFile() || progress.containsKey(path)) {
            callback.onSendResult(0);
            return;
        }
        // Recorded before the channel opens so a duplicate call is refused immediately; a cancel
        // left over from an earlier send is cleared so it cannot stop this one.
        progress.put(path, 0);
        cancelled.remove(path);
        final ChannelClient channels = Wearable.getChannelClient(context());
        channels.openChannel(nodeId, PATH_FILE + file.getName())
                .addOnSuccessListener(channel -> channels.getOutputStream(channel)
                        .addOnSuccessListener(out -> new Thread(() -> {
                            boolean ok = copy(file, out, path);
                            channels.close(channel);
                            progress.remove(path);
                            callback.onSendResult(ok ? 1 : 0);
                        }, "watch-file").start())
                        .addOnFailureListener(e -> fail(path, callback, e)))
                .addOnFailureListener(e -> fail(path, callback, e));
    }

    private boolean copy(File file, OutputStream out, String path) {
        // A floor of 1 keeps the percentage calculation from dividing by zero.
        long total = Math.max(file.length(), 1);
        long sent = 0;
        byte[] buffer = new byte[CHUNK];
        try (InputStream in = new FileInputStream(file)) {
            int n;
            while ((n = in.read(buffer)) > 0) {
                // remove both tests for a cancel and consumes it, so the request cannot affect a
                // later send of the same path.
                if (cancelled.remove(path) != null) {
                    return false;
                }
                out.write(buffer, 0, n);
                sent += n;
                // Example: in a 40960-byte file, the first 16384-byte chunk gives 16384*100/40960
                // = 40. long arithmetic keeps sent*100 from overflowing for large files.
                progress.put(path, (int) (sent * 100 / total));
            }
            out.flush();
            return true;
        } catch (Exception e) {
            DebugFlags.warn(TAG, "send file failed: " + e);
            return false;
        }
    }

    private void fail(String path, SendDataToWatchCallback callback, Exception e) {
        DebugFlags.warn(TAG, "send file failed: " + e);
        progress.remove(path);
        callback.onSendResult(0);
    }

    @Override
    public void cancelFileToWatch(String path, CancelFileTransferCallback callback) {
        // Only a running transfer can be cancelled. The result 1 means the request was recorded;
        // the copy stops at its next chunk check, and the send callback then reports 0.
        if (!progress.containsKey(path)) {
            callback.onCancelResult(0);
            return;
        }
        cancelled.put(path, true);
        callback.onCancelResult(1);
    }
}
