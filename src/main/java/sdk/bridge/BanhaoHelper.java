/*
 * Forwards banhao display and in-game text requests to the BanhaoProvider from ServiceLocator,
 * looking it up again on every call rather than caching it. With no provider, showing does nothing
 * and the in-game text is empty.
 */
package sdk.bridge;

import android.app.Activity;
import android.content.Context;

import com.common.route.banhao.BanhaoProvider;

import router.ServiceLocator;

/**
 * 版号服务桥接
 */
public class BanhaoHelper {

    /**
     * 显示版号信息
     */
    public static void showBanhao(Context context) {
        BanhaoProvider provider = ServiceLocator.getInstance().getService(BanhaoProvider.class);
        if (provider != null) {
            provider.showBanhao(context);
        }
    }


    /**
     * 获取游戏内版号信息，无服务时返回空串
     */
    public static String getBanhaoInGame(Activity activity) {
        BanhaoProvider provider = ServiceLocator.getInstance().getService(BanhaoProvider.class);
        return provider !=null ? provider.getBanhaoInGame(activity) : "";
    }
}
