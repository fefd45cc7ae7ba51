/*
 * Finds the current process name, caching it in a shared static field, builds
 * "name(pid)#thread(id)" tags, and runs work on a new thread only when called from the main
 * thread.
 */
package apm.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.List;

public abstract  class ProcessNameUtils {
    /**
     * Shared by every getProcessName call without locking; null or empty means unresolved, so
     * lookups run again on the next call.
     */
    public static String cachedProcessName = null;

    /**
     * For example "proc(1234)#worker(17)"; the name part can be "null" when no source finds a
     * name.
     */
    public static String getThreadTag(Context context, Thread thread) {
        return getProcessName(context) + "(" + android.os.Process.myPid() + ")" +
                "#" + thread.getName() + "(" + thread.getId() + ")";
    }

    /**
     * Tries three sources in order and caches the first non-empty result:
     * Application.getProcessName from API 28, then ActivityThread.currentProcessName by
     * reflection, then the ActivityManager entry whose pid matches. It can return null.
     */
    public static String getProcessName(Context context) {
        if (!TextUtils.isEmpty(cachedProcessName)) {
            return cachedProcessName;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            cachedProcessName = Application.getProcessName();
        } else {
            cachedProcessName = null;
        }

        if (!TextUtils.isEmpty(cachedProcessName))
            return cachedProcessName;

        try {
            // Passing false loads the class without running its static initializers.
            Class<?> activityThread = Class.forName("android.app.ActivityThread", false, Application.class.getClassLoader());
            Method method = activityThread.getDeclaredMethod("currentProcessName", new Class<?>[0]);
            method.setAccessible(true);
            Object result = method.invoke(null, new Object[0]);
            if (result instanceof String)
                cachedProcessName = (String) result;
            else
                cachedProcessName = null;
        } catch (Throwable e) {
            e.printStackTrace();
            cachedProcessName = null;
        }

        if (!TextUtils.isEmpty(cachedProcessName))
            return cachedProcessName;

        cachedProcessName = null;
        if (context != null) {
            int pid = android.os.Process.myPid();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {
                List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
                if (runningAppProcesses != null) {
                    for (ActivityManager.RunningAppProcessInfo process : runningAppProcesses) {
                        if (process.pid == pid) {
                            cachedProcessName = process.processName;
                            break;
                        }
                    }
                }
            }
        }

        return cachedProcessName;
    }

    public static void runOnNewThread(Runnable runnable, String threadName, boolean waitResult) {
        // From the main thread the runnable runs on a new named thread, and waitResult blocks for
        // at most 4000 ms before returning even if the work has not finished. From any other
        // thread it runs on the caller and threadName is ignored.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            Thread thread = new Thread(runnable, threadName);
            thread.start();
            if (waitResult) {
                try {
                    thread.join(4000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else {
            runnable.run();
        }
    }
}
