/*
 * Ties an object to one activity: construction registers it with the application, that activity's
 * resume and pause reach the overridable hooks, and its destruction unregisters it.
 */
package android.ad.adapter

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Follows one activity from construction until it is destroyed.
 */
open class ActivityLifecycle(val activity: Activity) : Application.ActivityLifecycleCallbacks {
    init {
        activity.application.registerActivityLifecycleCallbacks(this)
    }

    open fun onResume() {}

    open fun onPause() {}

    override fun onActivityResumed(activity: Activity) {
        // Callbacks arrive for every activity in the application, so only the followed one is
        // passed on.
        if (activity == this.activity) onResume()
    }

    override fun onActivityPaused(activity: Activity) {
        if (activity == this.activity) onPause()
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Unregistering here stops all further events for this instance.
        if (activity == this.activity) activity.application.unregisterActivityLifecycleCallbacks(this)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
