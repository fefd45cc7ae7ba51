/*
 * Stand-in for the IAB Open Measurement SDK, partner build com.iab.omid.library.bluexadai: only the
 * members the project calls; sessions and events are recorded in memory, nothing is measured.
 */
package com.iab.omid.library.bluexadai.adsession.media;

import com.iab.omid.library.bluexadai.adsession.AdSession;

public final class MediaEvents {
    private final AdSession session;

    private MediaEvents(AdSession session) {
        this.session = session;
    }

    /**
     * Only a null session is refused here, unlike the real SDK, which also refuses a session whose
     * media events owner is not native.
     */
    public static MediaEvents createMediaEvents(AdSession session) {
        if (session == null) {
            throw new IllegalArgumentException("AdSession is null");
        }
        return new MediaEvents(session);
    }

    private void record(String event) {
        session.record(event);
    }

    public void start(float duration, float mediaPlayerVolume) {
        record("media:start");
    }

    public void firstQuartile() {
        record("media:firstQuartile");
    }

    public void midpoint() {
        record("media:midpoint");
    }

    public void thirdQuartile() {
        record("media:thirdQuartile");
    }

    public void complete() {
        record("media:complete");
    }

    public void pause() {
        record("media:pause");
    }

    public void resume() {
        record("media:resume");
    }

    public void volumeChange(float mediaPlayerVolume) {
        record("media:volume:" + mediaPlayerVolume);
    }

    public void adUserInteraction(InteractionType interactionType) {
        record("media:interaction:" + interactionType);
    }

    public void playerStateChange(PlayerState playerState) {
        record("media:playerState:" + playerState);
    }
}
