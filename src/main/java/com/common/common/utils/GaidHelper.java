/*
 * Shared instance that reads and writes the advertising id under the "COM_gaid" preference key;
 * getGaid returns an empty string until setGaid has run.
 */
package com.common.common.utils;

/**
 * 广告标识（GAID）：取得后保存
 */
public class GaidHelper {

    private static final GaidHelper instance = new GaidHelper();

    public static GaidHelper getInstance() {
        return instance;
    }

    public String getGaid() {
        return SharedPreferencesUtil.getInstance().getString("COM_gaid", "");
    }

    public void setGaid(String gaid) {
        SharedPreferencesUtil.getInstance().setString("COM_gaid", gaid);
    }
}
