/*
 * Static facade over an AppWidgetProvider that is fetched lazily from the ServiceLocator and
 * cached. Every public method goes through getProvider and does nothing, or returns false, when no
 * provider is registered. initWidgetDelayed defers notifyWidget by three seconds on the main
 * looper.
 */
package sdk.bridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.common.route.appwidget.AppWidgetProvider;

import router.ServiceLocator;

public class AppWidgetHelper {

    /**
     * The cached provider stays null while the locator returns none, so each call looks it up
     * again.
     */
    private static AppWidgetProvider provider;

    public static boolean isShowExternWidget(Context context) {
        AppWidgetProvider provider = getProvider();
        return provider != null ? provider.isShowExternWidget(context) : false;
    }

    private static AppWidgetProvider getProvider() {
        if (provider == null) {
            provider = ServiceLocator.getInstance().getService(AppWidgetProvider.class);
        }
        return provider;
    }

    public static boolean isSupportQuickAdd(Context context) {
        AppWidgetProvider provider = getProvider();
        return provider != null && provider.isSupportQuickAdd(context);
    }

    public static void setExternWidgetInfo(Context context, String info) {
        AppWidgetProvider provider = getProvider();
        if (provider != null) {
            provider.setExternWidgetInfoStatic(context, info);
        }
    }

    public static void notifyWidget(Context context) {
        AppWidgetProvider provider = getProvider();
        if (provider != null) {
            provider.notifyWidget(context);
        }
    }

    /**
     * 游戏启动后延迟刷新桌面小部件，不占用启动时间
     */
    public static void initWidgetDelayed(final Context context) {
        // Posting to the main looper makes notifyWidget run on the UI thread 3000 ms later,
        // whichever thread calls this.
        new Handler(Looper.getMainLooper()).postDelayed(() -> notifyWidget(context), 3000);
    }
}
