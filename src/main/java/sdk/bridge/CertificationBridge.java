/*
 * Routes real-name certification actions to the certification provider from ServiceLocator: the
 * pay-limit dialog, configuration changes and certification checks. Without a provider, the
 * dialogs and checks are skipped. The result-based check still reports success, so callers waiting
 * on it can proceed.
 */
package sdk.bridge;

import android.content.Context;
import android.content.res.Configuration;

import com.common.route.certification.CertificationProvider;
import com.common.route.certification.CertificationResultCallback;

import router.ServiceLocator;

/**
 * Description:
 * 实名认证框架 对外接口
 */
public class CertificationBridge {

    /**
     * 展示充值限额弹窗
     */
    public static void showLimitPayDialog(Context context) {
        CertificationProvider provider = ServiceLocator.getInstance().getProvider(CertificationProvider.class);
        if (provider != null) {
            provider.showLimitPayDialog(context);
        }
    }

    /**
     * 配置变化
     */
    public static void handleConfigurationChanged(Context context, Configuration config) {
        CertificationProvider provider = ServiceLocator.getInstance().getProvider(CertificationProvider.class);
        if (provider != null) {
            provider.onConfigurationChanged(context, config);
        }
    }

    /**
     * 开始执行实名认证，无认证组件时直接回调通过
     */
    public static void checkCertificationForResult(Context context, boolean isShow, CertificationResultCallback callback) {
        CertificationProvider provider = ServiceLocator.getInstance().getProvider(CertificationProvider.class);
        if (provider != null) {
            provider.startCheckForResult(context, isShow, callback);
        }else {
            // With no certification component, the callback is told that both flags are true, so
            // the user is treated as passed. A null callback is simply skipped.
            if(callback != null){
                callback.onResult(true , true);
            }
        }
    }

    /**
     * 从超限触发
     */
    public static void checkFromPayLimit(Context context) {
        CertificationProvider provider = ServiceLocator.getInstance().getProvider(CertificationProvider.class);
        if (provider != null) {
            // Unlike checkCertificationForResult, this path gives no result and does nothing when
            // no provider exists.
            provider.startCheckFromPayLimit(context);
        }
    }
}
