/*
 * Stand-in for the QuickBlox sample helpers (com.quickblox.sample.core), which no registry serves:
 * written from the app's calls, with only the members that it calls.
 */
package com.quickblox.sample.core.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/** Tells whether the app is in the background: no activity of it is started. */
public class ActivityLifecycle implements Application.ActivityLifecycleCallbacks {

    private static final ActivityLifecycle instance = new ActivityLifecycle();
    private int started;

    public static ActivityLifecycle getInstance() {
        return instance;
    }

    public static void init(Application application) {
        application.registerActivityLifecycleCallbacks(instance);
    }

    public boolean isBackground() {
        return started <= 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        started--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
