/*
 * Static fan-out over every BuglyProvider registered with ServiceLocator. Each call looks the
 * providers up again and forwards to all of them, so a provider added or removed later is picked
 * up without changes here. A null or empty provider list turns each void method into a no-op, and
 * the two query methods then return false. No state is kept between calls.
 */
package app.ads.bridge;

import android.content.Context;

import com.common.route.statistic.bugly.BuglyProvider;

import router.ServiceLocator;

import java.util.List;
import java.util.Map;

public class BuglyFacade {

    /**
     * Stops at the first provider that reports an exception, so true means at least one provider
     * did.
     */
    public static boolean hasException() {  //是否有上报异常
        List<BuglyProvider> buglyList = ServiceLocator.getInstance().getProviders(BuglyProvider.class);
        if (buglyList != null && !buglyList.isEmpty()) {
            for (BuglyProvider provider : buglyList) {
                if (provider.isHappenException()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Each provider gets the same Context, and nothing here prevents a second call from
     * initializing the providers again.
     */
    public static void initBugly(Context context) {
        List<BuglyProvider> buglyList = ServiceLocator.getInstance().getProviders(BuglyProvider.class);
        if (buglyList != null && !buglyList.isEmpty()) {
            for (BuglyProvider provider : buglyList) {
                provider.initBugly(context);
            }
        }
    }

    /**
     * The same key and value go to every provider.
     */
    public static void setExceptionExtras(String key, String value) {   //设置异常附加信息
        List<BuglyProvider> buglyList = ServiceLocator.getInstance().getProviders(BuglyProvider.class);
        if (buglyList != null && !buglyList.isEmpty()) {
            for (BuglyProvider provider : buglyList) {
                provider.setExceptionExtrasFromGameStatic(key, value);
            }
        }
    }

    /**
     * True as soon as any provider, checked in list order, supports APM.
     */
    public static boolean isApmSupported() {
        List<BuglyProvider> buglyList = ServiceLocator.getInstance().getProviders(BuglyProvider.class);
        if (buglyList != null && !buglyList.isEmpty()) {
            for (BuglyProvider provider : buglyList) {
                if (provider.isSupportAPM()) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void reportActiveEvent(String eventName, Map<String, Object> params) {
        List<BuglyProvider> buglyList = ServiceLocator.getInstance().getProviders(BuglyProvider.class);
        if (buglyList != null && !buglyList.isEmpty()) {
            for (BuglyProvider provider : buglyList) {
                provider.reportActiveEvent(eventName, params);
            }
        }
    }


    /**
     * 上传异常信息
     */
    public static void postCaughtException(Throwable e) {
        // The same Throwable is passed to each provider's postCatchedException.
        List<BuglyProvider> buglyList = ServiceLocator.getInstance().getProviders(BuglyProvider.class);
        if (buglyList != null && !buglyList.isEmpty()) {
            for (BuglyProvider provider : buglyList) {
                provider.postCatchedException(e);
            }
        }
    }

    /**
     * The error details are forwarded unchanged; category and isFatal are not checked here.
     */
    public static void reportException(int category, String errorType, String errorMessage, String stackTrace, boolean isFatal) {
        List<BuglyProvider> buglyList = ServiceLocator.getInstance().getProviders(BuglyProvider.class);
        if (buglyList != null && !buglyList.isEmpty()) {
            for (BuglyProvider provider : buglyList) {
                provider.reportException(category, errorType, errorMessage, stackTrace, isFatal);
            }
        }
    }
}
