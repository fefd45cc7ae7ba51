/*
 * Lets the game set the text on its home-screen widget and ask about widget support. The text is
 * stored in shared preferences under KEY_INFO, where GameWidgetReceiver reads it, and notifyWidget
 * re-renders every placed widget of that receiver.
 */
package app.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

import com.common.common.utils.SharedPreferencesUtil;
import com.common.route.appwidget.AppWidgetProvider;

/**
 * 桌面小部件：游戏写入要展示的信息，小部件显示它；可在桌面请求添加
 */
public class AppWidgetProviderImpl implements AppWidgetProvider {
    static final String KEY_INFO = "extern_widget_info";

    /** 桌面上已放了本游戏的小部件 */
    @Override
    public boolean isShowExternWidget(Context context) {
        return AppWidgetManager.getInstance(context).getAppWidgetIds(component(context)).length > 0;
    }

    @Override
    public boolean isSupportQuickAdd(Context context) {
        return AppWidgetManager.getInstance(context).isRequestPinAppWidgetSupported();
    }

    @Override
    public void setExternWidgetInfoStatic(Context context, String info) {
        // A null text is stored as an empty string, which the receiver replaces with its default
        // text.
        SharedPreferencesUtil.getInstance().setString(KEY_INFO, info == null ? "" : info);
        notifyWidget(context);
    }

    @Override
    public void notifyWidget(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        GameWidgetReceiver.update(context, manager, manager.getAppWidgetIds(component(context)));
    }

    private static ComponentName component(Context context) {
        return new ComponentName(context, GameWidgetReceiver.class);
    }
}
