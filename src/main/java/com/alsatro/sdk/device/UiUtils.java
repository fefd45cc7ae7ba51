/*
 * Small static helpers for the ad screens: null-tolerant view and activity checks, unit and layout
 * math for video views and touch targets, an expiry test, and conversions from JSON arrays,
 * bundles and streams. None keep state of their own. The status bar height is written to
 * SdkConfigPrefs and read back from it, so a later lookup that fails still returns the last known
 * value.
 */
package com.alsatro.sdk.device;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.view.TextureView;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 视图、上下文与流的通用工具
 */
public final class UiUtils {

    public static void showView(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public static void hideView(View view) {
        if (view != null) {
            // GONE, not INVISIBLE, so the view also gives up its layout space.
            view.setVisibility(View.GONE);
        }
    }

    public static void removeFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public static boolean isActivityAlive(Activity activity) {
        // An activity counts as alive only when it is non-null and neither finishing nor
        // destroyed.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.75 is 27.5 +
        // 0.5, truncated to 28px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isPortrait(Context context) {
        // Any orientation other than landscape, including undefined, counts as portrait.
        return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * 广告是否仍在有效期内：从 startTime 起 windowMs 毫秒内有效
     */
    public static boolean checkExposure(long startTime, long windowMs, String tag) {
        // The ad is valid while the elapsed time is at most the window, bounds included. For
        // example, start 1000, now 4000 and window 3000 give elapsed 3000, which is valid. A start
        // time in the future gives a negative elapsed time, which is also valid.
        long elapsed = System.currentTimeMillis() - startTime;
        boolean valid = elapsed <= windowMs;
        if (!valid) {
            AdLogger.logError(tag + "广告已过期: " + elapsed + "ms > " + windowMs + "ms");
        }
        return valid;
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // A missing resource id gives 0, and then the stored value is returned instead.
        int height = id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
        if (height > 0) {
            // Each positive reading is stored, so the fallback holds the last value seen.
            SdkConfigPrefs.setStatusBarHeight(context, height);
            return height;
        }
        return SdkConfigPrefs.getStatusBarHeight(context);
    }

    /**
     * Scales the texture view to the largest size of the video's aspect that fits its parent;
     * the cover image takes the same size.
     */
    public static void fitTextureView(TextureView textureView, int videoWidth, int videoHeight, View cover) {
        View parent = (View) textureView.getParent();
        // Nothing changes without a parent, for a zero or negative video size, or before the
        // parent is laid out (zero width or height).
        if (parent == null || videoWidth <= 0 || videoHeight <= 0) {
            return;
        }
        int pw = parent.getWidth();
        int ph = parent.getHeight();
        if (pw <= 0 || ph <= 0) {
            return;
        }
        // The smaller ratio keeps the whole video inside the parent. A 1080x1920 parent and a
        // 1920x1080 video give min(0.5625, 1.777) = 0.5625, so the view becomes 1080x607.
        float scale = Math.min((float) pw / videoWidth, (float) ph / videoHeight);
        setSize(textureView, (int) (videoWidth * scale), (int) (videoHeight * scale));
        setSize(cover, (int) (videoWidth * scale), (int) (videoHeight * scale));
    }

    /**
     * Gives the texture view the parent's height and the video's aspect; the cover image follows.
     */
    public static void resizeTextureView(TextureView textureView, int videoWidth, int videoHeight, int parentHeight, View cover) {
        if (textureView == null || videoWidth <= 0 || videoHeight <= 0 || parentHeight <= 0) {
            return;
        }
        // Widened to long before multiplying, so large sizes don't overflow int. Parent height
        // 1920 with a 1280x720 video gives 1920*1280/720 = 3413 px wide.
        int width = (int) ((long) parentHeight * videoWidth / videoHeight);
        setSize(textureView, width, parentHeight);
        setSize(cover, width, parentHeight);
    }

    private static void setSize(View view, int width, int height) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // A view with no layout params yet is left alone.
        if (lp == null) {
            return;
        }
        lp.width = width;
        lp.height = height;
        view.setLayoutParams(lp);
    }

    /**
     * Makes the view's parent pass touches within 10dp around the view to it.
     */
    public static void expandTouchArea(final View view) {
        if (view == null || !(view.getParent() instanceof View)) {
            return;
        }
        final View parent = (View) view.getParent();
        // Posted to the parent's queue, so the hit rect is read after the pending layout rather
        // than before it.
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect rect = new Rect();
                view.getHitRect(rect);
                int extra = dpToPx(view.getContext(), 10f);
                // A negative inset grows the rect; 10dp at density 3 adds 30px on every side.
                rect.inset(-extra, -extra);
                // A parent holds one TouchDelegate, so this replaces any delegate set on it
                // before.
                parent.setTouchDelegate(new TouchDelegate(rect, view));
            }
        });
    }

    public static boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A null process list counts as not in the foreground.
        if (am == null || am.getRunningAppProcesses() == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            // Only the process named after the package is checked, and its importance must be
            // exactly FOREGROUND; a visible but unfocused process does not count.
            if (info.processName.equals(context.getPackageName())) {
                return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }

    public static void applyAlphaTransition(Activity activity) {
        // Swaps the default activity animation for the platform's fade in and fade out.
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static List<String> jsonArrayToList(JSONArray array) {
        List<String> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                String s = array.optString(i);
                // Entries that optString gives as empty are skipped; values that are not strings
                // are kept in their string form.
                if (s != null && !s.isEmpty()) {
                    list.add(s);
                }
            }
        }
        return list;
    }

    public static Map<String, Object> bundleToMap(Bundle bundle) {
        Map<String, Object> map = new HashMap<>();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                // Keys and values are copied over as they are; later changes to the bundle don't
                // reach the map, but the value objects are shared.
                map.put(key, bundle.get(key));
            }
        }
        return map;
    }

    public static byte[] readStreamToBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads 8 KB at a time until the end of the stream; the stream is not closed here.
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public static String readStreamToString(InputStream in) throws IOException {
        // Decodes the whole content as UTF-8.
        return new String(readStreamToBytes(in), StandardCharsets.UTF_8);
    }
}
