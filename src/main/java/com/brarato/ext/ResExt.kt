/*
 * Loads the din_pro_medium typeface, from font resources on Android O and later, and from assets
 * before that.
 */
package com.brarato.ext

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import com.brarato.R

/**
 * 获取数字字体
 */
fun Context.getNumTypeface(): Typeface {

    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) this.resources.getFont(R.font.din_pro_medium)!!
    else Typeface.createFromAsset(this.assets, "fonts/din_pro_medium.ttf")!!
}
