package ui.menu;

import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.internal.view.SupportMenuItem;

/**
 * Helper for accessing features in {@link MenuItem}.
 */
public final class MenuItemCompat {

    /**
     * Set the tooltip text for this menu item.  Every item, including submenu items,
     * can have an associated tooltip.
     *
     * @param tooltipText Text to set as the item's tooltip
     * @return This Item so additional setters can be called.
     */
    @NonNull
    public static MenuItem setTooltip(SupportMenuItem item, @Nullable CharSequence tooltipText) {
        return item.setTooltipText(tooltipText);
    }

    /**
     * Sets the content description for this menu item.  Every item, including submenu items,
     * can have an associated content description.
     *
     * @param contentDescription Text to set as the item's content description
     * @return This Item so additional setters can be called.
     */
    @NonNull
    public static MenuItem setContentDescription(SupportMenuItem item,
                                                 @Nullable CharSequence contentDescription) {
        return item.setContentDescription(contentDescription);
    }

}
