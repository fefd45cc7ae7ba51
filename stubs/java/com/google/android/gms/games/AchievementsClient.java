/*
 * Stand-in for Play Games achievements (see Games): unlocked ones and step counts are kept.
 */
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class AchievementsClient {
    private final Context context;

    AchievementsClient(Context context) {
        this.context = context;
    }

    public void unlock(String id) {
        context.getSharedPreferences(Games.PREFS, Context.MODE_PRIVATE).edit().putBoolean("unlocked." + id, true).apply();
    }

    /**
     * Steps add up with no cap and no unlock, unlike Play Games, which unlocks an incremental
     * achievement at its total.
     */
    public void increment(String id, int numSteps) {
        SharedPreferences prefs = context.getSharedPreferences(Games.PREFS, Context.MODE_PRIVATE);
        prefs.edit().putInt("steps." + id, prefs.getInt("steps." + id, 0) + numSteps).apply();
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent(context, StubGamesActivity.class));
    }
}
