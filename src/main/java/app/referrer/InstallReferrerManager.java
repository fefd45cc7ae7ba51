/*
 * Reads the Google Play install referrer once per install and turns it into analytics data and a
 * cached ad-source id. initInstallReferrer schedules a background task that checks a persisted
 * done-flag and the install-version check, then opens an InstallReferrerClient. When the
 * connection reports OK, a main-thread task calls fetchInstallReferrer, which parses the referrer
 * query string into a map, caches "utm_source|utm_source_package" in shared preferences, sets a
 * user property and sends one event; the task then sets the done-flag and ends the connection.
 * getAdsUtmSource serves the cached id, loading it from preferences on first use.
 */
package app.referrer;

import android.content.Context;
import android.text.TextUtils;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.common.common.UserApp;
import com.common.common.UserAppHelper;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.common.utils.DebugFlags;
import com.common.common.utils.ChannelChecker;
import com.common.common.utils.MainThreadUtil;
import com.common.common.workmanager.TaskScheduler;
import com.common.common.workmanager.NamedTask;
import com.common.route.installreferrer.InstallReferrerProvider;

import java.util.HashMap;
import java.util.Map;

import app.ads.bridge.StatisticHelper;
import app.ads.bridge.StatisticHelper2;

public class InstallReferrerManager implements InstallReferrerProvider {
    /**
     * Built inside the scheduled task and then used by fetchInstallReferrer and
     * disconnectReferrerClient, so it is null until that task gets past both checks.
     */
    private InstallReferrerClient referrerClient;
    /**
     * In-memory copy of the ADS_MEDIA_SOURCE_ID preference; set when a referrer is cached,
     * otherwise loaded lazily by getAdsUtmSource.
     */
    private String cachedUtmSource;

    /**
     * The null check covers calls made before any client was built.
     */
    private void disconnectReferrerClient() {
        if (referrerClient != null) {
            referrerClient.endConnection();
        }
    }

    /**
     * Must run only after the connection reported OK, because getInstallReferrer needs a live
     * connection. The steps run in a fixed order: cache the ad source, set the user property, then
     * report the event.
     */
    private void fetchInstallReferrer() {
        try {
            ReferrerDetails response = referrerClient.getInstallReferrer();
            String referrerUrl = response.getInstallReferrer();
            long referrerClickTime = response.getReferrerClickTimestampSeconds();
            long appInstallTime = response.getInstallBeginTimestampSeconds();
            long referrerClickServerTime = response.getReferrerClickTimestampServerSeconds();
            long installBeginServerTime = response.getInstallBeginTimestampServerSeconds();
            String installVersion = response.getInstallVersion();
            boolean instantExperienceLaunched = response.getGooglePlayInstantParam();

            // Parsed once here; the same map feeds the cache, the user property and the report.
            Map<String, String> map = parseReferrerParams(referrerUrl);
            DebugFlags.debug("GoogleInstallReferrerManager", "referrerUrl = "+ (referrerUrl));
            DebugFlags.debug("GoogleInstallReferrerManager", "referrerData = " + (map.toString()));
            DebugFlags.debug("GoogleInstallReferrerManager", "installVersion = " + (installVersion));
            DebugFlags.debug("GoogleInstallReferrerManager", "appInstallTime = " + (appInstallTime));
            DebugFlags.debug("GoogleInstallReferrerManager", "referrerClickTime = " + (referrerClickTime));
            DebugFlags.debug("GoogleInstallReferrerManager", "referrerClickServerTime = " + (referrerClickServerTime));
            DebugFlags.debug("GoogleInstallReferrerManager", "installBeginServerTime = " + (installBeginServerTime));
            DebugFlags.debug("GoogleInstallReferrerManager", "instantExperienceLaunched = " + (instantExperienceLaunched));
            cacheAdsMediaSource(map);

            saveUtmSource(map);

            reportInstallReferrer(referrerUrl, referrerClickTime, appInstallTime, referrerClickServerTime, installBeginServerTime, installVersion, instantExperienceLaunched, map);
        } catch (Exception exception) {
            exception.printStackTrace();
            DebugFlags.error("GoogleInstallReferrerManager", "getInstallReferrerInfo exception " + exception.getMessage());
        }
    }

    /**
     * Runs only when the referrer carried utm_source; the raw value is stored as the
     * google_utm_source user property.
     */
    private void saveUtmSource(Map<String, String> referrerData) {
        if (referrerData.containsKey("utm_source")) {
            String utmSource = referrerData.get("utm_source");
            StatisticHelper2.setUserProperty("google_utm_source", utmSource);
        }
    }

    /**
     * Copies known referrer parameters into the payload under google_-prefixed keys, but only the
     * ones present in the map. The URL, timestamps, install version and instant flag are then
     * always added, boxed as objects.
     */
    private void reportInstallReferrer(String referrerUrl, long referrerClickTime, long appInstallTime,
                                       long referrerClickServerTime, long installBeginServerTime, String installVersion,
                                       boolean instantExperienceLaunched, Map<String, String> referrerData) {
        HashMap<String, Object> payload = new HashMap<String, Object>();
        if (referrerData.containsKey("utm_source")) {
            payload.put("google_utm_source", referrerData.get("utm_source"));
        }
        String utmSource = referrerData.get("utm_source");
        // The pipe is escaped because split takes a regex. A source such as "a|b|c" splits into
        // three parts and is tagged as a campaign; "a|b" is not tagged.
        if ((!TextUtils.isEmpty(utmSource)) && (utmSource.split("\\|").length >= 3)) {
            payload.put("utm_source_type", "advanta_ad_campaign");
        }
        if (referrerData.containsKey("utm_medium")) {
            payload.put("google_utm_medium", referrerData.get("utm_medium"));
        }
        if (referrerData.containsKey("")) {
            payload.put("google_utm_term", referrerData.get(""));
        }
        if (referrerData.containsKey("utm_content")) {
            payload.put("google_utm_content", referrerData.get("utm_content"));
        }
        if (referrerData.containsKey("utm_campaign")) {
            payload.put("google_utm_campaign", referrerData.get("utm_campaign"));
        }
        if (referrerData.containsKey("gclid")) {
            payload.put("google_gclid", referrerData.get("gclid"));
        }
        if (referrerData.containsKey("utm_source_package")) {
            payload.put("google_utm_source_package", referrerData.get("utm_source_package"));
        }
        if (referrerData.containsKey("utm_source_package_version")) {
            payload.put("google_utm_source_package_version", referrerData.get("utm_source_package_version"));
        }
        // A null or empty value is reported as an empty string rather than null.
        if (referrerData.containsKey("utm_source_device_id")) {
            String deviceId = "";
            if(!TextUtils.isEmpty(referrerData.get("utm_source_device_id"))){
                deviceId = referrerData.get("utm_source_device_id");
            }
            payload.put("utm_source_device_id", deviceId);
        }
        if (referrerData.containsKey("utm_source_inline_install")) {
            String inlineInstall = "";
            if(!TextUtils.isEmpty(referrerData.get("utm_source_inline_install"))){
                inlineInstall = referrerData.get("utm_source_inline_install");
            }
            payload.put("utm_source_inline_install", inlineInstall);
        }
        if ((referrerData.containsKey("")) && (!TextUtils.isEmpty(referrerData.get("")))) {
            payload.put("", referrerData.get(""));
        }
        // These entries are added even when the referrer URL was empty, so the event always
        // carries them.
        payload.put("google_referrer_url", referrerUrl);
        payload.put("google_app_install_time", Long.valueOf(appInstallTime));
        payload.put("google_install_version", installVersion);
        payload.put("google_referrer_click_time", Long.valueOf(referrerClickTime));
        payload.put("google_referrer_click_server_time", Long.valueOf(referrerClickServerTime));
        payload.put("google_install_begin_server_time", Long.valueOf(installBeginServerTime));
        payload.put("google_instant_experience_launched", Boolean.valueOf(instantExperienceLaunched));
        // One event named google_install_referrer carries the whole payload.
        StatisticHelper.trackEventWithMap("google_install_referrer", payload, 1);
    }

    /**
     * Splits on "&" and then on "=", keeping only pairs with exactly two parts, with no URL
     * decoding. Example: "utm_source=google&utm_medium=cpc&flag" gives {utm_source=google,
     * utm_medium=cpc}, and "flag" is dropped. Because split drops trailing empty strings, "k=" is
     * dropped too. A repeated key keeps its last value. A null or empty input yields an empty map.
     */
    private Map<String, String> parseReferrerParams(String referrerUrl) {
        Map<String, String> params = new HashMap<String, String>();
        if (!TextUtils.isEmpty(referrerUrl)) {
            try {
                String[] entries = referrerUrl.split("&");
                for (String entry : entries) {
                    String[] keyValue = entry.split("=");
                    if (keyValue.length == 2) {
                        params.put(keyValue[0], keyValue[1]);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return params;
    }

    /**
     * Caches only when both parts are non-empty and an application exists. For example, source
     * "abc" and package "com.x" are stored as "abc|com.x", both in the field and in preferences.
     */
    private void cacheAdsMediaSource(Map<String, String> params) {
        String utmSource = params.get("utm_source");
        String utmSourcePackage = params.get("utm_source_package");
        if ((!TextUtils.isEmpty(utmSource)) && (!TextUtils.isEmpty(utmSourcePackage)) &&
                (UserAppHelper.getApplication() != null)) {
            cachedUtmSource = (utmSource + "|" + utmSourcePackage);
            SharedPreferencesUtil.getInstance()
                    .setString(UserAppHelper.getApplication(), "ADS_MEDIA_SOURCE_ID", cachedUtmSource);
        }
    }

    @Override
    public String getAdsUtmSource() {
        // Returns "" when there is no application. Otherwise the preference is read at most once
        // per instance, because the loaded value, even "", is kept in the field.
        String adsUtmSource;
        if (UserAppHelper.getApplication() == null) {
            adsUtmSource = "";
        } else {
            if (cachedUtmSource == null) {
                cachedUtmSource = SharedPreferencesUtil.getInstance().
                        getString(UserAppHelper.getApplication(), "ADS_MEDIA_SOURCE_ID", "");
            }
            adsUtmSource = cachedUtmSource;
        }
        return adsUtmSource;
    }

    /**
     * The work runs as a named scheduled task, not on the caller's thread.
     */
    @Override
    public void initInstallReferrer() {
        // start install referrer task
        TaskScheduler.schedule(new NamedTask("google_install_referrer") {
            @Override
            protected void execute() {
                // Once a fetch has completed, every later call returns here, so the referrer is
                // read once per install.
                boolean alreadyFetched = SharedPreferencesUtil.getInstance()
                        .getBoolean("install_referrer_result", false);
                if (alreadyFetched) {
                    DebugFlags.debug("GoogleInstallReferrerManager", "已获取安装来源！");
                    return;
                } else {
                    // The done-flag is not set on this path, so the check runs again on the next
                    // call.
                    if (!ChannelChecker.getInstance().isInstallVersion(UserApp.curApp())) {
                        DebugFlags.debug("GoogleInstallReferrerManager", "非安装版本，不统计归因来源！");
                        return;
                    } else {
                        DebugFlags.debug("GoogleInstallReferrerManager", "");
                        referrerClient = InstallReferrerClient.newBuilder(UserApp.curApp()).build();
                        // startConnection is asynchronous; the outcome arrives in
                        // onInstallReferrerSetupFinished below.
                        referrerClient.startConnection(new InstallReferrerStateListener() {
                            @Override
                            public void onInstallReferrerSetupFinished(int connectResult) {
                                DebugFlags.debug("GoogleInstallReferrerManager", "Connect result：" + connectResult);
                                switch (connectResult) {
                                    case InstallReferrerClient.InstallReferrerResponse.OK:
                                        // The fetch must come before disconnectReferrerClient,
                                        // since reading needs the open connection. The flag is set
                                        // even if the fetch failed, because fetchInstallReferrer
                                        // catches its own exceptions.
                                        MainThreadUtil.post(new NamedTask("initInstallReferrer") {
                                            @Override
                                            protected void execute() {
                                                fetchInstallReferrer();
                                                SharedPreferencesUtil.getInstance()
                                                        .setBoolean("install_referrer_result", true);
                                                disconnectReferrerClient();
                                            }
                                        });
                                        break;
                                    // On these results, and on any result code not listed, nothing
                                    // is fetched and the done-flag stays false, so a later
                                    // initInstallReferrer call tries to connect again.
                                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                                        DebugFlags.debug("GoogleInstallReferrerManager", "Connect result： API not available");
                                        break;
                                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                                        DebugFlags.debug("GoogleInstallReferrerManager", "Connect result： Connection couldn't be established");
                                        break;
                                }
                            }

                            @Override
                            public void onInstallReferrerServiceDisconnected() {
                                DebugFlags.debug("GoogleInstallReferrerManager", "referrer_service_disconnected");
                            }
                        });
                        DebugFlags.debug("GoogleInstallReferrerManager", "");
                        return;
                    }
                }
            }
        });

    }

    @Override
    public void onEvent(Context context, int event, HashMap<String, Object> map) {

    }
}
