/*
 * Stand-in for Google Play In-App Review (com.google.android.play:review): creates the review
 * manager the project calls.
 */
package com.google.android.play.core.review;

import android.content.Context;

public class ReviewManagerFactory {

    public static ReviewManager create(Context context) {
        return new ReviewManager(context);
    }
}
