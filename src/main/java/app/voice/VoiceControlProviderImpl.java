/*
 * Measures microphone loudness for the game and handles the record-audio permission. Starting
 * opens an 8 kHz mono 16-bit recorder and a daemon thread that keeps reading it and storing a
 * decibel level, which getAudioDecibelStatic returns. Stopping clears record, which ends that
 * thread's loop; the thread then releases the recorder itself. A reader writes the level only
 * while record still holds its own recorder, so an ended session cannot overwrite the reset value.
 * Permission answers reach the game through GameCallbackHelper, whether they are known at once or
 * come from the system dialog.
 */
package app.voice;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.common.common.UserAppHelper;
import com.common.common.utils.DebugFlags;
import com.common.route.voicecontrol.VoiceControlProvider;

import app.callback.GameCallbackHelper;
import app.view.TopPage;

/**
 * 声音控制：录音取麦克风音量（分贝），供游戏用声音操作；录音权限的申请结果回调给游戏
 */
public class VoiceControlProviderImpl implements VoiceControlProvider {
    private static final String TAG = "COM-VoiceControl";
    /**
     * Ties the system's permission answer to this class; onRequestPermissionsResult ignores any
     * other code.
     */
    static final int REQUEST_RECORD_AUDIO = 7101;
    private static final int SAMPLE_RATE = 8000;

    private volatile AudioRecord record;
    private volatile int decibel;

    @Override
    public int getMicSupportStatus() {
        return UserAppHelper.getApplication().getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE) ? 1 : 0;
    }

    @Override
    public int getAudioDecibelStatic() {
        return decibel;
    }

    @Override
    public synchronized boolean startGetAudioDecibelStatic() {
        // Already recording, so this reports success without opening a second recorder.
        if (record != null) {
            return true;
        }
        if (ContextCompat.checkSelfPermission(UserAppHelper.getApplication(), Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        // getMinBufferSize returns a negative code on error, so the 1024-byte floor also covers
        // that case.
        int size = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), 1024);
        AudioRecord r = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, size);
        if (r.getState() != AudioRecord.STATE_INITIALIZED) {
            r.release();
            return false;
        }
        r.startRecording();
        // Set before the thread starts so its loop check record == r holds from the first pass.
        record = r;
        // The size is in bytes and each 16-bit sample takes two, so 1024 bytes gives a 512-sample
        // buffer.
        Thread reader = new Thread(() -> read(r, size / 2), "voice-decibel");
        reader.setDaemon(true);
        reader.start();
        return true;
    }

    @Override
    public synchronized boolean stopGetAudioDecibelStatic() {
        AudioRecord r = record;
        if (r == null) {
            return false;
        }
        // Clearing record is what ends the reader loop; the reader thread releases the recorder
        // after that loop, not this method.
        record = null;
        r.stop();
        // Reset under the same lock the reader takes, and the reader's record == r check keeps a
        // late reading from replacing this zero.
        decibel = 0;
        return true;
    }

    private void read(AudioRecord r, int samples) {
        short[] buffer = new short[samples];
        while (record == r) {
            int n = r.read(buffer, 0, buffer.length);
            if (n > 0) {
                int value = decibelOf(buffer, n);
                synchronized (this) {
                    if (record == r) {
                        decibel = value;
                    }
                }
            }
        }
        r.release();
    }

    /** 均方值的分贝（10·log10），静音为 0 */
    static int decibelOf(short[] buffer, int n) {
        double sum = 0;
        for (int i = 0; i < n; i++) {
            sum += (double) buffer[i] * buffer[i];
        }
        double mean = sum / n;
        // Example: samples all of magnitude 100 give a mean of 10000 and 10*log10(10000) = 40. A
        // mean below 1 returns 0, which also avoids log10 of 0.
        return mean < 1 ? 0 : (int) Math.round(10 * Math.log10(mean));
    }

    @Override
    public void requestRecordAudioPermission() {
        boolean granted = ContextCompat.checkSelfPermission(UserAppHelper.getApplication(),
                Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        Activity activity = TopPage.current();
        // Permission already granted, or no page to ask from: the game gets the current state at
        // once.
        if (granted || activity == null) {
            GameCallbackHelper.getInstance().onRecordAudioPermission(granted);
            return;
        }
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_RECORD_AUDIO) {
            return;
        }
        // An empty result array, as when the request is interrupted, counts as denied.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        DebugFlags.debug(TAG, "record audio permission " + granted);
        GameCallbackHelper.getInstance().onRecordAudioPermission(granted);
    }
}
