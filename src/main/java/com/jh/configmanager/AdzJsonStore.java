package com.jh.configmanager;

import android.content.Context;

import com.ads.utils.GsonUtils;
import com.ads.utils.LogUtil;
import com.alsatro.sdk.device.UiUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import gson.config.bean.local.AdzConfig;
import gson.config.bean.local.Adzs;
import gson.config.bean.newconfig.AppConfig;

/**
 * Where the ad config lives: the app config and one file per rota in the assets
 * (adzconfig/app_config.json, adzconfig/rota_ID.json), and the config in use in the app's files
 * (adz_config.json), written on first launch from the assets and later from the config server.
 */
public class AdzJsonStore {
    private static final String ASSETS_DIR = "adzconfig/";
    private static final String APP_CONFIG = ASSETS_DIR + "app_config.json";
    private static final String LOCAL_FILE = "adz_config.json";
    private static final AdzJsonStore instance = new AdzJsonStore();

    public static AdzJsonStore getInstance() {
        return instance;
    }

    public AppConfig readAssetsAppJson(Context context) {
        return fromJson(readAsset(context, APP_CONFIG), AppConfig.class);
    }

    /**
     * The config of one slot, from the rota file the app config chose for it.
     */
    public Adzs readLocalAdzJson(Context context, String rotaId) {
        return fromJson(readAsset(context, ASSETS_DIR + "rota_" + rotaId + ".json"), Adzs.class);
    }

    public AdzConfig readLocalAdzJson(Context context) {
        File file = new File(context.getFilesDir(), LOCAL_FILE);
        if (!file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            return fromJson(UiUtils.readStreamToString(in), AdzConfig.class);
        } catch (Exception e) {
            LogUtil.LogE("readLocalAdzJson " + e.getMessage());
            return null;
        }
    }

    /**
     * Keeps the config in use for the next launches.
     */
    public void saveAssetsFile(String json, Context context) {
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), LOCAL_FILE))) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            LogUtil.LogE("saveAssetsFile " + e.getMessage());
        }
    }

    private String readAsset(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            return UiUtils.readStreamToString(in);
        } catch (Exception e) {
            LogUtil.LogDByDebug("no asset " + name);
            return null;
        }
    }

    private static <T> T fromJson(String json, Class<T> type) {
        if (json == null) {
            return null;
        }
        try {
            return GsonUtils.fromJson(json, type);
        } catch (Exception e) {
            LogUtil.LogE("config parse " + e.getMessage());
            return null;
        }
    }
}
