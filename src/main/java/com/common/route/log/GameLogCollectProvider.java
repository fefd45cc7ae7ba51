/*
 * Contract that passes a log path with extra info and signals feedback completion.
 */
package com.common.route.log;

public interface GameLogCollectProvider {
    void gameLogPathStatic(String path, String extraInfo);

    void feedbackOverCallback(String extraInfo);
}
