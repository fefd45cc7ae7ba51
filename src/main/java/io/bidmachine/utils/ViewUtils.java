/*
 * Moves views between containers and reports failures through ErrorReporter instead of throwing.
 * addViewSafely detaches a child from any current ViewGroup parent before adding it. replaceView
 * clears the target first and then hands off to addViewSafely. isDescendantOf walks parent links
 * upward.
 */
package io.bidmachine.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.bidmachine.core.ErrorReporter;

public class ViewUtils {

    public static void removeFromParent(@Nullable View child) {
        if (child == null) {
            return;
        }
        // A parent that is not a ViewGroup, or no parent at all, leaves the view untouched.
        if (child.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) child.getParent();
            parent.removeView(child);
        }
    }

    public static boolean isDescendantOf(@NonNull ViewGroup rootView, @NonNull View view) {
        ViewParent parent = view.getParent();
        // Example: a view inside group A, which sits inside root, gives true after two steps. A
        // parent that is not a ViewGroup ends the walk with false, and the view itself is never
        // compared with rootView.
        if (parent instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) parent;
            return viewGroup.equals(rootView) || isDescendantOf(rootView, viewGroup);
        } else {
            return false;
        }
    }

    public static void replaceView(@NonNull ViewGroup parent,
                                   @NonNull View view,
                                   @Nullable ViewGroup.LayoutParams layoutParams) {
        try {
            parent.removeAllViews();
        } catch (Exception e) {
            ErrorReporter.log(e);
        }
        // This runs even if clearing failed, so the new view may end up beside the old children.
        addViewSafely(parent, view, layoutParams);
    }

    public static void addViewSafely(@NonNull ViewGroup parent,
                                     @NonNull View child,
                                     @Nullable ViewGroup.LayoutParams layoutParams) {
        try {
            // Detaching first stops addView from rejecting a child that already has a parent.
            removeFromParent(child);
            // When the layout params are null, addView uses its own default params.
            if (layoutParams != null) {
                parent.addView(child, layoutParams);
            } else {
                parent.addView(child);
            }
        } catch (Exception e) {
            ErrorReporter.log(e);
        }
    }
}
