/*
 * Bridge through which ad creative JavaScript calls commands and reads state. Each command method
 * wraps its call in a Command and posts it through CommandRunnable to the main handler, so the
 * AdEventListener runs on the main thread. The listener is held weakly, so the bridge does not
 * keep it reachable. Getters hand back volatile JSON strings directly on the calling thread, and
 * native code refreshes them through the update methods. A read therefore sees the latest
 * completed write without locking.
 */
package com.alsatro.sdk.ads.mraid;

import android.webkit.JavascriptInterface;

import com.alsatro.sdk.common.core.PlatformSdk;
import com.alsatro.sdk.device.AdLogger;
import com.alsatro.sdk.log.ErrorLogger;
import com.alsatro.sdk.mraid.AdEventListener;
import com.alsatro.sdk.mraid.MraidRect;
import com.alsatro.sdk.mraid.PlacementType;
import com.alsatro.sdk.mraid.Size2;

import java.lang.ref.WeakReference;

public final class MraidJsBridge {
    public static final String TAG = "MraidJsBridge";
    public static final String JS_INTERFACE_NAME = "jsBridge";
    /**
     * Weak reference: once the listener is collected, every later command is dropped silently by
     * CommandRunnable.
     */
    public final WeakReference<AdEventListener> controller;


    /**
     * Volatile because the JavaScript getters read on a different thread from the one calling the
     * update methods.
     */
    public volatile String placementType = PlacementType.INLINE.value;

    /**
     * Zero-size defaults are what the script sees until updateScreenSize is called with a non-null
     * value.
     */
    public volatile String screenSize = "{\"width\":0,\"height\":0}";


    public volatile String maxSize = "{\"width\":0,\"height\":0}";


    public volatile String currentPosition = "{\"x\":0,\"y\":0,\"width\":0,\"height\":0}";


    public volatile String defaultPosition = "{\"x\":0,\"y\":0,\"width\":0,\"height\":0}";


    /**
     * The same "{}" is restored whenever updateLocation gets null.
     */
    public volatile String location = "{}";


    /**
     * Same shape updateCurrentAppOrientation builds, so the default reads as unlocked with
     * orientation "none".
     */
    public volatile String currentAppOrientation = "{\"orientation\":\"none\",\"locked\":false}";

    /**
     * One deferred call on the listener; it runs only via CommandRunnable and only while the
     * listener is still reachable.
     */
    public interface Command {
        void execute(AdEventListener controller);
    }

    public MraidJsBridge(AdEventListener controller) {
        this.controller = new WeakReference<>(controller);
    }


    /**
     * Command methods capture arguments in final parameters for the anonymous Command and return
     * at once, without waiting for the listener.
     */
    @JavascriptInterface
    public void open(final String url) {
        dispatchCommand("open", new Command() {
            @Override
            public void execute(AdEventListener controller) {
                controller.open(url);
            }
        });
    }

    @JavascriptInterface
    public void resize(final String properties) {
        dispatchCommand("resize", new Command() {
            @Override
            public void execute(AdEventListener controller) {
                controller.resize(properties);
            }
        });
    }

    @JavascriptInterface
    public void close() {
        dispatchCommand("close", new Command() {
            @Override
            public void execute(AdEventListener controller) {
                controller.onShown();
            }
        });
    }

    @JavascriptInterface
    public void unload() {
        dispatchCommand("unload", new Command() {
            @Override
            public void execute(AdEventListener controller) {
                controller.ready();
            }
        });
    }


    @JavascriptInterface
    public void shouldUseCustomClose(final boolean shouldUseCustomClose) {
        // The dispatch name differs from the method name; it is used only in CommandRunnable's
        // failure log.
        dispatchCommand("useCustomClose", new Command() {
            @Override
            public void execute(AdEventListener controller) {
                controller.useCustomClose(shouldUseCustomClose);
            }
        });
    }

    @JavascriptInterface
    public void createCalendarEvent(final String properties) {
        dispatchCommand("createCalendarEvent", new Command() {
            @Override
            public void execute(AdEventListener controller) {
                controller.createCalendarEvent(properties);
            }
        });
    }

    @JavascriptInterface
    public void playVideo(final String properties) {
        dispatchCommand("playVideo", new Command() {
            @Override
            public void execute(AdEventListener controller) {
                controller.playVideo(properties);
            }
        });
    }

    @JavascriptInterface
    public void storePicture(final String url) {
        dispatchCommand("storePicture", new Command() {
            @Override
            public void execute(AdEventListener controller) {
                controller.storePicture(url);
            }
        });
    }

    /**
     * Both expand overloads log as "expand"; this one forwards the given url, while the
     * no-argument form passes null.
     */
    @JavascriptInterface
    public void expand(final String url) {
        dispatchCommand("expand", new Command() {
            @Override
            public void execute(AdEventListener controller) {
                controller.expand(url);
            }
        });
    }

    @JavascriptInterface
    public void expand() {
        dispatchCommand("expand", new Command() {
            @Override
            public void execute(AdEventListener controller) {
                controller.expand(null);
            }
        });
    }

    @JavascriptInterface
    public void onOrientationPropertiesChanged(final String properties) {
        // Logged under "setOrientationProperties", matching the listener method rather than this
        // method's name.
        dispatchCommand("setOrientationProperties", new Command() {
            @Override
            public void execute(AdEventListener controller) {
                controller.setOrientationProperties(properties);
            }
        });
    }

    /**
     * Getters do not dispatch; they return the current snapshot on the JavaScript thread.
     */
    @JavascriptInterface
    public String getPlacementType() {
        return placementType;
    }

    @JavascriptInterface
    public String getMaxSize() {
        return maxSize;
    }

    @JavascriptInterface
    public String getScreenSize() {
        return screenSize;
    }

    @JavascriptInterface
    public String getCurrentPosition() {
        return currentPosition;
    }

    @JavascriptInterface
    public String getDefaultPosition() {
        return defaultPosition;
    }

    @JavascriptInterface
    public String getLocation() {
        return location;
    }

    @JavascriptInterface
    public String getCurrentAppOrientation() {
        return currentAppOrientation;
    }


    /**
     * A null rect is ignored and the previous value kept, unlike updateLocation, which resets to
     * "{}" on null.
     */
    public void updateCurrentPosition(MraidRect mraidRect) {
        if (mraidRect != null) {
            currentPosition = mraidRect.toJsonString();
        }
    }

    public void updateMaxSize(Size2 maxSize) {
        if (maxSize != null) {
            this.maxSize = maxSize.toJsonString();
        }
    }

    public void updatePlacementType(PlacementType type) {
        if (type != null) {
            placementType = type.value;
        }
    }

    public void updateScreenSize(Size2 size2) {
        if (size2 != null) {
            screenSize = size2.toJsonString();
        }
    }

    public void updateDefaultPosition(MraidRect position) {
        if (position != null) {
            defaultPosition = position.toJsonString();
        }
    }

    public void updateLocation(String location) {
        this.location = location == null ? "{}" : location;
    }

    /**
     * Example: ("portrait", true) stores {"orientation":"portrait","locked":true}; a null
     * orientation becomes "none".
     */
    public void updateCurrentAppOrientation(String orientation, boolean isForced) {
        this.currentAppOrientation = "{\"orientation\":\"" + (orientation != null ? orientation : "none")
                + "\",\"locked\":" + isForced + "}";
    }

    /**
     * Final, so every command goes through CommandRunnable and postToMain; none runs on the
     * JavaScript thread.
     */
    public final void dispatchCommand(final String name, final Command command) {
        postToMain(new CommandRunnable(this, command, name));
    }


    // JS 回调在非主线程，命令转到主线程执行
    public static void postToMain(final Runnable runnable) {
        // With no main handler the command is logged and dropped, not retried; any exception from
        // fetching the handler or posting is logged.
        try {
            if (PlatformSdk.MainHandlerHolder.getHandler() != null) {
                PlatformSdk.MainHandlerHolder.getHandler().post(runnable);
            } else {
                AdLogger.logError("MraidJsBridge main handler unavailable, drop command");
            }
        } catch (Throwable throwable) {
            ErrorLogger.log("MraidJsBridge postToMain exception: ", throwable);
        }
    }
}
