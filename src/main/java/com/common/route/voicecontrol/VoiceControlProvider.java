/*
 * Audio contract: mic support, start and stop decibel reading, the current decibel value and
 * permission handling.
 */
package com.common.route.voicecontrol;

public interface VoiceControlProvider {
    /** @return 1 有麦克风，0 没有 */
    int getMicSupportStatus();

    int getAudioDecibelStatic();

    boolean stopGetAudioDecibelStatic();

    boolean startGetAudioDecibelStatic();

    void requestRecordAudioPermission();

    /**
     * Receives the standard Android permission result arguments unchanged.
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
