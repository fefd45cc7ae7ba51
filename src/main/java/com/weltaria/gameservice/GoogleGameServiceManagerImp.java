package com.weltaria.gameservice;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.Keep;

import com.weltaria.common.managers.GoogleGameServiceManager;

/**
 * Every call goes to the process-wide GoogleGameServiceHelper singleton, so all instances of this
 * class share one sign-in state.
 */
@Keep
public class GoogleGameServiceManagerImp implements GoogleGameServiceManager{


    @Override
    public void init(Activity activity) {
        // The helper keeps this activity. Its other methods do nothing useful until init has
        // stored one.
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
    public void updateScore(String gameId, int i) {
        GoogleGameServiceHelper.getInstance().updateScore(gameId, i);
    }

    @Override
    public void showLeaderboards(String gameId, int timeSpan) {
        GoogleGameServiceHelper.getInstance().showLeaderboards(gameId, timeSpan);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        GoogleGameServiceHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
