/*
 * Exposes Google Play Games through two interfaces: the manager calls go straight to the
 * GoogleGameServiceHelper singleton, and the provider calls add a sign-in callback and
 * achievements. signIn(callback) stores one pending callback, and onActivityResult reports to it
 * after the helper has processed the RC_SIGN_IN result. The achievement methods read the account
 * cached by GoogleSignIn on each call and build a client from it, without looking at the helper's
 * state.
 */
package com.weltaria.gameservice;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.Keep;

import com.common.common.UserApp;
import com.common.route.other.GameServiceSignInCallback;
import com.common.route.other.GoogleGameServiceProvider;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.weltaria.ad.AdsContantReader;
import com.weltaria.common.managers.GoogleGameServiceManager;

@Keep
public class GoogleGameServiceManagerImp implements GoogleGameServiceManager, GoogleGameServiceProvider {
    /** 与 GoogleGameServiceHelper 的登录请求码相同 */
    private static final int RC_SIGN_IN = 9001;
    /**
     * Results with this code are passed to the helper, which does not handle them.
     */
    private static final int RC_ACHIEVEMENT_UI = 9003;

    private GameServiceSignInCallback signInCallback;


    @Override
    public void init(Activity activity) {
        GoogleGameServiceHelper.getInstance().init(activity);
    }

    @Override
    public void onResume() {
        GoogleGameServiceHelper.getInstance().onResume();
    }

    @Override
    public int getAccountStatus() {
        return GoogleGameServiceHelper.getInstance().getAccountStatus();
    }

    @Override
    public String getUserInfo() {
        return GoogleGameServiceHelper.getInstance().getUserInfo();
    }

    @Override
    public void signIn() {
        GoogleGameServiceHelper.getInstance().signIn();
    }

    @Override
    public void signOut() {
        GoogleGameServiceHelper.getInstance().signOut();
    }

    @Override
    public void updateScore(String gameId, int score) {
        GoogleGameServiceHelper.getInstance().updateScore(gameId, score);
    }

    @Override
    public void showLeaderboards(String gameId, int timeSpan) {
        GoogleGameServiceHelper.getInstance().showLeaderboards(gameId, timeSpan);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        GoogleGameServiceHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        // 登录结果由 helper 处理后，再告诉 signIn(callback) 的调用方
        if (requestCode == RC_SIGN_IN && signInCallback != null) {
            // The field is cleared before the call, so a later result, or a callback that calls
            // signIn again, does not reach the old callback.
            GameServiceSignInCallback callback = signInCallback;
            signInCallback = null;
            // Success is read from the helper's status after it has processed the result, which
            // has already set status 1 on success: status 1 reports (1, "success") and any other
            // value reports (0, "sign in failed").
            boolean success = getAccountStatus() == 1;
            callback.onSignInResult(success ? 1 : 0, success ? "success" : "sign in failed");
        }
    }

    @Override
    public void signIn(GameServiceSignInCallback callback) {
        // A later call replaces an earlier pending callback, which then never fires; if Play Games
        // is not installed, the helper's signIn does nothing and the callback stays pending.
        signInCallback = callback;
        signIn();
    }

    /** 常量 GameServiceType 含 2 时开启成就（含 1 时开启排行榜） */
    @Override
    public boolean getShowAchievementsEntrance() {
        // Example: GameServiceType 12 becomes the text "12", which contains 2, so the entrance is
        // shown; the default 1 hides it.
        return String.valueOf(AdsContantReader.getAdsContantValueInt("GameServiceType", 1)).contains("2");
    }

    @Override
    public void showAchievements() {
        Activity activity = UserApp.curApp().getMainAct();
        AchievementsClient client = achievementsClient(activity);
        // No cached account means not signed in, so interactive sign-in starts instead and the
        // caller must call again afterwards.
        if (client == null) {
            signIn();
            return;
        }
        client.getAchievementsIntent().addOnSuccessListener(intent -> activity.startActivityForResult(intent, RC_ACHIEVEMENT_UI));
    }

    /**
     * @param type 0 直接解锁，其他为分步成就，增加 step 步
     */
    @Override
    public void unlockAchievements(int type, String achievementId, int step) {
        AchievementsClient client = achievementsClient(UserApp.curApp().getMainAct());
        // Calls made without a signed-in account are dropped without notice.
        if (client == null) {
            return;
        }
        if (type == 0) {
            client.unlock(achievementId);
        } else {
            client.increment(achievementId, step);
        }
    }

    /** 未登录时为 null */
    private AchievementsClient achievementsClient(Activity activity) {
        // Returns null when the main activity is null or no account is cached.
        GoogleSignInAccount account = activity == null ? null : GoogleSignIn.getLastSignedInAccount(activity);
        return account == null ? null : Games.getAchievementsClient(activity, account);
    }
}
