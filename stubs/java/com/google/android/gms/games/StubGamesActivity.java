/*
 * Stand-in for the Play Games screens (see Games): a leaderboard with the kept score, or the list of
 * achievements with their state.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import java.util.Map;
import java.util.TreeMap;

public class StubGamesActivity extends Activity {
    static final String EXTRA_LEADERBOARD = "stub.leaderboard";
    static final String EXTRA_TIME_SPAN = "stub.timeSpan";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Map<String, ?> kept = new TreeMap<>(getSharedPreferences(Games.PREFS, Context.MODE_PRIVATE).getAll());
        StringBuilder text = new StringBuilder();
        String board = getIntent().getStringExtra(EXTRA_LEADERBOARD);
        if (board != null) {
            Object score = kept.get("score." + board);
            text.append("Leaderboard ").append(board).append(" (time span ")
                    .append(getIntent().getIntExtra(EXTRA_TIME_SPAN, 0)).append(")\n")
                    .append("Your best: ").append(score == null ? "none" : score);
        } else {
            text.append("Achievements");
            for (Map.Entry<String, ?> e : kept.entrySet()) {
                // Every non-score key is listed raw, as unlocked. or steps. plus the id, rather
                // than as the named achievements Play Games shows.
                if (!e.getKey().startsWith("score.")) {
                    text.append('\n').append(e.getKey()).append(" = ").append(e.getValue());
                }
            }
        }
        TextView view = new TextView(this);
        view.setBackgroundColor(Color.rgb(1, 135, 95));
        view.setTextColor(Color.WHITE);
        view.setTextSize(18);
        view.setPadding(32, 32, 32, 32);
        view.setText(text);
        setContentView(view);
    }
}
