/*
 * Records the activity lifecycle into the PageTracker singleton. Create, start, resume, pause and
 * stop each store the event name together with the activity's fully qualified class name.
 * Save-state and destroy are ignored. The constructor keeps nothing, so an instance holds no state
 * of its own.
 */
package xcrash;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import xcrash.report.PageTracker;

class PageLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    PageLifecycleTracker(SYMonitorCrash crash) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        // getComponentName().getClassName() gives the package-qualified class name. All five
        // recorded events store it in the same way.
        PageTracker.getInstance().setPageInfo("create", activity.getComponentName().getClassName());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        PageTracker.getInstance().setPageInfo("start", activity.getComponentName().getClassName());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        PageTracker.getInstance().setPageInfo("resume", activity.getComponentName().getClassName());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        PageTracker.getInstance().setPageInfo("pause", activity.getComponentName().getClassName());
    }

    @Override
    public void onActivityStopped(Activity activity) {
        PageTracker.getInstance().setPageInfo("stop", activity.getComponentName().getClassName());
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

}
