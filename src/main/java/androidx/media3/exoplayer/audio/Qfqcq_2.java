/*
 * Offers four static methods that each take an AudioSink, three of them with one more value: a
 * player id, an output device or a padding size. Every body is empty, so calls leave the sink
 * unchanged. The device variant is marked as needing API level M.
 */
package androidx.media3.exoplayer.audio;

import android.media.AudioDeviceInfo;
import android.os.Build;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.media3.exoplayer.analytics.PlayerId;

public final class Qfqcq_2 {

    public static void gp(
            AudioSink sink, @Nullable PlayerId playerId) {}

    @RequiresApi(Build.VERSION_CODES.M)
    public static void i(AudioSink sink, @Nullable AudioDeviceInfo audioDeviceInfo) {}

    public static void vvtWS(AudioSink sink, long additionalPaddingInBytes) {}

    public static void xsUoH(AudioSink sink) {}
}
