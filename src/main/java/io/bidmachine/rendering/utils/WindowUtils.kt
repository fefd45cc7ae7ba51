/*
 * Activity extensions that set the requested orientation and, on Android 15 and newer, handle
 * edge-to-edge insets.
 */
package io.bidmachine.rendering.utils

import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Build
import android.view.View
import io.bidmachine.rendering.model.Orientation
import io.bidmachine.util.ViewHelpers

internal fun Activity.applyOrientation(orientation: Orientation?) {
    // A null orientation, or one whose activityOrientation is null, falls back to sensor-driven
    // rotation.
    requestedOrientation = orientation?.activityOrientation
        ?: ActivityInfo.SCREEN_ORIENTATION_SENSOR
}

internal fun Activity.applyEdgeToEdgeInsets(contentView: View, isRequestApplyInsets: Boolean) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
        // Insets go to the window's decor view when there is one, otherwise to the content view;
        // content padding is reset to zero before the system insets are applied.
        val edgeToEdgeView = window?.decorView ?: contentView
        contentView.setPadding(0, 0, 0, 0)
        ViewHelpers.applySystemInsets(edgeToEdgeView)
        if (isRequestApplyInsets) {
            edgeToEdgeView.requestApplyInsets()
        }
    }
}
