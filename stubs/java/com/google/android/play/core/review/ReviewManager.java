/*
 * Stand-in for Google Play In-App Review's ReviewManager (com.google.android.play:review): the
 * review flow is a plain dialog asking the player to rate the game, finished when it is closed.
 * As with the real flow, the caller is not told what the player chose.
 */
package com.google.android.play.core.review;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

public class ReviewManager {

    ReviewManager(Context context) {
    }

    public Task<ReviewInfo> requestReviewFlow() {
        return Tasks.forResult(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo info) {
        TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        new AlertDialog.Builder(activity)
                .setTitle("Rate this game")
                .setMessage("★★★★★")
                .setPositiveButton("Submit", null)
                .setNegativeButton("Not now", null)
                .setOnDismissListener(d -> done.trySetResult(null))
                .show();
        return done.getTask();
    }
}
