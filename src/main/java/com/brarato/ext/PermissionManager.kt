/*
 * Checks and requests Android runtime permissions for picking media, the camera, saving files,
 * contacts, Bluetooth and location. Each public entry picks a permission set (some depend on the
 * API level), a PMCache key and a tip text. All requests go through the private require. It runs
 * the callback when everything is granted, and shows the settings dialog when PMCache already
 * holds the key. Otherwise it prompts through the activity's requestPermission. requirePickPDF,
 * and the write-storage entries from Android Q on, call back without asking.
 */
package com.brarato.ext

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.fragment.app.FragmentActivity
import com.brarato.base.widget.dialog.TipDialog
import faraday.activity.FlutterContainerActivity

/**
 * 按系统版本返回读取相册所需的存储权限
 */
private fun storagePermissions(): Array<String> {
    // Android 13 (TIRAMISU) gets the image and video media permissions, Android 10 to 12 get read
    // storage only, and older versions also get write storage.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        return arrayOf(
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO
        )
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        return arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
    }
    return arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )
}

/**
 * 请求相册、拍照权限
 *
 */
fun Context.requirePickMedia(callback: () -> Unit) {
    // For example, on Android 13 this yields three permissions: images, video and CAMERA.
    val permissions = storagePermissions() + Manifest.permission.CAMERA

    require(
        permissions,
        "pickImage",
        "请授予APP照片和拍照权限，以选取、拍摄图片，用于更换头像、编辑房源图片、添加合同和账单附件等",
        callback
    )
}

/**
 * 选取PDF，无需请求权限
 */
fun Context.requirePickPDF(callback: () -> Unit) {
    callback.invoke()
}

/**
 * 请求拍照权限
 */
fun Context.requireCamera(callback: () -> Unit) {
    // Below Android Q the camera flow also needs write storage; from Q on only CAMERA is asked.
    val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        arrayOf(
            Manifest.permission.CAMERA
        )
    } else {
        arrayOf(
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }

    require(
        permissions,
        "camera",
        "请授予APP拍照权限，以拍摄照片，用于更换头像、编辑房源图片、添加合同和账单附件等等",
        callback
    )
}

/**
 * 请求保存图片权限
 */
fun Context.requireSaveImage(callback: () -> Unit) {
    requiredWritePm(
        "saveImage",
        "请授予APP存储权限，以保存图片",
        callback
    )
}

/**
 * @description : 下载文件请求存储权限
 */
fun Context.requireDownload(callback: () -> Unit) {
    // Uses the same "saveImage" key as requireSaveImage, so a request recorded by either one sends
    // the other straight to the settings dialog.
    requiredWritePm(
        "saveImage",
        "请授予APP存储权限，以下载文件",
        callback
    )
}

fun Context.requiredWritePm(key: String, tip: String, callback: () -> Unit) {
    // From Q on, no write permission is requested and the callback runs at once.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        callback.invoke()
        return
    }

    val permissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    require(
        permissions,
        key,
        tip,
        callback
    )
}

/**
 * 请求获取通讯录权限
 */
fun Context.requireContact(callback: () -> Unit) {
    require(
        arrayOf(Manifest.permission.READ_CONTACTS),
        "contact",
        "请授予APP获取读取通讯录权限，以访问通讯录",
        callback
    )
}

/**
 * 蓝牙权限请求
 */
fun Context.requireBle(callback: () -> Unit) {
    // From Android 12 (S) the three Bluetooth runtime permissions are requested along with both
    // location permissions; earlier versions request only location.
    val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        arrayOf(
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_ADVERTISE,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
        )

    } else {
        arrayOf(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
    }

    require(
        permissions,
        "ble",
        "请授予APP获取蓝牙、位置权限，以访问连接蓝牙门锁",
        callback
    )
}

/**
 * 地图
 */
fun Context.requireLocation(callback: () -> Unit) {

    require(
        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
        "location",
        "请授予APP位置权限，以访问位置，查询周边房源等",
        callback
    )
}

private fun Context.require(
    permissions: Array<String>,
    key: String,
    tip: String,
    callback: () -> Unit
) {
    // The order matters. A grant check comes first, so an already granted set never touches
    // PMCache or shows a dialog.
    if (hasGrant(*permissions)) {
        callback.invoke()
        return
    }

    //本地记录是否请求过该权限，请求过则直接引导到系统设置
    if (PMCache.hadAsked(this, key)) {
        toPmSetting(this, tip)
        return
    }

    // The key is marked as asked after any prompt result, so later calls that still lack a
    // permission skip the system prompt. A denial opens the settings dialog right away.
    if (this is FlutterContainerActivity) {
        this.requestPermission(
            permissions,
            tip
        ) {
            PMCache.setAsked(this, key)

            if (it) callback.invoke()
            else toPmSetting(this, tip)
        }
        return
    }

    // Any other Context, such as an application context, throws instead of prompting.
    if (this is FragmentActivity) {
        this.requestPermission(
            permissions,
            tip
        ) {
            PMCache.setAsked(this, key)

            if (it) callback.invoke()
            else toPmSetting(this, tip)
        }
    } else throw Exception("RequestPermission: Context must be FragmentActivity or FlutterContainerActivity")
}

/**
 * The dialog's confirm button opens this app's system details page. NEW_TASK lets the intent start
 * from a non-activity context, and it is started only when some activity resolves it.
 */
private fun toPmSetting(context: Context, tip: String) {
    TipDialog(context)
        .title("提示")
        .positiveTxt("去设置")
        .show(tip) {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .setData(Uri.fromParts("package", context.packageName, null))
            if (intent.resolveActivity(context.packageManager) != null) {
                context.startActivity(intent)
            }
        }
}
