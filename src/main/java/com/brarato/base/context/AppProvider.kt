/*
 * Holds the application context, set in App.onCreate; reading it earlier throws.
 */
package com.brarato.base.context

import android.annotation.SuppressLint
import android.content.Context

@SuppressLint("StaticFieldLeak")
object AppProvider {
    lateinit var context: Context
}
