package com.common.game;

import java.util.HashMap;

/**
 * The params of the game's own ads (the NATIVE slot's callback params: splash time, pid, app id,
 * click switch), kept for the game to read.
 */
public class GameAdsBridge {
    private static volatile HashMap<String, Object> adsParams = new HashMap<>();

    public static void setAdsParams(HashMap<String, Object> params) {
        adsParams = params == null ? new HashMap<String, Object>() : params;
    }

    public static HashMap<String, Object> getAdsParams() {
        return adsParams;
    }
}
