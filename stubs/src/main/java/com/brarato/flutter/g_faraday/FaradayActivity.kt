/*
 * Stand-in for the Flutter engine's activity (g_faraday plug-in, not served by any registry).
 * The engine is not rebuilt: the activity shows one plain view that names the route it hosts.
 * It is a FragmentActivity, so a Flutter page opens pages for a result through ForResultFragment.
 */
package com.brarato.flutter.g_faraday

import android.content.Context
import android.os.Bundle
import android.widget.TextView
import androidx.fragment.app.FragmentActivity

open class FaradayActivity : FragmentActivity() {

    val route: String get() = intent.getStringExtra("route") ?: "/"

    val context: Context get() = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { text = "Flutter: $route" })
    }
}
