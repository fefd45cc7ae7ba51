/*
 * Shortcut contract: init, a feedback check on the launch Intent, and two event uploads.
 */
package com.common.route.shortcut;

import android.content.Intent;

public interface ShortcutProvider {
    void init();

    void judgeIsGotoFeedback(Intent intent, String launchType);

    void uploadShortcutFeedbackEvent(Intent intent);

    void uploadShortcutSubmitEvent(Intent intent, String launchType);
}
