/*
 * Tracks whether the user has left the app and come back, by counting activity starts against
 * stops.
 */
package com.galvavo.serviceproxy

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Counts the started activities; when the last one stops (not for a configuration change) the
 * whole app has gone to the background, and the next BaseActivity.onResume shows gts.
 */
class AppObserver : Application.ActivityLifecycleCallbacks {
    companion object {
        /**
         * Kept in the companion so any screen can read it; this class only ever sets it to true.
         */
        var IS_NEED_SHOW_INTER = false
    }

    private var started = 0

    override fun onActivityStarted(activity: Activity) {
        started++
    }

    override fun onActivityStopped(activity: Activity) {
        // A rotation stops the last activity before its new instance starts, so the
        // isChangingConfigurations check keeps a rotation from counting as leaving.
        started--
        if (started == 0 && !activity.isChangingConfigurations) IS_NEED_SHOW_INTER = true
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
