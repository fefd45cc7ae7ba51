/*
 * Contract for an object that exposes an Activity and finishes it.
 */
package ui.host;

import android.app.Activity;

public interface ActivityHost {
    Activity getAct();

    void finishAct();
}
