package com.brarato.base.cache

import android.graphics.Color
import com.brarato.ext.toJsonObject

/**
 * The theme shared with the Flutter pages, as their JSON string; primary is its "primary" colour.
 */
object ThemeCache {

    const val defaultThemeData = """{"primary":"#3D7EFF"}"""

    var themeData: String by pref(defaultThemeData)

    val primary: Int
        get() = Color.parseColor(themeData.toJsonObject().get("primary").asString)
}
