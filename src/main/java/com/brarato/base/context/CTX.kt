package com.brarato.base.context

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Keeps the app's activities in the order they were created; the last one is the top.
 */
object CTX : Application.ActivityLifecycleCallbacks {

    private val stack = mutableListOf<Activity>()

    /** Throws when no activity is alive. */
    fun stackTop(): Activity = stack.last()

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        stack.add(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        stack.remove(activity)
    }

    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
