/*
 * Renders the widget from the text stored by AppWidgetProviderImpl, both when the system asks for
 * an update and when the game pushes one. An empty stored text shows a default string instead, and
 * a tap opens the app's launch activity when the package has one.
 */
package app.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.common.common.utils.SharedPreferencesUtil;
import com.wordpuzzle.chengyu.R;

/**
 * 桌面小部件：显示游戏写入的信息，点击打开游戏
 */
public class GameWidgetReceiver extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
        update(context, manager, appWidgetIds);
    }

    static void update(Context context, AppWidgetManager manager, int[] appWidgetIds) {
        String info = SharedPreferencesUtil.getInstance().getString(AppWidgetProviderImpl.KEY_INFO, "");
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.game_widget);
        views.setTextViewText(R.id.game_widget_info, info.isEmpty() ? context.getString(R.string.widget_default_info) : info);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            views.setOnClickPendingIntent(R.id.game_widget_info,
                    PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE));
        }
        for (int id : appWidgetIds) {
            manager.updateAppWidget(id, views);
        }
    }
}
