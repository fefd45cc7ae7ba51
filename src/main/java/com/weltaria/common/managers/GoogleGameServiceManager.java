/*
 * Contract for Google Play Games sign-in and leaderboards; init, onResume and onActivityResult let
 * the host activity forward its lifecycle.
 */
package com.weltaria.common.managers;

import android.app.Activity;
import android.content.Intent;

/**
 * Google Play 游戏服务：登录与排行榜
 */
public interface GoogleGameServiceManager {
    void init(Activity activity);

    void onResume();

    int getAccountStatus();

    String getUserInfo();

    void signIn();

    void signOut();

    void updateScore(String gameId, int score);

    void showLeaderboards(String gameId, int timeSpan);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
