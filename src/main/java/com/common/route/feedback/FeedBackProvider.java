package com.common.route.feedback;

import android.content.Context;

/**
 * Feedback contract: visibility check, game-info getter and setter, and a show call.
 */
public interface FeedBackProvider {
    boolean isShowFeedback();

    String getGameInfo();

    void setGameInfo(String info);

    void showFeedback(Context context);
}
