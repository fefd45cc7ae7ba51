/*
 * Drives StatisticsManager with a reporter lambda that records each payload or throws, and checks
 * what reaches it. Three events are queued while the reporter throws, then flushed again once it
 * succeeds. This shows the batching by max size, the keeping of unsent events and the shift of
 * event times by the provided server clock. A last flush shows that the queue is empty afterwards.
 */
package com.common.newstatistic;

import android.app.Application;

import com.common.newstatistic.utils.RemoteService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Rules of the stats queue: batches of the max size, failed batches kept for the next send, server-corrected times. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StatisticsQueueTest {
    private final List<JSONObject> sent = new ArrayList<>();
    /**
     * Read by the reporter lambda on every call; while true, every send throws
     * ServiceUnavailableException and nothing is recorded.
     */
    private boolean serverDown;

    @Test
    public void sendsInBatchesKeepsWhatFailsAndCorrectsTimes() throws Exception {
        StatisticsManager manager = new StatisticsManager();
        // A max size of 2 splits the three events into one batch of a and b and a second batch
        // holding only c.
        manager.setMaxSizeProvider(() -> 2);
        long serverAhead = 60_000;
        // The provided clock runs 60 s ahead of the device, so an event stamped at 1,000,000 ms is
        // expected near 1,060,000 ms in the sent payload.
        manager.setDelayProvider(() -> System.currentTimeMillis() + serverAhead);
        manager.initReporter(null, true, () -> new JSONObject(), (url, data, ssl, factory, protocol) -> {
            if (serverDown) {
                throw new RemoteService.ServiceUnavailableException("down");
            }
            sent.add(new JSONObject(data));
            return "{code:0}";
        });
        serverDown = true;
        for (String id : new String[]{"a", "b", "c"}) {
            manager.addEventAt(id, new JSONObject().put("k", id), new Date(1_000_000));
        }
        manager.flush();
        // Nothing was recorded, yet all three events must still be queued for the next flush.
        assertTrue(sent.isEmpty());

        serverDown = false;
        manager.flush();
        // One flush sends both batches, so two payloads arrive.
        assertEquals(2, sent.size());
        JSONArray first = sent.get(0).getJSONArray("events");
        assertEquals(2, first.length());
        assertEquals("a", first.getJSONObject(0).getString("event"));
        long time = first.getJSONObject(0).getLong("time");
        // The 5 s tolerance covers the time between the two currentTimeMillis reads and the
        // conversion itself.
        assertTrue(Math.abs(time - (1_000_000 + serverAhead)) < 5_000);
        assertEquals("c", sent.get(1).getJSONArray("events").getJSONObject(0).getString("event"));

        // A third flush sends nothing: the events sent above have left the queue.
        manager.flush();
        assertEquals("nothing left to send", 2, sent.size());
    }
}
