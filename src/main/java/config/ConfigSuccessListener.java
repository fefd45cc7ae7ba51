/*
 * Callback registered through RemoteConfig to hear when online config arrives.
 */
package config;

/**
 * 在线参数拉取成功的通知
 */
public interface ConfigSuccessListener {

    void onConfigSuccess();
}
