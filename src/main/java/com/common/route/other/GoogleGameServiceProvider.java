/*
 * Game service contract. init takes the Activity, and onResume and onActivityResult are lifecycle
 * hooks passed through. signIn reports through GameServiceSignInCallback. It also covers
 * achievements, leaderboards, score updates and sign-out.
 */
package com.common.route.other;

import android.app.Activity;
import android.content.Intent;

public interface GoogleGameServiceProvider {
    boolean getShowAchievementsEntrance();

    int getAccountStatus();

    void showAchievements();

    String getUserInfo();

    void showLeaderboards(String cloudLeaderboardId, int leaderboardType);

    void updateScore(String id, int score);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void init(Activity activity);

    void signOut();

    void onResume();

    void signIn(GameServiceSignInCallback callback);

    void unlockAchievements(int type, String achievementId, int step);
}
