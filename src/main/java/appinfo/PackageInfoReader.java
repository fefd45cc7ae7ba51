/*
 * Fetches this app's ApplicationInfo with its manifest meta-data, returning null if the package
 * manager cannot find the app's own package; getApplicationInfo does the same call.
 */
package appinfo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 应用的 ApplicationInfo（含清单 meta-data）
 */
public class PackageInfoReader {

    public static ApplicationInfo read(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static ApplicationInfo getApplicationInfo(Context context) {
        return read(context);
    }
}
