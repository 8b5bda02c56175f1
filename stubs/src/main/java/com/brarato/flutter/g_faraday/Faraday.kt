/*
 * Stand-in for the g_faraday plug-in's entry point (not served by any registry): it keeps the
 * activity on top and the native handler the app hands it at start, which the Dart side would call.
 */
package com.brarato.flutter.g_faraday

import android.app.Activity
import android.app.Application
import android.os.Bundle
import faraday.bridge.Common

object Faraday {

    var currentActivity: Activity? = null
        private set

    lateinit var common: Common
        private set

    fun start(application: Application, common: Common) {
        this.common = common
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                currentActivity = activity
            }

            override fun onActivityResumed(activity: Activity) {
                currentActivity = activity
            }

            override fun onActivityDestroyed(activity: Activity) {
                if (currentActivity == activity) currentActivity = null
            }

            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        })
    }
}
