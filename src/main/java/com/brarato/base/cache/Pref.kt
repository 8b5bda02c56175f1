/*
 * Property delegates that keep values in SharedPreferences. pref picks the file and key, and Pref
 * reads or writes on every access by branching on the runtime type of the default or the value.
 * Nothing is cached, so each access calls prefFile and needs AppProvider.context to be set.
 */
package com.brarato.base.cache

import android.content.SharedPreferences
import com.brarato.base.utils.prefFile
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

private const val DEFAULT_FILE = "brarato_configs"

/**
 * A value kept in the default preferences file under the property's name.
 */
fun <T> pref(default: T): ReadWriteProperty<Any?, T> = Pref(DEFAULT_FILE, null, default)

/**
 * A value kept in the given preferences file under the given key.
 */
fun <T> pref(file: String, key: String, default: T): ReadWriteProperty<Any?, T> = Pref(file, key, default)

private class Pref<T>(private val file: String, private val key: String?, private val default: T) : ReadWriteProperty<Any?, T> {

    private val prefs: SharedPreferences get() = prefFile(file)

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        val name = key ?: property.name
        // Only Boolean, Int, Long and String are handled; any other default falls to the String
        // branch and fails the cast.
        return when (default) {
            is Boolean -> prefs.getBoolean(name, default)
            is Int -> prefs.getInt(name, default)
            is Long -> prefs.getLong(name, default)
            else -> prefs.getString(name, default as String?)
        } as T
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        val name = key ?: property.name
        prefs.edit().apply {
            // A null value takes the else branch, and putString with null removes the key, so the
            // next read returns the default.
            when (value) {
                is Boolean -> putBoolean(name, value)
                is Int -> putInt(name, value)
                is Long -> putLong(name, value)
                else -> putString(name, value as String?)
            }
        }.apply()
    }
}
