/*
 * Stand-in for the device parts that Robolectric leaves out and that ads use: a media player that
 * plays any source for a set time, a surface for each TextureView on screen, WebView pages that
 * finish loading, and a finger that taps a view where it is on screen (so that touch layers and
 * touch listeners get it, as on a device).
 */
package stub.host;

import android.graphics.SurfaceTexture;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;
import java.util.WeakHashMap;

import static org.robolectric.Shadows.shadowOf;

public final class Device {
    /** The load each WebView last finished, so that each load finishes once. */
    private static final Map<WebView, Object> finished = new WeakHashMap<>();

    private Device() {
    }

    /** Every media source plays for durationMs after a short preparation. */
    public static void playMedia(int durationMs) {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(durationMs, 50));
    }

    /** Gives each shown TextureView under root its surface, and finishes each WebView's new page. */
    public static void step(View root) {
        if (root == null || !root.isShown()) {
            return;
        }
        if (root instanceof TextureView) {
            TextureView view = (TextureView) root;
            TextureView.SurfaceTextureListener listener = view.getSurfaceTextureListener();
            if (view.getSurfaceTexture() == null && listener != null && view.isAttachedToWindow()) {
                SurfaceTexture surface = new SurfaceTexture(0);
                view.setSurfaceTexture(surface);
                listener.onSurfaceTextureAvailable(surface, view.getWidth(), view.getHeight());
            }
        } else if (root instanceof WebView) {
            WebView view = (WebView) root;
            ShadowWebView shadow = shadowOf(view);
            ShadowWebView.LoadDataWithBaseURL data = shadow.getLastLoadDataWithBaseURL();
            Object load = data != null ? data : shadow.getLastLoadedUrl();
            WebViewClient client = shadow.getWebViewClient();
            if (load != null && client != null && finished.get(view) != load) {
                finished.put(view, load);
                client.onPageFinished(view, data != null ? data.baseUrl : shadow.getLastLoadedUrl());
            }
        } else if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                step(group.getChildAt(i));
            }
        }
    }

    /** A finger down and up at the middle of target, sent through the window's root view. */
    public static void tap(View root, View target) {
        int[] at = new int[2];
        int[] origin = new int[2];
        target.getLocationInWindow(at);
        root.getLocationInWindow(origin);
        float x = at[0] - origin[0] + target.getWidth() / 2f;
        float y = at[1] - origin[1] + target.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        root.dispatchTouchEvent(down);
        root.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }
}
