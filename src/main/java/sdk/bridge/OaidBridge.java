/*
 * Looks up the MIIT provider once during initOaid, keeps it in a static field, and reads the OAID
 * through it afterward.
 */
package sdk.bridge;

import android.content.Context;

import com.common.route.miit.MiitProvider;

import router.ServiceLocator;

/**
 * Description:oaid桥接
 */
public class OaidBridge {
    private static MiitProvider miitProvider;

    /**
     * 初始化 oaid 数据
     */
    public static void initOaid(Context app) {
        miitProvider = ServiceLocator.getInstance().getProvider(MiitProvider.class);
        if (miitProvider != null) {
            miitProvider.initIds(app);
        }
    }

    /**
     * 获取 oaid
     */
    public static String getOaid() {
        // Returns null until initOaid has run and found a provider.
        if (miitProvider != null)
            return miitProvider.getOAID();
        else
            return null;
    }
}
