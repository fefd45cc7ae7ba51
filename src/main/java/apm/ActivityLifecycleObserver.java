/*
 * Application-wide lifecycle callbacks that feed ActivityMonitorAbility. Each callback appends a
 * timestamped line to its log, and onStarted and onStopped keep a count of started activities to
 * flip the foreground flag. Creation and destruction also add and remove the layout listeners held
 * by BigImageAbility. Events arrive only after ActivityMonitorAbility.register installs this
 * observer.
 */
package apm;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import monitor.GlobalLayoutListener;

public final class ActivityLifecycleObserver
        implements Application.ActivityLifecycleCallbacks {

    public final ActivityMonitorAbility monitor;

    public ActivityLifecycleObserver(ActivityMonitorAbility monitor) {
        this.monitor = monitor;
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        ActivityMonitorAbility.appendLog(monitor, activity, "onCreated");
        BigImageAbility bigImageAbility = BigImageAbility.getInstance();
        // Listeners are attached only after BigImageAbility.init, and at most one per activity
        // class name. A second instance of the same class, created while the first is alive, gets
        // none.
        if (bigImageAbility.initialized) {
            String activityName = activity.getClass().getName();
            if (!bigImageAbility.reportedActivities.contains(activityName)) {
                bigImageAbility.reportedActivities.add(activityName);
                View decorView = activity.getWindow().getDecorView();
                ViewTreeObserver observer = decorView.getViewTreeObserver();
                GlobalLayoutListener listener = new GlobalLayoutListener(activity.getClass().getSimpleName(), activityName, decorView);
                observer.addOnGlobalLayoutListener(listener);
                // Keyed by the decor view's hash code so onActivityDestroyed can find and remove
                // the same listener.
                bigImageAbility.layoutListeners.put(decorView.hashCode(), listener);
            }
        }
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        ActivityMonitorAbility.appendLog(monitor, activity, "onStarted");
        ActivityMonitorAbility monitor = this.monitor;
        monitor.startedActivityCount++;
        // The count going from 0 to 1 marks foreground, except right after a stop caused by a
        // configuration change.
        if (monitor.startedActivityCount == 1 && !monitor.changingConfigurations) {
            monitor.inForeground = true;
            ActivityMonitorAbility.appendLog(monitor, null, "APP foreground");
        }
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        ActivityMonitorAbility.appendLog(monitor, activity, "onResumed");
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        ActivityMonitorAbility.appendLog(monitor, activity, "onPaused");
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        ActivityMonitorAbility.appendLog(monitor, activity, "onStopped");
        // The flag is recorded before the decrement and stays set until the next stop. On a
        // rotation, the old instance stops with the count going 1 to 0 and the flag true, so no
        // background is logged. The new instance then starts with the count going 0 to 1 and the
        // flag still true, so no foreground is logged either.
        monitor.changingConfigurations = activity.isChangingConfigurations();
        ActivityMonitorAbility monitor = this.monitor;
        monitor.startedActivityCount--;
        if (monitor.startedActivityCount == 0 && !monitor.changingConfigurations) {
            monitor.inForeground = false;
            ActivityMonitorAbility.appendLog(monitor, null, "APP background");
        }
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        ActivityMonitorAbility.appendLog(monitor, activity, "onDestroyed");
        BigImageAbility.getInstance().unregisterLayoutListener(activity);
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        ActivityMonitorAbility.appendLog(monitor, activity, "onSaveInstanceState");
    }
}
