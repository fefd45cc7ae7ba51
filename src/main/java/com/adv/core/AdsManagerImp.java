package com.adv.core;

import app.callback.GameCallbackHelper;

/**
 * Tells the game whether its video buttons have an ad behind them: 1/2 for the rewarded video,
 * 201/202 for the custom video (not ready / ready).
 */
public class AdsManagerImp {
    private static volatile AdsManagerImp instance;

    public static AdsManagerImp getInstance() {
        if (instance == null) {
            synchronized (AdsManagerImp.class) {
                if (instance == null) {
                    instance = new AdsManagerImp();
                }
            }
        }
        return instance;
    }

    public void setVideoStatus(int status) {
        GameCallbackHelper.getInstance().onRewardVideoButtonStatus(status);
    }
}
