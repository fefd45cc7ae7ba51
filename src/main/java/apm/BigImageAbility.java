/*
 * Singleton that keeps the per-activity layout listeners and uploads big-image reports. init
 * stores the config and, on the first call, starts a HandlerThread and keeps its looper.
 * ActivityLifecycleObserver adds entries to reportedActivities and layoutListeners only once
 * initialized is set, and unregisterLayoutListener removes them when an activity is destroyed.
 * uploadBigImages moves reporting of a list of BigImageReportBean to a new thread.
 */
package apm;

import android.app.Activity;
import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;

import com.common.apm.bean.BigImageReportBean;
import com.common.apm.bean.FileEvent;
import com.common.apm.interfaces.EventDataReportInterface;
import com.common.apm.option.OptionConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import event.EventType2;

import monitor.GlobalLayoutListener;
import report.GameRevenueReporter;

import apm.util.ProcessNameUtils;

public final class BigImageAbility
        extends ApmAbility {

    /**
     * Read by ActivityLifecycleObserver to decide whether to attach listeners; set by init and not
     * cleared in this class.
     */
    public boolean initialized;
    public Looper looper = null;
    /**
     * Class names of activities that currently own a listener, so each class gets at most one at a
     * time.
     */
    public final HashSet reportedActivities = new HashSet();
    /**
     * Maps a decor view's hash code to the GlobalLayoutListener attached to that view.
     */
    public final SparseArray layoutListeners = new SparseArray();
    public static volatile BigImageAbility instance;

    public BigImageAbility() {
        initialized = false;
    }

    public static BigImageAbility getInstance() {
        if (instance == null) {
            synchronized (BigImageAbility.class) {
                if (instance == null) {
                    instance = new BigImageAbility();
                }
            }
        }
        return instance;
    }

    public final void reportBigImages(List list, Context context, EventDataReportInterface dataReportInterface) {
        // Each bean is reported on its own, so n beans give n FileEvents and n report calls, each
        // with its own logcat dump.
        for (BigImageReportBean bean : (List<BigImageReportBean>) list) {
            FileEvent event = new FileEvent(EventType2.BIG_IMAGE);
            event.putAll(GameRevenueReporter.create(this.config).getCommonParams());
            event.put("error_thread_stack_trace", bean.getViewTrace());
            event.put("act_name", bean.getActName());
            event.put("image_size", bean.getImageSize());
            event.put("view_size", bean.getViewSize());
            event.put("image_tag", bean.getImageTag());
            event.put("image_length", bean.getImageLength());
            event.put("exc_ratio", bean.getExcRatio());
            report(context, event, this.config, dataReportInterface, false, false, null);
        }
    }

    public final void init(OptionConfig config) {
        this.config = config;
        // config is replaced on every call, while the flag and the thread are set up only on the
        // first.
        if (this.initialized) {
            return;
        }
        this.initialized = true;
        // The null check under the lock creates the HandlerThread at most once per instance.
        synchronized (this) {
            if (this.looper == null) {
                HandlerThread handlerThread = new HandlerThread("APM-bigImage");
                handlerThread.start();
                this.looper = handlerThread.getLooper();
            }
        }
    }

    public final void unregisterLayoutListener(Activity activity) {
        if (!this.initialized) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        GlobalLayoutListener listener = (GlobalLayoutListener)this.layoutListeners.get(decorView.hashCode());
        // An activity that never got a listener returns here, such as a second instance of an
        // already tracked class. This leaves the other instance's entry in place.
        if (listener == null) {
            return;
        }
        this.reportedActivities.remove(activity.getClass().getName());
        decorView.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        this.layoutListeners.remove(decorView.hashCode());
    }

    public final void uploadBigImages(ArrayList bigImageList) {
        final List<BigImageReportBean> bigImageReportBeans = bigImageList;
        EventDataReportInterface eventDataReportInterface = config.getDataReportInterface();
        // Without a reporting interface, the list is dropped and nothing is sent.
        if (eventDataReportInterface == null) {
            return;
        }
        final Context context = config.getContext();
        final EventDataReportInterface dataReportInterface = eventDataReportInterface;
        Runnable runnable = () -> reportBigImages(bigImageReportBeans, context, dataReportInterface);
        ProcessNameUtils.runOnNewThread(runnable, "apm_bigImage_upload", false);
    }
}
