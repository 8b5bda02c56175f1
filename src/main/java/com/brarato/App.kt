/*
 * Sets up process-wide state when the app starts: the static instance and the AppProvider context
 * that preferences and toasts read, activity tracking by CTX, LitePal, then Faraday with a
 * CommonHandler.
 */
package com.brarato

import android.app.Application
import com.brarato.base.context.AppProvider
import com.brarato.base.context.CTX
import com.brarato.flutter.g_faraday.Faraday
import faraday.bridge.CommonHandler
import org.litepal.LitePal

class App : Application() {

    companion object {
        lateinit var instance: App
    }

    val deviceType = "android"

    override fun onCreate() {
        super.onCreate()
        instance = this
        AppProvider.context = this
        registerActivityLifecycleCallbacks(CTX)
        LitePal.initialize(this)
        Faraday.start(this, CommonHandler())
    }
}
