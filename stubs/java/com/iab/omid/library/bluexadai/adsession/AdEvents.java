/*
 * Stand-in for the IAB Open Measurement SDK, partner build com.iab.omid.library.bluexadai: only the
 * members the project calls; sessions and events are recorded in memory, nothing is measured.
 */
package com.iab.omid.library.bluexadai.adsession;

import com.iab.omid.library.bluexadai.adsession.media.VastProperties;

public final class AdEvents {
    private final AdSession session;

    private AdEvents(AdSession session) {
        this.session = session;
    }

    public static AdEvents createAdEvents(AdSession session) {
        if (session == null) {
            throw new IllegalArgumentException("AdSession is null");
        }
        return new AdEvents(session);
    }

    public void impressionOccurred() {
        if (!session.started) {
            throw new IllegalStateException("AdSession is not started");
        }
        session.record("impression");
    }

    public void loaded() {
        session.record("loaded");
    }

    public void loaded(VastProperties vastProperties) {
        session.record("loaded:" + vastProperties.position);
    }
}
