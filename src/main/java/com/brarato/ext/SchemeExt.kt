/*
 * Opens in-app destinations: scheme URIs restricted to this package, and web pages in WebActivity.
 * The house preview, privacy and about pages all reach WebActivity through launchWeb. It also
 * opens the market listing, and reads the app label used in the protocol URLs.
 */
package com.brarato.ext

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.SystemClock
import com.brarato.App
import com.brarato.service.entity.litepal.ConfigData
import com.brarato.web.WebActivity

/**
 * 通过 scheme 跳转本应用内的页面
 */
fun Context.startScheme(uri: String, clearTask: Boolean = false) {
    val intent = Intent(Intent.ACTION_VIEW).apply {
        data = Uri.parse(uri)
        // setPackage restricts resolution to this app's own activities.
        setPackage(packageName)
        // CLEAR_TASK takes effect only together with NEW_TASK.
        if (clearTask) addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    startActivity(intent)
}

/**
 * 打开平台内部的 web 页面
 */
fun Context.launchWeb(url: String) {
    val intent = Intent(this, WebActivity::class.java).apply {
        data = Uri.parse(url)
    }
    startActivity(intent)
}

/**
 * @param isEntire 是否整租（整租 bizType=1，合租 bizType=2）
 * @param houseId 房源id
 * @param roomId 房间id
 */
fun Context.previewHouse(isEntire: Boolean, houseId: Int, roomId: Int) {
    val base = ConfigData.tappBaseUrl
    val originUrl = base + "/aster/house_detail?title=房源详情&readonly=1"
    // For example, isEntire=true with houseId=12 appends &bizType=1&id=12. Otherwise bizType=2 and
    // roomId becomes the id.
    val url = if (isEntire) "$originUrl&bizType=1&id=$houseId"
    else "$originUrl&bizType=2&id=$roomId"
    launchWeb(url)
}

/**隐私协议
 */
fun Context.checkPrivacy() {
    launchWeb(privacyUrl())
}

/**
 * The appName parameter is read through getAppName on the application context of App.instance, so
 * it needs no caller Context.
 */
fun privacyUrl() =
    "https://aster.vendor.example/protocol/about-privacy.html?" +
            "appName=${App.instance.applicationContext.getAppName()}" +
            "&eAppName=JuXiaoZhi&" +
            "t=${SystemClock.currentThreadTimeMillis()}"

/**关于
 */
fun Context.aboutService() {
    launchWeb(aboutServiceUrl())
}

fun aboutServiceUrl() =
    "https://aster.vendor.example/protocol/about-service.html?" +
            "appName=${App.instance.applicationContext.getAppName()}&" +
            "t=${SystemClock.currentThreadTimeMillis()}"

/**五星好评
 * 跳转到应用市场
 */
fun Context.market() {
    // Opens the listing for the fixed package id through the market: scheme, in whichever store
    // app handles it.
    val uri = Uri.parse("market://details?id=com.brarato.juxiaozhi")
    val intent = Intent(Intent.ACTION_VIEW, uri)
    startActivity(intent)
}

fun updateCamsLink(): String {
    return when ("com.brarato.juxiaozhi") {
        "com.meihua.villagecity" -> {
            "https://apart.vendor.example/cams/index.html?id=com.brarato.meihua"
        }
        "com.brarato.yugongyu" -> {
            "https://apart.vendor.example/cams/index.html?id=com.brarato.nantaihu"
        }
        else -> {
            "https://apart.vendor.example/cams/index.html?id=com.brarato.Brarato"
        }
    }
}

/**
 * Looks up this package's label through PackageManager. If the lookup throws
 * NameNotFoundException, it prints the trace and returns an empty name.
 */
private fun Context.getAppName(): String {
    val packageManager = this.packageManager
    try {
        val applicationInfo = packageManager.getApplicationInfo(this.packageName, 0)
        return packageManager.getApplicationLabel(applicationInfo) as String
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
    }
    return ""
}
