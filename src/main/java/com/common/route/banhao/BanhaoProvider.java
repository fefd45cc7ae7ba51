/*
 * Contract that shows the banhao info, or returns it as a string for an Activity.
 */
package com.common.route.banhao;

import android.app.Activity;
import android.content.Context;

public interface BanhaoProvider {
    void showBanhao(Context context);

    String getBanhaoInGame(Activity activity);
}
