/*
 * Intent helpers. fillArgs puts each pair as a Parcelable or Serializable extra, and push starts
 * an activity from a class and pairs. Shortcuts cover flags and extras with defaults.
 */
package com.brarato.ext

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Parcelable
import java.io.Serializable

fun Intent.fillArgs(vararg pairs: Pair<String, Any?>): Intent = apply {
    for ((key, value) in pairs) {
        // Values that are neither Parcelable nor Serializable fail the cast; null is put as a null
        // Serializable.
        if (value is Parcelable) putExtra(key, value) else putExtra(key, value as Serializable?)
    }
}

/**
 * Android only honours this flag together with FLAG_ACTIVITY_NEW_TASK.
 */
fun Intent.clearTask(): Intent = addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)

fun Intent.newTask(): Intent = addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

fun Context.push(intent: Intent) = startActivity(intent)

inline fun <reified T : Context> Context.push(vararg pairs: Pair<String, Any?>, block: Intent.() -> Unit = {}) =
    push(Intent(this, T::class.java).fillArgs(*pairs).apply(block))

/** String extra, or the default when it is missing */
fun Intent.getString(key: String, default: String): String = getStringExtra(key) ?: default

/** 打开拨号盘 */
fun Context.dial(phone: String) = startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
