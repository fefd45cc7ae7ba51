/*
 * Extension helpers that prepare and close an Activity window. They hide the status bar through
 * the insets controller on API 30 and up, or through fullscreen flags below that. They also
 * dismiss the soft keyboard, keep the screen on, and finish without transition animations.
 * finishSafely calls finishWithoutAnimation, which calls finish and then overrideTransitionNone,
 * and any failure along that path is swallowed.
 */
package io.bidmachine.util

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

import androidx.annotation.ColorInt

internal fun Activity.hideStatusBar(isNoStatusBar: Boolean = true) {
    window?.setStatusBarHidden(isNoStatusBar)
}

internal fun Activity.hideKeyboardAndStatusBar() {
    hideStatusBar()
    hideSoftInput()
}

/**
 * The token comes from the focused view, or from a new unattached View when nothing has focus. The
 * result is null when the lookup returns no manager.
 */
internal fun Activity.hideSoftInput(): Boolean? {
    val inputMethodManager = Base64Util.inputMethodManager(this)
    return inputMethodManager?.hideSoftInputFromWindow(
        (currentFocus ?: View(this)).windowToken,
        InputMethodManager.RESULT_UNCHANGED_SHOWN
    )
}

@Suppress("DEPRECATION")
internal fun Window.setStatusBarHidden(isNoStatusBar: Boolean) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        // With false, showing is never requested here; only the swipe behavior is set, so bars
        // that are already hidden stay hidden.
        this.decorView.windowInsetsController?.let { controller ->
            controller.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            if (isNoStatusBar) {
                controller.hide(WindowInsets.Type.statusBars())
            }
        }
    } else {
        val uiOption: Int = if (isNoStatusBar) {
            setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
            View.SYSTEM_UI_FLAG_FULLSCREEN
        } else 0
        // With false, neither the window flags nor the visibility are touched on older APIs.
        if (uiOption > 0) {
            this.decorView.systemUiVisibility = uiOption
        }
    }
}

@Suppress("DEPRECATION")
internal fun Activity.setNoTitleKeepScreenOn() {
    // requestWindowFeature only works before content is set, so this must be called before
    // setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE)
    window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
}

internal fun Activity.finishWithoutAnimation() {
    finish()
    overrideTransitionNone()
}

@Suppress("DEPRECATION")
internal fun Activity.overrideTransitionNone() {
    // On API 34 and up, the open and close overrides are both set to no animation. If that throws,
    // the code falls through to the legacy call, which is itself wrapped.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
        try {
            overrideActivityTransition(Activity.OVERRIDE_TRANSITION_OPEN, 0, 0, 0)
            overrideActivityTransition(Activity.OVERRIDE_TRANSITION_CLOSE, 0, 0, 0)
            return
        } catch (e: Throwable) {
            // Falls back to the legacy transition override below
        }
    }
    runCatching { overridePendingTransition(0, 0) }
}

internal fun Activity?.finishSafely() {
    this ?: return
    try {
        finishWithoutAnimation()
    } catch (e: Throwable) {
        // Failures while finishing are ignored
    }
}

internal fun Activity.setWindowBackgroundColor(@ColorInt color: Int) =
    this.window.setBackgroundColor(color)

internal fun Window?.applyBackgroundColor(@ColorInt color: Int) =
    this?.setBackgroundDrawable(ColorDrawable(color))
