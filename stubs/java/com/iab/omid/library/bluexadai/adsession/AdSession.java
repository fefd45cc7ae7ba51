/*
 * Stand-in for the IAB Open Measurement SDK, partner build com.iab.omid.library.bluexadai: only the
 * members the project calls; sessions and events are recorded in memory, nothing is measured.
 */
package com.iab.omid.library.bluexadai.adsession;

import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdSession {
    /** Every session created in this process, oldest first. */
    public static final List<AdSession> SESSIONS = new CopyOnWriteArrayList<>();

    public final AdSessionConfiguration configuration;
    public final AdSessionContext context;
    /** What happened to the session, in order: start, impression, loaded, media events, finish. */
    public final List<String> events = new CopyOnWriteArrayList<>();
    View adView;
    boolean started;
    boolean finished;

    AdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        this.configuration = configuration;
        this.context = context;
    }

    public static AdSession createAdSession(AdSessionConfiguration configuration, AdSessionContext context) {
        if (configuration == null || context == null) {
            throw new IllegalArgumentException("configuration and context are required");
        }
        AdSession session = new AdSession(configuration, context);
        SESSIONS.add(session);
        return session;
    }

    public void registerAdView(View adView) {
        if (!finished) {
            this.adView = adView;
        }
    }

    public void addFriendlyObstruction(View view, FriendlyObstructionPurpose purpose, String detailedReason) {
        if (!finished) {
            events.add("obstruction:" + purpose);
        }
    }

    public void start() {
        if (!started && !finished) {
            started = true;
            events.add("start");
        }
    }

    public void finish() {
        if (!finished) {
            finished = true;
            adView = null;
            events.add("finish");
        }
    }

    public boolean isStarted() {
        return started;
    }

    public boolean isFinished() {
        return finished;
    }

    /** Records an event of its AdEvents or MediaEvents; once the session is finished it throws. */
    public void record(String event) {
        if (finished) {
            throw new IllegalStateException("AdSession is finished");
        }
        events.add(event);
    }
}
