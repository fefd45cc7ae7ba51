/*
 * Obtains the OAID from the MSA SDK and keeps it both in memory and through UnionIdUtils, storing
 * an empty string when the device does not support it. initIds starts the lookup, and getOAID can
 * be called before the callback arrives.
 */
package app.oaid;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.common.common.UserAppHelper;
import com.common.common.utils.DebugFlags;
import com.common.common.utils.UnionIdUtils;
import com.common.route.miit.MiitProvider;

/**
 * OAID：由移动安全联盟（MSA）SDK 取得，取到后记下；设备不支持时为空串
 */
public class MiitProviderImpl implements MiitProvider {
    private static final String TAG = "COM-Oaid";
    /**
     * Volatile because the SDK callback writes it, possibly on another thread, while getOAID reads
     * it.
     */
    private volatile String oaid;

    @Override
    public void initIds(Context context) {
        final Context app = context.getApplicationContext();
        int code = MdidSdkHelper.InitSdk(app, true, (isSupport, supplier) -> {
            // An unsupported device, a null supplier or a null id yields "". getOAID then returns
            // that instead of the stored value.
            String id = isSupport && supplier != null && supplier.getOAID() != null ? supplier.getOAID() : "";
            oaid = id;
            UnionIdUtils.setOaid(app, id);
            DebugFlags.debug(TAG, "oaid support=" + isSupport + " oaid=" + id);
        });
        // The return code is only logged; it does not change the stored id.
        DebugFlags.debug(TAG, "InitSdk " + code);
    }

    @Override
    public String getOAID() {
        // 本次还没取到时用上次记下的
        return oaid != null ? oaid : UnionIdUtils.getOaid(UserAppHelper.getApplication());
    }
}
