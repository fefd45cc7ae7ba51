/*
 * Moves the launched Activity between background and foreground through its controller. It checks
 * AppForegroundWatcher's two flags and the online seconds that OnlineTimeAgent has saved. Each
 * foreground stretch is timed by advancing the main looper clock. The stretch is then compared
 * with the growth of the saved time after the next stop.
 */
package com.common.game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.common.common.utils.AppForegroundWatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import onlinetime.OnlineTimeAgent;
import stub.server.StubRunner;

/** Going to the background and back is seen by the watcher, and the online time counts. */
@RunWith(StubRunner.class)
@Config(application = FreshUserApp.class)
public class LifecycleTest {

    @Test
    public void backgroundAndForegroundReachTheWatcherAndOnlineTimeCounts() throws Exception {
        GameRun run = GameRun.start();
        AppForegroundWatcher watcher = AppForegroundWatcher.getInstance(run.host);
        // The saved time is parsed as a long count of seconds and is read before the clock moves,
        // so only the following stretch is measured.
        long before = Long.parseLong(OnlineTimeAgent.getInstance().readSavedLiveTime());

        // 30 s of looper time in the foreground; after the stop the saved value must have grown by
        // at least 30.
        GameRun.idle(30_000);
        run.controller.pause().stop();

        assertTrue(watcher.isSwitchedToBackground());
        assertFalse(watcher.isAppInForeground());
        long after = Long.parseLong(OnlineTimeAgent.getInstance().readSavedLiveTime());
        assertTrue("online seconds " + before + " -> " + after, after - before >= 30);

        // restart and resume bring the same Activity back without recreating it, so the watcher
        // fetched earlier must see the return.
        run.controller.restart().resume();
        assertTrue(watcher.isAppInForeground());
        assertFalse(watcher.isSwitchedToBackground());

        GameRun.idle(10_000);
        run.controller.pause().stop();
        assertTrue(watcher.isSwitchedToBackground());
        long end = Long.parseLong(OnlineTimeAgent.getInstance().readSavedLiveTime());
        // The second stretch is 10 s, so the saved time must grow by at least 10 between the two
        // stops.
        assertTrue("online seconds " + after + " -> " + end, end - after >= 10);
    }
}
