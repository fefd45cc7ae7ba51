/*
 * Answers two yes/no questions about reading device identifiers, and both lean toward not
 * collecting when no application context exists.
 */
package m;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.common.common.UserAppHelper;

import gdpr.GdprInfo;

/**
 * 设备标识的采集许可：在隐私法规管辖范围内且用户未授权时不采集
 */
public class AdIdGate {

    public static boolean isDeviceInfoAllowed() {
        Context context = UserAppHelper.getApplication();
        // False only when the context is missing, or when GdprInfo reports the EEA with no data
        // consent.
        return context != null && !(GdprInfo.isLocationEea() && !GdprInfo.hasDataConsent(context));
    }

    /** 没有读取电话状态的权限时，设备号（IMEI 等）不可取 */
    public static boolean isDeviceIdRestricted() {
        Context context = UserAppHelper.getApplication();
        return context == null || context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED;
    }
}
