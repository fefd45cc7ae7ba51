/*
 * Lazily created singleton that drives Google Play Games sign-in, sign-out and leaderboards for
 * one activity. init stores the activity, builds the sign-in client, reads the GameServiceType
 * constant to decide whether leaderboards are enabled, and starts interactive sign-in. The host
 * must then pass onActivityResult through, so that the RC_SIGN_IN result reaches either
 * onConnected or the failure branch. onConnected creates the leaderboard and player clients and
 * fills userInfo asynchronously; onDisconnected drops the clients. accountStatus is the shared
 * state read by showLeaderboards and by callers, and each public action also records a
 * "leaderboard" statistics event.
 */
package com.weltaria.gameservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.weltaria.ad.AdsContantReader;
import com.common.common.UserApp;
import com.weltaria.common.ct.CtUrlHelper;
import com.weltaria.common.login.UserInfo;
import com.weltaria.common.managers.GoogleGameServiceManager;
import com.weltaria.common.net.NetworkUtil;
import com.weltaria.common.utils.StatisticUtils;

import java.util.HashMap;

/**
 * Handles Google Play Games sign-in and leaderboards for this app.
 */
@Keep
public class GoogleGameServiceHelper implements GoogleGameServiceManager{

    // Request code used to invoke sign in user interactions.
    private static final int RC_SIGN_IN = 9001;
    /**
     * Request code for the leaderboard screen; onActivityResult handles only RC_SIGN_IN, so
     * results carrying this code are ignored.
     */
    private static final int RC_LEADERBOARD_UI = 9002;

    /** The Google SignInClient. */
    private GoogleSignInClient mGoogleSignInClient;

    /**
     * Set only by init; before that, sign-in, sign-out and leaderboard display return without
     * acting.
     */
    private Activity activity;

    /**
     * Filled asynchronously once the current player has been fetched after a connection; it is not
     * cleared on sign-out or failure, so once it is set, every onResume retries silent sign-in.
     */
    private UserInfo userInfo;
    //0未登录 1已经登录 2断开连接 3登录失败
    private int accountStatus = 0;
    //是否有排行榜
    private boolean hasLeaderBoards = false;
    /**
     * Non-null only between onConnected and onDisconnected; while it is null, updateScore skips
     * submission and showLeaderboards starts sign-in instead.
     */
    private LeaderboardsClient mLeaderboardsClient;
    private PlayersClient mPlayersClient;
    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile GoogleGameServiceHelper instance;

    private GoogleGameServiceHelper() {
    }

    /**
     * The first null check skips the lock once the instance exists; the second, inside the lock,
     * stops two threads that both saw null from each creating an instance.
     */
    public static GoogleGameServiceHelper getInstance() {
        if (instance == null) {
            synchronized (GoogleGameServiceHelper.class) {
                if (instance == null) {
                    instance = new GoogleGameServiceHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化登录客户端并尝试登录
     * @param activity
     */
    @Override
    public void init(Activity activity) {
        log("init");
        this.activity = activity;
        // Create the client used to sign in.
        mGoogleSignInClient = GoogleSignIn.getClient(activity,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                        .build());

        // The int is turned into decimal text and searched for the digit 1, so 1, 12 or 21 enable
        // leaderboards and 2 alone does not; when the constant is absent, the default 1 enables
        // them.
        String gameServiceType = "" + AdsContantReader.getAdsContantValueInt("GameServiceType", 1);
        if (gameServiceType.contains("1")) {
            hasLeaderBoards = true;
        }

        // The interactive sign-in intent, not the silent path, is started on every init.
        signIn();
    }

    /**
     * 已有用户信息时静默登录，刷新登录状态
     */
    @Override
    public void onResume() {
        log("onResume");
        // A non-null userInfo means a connection has succeeded at least once, and only then is a
        // silent refresh tried; if it fails, status becomes 2.
        if (userInfo != null) {
            signInSilently();
        }
    }

    /**
     * 获取账号当前状态
     * @return 账号状态
     */
    @Override
    public int getAccountStatus() {
        log("getAccountStatus");
        return accountStatus;
    }

    /**
     * 获取用户信息
     * @return
     */
    @Override
    public String getUserInfo() {
        // Returns an empty string until a player has been loaded; otherwise returns UserInfo's
        // serialized form built with the main activity.
        return userInfo != null ? userInfo.toString(UserApp.curApp().getMainAct()) : "";
    }

    /*
     * 安装了 Google Play 游戏时，启动登录到Google的Intent
     */
    @Override
    public void signIn() {
        log("signIn");
        // If the Play Games app is not installed, nothing happens and accountStatus stays
        // unchanged.
        if (isHavePlayGame()) {
            startSignInIntent();
        }
    }

    @Override
    public void signOut() {
        log("signOut");
        if (isHavePlayGame()) {
            startSignOut();
        }
    }

    @Override
    public void updateScore(String gameId, int score) {
        log("updateScore---hasLeaderBoards:"+hasLeaderBoards + "---score:" +score);
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", "google");
        params.put("action", "update");
        params.put("value", score);
        StatisticUtils.onNewEvent("leaderboard", params);
        // The "update" event is recorded on every call, even when leaderboards are off or the
        // client is null; "doUpdate" is recorded only just before an actual submission.
        if (hasLeaderBoards) {
            if (mLeaderboardsClient != null) {
                // gameId is the app's own key, mapped to a Play Games leaderboard id through the
                // asset file that LeaderboardsXmlUtil loads once.
                String id = LeaderboardsXmlUtil.getShareSDKInfo(activity).get(gameId);
                if (id == null) {
                    UserApp.showToast("gameId 对应排行榜id 为空");
                    return;
                }
                params = new HashMap<>();
                params.put("type", "google");
                params.put("action", "doUpdate");
                params.put("value", score);
                StatisticUtils.onNewEvent("leaderboard", params);
                // The submission's outcome is not observed here, so the caller gets no success or
                // failure report.
                mLeaderboardsClient.submitScore(id, score);
            }
        }


    }

    @Override
    public void showLeaderboards(final String gameId, int timeSpan) {
        log("showLeaderboards---hasLeaderBoards:"+hasLeaderBoards);
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", "google");
        params.put("action", "show");
        StatisticUtils.onNewEvent("leaderboard", params);
        if (hasLeaderBoards) {
            if (activity != null) {
                if (!isHavePlayGame()) {//没有安装 Google Play 游戏
                    showDialog();
                    return;
                }
                // The user counts as not signed in if either the client is missing or status is
                // not 1; after sign-in starts the method returns, so the caller must ask again
                // once sign-in has completed.
                if (mLeaderboardsClient == null  || getAccountStatus() != 1) {
                    params = new HashMap<>();
                    params.put("type", "google");
                    params.put("action", "showLogin");
                    StatisticUtils.onNewEvent("leaderboard", params);
                    signIn();
                    return;
                }

                // An empty network name is treated as offline; the toast is only a warning, and
                // the method still goes on to request the leaderboard intent.
                if (NetworkUtil.getNetworkName(UserApp.curApp().getMainAct()).equals("")) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            UserApp.showToast("Problem! Please check the network");
                        }

                    });
                }
                String leaderboardId = LeaderboardsXmlUtil.getShareSDKInfo(activity).get(gameId);
                log("leaderboardId:"+leaderboardId);
                if (leaderboardId == null) {
                    UserApp.showToast("gameId 对应排行榜id 为空");
                    return;
                }

                // timeSpan is passed straight to getLeaderboardIntent, and only 0, 1 and 2, the
                // leaderboard API's three time-span values, are accepted; any other value returns
                // silently after the id lookup.
                if (timeSpan < 0 || timeSpan > 2) {
                    return;
                }
                mLeaderboardsClient.getLeaderboardIntent(leaderboardId, timeSpan)
                        .addOnSuccessListener(new OnSuccessListener<Intent>() {
                            @Override
                            public void onSuccess(Intent intent) {
                                startLeaderboardIntent(intent);
                            }

                            public void startLeaderboardIntent(Intent intent) {
                                HashMap<String, Object> params = new HashMap<>();
                                params.put("type", "google");
                                params.put("action", "doShow");
                                StatisticUtils.onNewEvent("leaderboard", params);
                                // The resolveActivity check skips an intent that no installed
                                // activity can handle, because starting it would throw
                                // ActivityNotFoundException.
                                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                                    activity.startActivityForResult(intent, RC_LEADERBOARD_UI);
                                }
                            }
                        });
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        log("onActivityResult---requestCode:" +requestCode + ",resultCode:" +responseCode);
        // resultCode is not consulted; the sign-in outcome is read from the task that GoogleSignIn
        // builds from the returned intent.
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
            try {
                // getResult rethrows a failed or cancelled sign-in as ApiException, which sends it
                // to the catch branch.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                onConnected(account);
            } catch (ApiException apiException) {
                String message = apiException.toString();
                if (message == null || message.isEmpty()) {
                    message = "There was an issue with sign in.  Please try again later.";
                }
                log(message);
                // Status 3 marks a failed interactive sign-in, as distinct from 2, a failed silent
                // one.
                accountStatus = 3;
                onDisconnected();
            }
        }
    }

    private void onConnected(GoogleSignInAccount googleSignInAccount) {
        log("onConnected");
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", "google");
        params.put("action", "loginSuccess");
        StatisticUtils.onNewEvent("leaderboard", params);
        // The success event has already been recorded by this point, so it is logged even when no
        // activity is set and status stays unchanged.
        if (activity == null) {
            return;
        }
        // Status becomes 1 before the player fetch finishes, so for a short time getUserInfo can
        // still return the previous player or an empty string.
        accountStatus = 1;
        mLeaderboardsClient = Games.getLeaderboardsClient(activity, googleSignInAccount);
        mPlayersClient = Games.getPlayersClient(activity, googleSignInAccount);
        // 连接成功后获取玩家信息
        mPlayersClient.getCurrentPlayer().addOnCompleteListener(new OnCompleteListener<Player>() {
            @Override
            public void onComplete(@NonNull Task<Player> task) {
                // On failure, userInfo keeps whatever value it had before, possibly null.
                if (task.isSuccessful()) {
                    String nickName = task.getResult().getDisplayName();
                    String playerId = task.getResult().getPlayerId();
                    userInfo = new UserInfo();
                    userInfo.openId = playerId;
                    userInfo.type = UserInfo.UserType.GOOGLE;
                    userInfo.userId = playerId;
                    userInfo.nickName = nickName;
                    log("userInfo:"+userInfo.toString(activity));

                } else {
                    task.getException();
                }
            }
        });

    }


    /**
     * Drops both clients but leaves userInfo and accountStatus alone; each caller sets the status
     * itself before calling this.
     */
    private void onDisconnected() {
        log("onDisconnected");
        mLeaderboardsClient = null;
        mPlayersClient = null;
    }

    /**
     * Try to sign in without displaying dialogs to the user.
     *
     * If the user has already signed in previously, it will not show dialog.
     */
    private void signInSilently() {
        log("signInSilently");
        if (activity == null) {
            return;
        }
        // Because the listener is bound to the activity, the Tasks API stops delivering it once
        // that activity stops.
        mGoogleSignInClient.silentSignIn().addOnCompleteListener(activity,
                new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                        if (task.isSuccessful()) {
                            log("signInSilently(): success");
                            onConnected(task.getResult());
                        } else {
                            log("signInSilently(): failure ---" + task.getException());
                            accountStatus = 2;
                            onDisconnected();
                        }
                    }
                });
    }

    /**
     * Checks the account cached by GoogleSignIn rather than accountStatus, so it can return true
     * while status is 2 or 3.
     */
    private boolean isSignedIn() {
        log("isSignedIn");
        boolean result = false;
        if (activity != null && GoogleSignIn.getLastSignedInAccount(activity) != null) {
            result = true;
        }
        log("isSignedIn---result:"+result);
        return result;
    }

    private void startSignInIntent() {
        log("startSignInIntent");
        if (activity == null) {
            return;
        }

        // As in showLeaderboards, being offline only raises a warning toast on the UI thread; the
        // sign-in intent is still started.
        if (NetworkUtil.getNetworkName(UserApp.curApp().getMainAct()).equals("")) {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    UserApp.showToast("Problem! Please check the network");
                }

            });

        }

        Intent intent = mGoogleSignInClient.getSignInIntent();
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(intent, RC_SIGN_IN);
        }
    }

    private void startSignOut() {
        log("startSignOut");
        if (activity == null) {
            return;
        }
        // With no cached account, sign-out is skipped and accountStatus keeps its current value.
        if (!isSignedIn()) {
            log("signOut() called, but was not signed in!");
            return;
        }

        mGoogleSignInClient.signOut().addOnCompleteListener(activity,
                new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        boolean successful = task.isSuccessful();
                        log("signOut(): " + (successful ? "success" : "failed"));
                        // Status resets to 0 whether or not the sign-out task succeeded.
                        accountStatus = 0;
                        onDisconnected();
                    }
                });
    }

    /**
     * The Play Games package counts as installed when it reports a version code above 0; a missing
     * package yields 0 from getAppVersionCode.
     */
    private boolean isHavePlayGame() {
        log("isHavePlayGame");
        boolean result = false;
        if (activity != null && getAppVersionCode(activity.getPackageManager(),"com.google.android.play.games") > 0) {
            result = true;
        }
        log("isHavePlayGame---result:"+result);
        return result;
    }

    private int getAppVersionCode(PackageManager pm, String packageName) {
        log("getAppVersionCode");
        int verCode = 0;
        try {
            PackageInfo pinfo = pm.getPackageInfo(packageName, 0);
            verCode = pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // NameNotFoundException is the not-installed case; the stack trace is printed and 0 is
            // returned.
            e.printStackTrace();
        }
        log("getAppVersionCode---versionCode:"+verCode);
        return verCode;
    }

    private void showDialog() {
        log("showDialog");
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", "google");
        params.put("action", "showDialog");
        StatisticUtils.onNewEvent("leaderboard", params);
        AlertDialog.Builder builder;
        // On API 21 and later the dialog uses the Material light alert theme; older versions get
        // the default theme.
        if (Build.VERSION.SDK_INT >= 21) {
            builder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(activity);
        }
        String submitString = CtUrlHelper.getAndroidResourceString(UserApp.curApp().getMainAct(), "google_game_service_dialog_install");
        String cancelString = CtUrlHelper.getAndroidResourceString(UserApp.curApp().getMainAct(), "google_game_service_dialog_cancel");
        builder.setMessage(CtUrlHelper.getAndroidResourceString(UserApp.curApp().getMainAct(), "google_game_service_dialog_title"))
                .setNegativeButton(submitString, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("type", "google");
                        params.put("action", "install");
                        StatisticUtils.onNewEvent("leaderboard", params);
                        startSignInIntent();
                    }
                })
                .setPositiveButton(cancelString, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("type", "google");
                        params.put("action", "cancelDialog");
                        StatisticUtils.onNewEvent("leaderboard", params);
                        dialogInterface.dismiss();
                    }
                })
                .create()
                .show();
    }

    private void log(String content) {
        UserApp.LogD("DBT-GameServiceManager", content);
    }



}
