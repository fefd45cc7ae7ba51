/*
 * Records where a view sits so it can be put back later: a weak reference to its parent, its
 * layout params and its child index. Call remember before detaching the view, then restoreTo.
 */
package io.bidmachine.util

import android.view.View
import android.view.ViewGroup

import java.lang.ref.WeakReference

internal class ViewPlaceholder {

    private var parentRef: WeakReference<ViewGroup>? = null
    private var layoutParams: ViewGroup.LayoutParams? = null
    private var index: Int = -1

    /**
     * Does nothing if the parent was collected or was never recorded. The record is cleared either
     * way.
     */
    fun restoreTo(view: View) {
        parentRef
            ?.get()
            ?.addViewAt(view, index, layoutParams)
        clear()
    }

    fun clear() {
        parentRef?.clear()
        parentRef = null
        layoutParams = null
        index = -1
    }

    fun remember(view: View) {
        // A view without a ViewGroup parent returns early and leaves any earlier record in place.
        val parent = view.parent as? ViewGroup ?: return
        parentRef = WeakReference(parent)
        layoutParams = view.layoutParams
        index = parent.indexOfChild(view)
    }

}
