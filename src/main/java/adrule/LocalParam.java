package adrule;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.common.common.utils.LaunchDayTracker;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The device values the config's rules are judged on, by column id: country, language, app
 * version, OS level, and how often the app was launched.
 */
public class LocalParam {
    private final Map<String, String> columns = new HashMap<>();

    public LocalParam(Context context) {
        Locale locale = Locale.getDefault();
        columns.put("country", locale.getCountry());
        columns.put("language", locale.getLanguage());
        columns.put("osVersion", String.valueOf(Build.VERSION.SDK_INT));
        columns.put("launchCount", String.valueOf(LaunchDayTracker.getInstance().getLauncherCount()));
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            columns.put("appVersion", String.valueOf(info.versionCode));
        } catch (Exception e) {
            columns.put("appVersion", "0");
        }
    }

    public String get(String columnId) {
        return columns.get(columnId);
    }

    @Override
    public String toString() {
        return columns.toString();
    }
}
