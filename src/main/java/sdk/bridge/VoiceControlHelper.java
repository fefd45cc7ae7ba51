/*
 * Static bridge to VoiceControlProvider for microphone support, decibel sampling and record-audio
 * permission handling, all sharing one lazily cached provider.
 */
package sdk.bridge;

import com.common.route.voicecontrol.VoiceControlProvider;

import router.ServiceLocator;

public class VoiceControlHelper {

    /**
     * Filled by getProvider on the first successful lookup and reused by every method.
     */
    private static VoiceControlProvider provider;

    public static int getMicSupportStatus(){
        VoiceControlProvider p = getProvider();
        // Without a provider, mic status is -1 and the decibel level is 0.
        return p !=null ? p.getMicSupportStatus() : -1;
    }

    public static int getAudioDecibel(){
        VoiceControlProvider p = getProvider();
        return p !=null ? p.getAudioDecibelStatic() : 0;
    }

    public static boolean stopAudioDecibel(){
        VoiceControlProvider p = getProvider();
        // The && short-circuit returns false without calling anything when the provider is
        // missing.
        return p !=null && p.stopGetAudioDecibelStatic();
    }

    public static boolean startAudioDecibel(){
        VoiceControlProvider p = getProvider();
        return p !=null && p.startGetAudioDecibelStatic();
    }

    /**
     * Looks the provider up again on every call until one is found, then keeps it.
     */
    private static VoiceControlProvider getProvider(){
        if(provider ==null){
            provider = ServiceLocator.getInstance()
                    .getService(VoiceControlProvider.class);
        }
        return provider;
    }

    // 权限请求辅助方法：统一获取 provider 后调用
    public static void requestRecordAudioPermission() {
        VoiceControlProvider p = getProvider();
        if (p != null) p.requestRecordAudioPermission();
    }

    // 权限结果转发
    public static void handlePermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        VoiceControlProvider p = getProvider();
        // Permission results are dropped when no provider exists.
        if (p != null) p.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
