/*
 * Java-callable wrappers for adding views to containers, building match-parent layout params,
 * checking visibility, finding a parent and handling window insets listeners, each passing its
 * work to a View or ViewGroup extension. addView is addViewWithParams with null params, and
 * applySystemInsets is applyInsetsType with the system-bar and display-cutout masks; both inset
 * appliers need API 30.
 */
package io.bidmachine.util

import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import androidx.annotation.RequiresApi
import kotlin.jvm.JvmStatic

@Suppress("unused")
object ViewHelpers {
    @JvmStatic
    fun addViewWithParams(
        container: ViewGroup,
        view: View,
        layoutParams: ViewGroup.LayoutParams?,
    ): Unit = container.insertView(view, layoutParams)

    @JvmStatic
    fun addView(
        container: ViewGroup,
        view: View,
    ): Unit = addViewWithParams(container, view, layoutParams = null)

    /**
     * Only View.VISIBLE counts; INVISIBLE and GONE both give false.
     */
    @JvmStatic
    fun isVisible(visibility: Int): Boolean = visibility == View.VISIBLE

    @JvmStatic
    fun matchParentLayoutParams(): ViewGroup.LayoutParams =
        ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

    @JvmStatic
    fun detachInsetsListener(view: View): Unit? = view.detachInsets()

    @JvmStatic
    fun generateViewId(): Int = View.generateViewId()

    @JvmStatic
    fun getParentView(view: View): View? = view.parentOf()

    /**
     * Needs API 30 because the inset type masks come from WindowInsets.Type, which first appeared
     * there.
     */
    @JvmStatic
    @RequiresApi(Build.VERSION_CODES.R)
    fun applyInsetsType(
        view: View,
        typeInsets: Int,
    ) = view.applyInsets(typeInsets)

    @JvmStatic
    fun removeInsetsListener(view: View?) {
        view.removeInsets()
    }

    @JvmStatic
    @RequiresApi(Build.VERSION_CODES.R)
    fun applySystemInsets(view: View) {
        // The two type masks are joined with a bitwise or, so system bars and the display cutout
        // are applied in one call.
        applyInsetsType(view, WindowInsets.Type.systemBars() or WindowInsets.Type.displayCutout())
    }

    /**
     * Both listener methods accept a null view and hand it straight to the extension with a
     * nullable receiver.
     */
    @JvmStatic
    fun attachInsetsListener(view: View?) {
        view.attachInsets()
    }
}
