/*
 * Checks start-up through DMSdkManager.initSdk with a GDPR consent flag. BlueXSdk reports itself
 * initialised at once, while the remote config arrives later. The test waits for the stored config
 * version, then parses the configuration request the server received to check the app and device
 * it described. Finally it checks values applied from the answer, and checks that the answer was
 * written to the config file with the same version.
 */
package com.alsatro.sdk.config4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alsatro.sdk.SdkTestSupport;
import com.alsatro.sdk.ad.BaseAd2;
import com.alsatro.sdk.ads.BlueXSdk;
import com.alsatro.sdk.ads.adapter.DMSdkManager;
import com.alsatro.sdk.common.proto.Configuration;
import com.alsatro.sdk.config.MetricsConfig;
import com.alsatro.sdk.device.AdFileCache;
import com.alsatro.sdk.device.SdkConfigPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import stub.server.StubRunner;
import stub.server.StubServer;

/** The SDK starts through DMSdkManager, asks the config server with the device and app, applies and caches the answer. */
@RunWith(StubRunner.class)
@Config(application = Application.class)
public class SdkInitTest {
    @Test
    public void initFetchesAppliesAndCachesTheRemoteConfig() throws Exception {
        Application app = SdkTestSupport.onlineApp();
        // as the MAX, TopOn and TradPlus adapters start it
        DMSdkManager.getInstance().initSdk(app, Map.of("bx_gdpr_consent", true));
        // initSdk reports success synchronously, before any config has arrived.
        assertTrue(BlueXSdk.getInstance().isInitSuccess());

        // The stored version becomes non-empty only once the config answer is saved.
        assertTrue(SdkTestSupport.await(() -> !SdkConfigPrefs.getConfigVersion(app).isEmpty()));

        StubServer.Request sent = null;
        // Keeps the last /api/configuration request the server saw; sent stays null if there was
        // none.
        for (StubServer.Request r : StubServer.start().received) {
            if (r.path.equals("/api/configuration")) sent = r;
        }
        // The request body is a protobuf ConfigurationRequest.
        Configuration.ConfigurationRequest request = Configuration.ConfigurationRequest.parseFrom(sent.body);
        assertEquals(app.getPackageName(), request.getApp().getPackageName());
        assertEquals(1, request.getDevice().getOs());
        assertEquals("2.3.15", request.getSdkVersion());

        // The in-memory version and the stored version must agree.
        assertEquals(ConfigRequest.getConfigVersion(), SdkConfigPrefs.getConfigVersion(app));
        // Values from the answer reach the ad config, the BaseAd2 site URL and the metrics sample
        // rate.
        assertTrue(ConfigRequest.ConfigRequestHolder.getInstance().getAdConfig().getInstallApp().containsKey(app.getPackageName()));
        assertEquals(5000, ConfigRequest.ConfigRequestHolder.getInstance().getAdConfig().getVideoCloseDelayMs());
        assertEquals("https://sdk-oversea.adserver.example/logo", BaseAd2.siteUrl);
        assertEquals("1", MetricsConfig.getInstance().getRawSampleRate());
        File cached = AdFileCache.getConfigFile(app);
        // the SDK's executor makes the file before it writes the bytes: wait for the version in it
        assertTrue(SdkTestSupport.await(() -> {
            // A read of an empty or half-written file fails to parse and counts as not yet, so
            // await polls again.
            try {
                return ConfigRequest.getConfigVersion().equals(Configuration.ConfigurationResponse
                        .parseFrom(Files.readAllBytes(cached.toPath())).getConfiguration().getVersion());
            } catch (java.io.IOException e) {
                // InvalidProtocolBufferException is an IOException, so a partial file also lands
                // here.
                return false;
            }
        }));
    }
}
