/*
 * Contract with an enable check, Context init and an upgrade check through IInAppUpgradeCallback.
 */
package com.common.route.upgrade;

import android.content.Context;

public interface InAppUpgradeProvider {
    boolean isEnable();

    void init(Context context);

    void checkUpgradeInfo(IInAppUpgradeCallback callback);
}
