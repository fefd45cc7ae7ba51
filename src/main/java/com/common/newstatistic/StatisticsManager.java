/*
 * Keeps one in-memory queue of events as JSON objects and sends them in batches through
 * RemoteService on one daemon thread. initReporter must supply the RemoteService and init must
 * start the thread before timed sending happens; until then events only pile up. Each batch is
 * wrapped with common props built from the cached dailyProps plus an _apm flag. An event leaves
 * the queue only after send returns without an exception. The providers set the batch size, the
 * interval and the time correction.
 */
package com.common.newstatistic;

import android.content.Context;

import com.common.newstatistic.utils.RemoteService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import nds.JsonUtils;
import nds.NDLog;

/**
 * 事件统计：事件入队，每隔一个发送间隔（或攒满一批、或被要求立即发送时）成批交给上报通道；
 * 上报失败的事件留在队中，下次再发。每批带上当日的公共属性。
 */
public class StatisticsManager {

    private static final String TAG = "COM-NDStatistics";

    public interface SendIntervalProvider {
        /** 发送间隔（毫秒） */
        int getInterval();
    }

    public interface DelayProvider {
        /** 服务器当前时间（毫秒），未知时为 0；事件时间按它与本机时钟之差校正 */
        long getDelay();
    }

    public interface MaxSizeProvider {
        /** 一批最多的事件数 */
        int getMaxSize();
    }

    public interface UserInfoProvider {
        /** 当日的公共属性 */
        JSONObject getDailyProps();
    }

    private static final StatisticsManager instance = new StatisticsManager();

    /**
     * Guarded by its own lock; adders append at the tail and only send removes from the head, so
     * the head always holds the oldest unsent events.
     */
    private final LinkedList<JSONObject> queue = new LinkedList<>();
    /**
     * Null until init; while it is null, sendPending does nothing and events only queue up.
     */
    private ScheduledExecutorService sender;
    private SendIntervalProvider intervalProvider;
    private DelayProvider delayProvider;
    private MaxSizeProvider maxSizeProvider;
    private UserInfoProvider userInfoProvider;
    private RemoteService remoteService;
    private boolean apmSupported;
    /**
     * Cache of the provider's daily props, cleared by onAppOpen and refilled on the next send;
     * volatile because onAppOpen may clear it from another thread.
     */
    private volatile JSONObject dailyProps;

    public static StatisticsManager getInstance() {
        return instance;
    }

    public void setIntervalProvider(SendIntervalProvider provider) {
        intervalProvider = provider;
    }

    public void setDelayProvider(DelayProvider provider) {
        delayProvider = provider;
    }

    public void setMaxSizeProvider(MaxSizeProvider provider) {
        maxSizeProvider = provider;
    }

    public synchronized void initReporter(Context context, boolean apmSupported, UserInfoProvider userInfoProvider, RemoteService remoteService) {
        // Without a RemoteService, send returns at once, so events stay queued until this has been
        // called.
        this.apmSupported = apmSupported;
        this.userInfoProvider = userInfoProvider;
        this.remoteService = remoteService;
    }

    /** 启动定时发送 */
    public synchronized void init(Context context) {
        if (sender == null) {
            // A daemon thread keeps the send loop from holding the process alive; a second init
            // finds sender set and leaves the running schedule alone.
            sender = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "NDStatisticsThread");
                t.setDaemon(true);
                return t;
            });
            scheduleNext();
        }
    }

    public void addEvent(String eventId, JSONObject properties) {
        addEventAt(eventId, properties, null);
    }

    public void addJsonEvent(String eventId, JSONObject data) {
        addEventAt(eventId, data, null);
    }

    public void addEventAt(String eventId, JSONObject properties, Date dateTime) {
        long now = System.currentTimeMillis();
        long serverNow = delayProvider == null ? 0 : delayProvider.getDelay();
        // Example: local now 1,000 and server 1,500 give an offset of +500, so an event dated 800
        // gets time 1,300; a server value of 0 or less leaves the time uncorrected.
        long time = (dateTime == null ? now : dateTime.getTime()) + (serverNow > 0 ? serverNow - now : 0);
        JSONObject event = new JSONObject();
        try {
            event.put("event", eventId);
            event.put("time", time);
            event.put("props", properties == null ? new JSONObject() : properties);
        } catch (JSONException e) {
            // An event that can't be built is dropped without a log.
            return;
        }
        boolean full;
        synchronized (queue) {
            queue.add(event);
            // Reaching the batch size hands a send to the sender thread instead of sending here,
            // so the caller never waits on the network; with the default of 30, the 30th queued
            // event triggers it.
            full = queue.size() >= maxSize();
        }
        if (full) {
            sendPending();
        }
    }

    /** 在调用线程上立即发送队中的事件 */
    public void flush() {
        // Runs on the caller's thread, and because send is synchronized it waits for any send
        // already running on the sender thread.
        send();
    }

    /** 让发送线程立即发送队中的事件 */
    public void sendPending() {
        ScheduledExecutorService s = sender;
        if (s != null) {
            // Queued behind any task already on the sender thread; before init there is no sender,
            // so the call is a no-op.
            s.execute(this::send);
        }
    }

    public void sendImmediately() {
        sendPending();
    }

    /** 应用打开：重新读取当日公共属性，发送队中的事件 */
    public void onAppOpen() {
        // Clearing the cache makes the next send ask userInfoProvider again.
        dailyProps = null;
        sendPending();
    }

    private int maxSize() {
        int size = maxSizeProvider == null ? 30 : maxSizeProvider.getMaxSize();
        // Zero or negative sizes fall back to 30, so a batch always takes at least one event.
        return size > 0 ? size : 30;
    }

    private synchronized void scheduleNext() {
        int interval = intervalProvider == null ? 30000 : intervalProvider.getInterval();
        // Each run reschedules itself after sending and reads the interval again, so a changed
        // provider value applies from the next round; 0 or less falls back to 30,000 ms.
        sender.schedule(() -> {
            send();
            scheduleNext();
        }, interval > 0 ? interval : 30000, TimeUnit.MILLISECONDS);
    }

    /** 逐批发送，直到队空或上报失败 */
    private synchronized void send() {
        if (remoteService == null) {
            return;
        }
        // Loops because one call may need several batches: 70 queued events with size 30 go out as
        // 30, 30, then 10.
        while (true) {
            List<JSONObject> batch = new ArrayList<>();
            synchronized (queue) {
                // Events are copied, not removed, so a failed send leaves them queued for the next
                // try.
                int n = Math.min(queue.size(), maxSize());
                for (int i = 0; i < n; i++) {
                    batch.add(queue.get(i));
                }
            }
            if (batch.isEmpty()) {
                return;
            }
            try {
                JSONObject data = new JSONObject();
                JSONObject daily = dailyProps;
                if (daily == null && userInfoProvider != null) {
                    // Fetched only when the cache is empty, so the provider runs on the first send
                    // and again only after onAppOpen clears the cache.
                    daily = dailyProps = userInfoProvider.getDailyProps();
                }
                JSONObject props = new JSONObject();
                JsonUtils.merge(daily, props);
                props.put("_apm", apmSupported);
                data.put("props", props);
                data.put("events", new JSONArray(batch));
                remoteService.send(null, data.toString(), false, null, "event");
            } catch (Exception e) {
                // Stopping at the first failure keeps the order and avoids a tight retry loop; the
                // next scheduled round tries again.
                NDLog.warn(TAG, "send failed, " + batch.size() + " events kept: " + e.getMessage());
                return;
            }
            synchronized (queue) {
                // Only send removes, and send holds the instance lock, so the first batch.size
                // entries are the ones just sent even if new events were appended meanwhile.
                queue.subList(0, Math.min(batch.size(), queue.size())).clear();
            }
        }
    }
}
