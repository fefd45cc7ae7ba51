/* Stand-in for Google Play In-App Review's ReviewInfo (com.google.android.play:review). */
package com.google.android.play.core.review;

public class ReviewInfo {
}
