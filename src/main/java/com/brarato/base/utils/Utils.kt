/*
 * Shows toasts with the application context, using empty text for null, and opens private
 * SharedPreferences files by name.
 */
package com.brarato.base.utils

import android.content.Context
import android.content.SharedPreferences
import android.widget.Toast
import com.brarato.base.context.AppProvider

fun toast(msg: String?) = msg.toast()

fun String?.toast(duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(AppProvider.context, this ?: "", duration).show()
}

fun prefFile(name: String): SharedPreferences =
    AppProvider.context.getSharedPreferences(name, Context.MODE_PRIVATE)
