/*
 * Contract with a config-change hook and a first-scene-loaded hook.
 */
package com.common.route.announcement;

import android.content.Context;

public interface AnnouncementProvider {
    void onConfigChanged();

    void initInGameFirstSceneLoadEnd(Context context);
}
