/*
 * Starts log recording by handing the context to LogRecorder's shared instance and calling start
 * with null.
 */
package app.analytics;

import android.content.Context;

import com.common.route.log.LogRecordProvider;

import logrecord.LogRecorder;

public class LogRecordProviderImpl implements LogRecordProvider {

    @Override
    public void startRecord(Context context) {
        LogRecorder.getInstance(context).start(null);
    }
}
