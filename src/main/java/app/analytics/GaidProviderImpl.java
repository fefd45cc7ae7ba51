package app.analytics;

import android.text.TextUtils;

import com.common.common.UserAppHelper;
import com.common.common.utils.DebugFlags;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.route.gaid.GaidProvider;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

import m.AdIdGate;
import app.ads.bridge.StatisticHelper2;

public class GaidProviderImpl implements GaidProvider {

    private String logTag = "GaidProviderImp";
    private volatile String gaid;

    @Override
    public String getGAID() {
        // Returns null while AdIdGate disallows the id, even if one is cached.
        if (AdIdGate.isDeviceInfoAllowed()) {
            return gaid;
        }
        return null;
    }

    @Override
    public synchronized void initGaid() {
        // The cached id is served first. The lookup below is blocking and must run off the main
        // thread. Synchronized: the start's init_gaid task and the game's call may run at once, and
        // the one that read the cache before the other stored the id would set the id back to null.
        gaid = getCachedId("gaid");
        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(UserAppHelper.getApplication());
            // getId() can return null, and cacheId ignores null, so the cached value stays.
            cacheId("gaid", adInfo.getId());
        } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
            e.printStackTrace();
            UserAppHelper.logDebug(logTag, "获取GAID异常");
        }
    }

    public static String getCachedId(String adsIdKey) {
        String cachedId = null;
        if (!TextUtils.isEmpty(adsIdKey)) {
            String prefKey = "IDS_INFO_FETCHED_" + adsIdKey;
            cachedId = SharedPreferencesUtil.getInstance().getString(UserAppHelper.getApplication(), prefKey, null);
        }
        return cachedId;
    }

    public void cacheId(String adsIdKey, String id) {
        if (id != null && !TextUtils.isEmpty(adsIdKey)) {
            String prefKey = "IDS_INFO_FETCHED_" + adsIdKey;
            String adsId = SharedPreferencesUtil.getInstance().getString(UserAppHelper.getApplication(), prefKey, null);
            // Only a new or changed id is stored, and storing it clears user info in
            // StatisticHelper2. An unchanged id does nothing.
            if (TextUtils.isEmpty(adsId) || !adsId.equals(id)) {
                DebugFlags.logMessage("满足" + adsIdKey + "存储条件");
                gaid = id;
                SharedPreferencesUtil.getInstance().setString(UserAppHelper.getApplication(), prefKey, id);
                StatisticHelper2.clearUserInfo();
            }
        }
    }
}
