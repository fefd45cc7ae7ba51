/*
 * Reads and sets the screen brightness of one activity's window as a whole percentage, converting
 * between percent and the window's 0..1 brightness attribute. Reading prefers the window's own
 * override, then the system brightness setting scaled by the device maximum, and finally 50 when
 * neither gives a usable value. Writing clamps the percentage and applies it only to the
 * activity's window, so the system setting is not changed.
 */
package com.common.common.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.provider.Settings;
import android.view.Window;

public class BrightnessUtil {
    /**
     * Looks up the framework's integer resource by name; getIdentifier yields 0 when no such
     * resource exists, and that case or any exception falls back to 255.
     */
    private static int getSystemMaxBrightness() {
        try {
            Resources res = Resources.getSystem();
            int max = res.getIdentifier("config_screenBrightnessSettingMaximum", "integer", "android");

            if (max != 0) {
                return res.getInteger(max);
            }
        } catch (Exception e) {}
        return 255;
    }

    private static void applyBrightness(Activity activity, float newBrightness) {
        AdEventTracker.logDebug("COMBrightnessUtil", "changeBrightness:" + newBrightness);
        // Clamps into 0.01..1.0 so any caller's value stays inside the attribute's range.
        if (newBrightness < 0.01F) {
            newBrightness = 0.01F;
        } else if (newBrightness > 1.0F) {
            newBrightness = 1.0F;
        }
        android.view.WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = newBrightness;
        // The change takes effect only once the modified attributes are handed back to the window.
        activity.getWindow().setAttributes(lp);
    }

    public static int getCurrentBrightnessPercent(Activity activity) {
        Window window = activity.getWindow();
        android.view.WindowManager.LayoutParams layoutParams = window.getAttributes();
        float brightness = layoutParams.screenBrightness;
        // -1 means the window has no override, so the system setting is read instead. Example: a
        // setting of 128 with a maximum of 255 gives 0.502, which returns 50; a setting above the
        // maximum is skipped and ends at the 0.5 fallback.
        if (brightness == -1.0F) {
            try {
                int systemBrightness = Settings.System.getInt(activity.getContentResolver(), "screen_brightness");
                if (systemBrightness <= getSystemMaxBrightness()) {
                    brightness = systemBrightness * 1.0F / getSystemMaxBrightness();
                }
            } catch (Exception e) {
            }
        }

        if (brightness == -1.0F || brightness <= 0.0F) {
            brightness = 0.5F;
        }

        // The cast truncates, so 0.999 returns 99.
        return (int)(brightness * 100.0F);
    }

    public static void setBrightnessPercent(Activity activity, int percent) {
        if (percent < 1) {
            percent = 1;
        }
        if (percent > 100) {
            percent = 100;
        }
        // Example: 0 is raised to 1 and becomes 0.01; 150 is lowered to 100 and becomes 1.0.
        float newBrightness = percent / 100.0F;
        applyBrightness(activity, newBrightness);
    }
}
