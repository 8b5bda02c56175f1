package com.brarato.ext

import android.content.Context

/**
 * Remembers, per key, that a permission group has been asked for.
 */
object PMCache {

    private fun prefs(context: Context) = context.getSharedPreferences("pm_cache", Context.MODE_PRIVATE)

    fun hadAsked(context: Context, key: String) = prefs(context).getBoolean(key, false)

    fun setAsked(context: Context, key: String) = prefs(context).edit().putBoolean(key, true).apply()
}
