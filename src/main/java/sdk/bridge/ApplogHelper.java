/*
 * Lazily created singleton that forwards purchase and online-time events to an ApplogProvider
 * looked up from the ServiceLocator. Each event is dropped when no provider is registered.
 */
package sdk.bridge;

import com.common.route.applog.ApplogProvider;

import router.ServiceLocator;

/**
 * 用于统计数据上报
 */
public class ApplogHelper {
    //统计变量
    private static volatile ApplogHelper instance;
    /**
     * Static, but assigned in the private constructor, so it is set once when getInstance first
     * builds the instance; a null lookup is never retried.
     */
    private static ApplogProvider provider;

    private ApplogHelper() {
        provider = ServiceLocator.getInstance().getService(ApplogProvider.class);
    }

    public static ApplogHelper getInstance() {
        // Double-checked locking. The volatile instance field keeps other threads from seeing a
        // half-built object.
        if (instance == null) {
            synchronized (ApplogHelper.class) {
                if (instance == null) {
                    instance = new ApplogHelper();
                }
            }
        }
        return instance;
    }

    public void eventPurchase(final String orderId, final String productID, final String currencyType,
                              final int quantity, final String type, final boolean isSuc, final float totalPrices) {
        if (provider != null) {
            provider.eventPayPurchase(orderId, productID, currencyType, quantity, type, isSuc, totalPrices);
        }
    }

    /**
     * 发送在线时长
     */
    public void eventOnlineTime(int OnLineTimeNum) {
        if (provider != null) {
            provider.onEventOnLineTimeNum(OnLineTimeNum);
        }
    }
}
