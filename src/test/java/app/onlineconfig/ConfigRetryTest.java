/*
 * Tests the config fetch's TaskScheduler on its own looper thread, named OCTaskScheduler. Each
 * fetch increments runs, and it succeeds only once runs passes 10. after advances the shadow
 * clock, runs on the scheduler's thread whatever has become due, and checks the run count, so the
 * timing is shown step by step. The first test also checks the order of listener calls; the second
 * test sets no listener.
 */
package app.onlineconfig;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The config fetch's schedule: retried every 5 s, given up after ten failures, tried again 30 min later. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigRetryTest {
    /**
     * Listener calls in the order they happen, such as "retry 3" or "give up".
     */
    private final List<String> seen = new CopyOnWriteArrayList<>();
    private final AtomicInteger runs = new AtomicInteger();
    private Looper schedulerLooper;

    /**
     * Each step fails at once if a run happened too early or was missed.
     */
    private void after(Duration time, int expectedRuns) {
        ShadowSystemClock.advanceBy(time);
        shadowOf(schedulerLooper).idle(); // runs on the scheduler's thread what has come due, and waits for it
        assertEquals(expectedRuns, runs.get());
    }

    /** The thread of the scheduler made last: those of earlier tests live on. */
    private static Looper newestSchedulerLooper() {
        // Schedulers from earlier tests keep their threads, so the one with the highest thread id
        // is taken, because it was made last.
        return ShadowLooper.getAllLoopers().stream().filter(l -> l.getThread().getName().equals("OCTaskScheduler"))
                .max(Comparator.comparingLong(l -> l.getThread().getId())).get();
    }

    @Test
    public void failedFetchIsRetriedGivenUpAfterTenAndTriedAgainLater() throws Exception {
        // Runs 1 to 10 give false as the first argument and fail; run 11 gives true and succeeds.
        TaskScheduler scheduler = new TaskScheduler(() -> new AdRequest2(runs.incrementAndGet() > 10, false));
        scheduler.setListener(new TaskScheduler.TaskListener() {
            @Override public void onStart() { seen.add("start"); }
            @Override public void onSuccess(AdRequest2 result) { seen.add("success"); }
            @Override public void onRetry(int retryCount) { seen.add("retry " + retryCount); }
            @Override public void onGiveUp() { seen.add("give up"); }
        });
        // Taken right after the constructor made the thread, and before start.
        schedulerLooper = newestSchedulerLooper();
        scheduler.start();
        // The first try runs as soon as the scheduler starts, without any delay.
        after(Duration.ZERO, 1);
        // 4.9 s is short of the 5 s retry, so no second run happens yet.
        after(Duration.ofMillis(4900), 1);
        for (int run = 2; run <= 10; run++) {
            after(Duration.ofSeconds(5), run);
        }
        // After the tenth failure there is no run 5 s later; the scheduler has given up.
        after(Duration.ofSeconds(5), 10);
        // Ten failed runs give one start, nine retries and then the give up.
        assertEquals(List.of("start", "retry 1", "retry 2", "retry 3", "retry 4", "retry 5", "retry 6", "retry 7",
                "retry 8", "retry 9", "give up"), seen);
        // The try 30 minutes later is run 11, which succeeds.
        after(Duration.ofMinutes(30), 11);
        assertEquals("success", seen.get(seen.size() - 1));
    }

    @Test
    public void withoutAListenerTheFetchIsStillTriedAgainLater() throws Exception {
        // Same schedule as above, with no setListener call.
        TaskScheduler scheduler = new TaskScheduler(() -> new AdRequest2(runs.incrementAndGet() > 10, false));
        schedulerLooper = newestSchedulerLooper();
        scheduler.start();
        after(Duration.ZERO, 1);
        for (int run = 2; run <= 10; run++) {
            after(Duration.ofSeconds(5), run);
        }
        after(Duration.ofSeconds(5), 10);
        after(Duration.ofMinutes(30), 11);
    }
}
