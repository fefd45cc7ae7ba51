/*
 * Maps ad slot codes to numeric ad types and limits quality control to types 1 and 4.
 */
package com.jh.adquality;

public final class AdzTypes {

    private AdzTypes() {
    }

    // 1: 插屏, 4: 激励视频
    public static boolean isSupportedAdzType(int adzType) {
        return adzType == 1 || adzType == 4;
    }

    /**
     * 根据广告类型字串解出id，只处理插屏与激励
     */
    public static int toAdzType(String adzCode) {
        if ("INTERSTITAL".equals(adzCode)) {
            return 1;
        }
        if ("VIDEO".equals(adzCode)) {
            return 4;
        }
        // Any other code, including null, gives -1, which isSupportedAdzType rejects.
        return -1;
    }
}
