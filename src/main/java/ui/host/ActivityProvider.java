/*
 * Contract for anything that can supply its current Activity instance.
 */
package ui.host;

import android.app.Activity;

public interface ActivityProvider {
    Activity getAct();
}
