/*
 * Starts log recording through a LogRecordProvider looked up from the ServiceLocator on each call;
 * nothing happens when none is registered.
 */
package sdk.bridge;

import android.content.Context;

import com.common.route.log.LogRecordProvider;

import router.ServiceLocator;

/**
 * 开启Log记录
 */
public class LogRecordHelper {

    public static void startLogRecord(Context context) {
        LogRecordProvider provider = ServiceLocator.getInstance().getService(LogRecordProvider.class);
        if (provider != null) {
            provider.startRecord(context);
        }
    }
}
