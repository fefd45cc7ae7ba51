/*
 * Contract with an entrance check and two dialog calls.
 */
package com.common.route.upgrade;

import android.content.Context;

public interface ForeignUpgradeProvider {
    boolean checkShowUpdateEntrance();

    void showClickDialog();

    void showConfigDialog(Context context);
}
