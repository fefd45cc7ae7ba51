/*
 * Handles the share-result broadcast sent through ShareHelper's PendingIntent. It unregisters
 * itself first, so each registration handles one result. It then reads the chosen target's package
 * name when the intent carries one, logs it, and sends a "share" analytics event with that
 * package, or with a fixed explanatory text when no component is present.
 */
package app.share;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.common.common.AppConfig2;
import com.common.common.UserApp;

import java.util.HashMap;

class ShareResultReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // 注销接收器
        context.unregisterReceiver(this);

        // 获取用户选择的分享目标
        ComponentName component = intent.getParcelableExtra("android.intent.extra.CHOSEN_COMPONENT");

        String sharePackageName;
        if (component == null) {
            sharePackageName = "Android13，获取不到分享目标包名";
        } else {
            sharePackageName = component.getPackageName();
        }
        UserApp.LogD("COM-ShareHelper", "share component:" + sharePackageName);
        HashMap<String, Object> parameter = new HashMap<String, Object>();
        parameter.put("type", "system");
        parameter.put("component", sharePackageName);
        AppConfig2.onNewEvent("share", parameter);
    }

}
