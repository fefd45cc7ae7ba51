/*
 * Stand-in for the Wear OS Data Layer (see Wearable): a channel to the watch is a file the watch
 * keeps; what is written to its output stream lands there.
 */
package com.google.android.gms.wearable;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ChannelClient {
    private final Context context;

    public static class Channel {
        final File file;
        OutputStream out;

        Channel(File file) {
            this.file = file;
        }
    }

    ChannelClient(Context context) {
        this.context = context;
    }

    public Task<Channel> openChannel(String nodeId, String path) {
        if (Wearable.watchName() == null || !Wearable.NODE_ID.equals(nodeId)) {
            return Tasks.forException(new IOException("watch not connected"));
        }
        // The channel is only a file under the cache directory, truncated by each getOutputStream
        // call, and nothing reaches a watch.
        File file = new File(context.getCacheDir(), "stub-watch" + path);
        file.getParentFile().mkdirs();
        return Tasks.forResult(new Channel(file));
    }

    public Task<OutputStream> getOutputStream(Channel channel) {
        try {
            channel.out = new FileOutputStream(channel.file);
            return Tasks.forResult(channel.out);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    public Task<Void> close(Channel channel) {
        try {
            if (channel.out != null) {
                channel.out.close();
            }
        } catch (IOException ignored) {
        }
        return Tasks.forResult(null);
    }
}
