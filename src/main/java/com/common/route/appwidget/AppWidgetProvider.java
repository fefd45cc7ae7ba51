/*
 * Widget contract: two Context-based boolean queries, an info setter and a refresh call.
 */
package com.common.route.appwidget;

import android.content.Context;

public interface AppWidgetProvider {
    boolean isShowExternWidget(Context context);

    boolean isSupportQuickAdd(Context context);

    void setExternWidgetInfoStatic(Context context, String info);

    void notifyWidget(Context context);
}
