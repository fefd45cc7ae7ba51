/*
 * Looks up the GAID provider once in initGaid, keeps it in a static field, and reads the id
 * through it.
 */
package sdk.bridge;

import com.common.route.gaid.GaidProvider;

import router.ServiceLocator;

/**
 * Description:gaid桥接
 */
public class GaidBridge {
    private static GaidProvider provider;

    /**
     * 初始化 gaid 数据
     */
    public static void initGaid() {
        provider = ServiceLocator.getInstance().getProvider(GaidProvider.class);
        if (provider != null) {
            provider.initGaid();
        }
    }

    /**
     * 获取 gaid
     */
    public static String getGaid() {
        // Returns null until initGaid has run and found a provider.
        if (provider != null)
            return provider.getGAID();
        else
            return null;
    }
}
