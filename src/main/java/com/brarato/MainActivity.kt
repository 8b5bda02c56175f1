/*
 * Flutter container activity; its open helper starts it with the "home" route extra.
 */
package com.brarato

import android.app.Activity
import android.content.Intent
import faraday.activity.FlutterContainerActivity

/**
 * 首页：承载 Flutter 的 home 路由
 */
class MainActivity : FlutterContainerActivity() {

    companion object {
        fun open(activity: Activity) {
            activity.startActivity(Intent(activity, MainActivity::class.java).putExtra("route", "home"))
        }
    }
}
