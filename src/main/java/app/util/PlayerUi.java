/*
 * Small static helpers for a media player UI: format a duration as minutes and seconds, turn
 * progress into a clamped percentage, and switch a view's system UI visibility for fullscreen mode
 * based on the API level.
 */
package app.util;

import android.os.Build;
import android.view.View;

public class PlayerUi {
    /**
     * Read once at class load and reused by setFullscreen.
     */
    private static final int sdkVersion = Build.VERSION.SDK_INT;

    // Formats a duration as mm:ss; minutes are not wrapped at one hour.
    public static String formatTime(long millis) {
        StringBuilder sb = new StringBuilder();
        // For example, 754000 ms gives 12 minutes and 34 seconds, "12:34", and 3725000 ms gives
        // "62:05".
        long minutes = millis / 60000;
        long hourRemainder = millis % 3600000;
        long minuteRemainder = hourRemainder % 60000;
        long seconds = minuteRemainder / 1000;
        if (minutes >= 10) {
            sb.append(minutes);
        } else {
            // Pads to two digits, so 5 becomes "05" and 0 becomes "00".
            if (minutes > 0) {
                sb.append(0);
                sb.append(minutes);
            } else {
                sb.append(0);
                sb.append(0);
            }
        }
        sb.append(":");
        if (seconds >= 10) {
            sb.append(seconds);
        } else {
            if (seconds > 0) {
                sb.append(0);
                sb.append(seconds);
            } else {
                sb.append(0);
                sb.append(0);
            }
        }
        return sb.toString();
    }

    /**
     * Truncates toward zero, so 250 of 1000 gives 25. The result is 0 when total is zero or
     * negative, and it is clamped to 0..100, so 1500 of 1000 gives 100.
     */
    public static int percent(long current, long total) {
        int iMax = 0;
        if (total > 0) {
            iMax = (int) (((current * 1.0d) / total) * 100.0d);
        }
        return Math.min(Math.max(iMax, 0), 100);
    }

    /**
     * A null view is ignored, and true clears all visibility flags.
     */
    public static void setFullscreen(View view, boolean showSystemUi) {
        if (view == null) {
            return;
        }
        if (showSystemUi) {
            view.setSystemUiVisibility(0);
            return;
        }
        // Chooses a flag value by API level: KitKat and above, Jelly Bean and above, or anything
        // older.
        if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
            view.setSystemUiVisibility(3846);
        } else {
            if (sdkVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                view.setSystemUiVisibility(5);
            } else {
                view.setSystemUiVisibility(1);
            }
        }
    }
}
