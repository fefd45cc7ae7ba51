/*
 * Stand-in for Play Games leaderboards (see Games): a submitted score is kept when it beats the one
 * kept for that leaderboard.
 */
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class LeaderboardsClient {
    private final Context context;

    LeaderboardsClient(Context context) {
        this.context = context;
    }

    public void submitScore(String leaderboardId, long score) {
        SharedPreferences prefs = context.getSharedPreferences(Games.PREFS, Context.MODE_PRIVATE);
        String key = "score." + leaderboardId;
        // A higher score always wins here, though a Play Games leaderboard may be set to rank
        // smaller scores first.
        if (score > prefs.getLong(key, Long.MIN_VALUE)) {
            prefs.edit().putLong(key, score).apply();
        }
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId, int timeSpan) {
        return Tasks.forResult(new Intent(context, StubGamesActivity.class)
                .putExtra(StubGamesActivity.EXTRA_LEADERBOARD, leaderboardId)
                .putExtra(StubGamesActivity.EXTRA_TIME_SPAN, timeSpan));
    }
}
