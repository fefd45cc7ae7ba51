/*
 * Holds dispatcher settings that the rest of the package reads directly. The executor defaults to
 * one cached pool shared by all instances, while the sink and logger fall back through
 * PlatformSupport when they are not set. Each log-level flag starts enabled.
 */
package task.queue;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 分发器的配置项，未设置 sink / logger 时回退到平台默认实现。
 */
public class Dispatcher2 {

    //所有实例共享的默认线程池
    private static final ExecutorService SHARED_EXECUTOR = Executors.newCachedThreadPool();

    boolean ready;
    boolean loaded;

    ExecutorService executor;

    NetworkNameUtils sink;
    Logger2 logger;

    boolean pendingEvents;

    List<listener.EventListener> listeners;

    boolean debugEnabled = true;
    boolean infoEnabled = true;
    boolean warnEnabled = true;
    boolean errorEnabled = true;
    boolean verboseEnabled = true;

    /**
     * Every instance starts on the shared pool; assigning executor later affects only that
     * instance.
     */
    Dispatcher2() {
        executor = SHARED_EXECUTOR;
    }

    NetworkNameUtils getSink() {
        if (null != sink) return sink;
        // Yields null when platform support is unavailable, so callers must handle a missing sink.
        return platform.PlatformSupport.isAvailable() ? platform.PlatformSupport.get().sink : null;
    }

    Logger2 getLogger() {
        if (null != logger) return logger;
        return Logger2.LoggerFactory.getLogger();
    }

}
